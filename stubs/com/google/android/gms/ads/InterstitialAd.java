// Stand-in for Google Mobile Ads' InterstitialAd, which can't be had here (see README). A plain ad
// network: a load answers LOAD_TIME later on the main thread, and fills when the device is online
// then. A shown ad is a Dialog with one solid-coloured view; closing it is the user closing the ad.
package com.google.android.gms.ads;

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

public class InterstitialAd {
	public static final long LOAD_TIME = 1000;

	private final Context mContext;
	private AdListener mAdListener;
	private boolean mLoaded = false;

	public InterstitialAd(Context aContext) {
		mContext = aContext;
	}

	public void setAdUnitId(String aAdUnitId) {}

	public void setAdListener(AdListener aAdListener) {
		mAdListener = aAdListener;
	}

	public void loadAd(AdRequest aAdRequest) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				mLoaded = info != null && info.isConnected();
				if (mLoaded) mAdListener.onAdLoaded();
				else mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
			}
		}, LOAD_TIME);
	}

	/** Shows nothing until an ad is loaded. */
	public void show() {
		if (!mLoaded) return;
		mLoaded = false;
		View ad = new View(mContext);
		ad.setBackgroundColor(Color.YELLOW);
		Dialog dialog = new Dialog(mContext);
		dialog.setContentView(ad, new ViewGroup.LayoutParams(600, 400));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface aDialog) {
				mAdListener.onAdClosed();
			}
		});
		dialog.show();
		mAdListener.onAdOpened();
	}
}
