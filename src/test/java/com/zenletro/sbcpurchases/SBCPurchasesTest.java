/*
 * Tests in-app purchases from start-up to the engine's replies, with Host.bindPlay giving the game
 * the PlayBillingService stub. start() launches the game and waits for the inventory query to
 * finish. purchaseScreen stands in for the user: it hands the buy intent the game started to the
 * stub's answer() and delivers that answer back as the activity result. Outcomes are read from
 * counts of log lines under "IabHelper" and "In-App purchasing" and from Host.replies. The log
 * keeps filling across launches within a test, so counts are cumulative.
 */
package com.zenletro.sbcpurchases;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import com.android.vending.billing.PlayBillingService;
import com.zenletro.Host;
import com.zenletro.sbcengine.SBCGameActivity;

/**
 * In-app purchases, against Google Play's billing stand-in; the engine's answers
 * are its replies (129: item granted, 130: ads removed).
 */
@RunWith(RobolectricTestRunner.class)
public class SBCPurchasesTest {
	/**
	 * Counts captured entries under the tag whose message starts with aStart; the count only grows
	 * within a test.
	 */
	private static long logged(String aTag, String aStart) {
		return ShadowLog.getLogsForTag(aTag).stream().filter(item -> item.msg.startsWith(aStart)).count();
	}

	/** Starts the game and waits until billing is set up and the owned items are read. */
	private static SBCGameActivity start() throws Exception {
		// Taken before launching, so that a second start in the same test waits for its own query
		// rather than passing on the first one's line.
		long queries = logged("IabHelper", "Inventory query finished");
		SBCGameActivity game = (SBCGameActivity) Host.launch().get();
		Host.await(() -> logged("IabHelper", "Inventory query finished: IabResult: Inventory refreshed") > queries);
		// Runs the work queued on the main looper before the caller looks at replies or started
		// intents.
		shadowOf(getMainLooper()).idle();
		return game;
	}

	/** Plays the purchase screen: Play's stand-in answers the buy intent that the game started. */
	private static void purchaseScreen(SBCGameActivity aGame, PlayBillingService aPlay) throws Exception {
		ShadowActivity.IntentForResult buy = shadowOf(aGame).getNextStartedActivityForResult();
		// The purchase flow must use request code 10001, which the result has to carry back.
		assertEquals(10001, buy.requestCode);
		Intent answer = aPlay.answer(buy.intent);
		// Response code 0 becomes RESULT_OK and any other code becomes RESULT_CANCELED; the unpaid
		// stub answers 1, so the result is a cancel.
		int resultCode = answer.getIntExtra("RESPONSE_CODE", -1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		shadowOf(aGame).receiveResult(buy.intent, resultCode, answer);
	}

	@Test
	public void atStartBillingIsSetUpAndNothingOwnedSendsNothing() throws Exception {
		// With the stub's defaults nothing is owned and billing is supported, so setup must
		// succeed with no reply.
		Host.bindPlay();
		SBCGameActivity game = start();
		assertEquals(0, logged("In-App purchasing", "Problem setting up"));
		assertEquals(Collections.emptyList(), Host.replies(game));
	}

	@Test
	public void anUnpaidPurchaseStartsTheBuyIntentAndGrantsNothing() throws Exception {
		PlayBillingService play = Host.bindPlay();
		SBCGameActivity game = start();
		SBCGameActivity.receiveMessage(SBCGameActivity.MESSAGE_IN_PURCHASE, 3, 0);
		// Param 3 must pick SKU_150_STARS for the buy intent.
		assertEquals(SBCPurchases.SKU_150_STARS, shadowOf(game).peekNextStartedActivityForResult().intent.getStringExtra("sku"));
		purchaseScreen(game, play);
		assertEquals(1, logged("In-App purchasing", "Error purchasing: IabResult: User cancelled"));
		assertEquals(1, logged("In-App purchasing", "onActivityResult handled by IABUtil."));

		// Param 6 must start no buy intent and send no reply.
		SBCGameActivity.receiveMessage(SBCGameActivity.MESSAGE_IN_PURCHASE, 6, 0);
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		assertEquals(Collections.emptyList(), Host.replies(game));
	}

	@Test
	public void paidWithTheShippedKeyNeitherAPurchaseNorAnOwnedItemGrants() throws Exception {
		PlayBillingService play = Host.bindPlay();
		// When paid, the stub signs purchase data with its own generated RSA key, so the key in
		// the app fails to verify them.
		play.setPaid(true);
		SBCGameActivity game = start();
		SBCGameActivity.receiveMessage(SBCGameActivity.MESSAGE_IN_PURCHASE, 0, 0);
		purchaseScreen(game, play);
		assertEquals(1, logged("In-App purchasing", "Error purchasing: IabResult: Signature verification failed"));

		// A second launch reads the item the stub now owns, and that item is rejected the same
		// way, giving no reply either.
		SBCGameActivity later = start();
		assertEquals(2, logged("IabHelper", "Purchase not verified"));
		assertEquals(Collections.emptyList(), Host.replies(game));
		assertEquals(Collections.emptyList(), Host.replies(later));
	}

	@Test
	public void queryAvailableHoldsTheDetailsOfTheSixItemsAndStopIsSafeTwice() throws Exception {
		Host.bindPlay();
		// A second SBCPurchases object on the started game, set up on its own before the query.
		SBCPurchases purchases = new SBCPurchases(start());
		purchases.start();
		shadowOf(getMainLooper()).idle();
		IabResult[] result = new IabResult[1];
		Inventory[] inventory = new Inventory[1];
		// The listener field is replaced so that the test can capture the query's result and
		// inventory.
		purchases.mQueryFinishedListener = (aResult, aInventory) -> {
			result[0] = aResult;
			inventory[0] = aInventory;
		};
		purchases.queryAvailable();
		// queryAvailable answers asynchronously, so the test waits for the listener.
		Host.await(() -> result[0] != null);
		assertTrue(result[0].isSuccess());
		// The stub gives details for every SKU it is asked for, so each of the six must be in the
		// inventory.
		for (String sku : Arrays.asList(SBCPurchases.SKU_50_STARS_REMOVE_ADS, SBCPurchases.SKU_150_STARS_REMOVE_ADS,
				SBCPurchases.SKU_50_STARS, SBCPurchases.SKU_150_STARS, SBCPurchases.SKU_KEY, SBCPurchases.SKU_SOLUTION)) {
			assertTrue(sku, inventory[0].hasDetails(sku));
		}
		// A second stop must not throw.
		purchases.stop();
		purchases.stop();
	}

	@Test
	public void withoutABillingServiceSetupFailsAndResultsGoToTheDefaultHandling() throws Exception {
		// No billing service is bound, so setup gets a connection without a binder.
		SBCGameActivity game = (SBCGameActivity) Host.launch().get();
		shadowOf(getMainLooper()).idle();
		assertEquals(1, logged("In-App purchasing", "Problem setting up In-app Billing: IabResult: Billing service connected no binder"));
		// After a failed setup, request 10001 must not be handled by the billing helper.
		shadowOf(game).callOnActivityResult(10001, Activity.RESULT_OK, new Intent());
		assertEquals(0, logged("In-App purchasing", "onActivityResult handled by IABUtil."));

		// Making the bind action unbindable turns the failure into "Billing service unavailable".
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		new SBCPurchases(game).start();
		assertEquals(1, logged("In-App purchasing", "Problem setting up In-app Billing: IabResult: Billing service unavailable"));
		// A setup failure must not finish the game.
		assertFalse(game.isFinishing());
	}
}
