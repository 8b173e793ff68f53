/*
 * Each test launches the game, sends cache and show requests through the static receiveMessage and
 * steps the main looper so ad loads can answer. It then checks the ad networks' log lines, the
 * ad's dialog and the engine's replies. On a first run the system logging as "Admob Interstitial"
 * caches; later runs ask Chartboost first.
 */
package com.zenletro.sbcads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import android.app.Dialog;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.chartboost.sdk.Chartboost;
import com.zenletro.Host;
import com.zenletro.sbcengine.Installation;
import com.zenletro.sbcengine.SBCGameActivity;

/**
 * Interstitials: the engine's requests go in through receiveMessage, its answers are
 * the engine's replies (131: MESSAGE_OUT_INTERSTITIAL_ENDED).
 */
@RunWith(RobolectricTestRunner.class)
public class SBCInterstitialManagerTest {
	private static final int CACHE = SBCGameActivity.MESSAGE_IN_CACHE_INTERSTITIAL;
	private static final int SHOW = SBCGameActivity.MESSAGE_IN_SHOW_INTERSTITIAL;

	private ActivityController<?> mGame;
	private SBCGameActivity mActivity;

	/** A later run is the app's second start after install: Installation finds its file. */
	private void launch(boolean aLaterRun) throws Exception {
		// Creates the installation file before the launch, so the launch does not count as the
		// first run.
		if (aLaterRun) {
			Installation.clearID();
			Installation.id(RuntimeEnvironment.getApplication());
		}
		Host.online(true);
		mGame = Host.launch();
		mActivity = (SBCGameActivity) mGame.get();
	}

	private static void request(int aMessage, int aLocation) {
		SBCGameActivity.receiveMessage(aMessage, aLocation, 0);
	}

	/** Lets the ad networks answer the loads under way. */
	private static void loads() {
		// Each call lets the load that is pending now answer, which is why tests that need two
		// systems to fail call it twice.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Chartboost.LOAD_TIME));
	}

	private static boolean logged(String aTag, String aStart) {
		return ShadowLog.getLogsForTag(aTag).stream().anyMatch(item -> item.msg.startsWith(aStart));
	}

	private static Dialog shownAd() {
		Dialog ad = ShadowDialog.getLatestDialog();
		return ad != null && ad.isShowing() ? ad : null;
	}

	@Test
	public void cacheGoesToChartboostOnlineAndIsIgnoredOffline() throws Exception {
		launch(true);
		// Offline, a cache request starts no load at all.
		Host.online(false);
		request(CACHE, 1);
		loads();
		assertFalse(logged("Chartboost", "START CACHING"));

		Host.online(true);
		request(CACHE, 1);
		loads();
		assertTrue(logged("Chartboost", "DID CACHE INTERSTITIAL 'On game start"));
		assertFalse(logged("Admob Interstitial", "START CACHING"));
		// Caching alone sends the engine no reply.
		assertEquals(Collections.emptyList(), Host.replies(mActivity));
	}

	@Test
	public void onTheFirstRunAdMobCachesAndAShowEndsAtOnce() throws Exception {
		launch(false);
		request(CACHE, 0);
		loads();
		assertTrue(logged("Admob Interstitial", "onAdLoaded"));
		assertFalse(logged("Chartboost", "START CACHING"));

		request(SHOW, 0);
		// On the first run nothing is shown despite the load, and the show ends at once with -1.
		assertEquals(null, shownAd());
		assertEquals(Arrays.asList("131,-1,0"), Host.replies(mActivity));
	}

	@Test
	public void aCachedAdIsShownABackPressClosesItAndNothingCachedOfflineEnds() throws Exception {
		launch(true);
		request(CACHE, 0);
		loads();
		request(SHOW, 0);
		assertTrue(shownAd() != null);

		mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(null, shownAd());
		// The back press is taken by the ad rather than the activity, and closing the ad replies
		// 0.
		assertFalse(mActivity.isFinishing());
		assertEquals(Arrays.asList("131,0,0"), Host.replies(mActivity));

		Host.online(false);
		request(SHOW, 0);
		// Replies accumulate over the test, so the list keeps the earlier 0 ahead of the new -1.
		assertEquals(Arrays.asList("131,0,0", "131,-1,0"), Host.replies(mActivity));
	}

	@Test
	public void whileCachingTheAdIsShownWhenItArrives() throws Exception {
		launch(true);
		request(CACHE, 0);
		request(SHOW, 0);
		// The show waits for the load instead of failing, and the ad appears as soon as loads()
		// lets it arrive.
		assertEquals(null, shownAd());
		loads();
		shownAd().dismiss();
		assertEquals(Arrays.asList("131,0,0"), Host.replies(mActivity));
	}

