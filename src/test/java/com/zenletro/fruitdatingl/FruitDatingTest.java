/*
 * Binds billing and goes online, launches through the manifest's launcher entry, takes the
 * activity from resume down to destroy, then checks the six callbacks it logged.
 */
package com.zenletro.fruitdatingl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.zenletro.Host;

/**
 * The start: FruitDating launched from the manifest's launcher entry and taken through
 * its lifecycle, with the app's log on standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class FruitDatingTest {
	@Test
	public void startsFromTheLauncherAndRunsItsLifecycle() throws Exception {
		ShadowLog.stream = System.out;
		// Set up before launch, so a bind for Play's billing intent made during start finds a
		// service.
		Host.bindPlay();
		Host.online(true);

		ActivityController<?> game = Host.launch();
		assertTrue(game.get() instanceof FruitDating);
		game.pause().stop().destroy();

		List<String> steps = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SBCGameActivity")) steps.add(item.msg);
		// Each callback appears once, in order, and nothing else is logged under this tag.
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy"), steps);
	}
}
