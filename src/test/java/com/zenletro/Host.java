package com.zenletro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.android.vending.billing.PlayBillingService;
import com.zenletro.sbcengine.SBCGameActivity;

/**
 * The Android host as Robolectric plays it for the start and the tests: Google Play's billing
 * stand-in bound, the network, the launcher start, and the engine's log of replies.
 */
public final class Host {
	private static final int MARK = 0x7fff;

	/** Binds Play's billing stand-in for the billing service's intent, as Play would answer it. */
	public static PlayBillingService bindPlay() {
		Application app = RuntimeEnvironment.getApplication();
		PlayBillingService play = new PlayBillingService(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), play);
		return play;
	}

	/** Online: the active network is available and connected. Offline: there is none. */
	public static void online(boolean aOnline) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(aOnline ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Starts the app as Android does: the manifest's launcher entry, found through the package manager. */
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> activity = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, start).setup();
	}

	/** Runs what is due on the main thread until aDone holds, for up to 10 seconds. */
	public static void await(BooleanSupplier aDone) throws InterruptedException {
		for (int i = 0; i < 1000 && !aDone.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(aDone.getAsBoolean());
	}

	/**
	 * The replies that reached the engine, as "code,param1,param2". A mark sent after them arrives
	 * last, as the GL thread takes replies in posting order.
	 */
	public static List<String> replies(SBCGameActivity aActivity) throws InterruptedException {
		String mark = MARK + ",0,0";
		shadowOf(Looper.getMainLooper()).idle();
		long marks = engineLog().stream().filter(mark::equals).count();
		aActivity.sendMessage(MARK, 0, 0);
		await(() -> engineLog().stream().filter(mark::equals).count() > marks);
		List<String> replies = engineLog();
		replies.removeIf(mark::equals);
		return replies;
	}

	private static List<String> engineLog() {
		List<String> replies = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SBCEngine")) {
			if (item.msg.startsWith("Received message ")) {
				replies.add(item.msg.replaceAll("Received message (-?\\d+) with param1:(-?\\d+) param2:(-?\\d+)", "$1,$2,$3"));
			}
		}
		return replies;
	}
}
