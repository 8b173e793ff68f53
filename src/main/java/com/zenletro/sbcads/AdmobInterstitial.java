/*
 * Puts an AdMob interstitial behind SBCInterstitialAdapter. cacheInterstitial builds a new
 * InterstitialAd with the configured unit id and starts loading it. The inner listener reports
 * load success, load failure and close to the adapter's listener as onSucess, onFail and
 * onDissmis. showInterstitial shows the current ad object. onAdClosed sets that object to null, so
 * cacheInterstitial must run again before the next showInterstitial. More-apps calls go down the
 * interstitial path, and every location argument is ignored.
 */
package com.zenletro.sbcads;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zenletro.sbcengine.SBCGameActivity;

public class AdmobInterstitial extends SBCInterstitialAdapter {
	static private final String TAG = "Admob Interstitial";
	
	private SBCGameActivity mSBCGameActivity = null;
	private InterstitialAd mInterstitialAd;
	
	public AdmobInterstitial(SBCGameActivity aSBCGameActivity, SBCInterstitialListener aSBCInterstitialListener) {
		mSBCGameActivity = aSBCGameActivity;
		
		// The listener is set here because the ad callbacks read it through getListener().
		this.setListener(aSBCInterstitialListener);
		
		// onCreate is empty in this class, so building the adapter starts no SDK work.
		onCreate();
	}
	
	@Override
	public String getName() {
		return TAG;
	}
	
	@Override
	public void onCreate() {
	}

	@Override
	public void cacheInterstitial(int aLoaction) {
		// Each call replaces mInterstitialAd with a fresh object and a fresh listener, so only the
		// latest request is the one shown.
		Log.i(TAG, "START CACHING");

		// Create an ad.
    	this.mInterstitialAd = new InterstitialAd(mSBCGameActivity);
    	this.mInterstitialAd.setAdUnitId(SBCAdsConstants.ADMOB_INTERSTITIAL_AD_UNIT_ID);
    	this.mInterstitialAd.setAdListener(new AdMobInterstitialListener());

		// Create an ad request
    	AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        // Start loading the ad
    	this.mInterstitialAd.loadAd(adRequest);
	}

	@Override
	public boolean showInterstitial(int aLoaction) {
		Log.i(TAG, "SHOW");

		this.mInterstitialAd.show();
		
    	// Returns true whatever the ad state, so the caller cannot tell from the return value
    	// whether an ad appeared.
    	return true;
	}

	// NOTE: Admob does not support a "more apps" feature, so a plain interstitial is used instead.
	
	@Override
	public void cacheMoreApps(int aLocation) {
		Log.i(TAG, "START CACHING (more apps)");
		
		this.cacheInterstitial(aLocation);
	}

	@Override
	public void showMoreApps(int location) {
		Log.i(TAG, "SHOW (more apps)");
		
		showInterstitial(location);
	}

	// CALLBACKS ADMOB
	class AdMobInterstitialListener extends AdListener {
		@Override
	    public void onAdClosed() {
	        Log.d(TAG, "onAdClosed");
	        
	        mInterstitialAd = null;
	        
	        getListener().onDissmis(AdmobInterstitial.this);
	    }
		
		@Override
	    public void onAdFailedToLoad(int errorCode) {
	        Log.d(TAG, "onAdFailedToLoad (" + errorCode + ")");
	        
	        // The error code is only logged; the listener gets no detail beyond the failure.
	        getListener().onFail(AdmobInterstitial.this);
	    }
		
		@Override
	    public void onAdLeftApplication() {
	        Log.d(TAG, "onAdLeftApplication");
	    }
		
		@Override
	    public void onAdOpened() {
	        Log.d(TAG, "onAdOpened");
	    }
		
		@Override
	    public void onAdLoaded() {
	        Log.d(TAG, "onAdLoaded");
	        
	        getListener().onSucess(AdmobInterstitial.this);
	    }
	}
}
