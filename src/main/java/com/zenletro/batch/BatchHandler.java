/*
 * Turns a Batch automatic-offer redemption into purchase messages for the game activity and an
 * optional delayed reward dialog. onRedeemAutomaticOffer checks each feature and resource
 * reference against fixed strings and sends MESSAGE_OUT_PURCHASE with code 1 for
 * "REMOVEADS150STARS" and 3 for "ADDSTARS". A non-empty "RewardMessage" parameter is then shown
 * after 6000 ms through displayDelayedCustomMessage, which calls displayCutomMessage. The activity
 * given to the constructor is both the message target and the dialog context.
 */
package com.zenletro.batch;

import android.app.AlertDialog;
import android.os.Handler;
import android.util.Log;

import com.batch.android.BatchUnlockListener;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.batch.android.Resource;
import com.zenletro.sbcengine.SBCGameActivity;

public class BatchHandler implements BatchUnlockListener {
	static private final String TAG = "BatchHandler";

	private SBCGameActivity mSBCGameActivity = null;
	
	public BatchHandler(SBCGameActivity aSBCGameActivity) {
		mSBCGameActivity = aSBCGameActivity;
	}
	
	// Calls
	
	@Override
	public void onRedeemAutomaticOffer(Offer aOffer) {
		// Get and log features
		Feature [] features = aOffer.getFeatures();
		for (Feature feature : features) {
			String reference = feature.getReference();
			String value = feature.getValue();
			Log.d(TAG, "Batch feature:" + reference + " with value:" + value + " completed!");
			
			// The match is exact and case-sensitive, so any other feature reference is only
			// logged.
			if (reference.equals("REMOVEADS150STARS")){
				mSBCGameActivity.sendMessage(SBCGameActivity.MESSAGE_OUT_PURCHASE, 1, 0);
			}
		}
		
		// Do the same for resources !
		Resource[] resources = aOffer.getResources();
		for (Resource resource : resources) {
			String reference = resource.getReference();
			int quantity = resource.getQuantity();
			Log.d(TAG, "Batch resource:" + reference + " with quantity:" + quantity + " completed!");
			
			// The resource quantity is only logged: the message always carries 3 and 0, whether
			// the quantity is 1 or 50.
			if (reference.equals("ADDSTARS")){
				mSBCGameActivity.sendMessage(SBCGameActivity.MESSAGE_OUT_PURCHASE, 3, 0);
				
			} 
		}
		
		// If "RewardMessage" is absent or empty, no dialog is shown.
		String rewardMessage = aOffer.getOfferAdditionalParameters().get("RewardMessage");
		if(rewardMessage != null && rewardMessage.length() > 0) {
			displayDelayedCustomMessage(rewardMessage, 6000);
		}
	}
	
	// Functions
	
	private void displayDelayedCustomMessage(String aCustomMessage, int aDelayMillis) {
		// The Handler is bound to the looper of the calling thread, so the runnable and the dialog
		// run on that thread after the delay.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				displayCutomMessage(aCustomMessage);
			}
		}, aDelayMillis);
	}
	
	private void displayCutomMessage(String aAlertMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mSBCGameActivity);
		builder.setTitle("Congratulations!");
		builder.setMessage(aAlertMessage);
		// A null listener means pressing OK only dismisses the dialog.
		builder.setPositiveButton("OK", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
