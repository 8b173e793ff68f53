/*
 * Loads and shows interstitial ads for the game by choosing among several ad systems listed in
 * SBCAdsConstants.interstitialSystems. Engine requests arrive as cacheInterstitial and
 * showInterstitial. The manager picks the first usable system, moves through EMPTY, CACHING and
 * CACHED, and learns results through the onSucess, onFail and onDissmis callbacks. A failure marks
 * that system's network status failed, so the next selection moves down the list. Paths that give
 * up without showing an ad send MESSAGE_OUT_INTERSTITIAL_ENDED with -1, and a dismissed ad sends
 * it with 0. Activity lifecycle calls are forwarded to every system that was created, and the
 * flags shared with callbacks are read and written through synchronized accessors.
 */
package com.zenletro.sbcads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zenletro.sbcengine.Installation;
import com.zenletro.sbcengine.SBCGameActivity;

/**
 * The manager passes itself as the listener to each system it creates, so every load result for
 * those systems comes back here.
 */
public class SBCInterstitialManager
                                implements
										SBCInterstitialListener
{
	private final static String TAG = "Interstitial Manager";
	
	/**
	 * EMPTY means nothing is loaded or pending, CACHING means a request is out to mRequestIssuer,
	 * and CACHED means a loaded ad waits in mCurrentInterstitialSystem.
	 */
	private enum eManagerState
	{
		EMPTY,
		CACHING,
		CACHED,
	}
	
	private eManagerState mManagerState;
	/**
	 * Set when a show request arms the timeout. It is cleared only when a cached ad is actually
	 * shown, so the timeout's cancellation runs only if no show happened in between.
	 */
	private boolean mCancelFlag;
	/**
	 * True when a show was asked for while caching, so onSucess displays the ad as soon as it
	 * loads instead of leaving it cached.
	 */
	private boolean mShowAfterCaching;
	private boolean mIsAdShowing;
	private SBCGameActivity mSBCGameActivity = null;
	/**
	 * The system used for the next cache, show and back-key handling. It stays the same until it
	 * is marked failed or cleared by onFail.
	 */
	private SBCInterstitialSystem mCurrentInterstitialSystem = null;
	/**
	 * The system last asked to cache. Callbacks from any other system are logged and ignored, so
	 * late answers from an abandoned system cannot change the state.
	 */
	private SBCInterstitialSystem mRequestIssuer = null;
	/**
	 * Last location from the engine, reused by retries after a failure and by the show call.
	 */
	private int mLocation;
	
	/**
	 * Parallel arrays: mSystemsList[i] holds a system id and mSystems[i] the instance built for
	 * it. Selection and naming rely on matching indexes.
	 */
	private int mSystemsList[] = null;
	private SBCInterstitialSystem[] mSystems = null;	
	
	
	/**
	 * The id list must be read before createInterstitialSystems, which sizes mSystems from it.
	 */
	public SBCInterstitialManager(SBCGameActivity aSBCGameActivity)
	{
		mSBCGameActivity = aSBCGameActivity;
		
		mSystemsList = SBCAdsConstants.interstitialSystems;		
		
		createInterstitialSystems();
		
		setIsAdShowing(false);
		setCancelFlag(false);
		setManagerState(eManagerState.EMPTY);
	}

	
	public void onStart()
	{
		for (SBCInterstitialSystem system : mSystems)
		{
			if(system != null)
			{
				system.onStart();
			}
		}
	}
	
	public void onStop()
	{
		for (SBCInterstitialSystem system : mSystems)
		{
			if(system != null)
			{
				system.onStop();
			}
		}
	}
	
	public void onPause()
	{
		for (SBCInterstitialSystem system : mSystems)
		{
			if(system != null)
			{
				system.onPause();
			}
		}		
	}
	
	public void onResume()
	{
		for (SBCInterstitialSystem system : mSystems)
		{
			if(system != null)
			{
				system.onResume();
			}
		}				
	}
	
	public void onDestroy()
	{
		for (SBCInterstitialSystem system : mSystems)
		{
			if(system != null)
			{
				system.onDestroy();
			}
		}				
	}
	
	/**
	 * Returns true only when a current system consumes the key. With no system chosen yet, the
	 * caller handles back itself.
	 */
	public boolean onBackPressed()
	{
		return (mCurrentInterstitialSystem == null ? false : mCurrentInterstitialSystem.onBackPressed());
	}
		
	
	
	private synchronized eManagerState getManagerState()
	{
		return mManagerState;
	}
	
	private synchronized void setManagerState(eManagerState aManagerState)
	{
		mManagerState = aManagerState;
	}
	
	private synchronized boolean showAfterCaching()
	{
		return mShowAfterCaching;
	}
	
	private synchronized void setShowAfterCaching(boolean aShowAfterCaching)
	{
		mShowAfterCaching = aShowAfterCaching;
	}
	
	private synchronized boolean isAdShowing()
	{
		return mIsAdShowing;
	}
	
	private synchronized void setIsAdShowing(boolean aIsAdShowing)
	{
		mIsAdShowing = aIsAdShowing;
	}
	
	private synchronized boolean getCancelFlag()
	{
		return mCancelFlag;
	}
	
	private synchronized void setCancelFlag(boolean aCancelFlag)
	{
		mCancelFlag = aCancelFlag;
	}
	
	/**
	 * Offline requests are dropped without storing the location or sending any message. A new
	 * request goes out only from EMPTY. In CACHING or CACHED only the location changes.
	 * Show-after-caching is reset so that preloading alone never displays an ad.
	 */
	public void cacheInterstitial(int aLocation)
	{
		Log.d(TAG, "Request from engine - cache interstitial for location" + aLocation);
		if (!isOnline())
		{
			return;
		}
		else
		{
			mLocation = aLocation;
		}

		if (getManagerState() == eManagerState.EMPTY)
		{
			setShowAfterCaching(false);
			cacheInterstitial();
		}
	}
	
	/**
	 * Keeps the current system unless it has been marked failed, in which case a new one is
	 * selected. When none is usable the state returns to EMPTY and the engine is told the
	 * interstitial ended with -1.
	 */
	public void cacheInterstitial()
	{
		Log.d(TAG, "Cache interstitial for location" + mLocation);
		if (mCurrentInterstitialSystem == null || ((SBCInterstitialAdapter)mCurrentInterstitialSystem).getNetworkStatus().isFailed())
		{
			mCurrentInterstitialSystem = selectInterstitialSystem();
		}
		
		if (mCurrentInterstitialSystem != null)
		{
			setManagerState(eManagerState.CACHING);
			Log.d(TAG, "Start caching...");
			// The issuer is recorded before the request so that a callback arriving during the
			// call is matched to it.
			mRequestIssuer = mCurrentInterstitialSystem;
			mCurrentInterstitialSystem.cacheInterstitial(mLocation);
		}
		else
		{
			Log.d(TAG, "Cache interstitial - no interstitial system available");
			setManagerState(eManagerState.EMPTY);
			mSBCGameActivity.sendMessage(SBCGameActivity.MESSAGE_OUT_INTERSTITIAL_ENDED, -1, 0);
		}
	}
	
	/**
	 * Ignored while an ad is on screen. With no system chosen yet, the request starts caching as
	 * when nothing is cached.
	 */
	public void showInterstitial()
	{
		Log.d(TAG, "Show interstitial...");
		if (isAdShowing()) return;
			
		if (mCurrentInterstitialSystem != null || getManagerState() == eManagerState.EMPTY)
		{
			eManagerState state = getManagerState();
			if (state == eManagerState.CACHED)
			{
				Log.d(TAG, "Interstitial cached - show it");
				setCancelFlag(false);
				// The state drops to EMPTY whether or not the show worked, so the next request
				// loads a fresh ad. A failed show is reported at once with -1.
				boolean result = mCurrentInterstitialSystem.showInterstitial(mLocation);
				setIsAdShowing(result);
				setManagerState(eManagerState.EMPTY);
			
				if (!result)
				{
					mSBCGameActivity.sendMessage(SBCGameActivity.MESSAGE_OUT_INTERSTITIAL_ENDED, -1, 0);					
				}
			}
			else if (state == eManagerState.EMPTY)
			{
				Log.d(TAG, "Interstitial not cached nor caching ... start caching");
				if (!isOnline())
				{
					mSBCGameActivity.sendMessage(SBCGameActivity.MESSAGE_OUT_INTERSTITIAL_ENDED, -1, 0);
					return;
				}			
				// Once caching has started, the branch below arms the timeout and shows the ad when
				// it arrives.
				cacheInterstitial();
				// Re-read because cacheInterstitial may have left the state EMPTY when no system
				// was usable, and then no timeout is armed.
				state = getManagerState();
			} 
			if (state == eManagerState.CACHING)
			{
				Log.d(TAG, "Interstitial caching - set timeout");
				setShowAfterCaching(true);
                setCancelFlag(true);
                
                // Give up on the pending ad if it is not shown before the timeout ends
                Thread thread = new Thread() {
                    @Override
                	public void run()
                    {
                    	Log.d(TAG, "Interstitial caching - timeout started");
                    	try
                    	{
                    		// The wait runs off the UI thread. An interrupt ends it early and
                    		// falls straight through to the check.
                    		Thread.sleep(5000);
                    	}
                    	catch (InterruptedException e) {};

                    	mSBCGameActivity.runOnUiThread(new Runnable() {

	                        public void run() {
	                        	Log.d(TAG, "Interstitial caching - timeout end");
	                        	// After 5000 ms the pending system is still unresolved. It is
	                        	// marked failed, so the next cache request selects another system
	                        	// and the next selection skips it for two minutes.
	                        	if (getCancelFlag() && mCurrentInterstitialSystem != null)
	                        	{
	                        		Log.d(TAG, "Interstitial caching - timeout end - cancel caching");
	                        		setShowAfterCaching(false);
	                        		setManagerState(eManagerState.EMPTY);
									SBCNetworkStatus status = ((SBCInterstitialAdapter)mCurrentInterstitialSystem).getNetworkStatus();
									status.setFailed(true);
									status.setFailedTime(System.currentTimeMillis());

									mSBCGameActivity.sendMessage(SBCGameActivity.MESSAGE_OUT_INTERSTITIAL_ENDED, -1, 0);
	                        	}	                        	
	                        }
	                    });
                    }
                };
                thread.start();	                				
			}
		}
	}
	
	/**
	 * On first run, only entries with id ADMOB are preferred. Otherwise the first non-failed system
	 * in list order wins. A system that failed more than REVIVE_TIME ms ago is revived. For example,
	 * one failed at t is usable again at t + REVIVE_TIME + 1. Returns null when all have failed
	 * within the window.
	 */
	private SBCInterstitialSystem selectInterstitialSystem()
	{
		// Read once so every revive check in this call compares against the same moment.
		long currentTime = System.currentTimeMillis();
				
		// This pass does no reviving. If no ADMOB entry is currently non-failed, selection
		// continues with the general loop below.
		if (Installation.isFirstRun())
		{
			Log.w(TAG, "First install run");
			for (int i=0; i<mSystemsList.length; i++)
			{
				if (mSystemsList[i] == SBCAdsConstants.ADMOB && !((SBCInterstitialAdapter)mSystems[i]).getNetworkStatus().isFailed())
				{
					return mSystems[i];
				}
			}
		}			
		
		
		for (int i=0; i<mSystemsList.length; i++)
		{
			SBCNetworkStatus status = ((SBCInterstitialAdapter)mSystems[i]).getNetworkStatus();
			if (status.isFailed() && currentTime - status.getFailedTime() > SBCAdsConstants.REVIVE_TIME)
			{
				Log.d(TAG, "Reviving system " + SBCAdsConstants.systemsNames[mSystemsList[i]]);
				status.setFailedTime(0);
				status.setFailed(false);
			}
			
			if (!status.isFailed())
			{
				Log.w(TAG, "Selected system = " + SBCAdsConstants.systemsNames[mSystemsList[i]]);
				return mSystems[i];
			}
		}
		return null;
	}
	
	/**
	 * Builds mSystems with the same length and order as mSystemsList.
	 */
	private void createInterstitialSystems()
	{
		mSystems = new SBCInterstitialSystem[mSystemsList.length];
		
		for (int i=0; i<mSystemsList.length; i++)
		{
			SBCInterstitialSystem system = null;

			// Ids other than ADMOB and CHARTBOOST leave a null slot. The lifecycle loops skip those
			// slots.
			switch(mSystemsList[i])
			{
				case SBCAdsConstants.ADMOB:
					system = new AdmobInterstitial(mSBCGameActivity, this);
					break;
				
				case SBCAdsConstants.CHARTBOOST:
					system = new ChartBoostSystem(mSBCGameActivity, this);
					break;					
	        }
			
			mSystems[i] = system;			
		}		
	}
	
	/**
	 * Reports false when there is no active network (null info), and true only when it is both
	 * available and connected.
	 */
	private boolean isOnline()
	{
	    ConnectivityManager cm = (ConnectivityManager)mSBCGameActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo nInfo = cm.getActiveNetworkInfo();
	    return nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
	}
	

	
	
	/**
	 * Marks the failed system and posts a retry to the UI thread. Clearing the current system
	 * forces reselection, which skips the failed one. Failures therefore walk down the list until
	 * one loads or none is left, and then -1 is sent.
	 */
	public void onFail(SBCInterstitialSystem aInterstitalSystem)
	{
		Log.d(TAG, "interstital load failed (system = " + aInterstitalSystem.getName() + ")");
		if (mRequestIssuer != aInterstitalSystem)
		{
			Log.w(TAG, "Non asked interstital system response: " + aInterstitalSystem.getName() + ". System " + mRequestIssuer.getName() + " was asked");
			return;
		}

		// The failure time starts the REVIVE_TIME window used by selectInterstitialSystem.
		SBCNetworkStatus status = ((SBCInterstitialAdapter)aInterstitalSystem).getNetworkStatus();
		status.setFailed(true);
		status.setFailedTime(System.currentTimeMillis());
		
		mSBCGameActivity.runOnUiThread(new Runnable() {

            public void run() {
            	Log.d(TAG, "Trying another ad sytem");
            	mCurrentInterstitialSystem = null;
            	cacheInterstitial();
            }
        });
	}
	
	/**
	 * Moves to CACHED. When a show is pending, showInterstitial runs on the UI thread, finds
	 * CACHED and displays the ad. That show also clears the cancel flag, so the timeout then does
	 * nothing.
	 */
	public void onSucess(SBCInterstitialSystem aInterstitalSystem)
	{
		Log.d(TAG, "interstitial succesfully loaded (system = " + aInterstitalSystem.getName() + ")");
		if (mRequestIssuer != aInterstitalSystem)
		{
			Log.w(TAG, "Non asked interstital system response: " + aInterstitalSystem.getName() + ". System " + mRequestIssuer.getName() + " was asked");
			return;
		}
    	setManagerState(eManagerState.CACHED);
    	if (showAfterCaching())
    	{
    		setShowAfterCaching(false);
    		mSBCGameActivity.runOnUiThread(new Runnable() {
                public void run() {
                	Log.d(TAG, "Display interstitial");
                	showInterstitial();
                }
            });    		
    	}
    }
	
	/**
	 * Clearing the showing flag lets later show requests through. Code 0 distinguishes a real
	 * dismissal from the -1 sent when no ad appeared.
	 */
	public void onDissmis(SBCInterstitialSystem aInterstitalSystem)
    {
		Log.d(TAG, "interstitial dismissed (system = " + aInterstitalSystem.getName() + ")");
		if (mRequestIssuer != aInterstitalSystem)
		{
			Log.w(TAG, "Non asked interstital system response: " + aInterstitalSystem.getName() + ". System " + mRequestIssuer.getName() + " was asked");
			return;
		}
    	setIsAdShowing(false);
    	mSBCGameActivity.sendMessage(SBCGameActivity.MESSAGE_OUT_INTERSTITIAL_ENDED, 0, 0);
    }
	
	/**
	 * Always takes the first system in the list and makes it current, replacing whatever selection
	 * caching had made.
	 */
	public void cacheMoreApps(int aParameter)
	{
		mCurrentInterstitialSystem = mSystems[0];
		mCurrentInterstitialSystem.cacheMoreApps(aParameter);
	}
	
	/**
	 * Does nothing until some system has become current.
	 */
	public void showMoreApps(int aParameter)
	{
		if (mCurrentInterstitialSystem != null)
		{
			mCurrentInterstitialSystem.showMoreApps(aParameter);
		}
	}
}
