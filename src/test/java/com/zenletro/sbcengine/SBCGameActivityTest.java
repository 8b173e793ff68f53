/*
 * Checks SBCGameActivity under Robolectric, each test starting from the activity that launch()
 * gets from Host.launch. The engine calls are static methods on SBCGameActivity, so tests call
 * them straight, sometimes from a plain thread standing in for the engine thread. Results are read
 * from Robolectric's captured log (tag "SBCEngine"), from started intents, and from Host.replies,
 * the messages sent back to the engine, compared as "code,param1,param2" strings. Work posted from
 * another thread only runs once a test idles the main looper.
 */
package com.zenletro.sbcengine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowLog;

import com.zenletro.Host;
import com.zenletro.fruitdatingl.R;

/**
 * The activity's own work, through the activity as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class SBCGameActivityTest {
	/**
	 * Kept beside the activity so that a test can drive the lifecycle, as the GL view test does
	 * with pause, resume and window focus.
	 */
	private ActivityController<?> mGame;
	private SBCGameActivity mActivity;

	@Before
	public void launch() throws Exception {
		mGame = Host.launch();
		mActivity = (SBCGameActivity) mGame.get();
	}

	@Test
	public void engineRequestFromAnyThreadRunsOnTheUiThreadAndAnUnknownCodeIsOnlyLogged() throws Exception {
		// Called off the main thread, so the activity has to hand the request over to the UI
		// thread rather than handle it here.
		Thread engine = new Thread(() -> SBCGameActivity.receiveMessage(SBCGameActivity.MESSAGE_IN_SHOW_VIDEO_AD, 4, 5));
		engine.start();
		engine.join();
		String unknown = "Unknown message 139 with param1:4 param2:5 ...";
		// Nothing is logged yet after the thread ends: the request is still queued on the main
		// looper.
		assertFalse(ShadowLog.getLogsForTag("SBCEngine").stream().anyMatch(item -> item.msg.equals(unknown)));

		// Running the queued work is what makes the activity handle the request.
		shadowOf(getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("SBCEngine").stream().anyMatch(item -> item.msg.equals(unknown)));
		// An unknown code only leads to the log line: no reply and no started activity.
		assertEquals(Collections.emptyList(), Host.replies(mActivity));
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void repliesReachTheEngineInPostingOrder() throws Exception {
		// Each call sends code 200+i with i and -i, so i = 3 gives "203,3,-3"; the list must keep
		// the calling order.
		for (int i = 1; i <= 4; i++) mActivity.sendMessage(200 + i, i, -i);
		assertEquals(Arrays.asList("201,1,-1", "202,2,-2", "203,3,-3", "204,4,-4"), Host.replies(mActivity));
	}

	@Test
	public void onlyTheFirstBackDownGoesToTheEngineAndABackPressFinishes() throws Exception {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press is forwarded as reply "1,0,0" and counted as handled.
		assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		// A repeat count of 1 makes this the held key repeating, which must add no second reply.
		mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(back, 0, 1));
		// Other keys are not handled and go back to the default handling, with no reply.
		assertFalse(mActivity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(Arrays.asList("1,0,0"), Host.replies(mActivity));

		mActivity.onBackPressed();
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void finishAppAnswersAtOnceAndTheEngineStopsOnTheGlThread() throws Exception {
		int[] answer = new int[1];
		// finishApp is called from a non-main thread and must return -1 without waiting for the
		// activity.
		Thread engine = new Thread(() -> answer[0] = SBCGameActivity.finishApp());
		engine.start();
		engine.join();
		assertEquals(-1, answer[0]);
		// The activity only starts finishing when the main looper runs.
		assertFalse(mActivity.isFinishing());

		shadowOf(getMainLooper()).idle();
		assertTrue(mActivity.isFinishing());
		// The stop is logged later from another thread, so the test waits for the line instead of
		// asserting at once.
		Host.await(() -> ShadowLog.getLogsForTag("SBCEngine").stream().anyMatch(item -> item.msg.equals("Engine stopped (finishing:true)")));
	}

	@Test
	public void shareOpensTheChooserInTheGivenLanguage() {
		// On the main thread the share runs at once, with no looper idle, and param1 picks the
		// language, here French.
		SBCGameActivity.receiveMessage(SBCGameActivity.MESSAGE_IN_SHARE, 2, 0);
		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Partager avec ...", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals("Shards - the Brick Breaker Pro", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Shard a une approche moderne"));

		// A language index past the texts throws out of receiveMessage to the caller.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> SBCGameActivity.receiveMessage(SBCGameActivity.MESSAGE_IN_SHARE, 4, 0));
	}

	@Test
	public void engineHelpersAnswerForThisDeviceAndApp() {
		assertTrue(SBCGameActivity.isAppInstalled(mActivity.getPackageName()));
		assertFalse(SBCGameActivity.isAppInstalled("com.example.absent"));

		// No activity resolves the market link yet, so the redirect starts nothing.
		SBCGameActivity.redirectToMarket("com.example.game");
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.example.store";
		store.activityInfo.name = "Store";
		shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(market, store);
		SBCGameActivity.redirectToMarket("com.example.game");
		assertEquals(market.getData(), shadowOf(mActivity).getNextStartedActivity().getData());

		assertEquals(Locale.getDefault().getLanguage(), SBCGameActivity.getLanguage());
		assertEquals(mActivity.getFilesDir().getAbsolutePath(), SBCGameActivity.getInternalDataStoragePath());
		assertEquals(mActivity.getExternalFilesDir(null).getAbsolutePath(), SBCGameActivity.getExternalDataStoregePath());
	}

	@Test
	public void glViewSizeIsUnsetUntilTheRendererGetsTheSurface() {
		// Both sizes read -1 until the renderer has seen a surface.
		assertEquals(-1, SBCGameActivity.getGLViewWidth());
		assertEquals(-1, SBCGameActivity.getGLViewHeight());
		// A null GL is enough because only the size is recorded.
		SBCEngine.getInstance().onSurfaceChanged(null, 640, 480);
		assertEquals(640, SBCGameActivity.getGLViewWidth());
		assertEquals(480, SBCGameActivity.getGLViewHeight());
	}

	@Test
	@Config(shadows = ResumeCountingGLSurfaceView.class)
	public void afterAPauseTheGlViewResumesOnlyWithWindowFocus() {
		ResumeCountingGLSurfaceView view = Shadow.extract(mActivity.findViewById(R.id.sbcglview));
		int resumes = view.mResumes;
		// Pause and resume alone must leave the count unchanged: with n resumes before, it is
		// still n after.
		mGame.pause().resume();
		assertEquals(resumes, view.mResumes);
		// Gaining window focus is what resumes the GL view, taking n to n+1.
		mGame.windowFocusChanged(true);
		assertEquals(resumes + 1, view.mResumes);
	}

	@Test
	public void firstStartIsAFirstRunAndALaterStartIsNotAndReadsTheSameId() {
		assertTrue(Installation.isFirstRun());
		String id = Installation.id(mActivity);
		Installation.clearID();
		// After clearID the next id() must still give the same value, so it comes from what the
		// first run stored.
		assertEquals(id, Installation.id(mActivity));
		assertFalse(Installation.isFirstRun());
	}

	/** Counts the GL view's resumes, which Robolectric's GLSurfaceView leaves out. */
	@Implements(GLSurfaceView.class)
	public static class ResumeCountingGLSurfaceView extends ShadowGLSurfaceView {
		/**
		 * Counts only the calls to onResume made while this shadow is installed.
		 */
		int mResumes = 0;

		@Implementation
		protected void onResume() {
			mResumes++;
		}
	}
}
