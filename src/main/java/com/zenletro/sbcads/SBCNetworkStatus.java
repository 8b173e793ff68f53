package com.zenletro.sbcads;

/**
 * Whether an interstitial system is marked failed, and when it failed.
 */
public class SBCNetworkStatus {
	private boolean mFailed = false;
	private long mFailedTime = 0;

	public boolean isFailed() {
		return mFailed;
	}

	public void setFailed(boolean aFailed) {
		mFailed = aFailed;
	}

	public long getFailedTime() {
		return mFailedTime;
	}

	public void setFailedTime(long aFailedTime) {
		mFailedTime = aFailedTime;
	}
}
