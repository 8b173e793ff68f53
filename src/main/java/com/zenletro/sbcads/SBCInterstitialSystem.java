package com.zenletro.sbcads;

/**
 * Contract each interstitial ad network adapter implements. SBCInterstitialManager drives it and
 * forwards the activity lifecycle to it.
 */
public interface SBCInterstitialSystem {
	public String getName();

	public void onCreate();

	public void onStart();

	public void onStop();

	public void onPause();

	public void onResume();

	public void onDestroy();

	public boolean onBackPressed();

	public void cacheInterstitial(int aLocation);

	public boolean showInterstitial(int aLocation);

	public boolean hasMoreAppsFeature();

	public void cacheMoreApps(int aLocation);

	public void showMoreApps(int aLocation);
}
