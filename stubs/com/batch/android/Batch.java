// Stand-in for the Batch SDK, which can't be had here (see README). The Batch service's side is
// pushOffer: a run or a test hands it the offers that the service would push, and onStart
// delivers each pending one once, on the main thread, to the unlock listener.
package com.batch.android;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;

public class Batch {
	private static final List<Offer> sPendingOffers = new ArrayList<Offer>();

	public static void setConfig(Config aConfig) {}

	public static synchronized void pushOffer(Offer aOffer) {
		sPendingOffers.add(aOffer);
	}

	public static synchronized void onStart(Activity aActivity) {
		while (Unlock.sListener != null && !sPendingOffers.isEmpty()) {
			Unlock.sListener.onRedeemAutomaticOffer(sPendingOffers.remove(0));
		}
	}

	public static void onStop(Activity aActivity) {}

	public static void onDestroy(Activity aActivity) {}

	public static void onNewIntent(Activity aActivity, Intent aIntent) {}

	public static class Unlock {
		private static BatchUnlockListener sListener;

		public static void setUnlockListener(BatchUnlockListener aListener) {
			sListener = aListener;
		}
	}
}
