/*
 * Base class for interstitial systems. Every SBCInterstitialSystem method here only logs, and the
 * boolean methods return false, so subclasses override the ones their network supports. It holds
 * the listener that subclass callbacks report to and an SBCNetworkStatus created for each adapter.
 * The listener field starts null, so a subclass must call setListener before any callback uses
 * getListener.
 */
package com.zenletro.sbcads;

import android.util.Log;

abstract public class SBCInterstitialAdapter implements SBCInterstitialSystem {
	static public final String TAG = "IterstitialAdapter";
	
	private SBCInterstitialListener mSBCInterstitialListener = null;
	private SBCNetworkStatus mNetworkStatus = null;
	
	public SBCInterstitialAdapter() {
		this.mNetworkStatus = new SBCNetworkStatus();
	}
	
	public SBCNetworkStatus getNetworkStatus() {
		return this.mNetworkStatus;
	}
	
	public SBCInterstitialListener getListener() {
		return this.mSBCInterstitialListener;
	}
	
	public void setListener(SBCInterstitialListener aSBCInterstitialListener) {
		this.mSBCInterstitialListener = aSBCInterstitialListener;
	}
	
	// SBC game system information specific

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate()");
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart()");
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop()");
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume()");
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
	}

	@Override
	public boolean onBackPressed() {
		Log.i(TAG, "onBackPressed()");
		// Returning false lets the back press go through as normal.
		return false;
	}

	// Application specific

	@Override
	public void cacheInterstitial(int location) {
		Log.i(TAG, "chaceInterstital()");
	}

	@Override
	public boolean showInterstitial(int location) {
		Log.i(TAG, "showInterstitial()");
		// Returning false reports that no interstitial was shown.
		return false;
	}
	
	@Override
	public boolean hasMoreAppsFeature() {
		Log.i(TAG, "hasMoreAppsFeature()");
		// AdmobInterstitial keeps this false even though it sends more-apps calls to its
		// interstitial path; ChartBoostSystem overrides it to return true.
		return false;
	}
	
	@Override
	public void cacheMoreApps(int location) {
		Log.i(TAG, "chaceMoreApps()");
	}

	@Override
	public void showMoreApps(int location) {
		Log.i(TAG, "showMoreApps()");
	}
}
