/*
 * Offers are pushed to Batch before launch, the game is started, and the test checks the replies
 * that reach the engine and how long the reward dialog takes to appear.
 */
package com.zenletro.batch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.batch.android.Batch;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.batch.android.Resource;
import com.zenletro.Host;
import com.zenletro.sbcengine.SBCGameActivity;

/**
 * Batch offers that the service pushed are redeemed when the game starts.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchHandlerTest {
	@Test
	public void redeemedOffersReachTheEngineAndARewardMessageShowsSixSecondsLater() throws Exception {
		Batch.pushOffer(new Offer(new Feature[] { new Feature("REMOVEADS150STARS", "1"), new Feature("removeads150stars", "1") },
				new Resource[] { new Resource("ADDSTARS", 50), new Resource("GEMS", 5) },
				Collections.singletonMap("RewardMessage", "You got 50 stars")));
		// One offer with an empty reward message and one with none; neither leads to a dialog,
		// since exactly one is shown later.
		Batch.pushOffer(new Offer(new Feature[0], new Resource[0], Collections.singletonMap("RewardMessage", "")));
		Batch.pushOffer(new Offer(new Feature[0], new Resource[0], Collections.<String, String>emptyMap()));

		SBCGameActivity game = (SBCGameActivity) Host.launch().get();
		// Exactly two replies, both with code 129, arrive once the start has run.
		assertEquals(Arrays.asList("129,1,0", "129,3,0"), Host.replies(game));
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		// Moves the main looper's clock on by six seconds, running whatever falls due.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The single dialog shown carries the first offer's reward message under a fixed title.
		assertEquals("Congratulations!", shadowOf(dialog).getTitle());
		assertEquals("You got 50 stars", shadowOf(dialog).getMessage());
	}
}
