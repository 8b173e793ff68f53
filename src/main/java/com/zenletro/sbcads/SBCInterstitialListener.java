package com.zenletro.sbcads;

/**
 * Callbacks an SBCInterstitialSystem sends its owner. Each names the reporting system.
 */
public interface SBCInterstitialListener {
	public void onFail(SBCInterstitialSystem aInterstitialSystem); // Loading failed.
	public void onSucess(SBCInterstitialSystem aInterstitialSystem); // An ad is loaded and ready to show.
	public void onDissmis(SBCInterstitialSystem aInterstitialSystem); // A shown ad was closed.
}
