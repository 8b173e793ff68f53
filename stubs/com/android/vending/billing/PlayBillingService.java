// Stand-in for Google Play's side of in-app billing, version 3 (see README). It answers unpaid:
// billing is supported, nothing is owned, each asked SKU has details, any SKU has a buy intent.
// The purchase screen behind a buy intent is Play's own; answer() gives its result. setPaid is for
// tests alone: a bought SKU is then owned, and its purchase data are signed with the stand-in's
// own key.
package com.android.vending.billing;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

public class PlayBillingService extends IInAppBillingService.Stub {
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context mContext;
	/** Owned purchases by SKU: their data, signature and token. */
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
	private boolean mPaid = false;
	private KeyPair mKeys = null;

	public PlayBillingService(Context aContext) {
		mContext = aContext;
	}

	public void setPaid(boolean aPaid) {
		mPaid = aPaid;
	}

	@Override
	public int isBillingSupported(int aApiVersion, String aPackageName, String aType) {
		return aApiVersion >= 3 && "inapp".equals(aType) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int aApiVersion, String aPackageName, String aType, Bundle aSkusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : aSkusBundle.getStringArrayList("ITEM_ID_LIST")) {
				details.add(new JSONObject().put("productId", sku).put("type", aType).toString());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle result = response(RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int aApiVersion, String aPackageName, String aSku, String aType, String aDeveloperPayload) {
		Intent purchase = new Intent(ACTION_PURCHASE).setPackage("com.android.vending")
				.putExtra("packageName", aPackageName).putExtra("sku", aSku).putExtra("developerPayload", aDeveloperPayload);
		Bundle result = response(RESULT_OK);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchase,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	@Override
	public synchronized Bundle getPurchases(int aApiVersion, String aPackageName, String aType, String aContinuationToken) {
		ArrayList<String> skus = new ArrayList<String>(mOwned.keySet());
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : mOwned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle result = response(RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public synchronized int consumePurchase(int aApiVersion, String aPackageName, String aPurchaseToken) {
		for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
			if (owned.getValue()[2].equals(aPurchaseToken)) {
				mOwned.remove(owned.getKey());
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}

	/**
	 * The purchase screen's answer to a buy intent, as the data of its activity result: unpaid,
	 * the user cancelled; paid, the SKU is owned and its signed purchase data come back.
	 */
	public synchronized Intent answer(Intent aBuyIntent) throws Exception {
		if (!mPaid) return new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
		String sku = aBuyIntent.getStringExtra("sku");
		String token = UUID.randomUUID().toString();
		String data = new JSONObject().put("packageName", aBuyIntent.getStringExtra("packageName"))
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", aBuyIntent.getStringExtra("developerPayload"))
				.put("purchaseToken", token).toString();
		if (mKeys == null) mKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(mKeys.getPrivate());
		signer.update(data.getBytes());
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		mOwned.put(sku, new String[] { data, signature, token });
		return new Intent().putExtra("RESPONSE_CODE", RESULT_OK)
				.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	private static Bundle response(int aResponseCode) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", aResponseCode);
		return result;
	}
}
