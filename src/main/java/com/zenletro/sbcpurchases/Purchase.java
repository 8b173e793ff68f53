package com.zenletro.sbcpurchases;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the purchase data that Google Play signed.
 */
public class Purchase {
	private final String mSku;
	private final String mToken;

	public Purchase(String aPurchaseData) throws JSONException
	{
		JSONObject data = new JSONObject(aPurchaseData);
		mSku = data.getString("productId");
		mToken = data.getString("purchaseToken");
	}

	public String getSku()
	{
		return mSku;
	}

	String getToken()
	{
		return mToken;
	}
}
