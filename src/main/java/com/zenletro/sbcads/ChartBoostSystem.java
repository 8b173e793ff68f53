package com.zenletro.sbcads;

import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.zenletro.sbcengine.SBCGameActivity;

/**
 * Chartboost adapter for interstitials and "more apps". Every activity lifecycle call is forwarded
 * to the SDK, so the owner must call each lifecycle method on this adapter.
 */
public class ChartBoostSystem extends SBCInterstitialAdapter {
	static private final String TAG = "Chartboost";

	private SBCGameActivity mSBCGameActivity = null;
	
	public ChartBoostSystem(SBCGameActivity aSBCGameActivity, SBCInterstitialListener aSBCInterstitialListener) {
		mSBCGameActivity = aSBCGameActivity;
		
		this.setListener(aSBCInterstitialListener);
		
		// Runs from the constructor, so the SDK starts as soon as the adapter exists.
		// mSBCGameActivity and the listener are assigned first because onCreate and the delegate
		// use them.
		onCreate();
	}
	
	@Override
	public String getName() {
		return TAG;
	}
	
	@Override
	public void onCreate() {
		// Configure the Chartboost object with your app ID and app signature
    	String appID = SBCAdsConstants.CHARTBOOST_APP_ID;
    	String appSignature = SBCAdsConstants.CHARTBOOST_APP_SIGNATURE;
    
    	// Initialize the Chartboost library
    	Chartboost.startWithAppId(mSBCGameActivity, appID, appSignature);
		
		// Verbose logging info
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
    
		// Make impressions and clicks occur on activity lifecycle events
		Chartboost.setImpressionsUseActivities(true);
		
		//Set the CBDelegate for responding to Interstitial SDK events
		Chartboost.setDelegate(new ChartboostInterstitialListener());
		
		// Notify the beginning of the Activity lifecycle for proper initialization purposes
		Chartboost.onCreate(mSBCGameActivity);
	}
	
	@Override
	public void onStart() {
		// Notify the beginning of the Activity lifecycle for session tracking and ad tracking purposes
		Chartboost.onStart(mSBCGameActivity);
	}
	
	@Override
	public void onStop() {
		// Notify the stop of the Activity for session tracking and ad tracking purposes
		Chartboost.onStop(mSBCGameActivity);
	}
	
	@Override
	public void onPause() {
		// Notify the pause of the Activity for session tracking purposes
		Chartboost.onPause(mSBCGameActivity);
	}
	
	@Override
	public void onResume() {
		// Notify the resume of the Activity for session tracking purposes
		Chartboost.onResume(mSBCGameActivity);
	}
	
	@Override
	public void onDestroy() {
		// Activity destruction
		Chartboost.onDestroy(mSBCGameActivity);
	}
	
	@Override
	public boolean onBackPressed() {
		// If an interstitial is on screen, close it.
		// Otherwise allow the BackButton event to go through as normal.
		return Chartboost.onBackPressed();
	}
	
	//---------------------------------------------------------------------
	
	@Override
	public void cacheInterstitial(int aLoaction) {
		// aLoaction indexes CHARTBOOST_LOCATIONS and must be 0 to 5. Anything else throws
		// ArrayIndexOutOfBoundsException.
		Log.i(TAG, "START CACHING FOR '" + SBCAdsConstants.CHARTBOOST_LOCATIONS[aLoaction] + "'");
		
		Chartboost.cacheInterstitial(SBCAdsConstants.CHARTBOOST_LOCATIONS[aLoaction]);
	}
	
	@Override
	public boolean showInterstitial(int aLocation) {
		Log.i(TAG, "SHOW '" + SBCAdsConstants.CHARTBOOST_LOCATIONS[aLocation] + "'");

		// Returns true even when nothing is cached for the location. The real outcome arrives
		// through the delegate callbacks.
		Chartboost.showInterstitial(SBCAdsConstants.CHARTBOOST_LOCATIONS[aLocation]);
		
		return true;
	}
	
	//---------------------------------------------------------------------
	
	@Override
	public boolean hasMoreAppsFeature() {
		// Overrides the adapter default of false, so callers can use the Chartboost more-apps
		// calls.
		return true;
	}
	
	@Override
	public void cacheMoreApps(int aLocation) {
		// The same index range applies as for interstitials.
		Log.i(TAG, "START CACHING FOR MORE APPS '" + SBCAdsConstants.CHARTBOOST_LOCATIONS[aLocation] + "'");
		Chartboost.cacheMoreApps(SBCAdsConstants.CHARTBOOST_LOCATIONS[aLocation]);
	}
	
	@Override
	public void showMoreApps(int aLocation) {
		Log.i(TAG, "SHOW MORE APPS '" + SBCAdsConstants.CHARTBOOST_LOCATIONS[aLocation] + "'");
		Chartboost.showMoreApps(SBCAdsConstants.CHARTBOOST_LOCATIONS[aLocation]);
	}
	
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	
	class ChartboostInterstitialListener extends ChartboostDelegate {
		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {
			// error is assumed non-null. Calling name() on null would throw.
			Log.i(TAG, "DID FAILED TO RECORD CLICK " + (uri == null ? "null" : uri) + ", error: " + error.name());
		}
		
		@Override
		public boolean shouldRequestInterstitial(String location) {
			Log.i(TAG, "SHOULD REQUEST INTERSTITIAL '" + (location == null ? "null" : location));
			// Returning true allows requests for every location. Returning false would stop the
			// SDK from fetching.
			return true;
		}
		
		@Override
		public boolean shouldDisplayInterstitial(String location) {
			Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + (location == null ? "null" : location));
			// Returning true lets every cached interstitial be shown.
			return true;
		}
		