	@Test
	public void aShowWithNothingCachedCachesAndShowsTheAdWhenItArrives() throws Exception {
		launch(true);
		for (int i = 1; i <= 2; i++) {
			request(SHOW, 0);
			loads();
			shownAd().dismiss();
			// One more 0 each round: a show with nothing cached starts a load and shows what it
			// brings.
			assertEquals(Collections.nCopies(i, "131,0,0"), Host.replies(mActivity));
		}
	}

	@Test
	public void aLoadStillPendingAfterFiveSecondsEndsTheShowAndTheNextCacheAsksTheNextSystem() throws Exception {
		launch(true);
		request(CACHE, 0);
		request(SHOW, 0);
		// loads() is not called, so the load stays pending; Host.await waits in real time for the
		// manager's five-second timeout.
		Host.await(() -> logged("Interstitial Manager", "Interstitial caching - timeout end - cancel caching"));
		assertEquals(Arrays.asList("131,-1,0"), Host.replies(mActivity));
		request(CACHE, 0);
		// After the timeout, the next cache goes to the system logging as "Admob Interstitial".
		assertTrue(logged("Admob Interstitial", "START CACHING"));

		loads();
		assertEquals(null, shownAd());
		request(SHOW, 0);
		shownAd().dismiss();
		assertEquals(Arrays.asList("131,-1,0", "131,0,0"), Host.replies(mActivity));
	}

	/** The manager's clock is the host's, which the test moves on. */
	@Test
	@Config(instrumentedPackages = "com.zenletro.sbcads")
	public void aFailedLoadAsksTheNextSystemAllFailedEndsAndAfterTwoMinutesOneIsUsedAgain() throws Exception {
		launch(true);
		request(CACHE, 0);
		Host.online(false);
		loads();
		assertTrue(logged("Chartboost", "DID FAIL TO LOAD INTERSTITIAL"));
		loads();
		assertTrue(logged("Admob Interstitial", "onAdFailedToLoad (2)"));
		// Chartboost fails on the first load and the next system on the second, and the engine
		// gets -1 only once both have failed.
		assertEquals(Arrays.asList("131,-1,0"), Host.replies(mActivity));

		Host.online(true);
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2).minusSeconds(1));
		request(CACHE, 0);
		// One second short of two minutes no system is revived; at two minutes the next cache
		// revives Chartboost.
		assertFalse(logged("Interstitial Manager", "Reviving"));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		request(CACHE, 0);
		assertTrue(logged("Interstitial Manager", "Reviving system Chartboost"));
	}

	@Test
	public void anAnswerFromASystemThatWasNotAskedIsIgnored() throws Exception {
		launch(true);
		request(CACHE, 0);
		loads();
		request(SHOW, 0);
		Dialog chartboostAd = shownAd();
		request(CACHE, 0);
		Host.online(false);
		loads();
		loads();
		// Chartboost's ad is on screen while the cache request goes to the other system, whose
		// load fails offline.
		assertTrue(logged("Admob Interstitial", "onAdFailedToLoad"));

		chartboostAd.dismiss();
		// That failure gives -1, while Chartboost's later dismissal is only logged and sends no
		// reply.
		assertEquals(Arrays.asList("131,-1,0"), Host.replies(mActivity));
		assertTrue(logged("Interstitial Manager", "Non asked interstital system response: Chartboost. System Admob Interstitial was asked"));
	}

	@Test
	public void moreAppsGoThroughChartboost() throws Exception {
		launch(true);
		SBCInterstitialManager manager = new SBCInterstitialManager(mActivity);
		manager.cacheMoreApps(1);
		loads();
		manager.showMoreApps(1);
		shownAd().dismiss();

		Host.online(false);
		manager.cacheMoreApps(2);
		loads();
		// A more-apps ad that was shown and dismissed replies 0, and an offline more-apps cache
		// replies -1.
		assertEquals(Arrays.asList("131,0,0", "131,-1,0"), Host.replies(mActivity));
	}

	@Test
	public void theActivityLifecycleReachesBothSystems() throws Exception {
		launch(true);
		request(CACHE, 0);
		loads();
		request(SHOW, 0);
		mGame.pause().stop().destroy();
		assertEquals(null, shownAd());
		// Destroying the activity closes the shown ad, and the adapter logs its onDestroy under
		// the tag spelled "IterstitialAdapter".
		assertTrue(logged("IterstitialAdapter", "onDestroy()"));
	}
}
