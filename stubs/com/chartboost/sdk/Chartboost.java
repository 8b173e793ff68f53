// Stand-in for the Chartboost SDK, which can't be had here (see README). A plain ad network: a
// load answers LOAD_TIME later on the main thread, and fills when the device is online then. A
// shown ad is a Dialog with one solid-coloured view; closing it is the user closing the ad.
package com.chartboost.sdk;

import java.util.HashSet;
import java.util.Set;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public class Chartboost {
	public static final long LOAD_TIME = 1000;

	private static Activity sActivity;
	private static ChartboostDelegate sDelegate;
	/** Loaded ads, by kind and location. */
	private static final Set<String> sCached = new HashSet<String>();
	private static Dialog sShown;

	/**
	 * The app ID and signature are ignored in this stub, while the SDK uses them to identify the
	 * app to Chartboost.
	 */
	public static void startWithAppId(Activity aActivity, String aAppId, String aAppSignature) {
		sActivity = aActivity;
		sCached.clear();
		sShown = null;
	}

	public static void setLoggingLevel(CBLogging.Level aLevel) {}

	/**
	 * Ignored here: an ad is always shown as a Dialog, whatever this flag asks of the SDK.
	 */
	public static void setImpressionsUseActivities(boolean aUseActivities) {}

	public static void setDelegate(ChartboostDelegate aDelegate) {
		sDelegate = aDelegate;
	}

	public static void onCreate(Activity aActivity) {}

	public static void onStart(Activity aActivity) {}

	public static void onStop(Activity aActivity) {}

	public static void onPause(Activity aActivity) {}

	public static void onResume(Activity aActivity) {}

	/** An ad still shown goes with the activity, unreported. */
	public static void onDestroy(Activity aActivity) {
		if (sShown == null) return;
		sShown.setOnDismissListener(null);
		sShown.dismiss();
		sShown = null;
	}

	/** Closes a shown ad. */
	public static boolean onBackPressed() {
		if (sShown == null) return false;
		sShown.dismiss();
		return true;
	}

	public static void cacheInterstitial(String aLocation) {
		load(false, aLocation);
	}

	public static void cacheMoreApps(String aLocation) {
		load(true, aLocation);
	}

	public static void showInterstitial(String aLocation) {
		show(false, aLocation);
	}

	public static void showMoreApps(String aLocation) {
		show(true, aLocation);
	}

	/**
	 * The stub makes no network request and never asks the delegate whether it should request an
	 * ad; it only checks connectivity after LOAD_TIME.
	 */
	private static void load(final boolean aMoreApps, final String aLocation) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				NetworkInfo info = ((ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (info == null || !info.isConnected()) {
					fail(aMoreApps, aLocation, CBError.CBImpressionError.INTERNET_UNAVAILABLE);
				} else {
					sCached.add(aMoreApps + aLocation);
					if (aMoreApps) sDelegate.didCacheMoreApps(aLocation);
					else sDelegate.didCacheInterstitial(aLocation);
				}
			}
		}, LOAD_TIME);
	}

	private static void fail(boolean aMoreApps, String aLocation, CBError.CBImpressionError aError) {
		if (aMoreApps) sDelegate.didFailToLoadMoreApps(aLocation, aError);
		else sDelegate.didFailToLoadInterstitial(aLocation, aError);
	}

	private static void show(final boolean aMoreApps, final String aLocation) {
		if (!sCached.remove(aMoreApps + aLocation)) {
			fail(aMoreApps, aLocation, CBError.CBImpressionError.NO_AD_FOUND);
			return;
		}
		View ad = new View(sActivity);
		ad.setBackgroundColor(aMoreApps ? Color.BLUE : Color.MAGENTA);
		sShown = new Dialog(sActivity);
		sShown.setContentView(ad, new ViewGroup.LayoutParams(600, 400));
		sShown.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface aDialog) {
				sShown = null;
				if (aMoreApps) {
					sDelegate.didDismissMoreApps(aLocation);
					sDelegate.didCloseMoreApps(aLocation);
				} else {
					sDelegate.didDismissInterstitial(aLocation);
					sDelegate.didCloseInterstitial(aLocation);
				}
			}
		});
		sShown.show();
		if (aMoreApps) sDelegate.didDisplayMoreApps(aLocation);
		else sDelegate.didDisplayInterstitial(aLocation);
	}
}