		@Override
		public void didCacheInterstitial(String location) {
			Log.i(TAG, "DID CACHE INTERSTITIAL '" + (location == null ? "null" : location));
			getListener().onSucess(ChartBoostSystem.this);
		}
		
		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			Log.i(TAG, "DID FAIL TO LOAD INTERSTITIAL '" + (location == null ? "null" : location) + " Error: " + error.name());
			getListener().onFail(ChartBoostSystem.this);
		}
		
		@Override
		public void didDismissInterstitial(String location) {
			Log.i(TAG, "DID DISMISS INTERSTITIAL: " + (location == null ? "null" : location));
			// Only dismissal reports onDissmis. didCloseInterstitial just logs.
			getListener().onDissmis(ChartBoostSystem.this);
		}
		
		@Override
		public void didCloseInterstitial(String location) {
			Log.i(TAG, "DID CLOSE INTERSTITIAL: " + (location == null ? "null" : location));
		}
		
		@Override 
		public void didClickInterstitial(String location) {
			Log.i(TAG, "DID CLICK INTERSTITIAL: " + (location == null ? "null" : location));
		}
		
		//-----------------------------------------------------------------
		
		@Override
		public void didDisplayInterstitial(String location) {
			Log.i(TAG, "DID DISPLAY INTERSTITIAL: " + (location == null ? "null" : location));
		}
		
		@Override
		public boolean shouldRequestMoreApps(String location) {
			Log.i(TAG, "SHOULD REQUEST MORE APPS: " + (location == null ? "null" : location));
			return true;
		}
		
		@Override
		public boolean shouldDisplayMoreApps(String location) {
			Log.i(TAG, "SHOULD DISPLAY MORE APPS: " + (location == null ? "null" : location));
			return true;
		}
		
		@Override
		public void  didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
			Log.i(TAG, "DID FAIL TO LOAD MOREAPPS " + (location == null ? "null" : location) + " Error: " + error.name());
			// -1 marks a failure. The dismissal callback below sends the same message with 0.
			mSBCGameActivity.sendMessage(SBCGameActivity.MESSAGE_OUT_INTERSTITIAL_ENDED, -1, 0);
		}
		
		@Override
		public void didCacheMoreApps(String location){
			Log.i(TAG, "DID CACHE MORE APPS: " + (location == null ? "null" : location));
		}
		
		@Override
		public void didDismissMoreApps(String location) {
			Log.i(TAG, "DID DISMISS MORE APPS " + (location == null ? "null" : location));
			mSBCGameActivity.sendMessage(SBCGameActivity.MESSAGE_OUT_INTERSTITIAL_ENDED, 0, 0);
		}
		
		@Override
		public void didCloseMoreApps(String location) {
			Log.i(TAG, "DID CLOSE MORE APPS: " + (location == null ? "null" : location));
		}
		
		@Override 
		public void didClickMoreApps(String location) {
			Log.i(TAG, "DID CLICK MORE APPS: " + (location == null ? "null" : location));
		}
		
		@Override
		public void didDisplayMoreApps(String location) {
			Log.i(TAG, "DID DISPLAY MORE APPS: " + (location == null ? "null" : location));
		}

		//-----------------------------------------------------------------
		/**
		 * Called to decide whether a Rewarded Video may be displayed for a given location.
		 *
		 * @param location The location of the Rewarded Video
		 */
		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			Log.i(TAG, String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
			return true;
		}
	  
		/**
		 * Chartboost will call this additional optional method when it finishes caching
		 * Rewarded Video for a given location.
		 *
		 * @param location The location for which the Rewarded Video did finish caching
		 */
		@Override
		public void didCacheRewardedVideo(String location) {
			Log.i(TAG, String.format("DID CACHE REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
		}
		  
		/**
		 * Chartboost will call this additional optional method when it fails to load
		 * Rewarded Video for a given location.
		 *
		 * @param location The location of the Rewarded Video
		 */
		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
			Log.i(TAG, String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s",
			  (location == null ? "null" : location), error.name()));
		}
		  
		/**
		 * Chartboost will call this additional optional method when a Rewarded Video
		 * is dismissed for a given impression
		 *
		 * @param location The location of the Rewarded Video
		 */
		@Override
		public void didDismissRewardedVideo(String location) {
			Log.i(TAG, String.format("DID DISMISS REWARDED VIDEO '%s'", (location == null ? "null" : location)));
		}
		  
		/**
		 * Chartboost will call this additional optional method when a Rewarded Video
		 * is closed for a given impression
		 *
		 * @param location The location of the Rewarded Video
		 */
		@Override
		public void didCloseRewardedVideo(String location) {
			Log.i(TAG, String.format("DID CLOSE REWARDED VIDEO '%s'", (location == null ? "null" : location)));
		}
		  
		/**
		 * Chartboost will call this additional optional method when a Rewarded Video
		 * impression is clicked for a given location.
		 *
		 * @param location The location of the Rewarded Video
		 */
		@Override
		public void didClickRewardedVideo(String location) {
			Log.i(TAG, String.format("DID CLICK REWARDED VIDEO '%s'", (location == null ? "null" : location)));
		}
		  
		/**
		 * Chartboost will call this additional optional method when a Rewarded Video
		 * is completed for a given impression
		 *
		 * @param location The location of the Rewarded Video
		 */
		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			// The reward is only logged. Nothing is granted here.
			Log.i(TAG, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d",
			  (location == null ? "null" : location), reward));
		}
		  
		/**
		 * Chartboost will call this additional optional method when a Rewarded Video
		 * displays on the screen for a given impression
		 *
		 * @param location The location of the Rewarded Video
		 */
		@Override
		public void didDisplayRewardedVideo(String location) {
			Log.i(TAG, String.format("DID DISPLAY REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
		}
		//-----------------------------------------------------------------
	}
}
