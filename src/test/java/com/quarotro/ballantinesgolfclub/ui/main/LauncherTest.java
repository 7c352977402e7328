/*
 * Robolectric tests of the app's entry point: the manifest's launcher intent must resolve to
 * SplashActivity, which then decides where to go. Without a stored session it shows its join and
 * log-in buttons; after signIn it starts the tutorial until the tutorial flag is set, then the
 * dashboard. Leaving the splash before its delay runs out must start nothing.
 */
package com.quarotro.ballantinesgolfclub.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.quarotro.ballantinesgolfclub.BackendTestCase;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.ui.tutorial.TutorialActivity;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The launcher from the manifest, with and without a stored session. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends BackendTestCase {

	private Activity launch() {
		// The launcher intent is limited to the app's own package so only its manifest entries are
		// resolved.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context().getPackageName());
		ResolveInfo info = context().getPackageManager().resolveActivity(launcher, 0);
		assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
		// Built with the same intent the resolver matched, as the system would start it.
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	@Test
	public void launcherShowsSignOptionsWithoutSession() {
		Activity splash = launch();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_join_button).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_login_button).getVisibility());
	}

	@Test
	public void storedSessionGoesOnToTutorialFirstThenDashboard() throws Exception {
		// signIn itself first leads to the tutorial, and the splash agrees while the flag is
		// unset.
		assertEquals(TutorialActivity.class.getName(), signIn(MEMBER_EMAIL, MEMBER_PASSWORD).getComponent().getClassName());
		assertEquals(TutorialActivity.class.getName(), nextScreen(launch()));
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		assertEquals(DashboardActivity.class.getName(), nextScreen(launch()));
	}

	@Test
	public void splashLeftBeforeItsDelayOpensNothing() throws Exception {
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// Runs the clock 3500 ms after the splash was destroyed; no activity may have been started
		// meanwhile.
		idleFor(3500);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	private static String nextScreen(final Activity splash) throws Exception {
		waitUntil("the splash to go on", new Callable<Boolean>() {
			public Boolean call() {
				// Peeks so the intent stays queued until it is read below.
				return shadowOf(splash).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}
}
