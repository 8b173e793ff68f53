/*
 * IabHelper's inventory query fills this through the package-private add methods, and callers then
 * read it by SKU; details are held as the raw JSON strings the service returned.
 */
package com.zenletro.sbcpurchases;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned purchases and item details, by SKU, as an inventory query found them.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();
	private final Map<String, String> mSkuDetails = new HashMap<String, String>();

	public boolean hasPurchase(String aSku)
	{
		return mPurchases.containsKey(aSku);
	}

	public Purchase getPurchase(String aSku)
	{
		return mPurchases.get(aSku);
	}

	public boolean hasDetails(String aSku)
	{
		return mSkuDetails.containsKey(aSku);
	}

	void addPurchase(Purchase aPurchase)
	{
		// A second purchase with the same SKU replaces the first.
		mPurchases.put(aPurchase.getSku(), aPurchase);
	}

	void addSkuDetails(String aSku, String aDetails)
	{
		mSkuDetails.put(aSku, aDetails);
	}
}
