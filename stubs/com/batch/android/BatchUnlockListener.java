// Stand-in for the Batch SDK's BatchUnlockListener (see README).
package com.batch.android;

public interface BatchUnlockListener {
	public void onRedeemAutomaticOffer(Offer aOffer);
}
