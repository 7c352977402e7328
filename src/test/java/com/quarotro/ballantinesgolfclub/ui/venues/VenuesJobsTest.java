package com.quarotro.ballantinesgolfclub.ui.venues;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quarotro.ballantinesgolfclub.BackendTestCase;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VenuesJobsTest extends BackendTestCase {

	private DashboardActivity dashboard;

	@Before
	public void freshEventBusAndPausedFrames() throws Exception {
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	private static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private void openDashboard() throws Exception {
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		Intent next = signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		feedLocation(LATITUDE, LONGITUDE);
		ShadowChoreographer.setPaused(true);
		dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
		await("the venues", new Callable<Boolean>() {
			public Boolean call() {
				return dashboard.getVenues_list().size() > 0 && dashboard.getDataDashboard() != null;
			}
		});
	}

	@Test
	public void explore() throws Exception {
		openDashboard();
		dashboard.findViewById(R.id.all_venues_menu).performClick();
		await("x", new Callable<Boolean>() { public Boolean call() { return dashboard.findViewById(R.id.list_venues) != null; }});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.list_venues);
		System.out.println("EXPLORE " + list.getAdapter().getItemCount() + " " + list.getChildCount() + " " + visibleTexts(list));
	}
}
