/*
 * Setup comes first: startSetup binds to Play and reports through its listener, and the other
 * calls have a service to talk to only once the connection has delivered the binder. A purchase
 * spans two calls: launchPurchaseFlow stores the request code and listener, and
 * handleActivityResult, fed from the activity's result, matches them, verifies the returned data
 * and calls the listener once. Each query or consume runs on a new thread and posts its result to
 * the main looper. dispose unbinds and drops any pending purchase.
 */
package com.zenletro.sbcpurchases;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * Google Play in-app billing, version 3: binds to Play's billing service, reads owned items and item
 * details, runs the purchase flow and consumes items. Queries and consumption run off the main
 * thread and report on it. A purchase counts only when its signature verifies against the app's
 * public key.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	/**
	 * The helper's own codes are negative, -1001 to -1006, so they stay apart from the service's
	 * codes, of which only 0 means OK.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_SERVICE_UNAVAILABLE = -1006;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mPublicKey;
	/**
	 * Worker threads post their results here, so query and consume listeners run on the main
	 * thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until the connection delivers a binder, and null again after the service disconnects or
	 * dispose runs.
	 */
	private IInAppBillingService mService = null;
	private ServiceConnection mServiceConnection = null;
	/**
	 * True only when bindService accepted the bind, so dispose unbinds only a connection that was
	 * made.
	 */
	private boolean mBound = false;
	private int mRequestCode;
	/**
	 * Non-null only while a purchase flow waits for its result; together with mRequestCode it
	 * tells handleActivityResult which result is its own.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	/**
	 * aPublicKey is the app's Base64 X.509 public key, against which purchases are verified.
	 */
	public IabHelper(Context aContext, String aPublicKey)
	{
		mContext = aContext.getApplicationContext();
		mPublicKey = aPublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener aListener)
	{
		mServiceConnection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName aName, IBinder aService)
			{
				mService = IInAppBillingService.Stub.asInterface(aService);
				// asInterface gives null for a null binder, and setup then reports the service
				// unavailable.
				if (mService == null)
				{
					aListener.onIabSetupFinished(new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service connected no binder"));
					return;
				}
				try
				{
					// Asks whether this package can use version 3 for in-app items; any response
					// other than 0 reaches the listener as a failure with that code.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					aListener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful" : "In-app billing v3 not supported"));
				}
				catch (RemoteException e)
				{
					aListener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception during setup"));
				}
			}

			public void onServiceDisconnected(ComponentName aName)
			{
				mService = null;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Bound by package rather than by component, since bindService needs an explicit intent on
		// current Android.
		serviceIntent.setPackage("com.android.vending");
		mBound = mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		// When the bind is refused the listener hears at once, inside startSetup; otherwise it
		// hears later from onServiceConnected.
		if (!mBound)
		{
			aListener.onIabSetupFinished(new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable on device"));
		}
	}

	/**
	 * Unbinds from the billing service. A second call does nothing.
	 */
	public void dispose()
	{
		if (mBound) mContext.unbindService(mServiceConnection);
		mBound = false;
		mService = null;
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity aActivity, String aSku, int aRequestCode, OnIabPurchaseFinishedListener aListener, String aPayload)
	{
		try
		{
			// aPayload travels with the request; the returned bundle carries the response code
			// and, on success, the pending intent.
			Bundle buyIntent = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), aSku, ITEM_TYPE_INAPP, aPayload);
			int response = getResponseCode(buyIntent);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				aListener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + aSku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
			// Stored before the Play screen starts, so the result that later reaches
			// handleActivityResult finds them.
			mRequestCode = aRequestCode;
			mPurchaseListener = aListener;
			// Opens Play's purchase screen; the outcome comes back to the activity's
			// onActivityResult under aRequestCode, and the activity has to pass it on to
			// handleActivityResult.
			aActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), aRequestCode, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			// Dropped again, because no result will come for a screen that never opened.
			mPurchaseListener = null;
			aListener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the buy intent"), null);
		}
		catch (RemoteException e)
		{
			aListener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase"), null);
		}
	}

	/**
	 * Answers false for a result that is not the pending purchase's. Otherwise hands the purchase,
	 * or the failure, to the purchase listener and answers true.
	 */
	public boolean handleActivityResult(int aRequestCode, int aResultCode, Intent aData)
	{
		if (aRequestCode != mRequestCode || mPurchaseListener == null) return false;

		// Cleared before the listener runs, so each purchase flow reports only once even if the
		// same result arrives again.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// With no data the outcome is a bad response; data without a RESPONSE_CODE extra counts as
		// 0.
		int response = aData == null ? IABHELPER_BAD_RESPONSE : getResponseCode(aData.getExtras());
		Purchase purchase = null;
		IabResult result;
		// Only a confirmed result with response 0 yields a purchase, and only if its signature
		// verifies: RESULT_OK and 0 with a bad signature gives -1003 and a null purchase.
		if (aResultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
		{
			purchase = verifiedPurchase(aData.getStringExtra("INAPP_PURCHASE_DATA"), aData.getStringExtra("INAPP_DATA_SIGNATURE"));
			result = purchase == null ? new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed")
					: new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		}
		else if (aResultCode == Activity.RESULT_CANCELED)
		{
			result = new IabResult(IABHELPER_USER_CANCELLED, "User cancelled (response: " + response + ")");
		}
		else
		{
			// Any other outcome keeps the service's code, so RESULT_OK with response 7 reports 7,
			// while a custom result code with response 0 reports -1002.
			result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Problem purchasing item");
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener aListener)
	{
		queryInventoryAsync(false, null, aListener);
	}

	/**
	 * Reads the owned items and, when aQuerySkuDetails is true, the details of aSkus.
	 */
	public void queryInventoryAsync(final boolean aQuerySkuDetails, final List<String> aSkus, final QueryInventoryFinishedListener aListener)
	{
		// Each call starts its own thread, so two queries can run at once, each filling its own
		// Inventory.
		new Thread(new Runnable()
		{
			public void run()
			{
				final Inventory inventory = new Inventory();
				IabResult result;
				try
				{
					int response = queryPurchases(inventory);
					// Details are asked for only when they were requested and the owned items came
					// back with 0.
					if (response == BILLING_RESPONSE_RESULT_OK && aQuerySkuDetails) response = querySkuDetails(inventory, aSkus);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refreshed" : "Error refreshing inventory");
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory");
				}
				catch (JSONException e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad item details");
				}
				final IabResult queryResult = result;
				Log.d(TAG, "Inventory query finished: " + queryResult);
				// The inventory is passed even on failure, holding whatever pages were read before
				// the error.
				mMainHandler.post(new Runnable()
				{
					public void run()
					{
						aListener.onQueryInventoryFinished(queryResult, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * aListener may be null.
	 */
	public void consumeAsync(final Purchase aPurchase, final OnConsumeFinishedListener aListener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				IabResult result;
				try
				{
					// The token names the purchase to consume; after a 0 the item can be bought
					// again.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), aPurchase.getToken());
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + aPurchase.getSku());
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + aPurchase.getSku());
				}
				Log.d(TAG, result.toString());
				if (aListener == null) return;
				final IabResult consumeResult = result;
				mMainHandler.post(new Runnable()
				{
					public void run()
					{
						aListener.onConsumeFinished(aPurchase, consumeResult);
					}
				});
			}
		}).start();
	}

	private int queryPurchases(Inventory aInventory) throws RemoteException
	{
		// Null asks for the first page, and each page's token asks for the next; a null or empty
		// token ends the loop.
		String continuationToken = null;
		do
		{
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) return response;

			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < data.size(); i++)
			{
				Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
				// A purchase that fails verification is left out and does not fail the query.
				if (purchase != null) aInventory.addPurchase(purchase);
			}
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		}
		while (!TextUtils.isEmpty(continuationToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory aInventory, List<String> aSkus) throws RemoteException, JSONException
	{
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(aSkus));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = getResponseCode(details);
		if (response != BILLING_RESPONSE_RESULT_OK) return response;

		for (String itemDetails : details.getStringArrayList("DETAILS_LIST"))
		{
			// Each detail string is JSON, keyed by its productId and kept whole; one that lacks
			// productId fails the whole query as a bad response through the JSONException.
			aInventory.addSkuDetails(new JSONObject(itemDetails).getString("productId"), itemDetails);
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * The purchase in aData, or null when its signature does not verify (SHA1withRSA) against the
	 * app's public key, or its data can't be read.
	 */
	private Purchase verifiedPurchase(String aData, String aSignature)
	{
		if (aData == null || aSignature == null) return null;
		try
		{
			Signature verifier = Signature.getInstance("SHA1withRSA");
			// The public key is decoded and parsed on every call; a key that is not valid Base64
			// or X.509 lands in the catch below.
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			verifier.update(aData.getBytes());
			if (verifier.verify(Base64.decode(aSignature, Base64.DEFAULT))) return new Purchase(aData);
			Log.w(TAG, "Purchase signature does not verify: " + aData);
		}
		catch (GeneralSecurityException | IllegalArgumentException | JSONException e)
		{
			Log.w(TAG, "Purchase not verified: " + e);
		}
		return null;
	}

	/**
	 * A response code missing from a bundle means success.
	 */
	private static int getResponseCode(Bundle aBundle)
	{
		Object code = aBundle == null ? null : aBundle.get("RESPONSE_CODE");
		// Number covers an Integer or a Long in the bundle, so a Long 0 still reads as 0.
		return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
	}
}
