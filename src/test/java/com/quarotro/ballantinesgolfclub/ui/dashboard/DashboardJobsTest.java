package com.quarotro.ballantinesgolfclub.ui.dashboard;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.quarotro.ballantinesgolfclub.BackendTestCase;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest extends BackendTestCase {

	@Test
	public void probe() throws Exception {
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		Intent intent = signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		System.out.println("PROBE intent " + intent);
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
		feedLocation(LATITUDE, LONGITUDE);
		idleFor(3000);
		System.out.println("PROBE data " + dashboard.getDataDashboard());
 		System.out.println("PROBE cards " + (dashboard.getDataDashboard() == null ? null : dashboard.getDataDashboard().getCards().size()));
		System.out.println("PROBE texts " + visibleTexts(dashboard.findViewById(R.id.drawer_layout)));
	}
}
