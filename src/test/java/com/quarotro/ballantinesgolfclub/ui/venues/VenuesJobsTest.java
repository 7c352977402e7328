package com.quarotro.ballantinesgolfclub.ui.venues;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quarotro.ballantinesgolfclub.BackendTestCase;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VenuesJobsTest extends BackendTestCase {

	private DashboardActivity dashboard;

	private void openDashboard() throws Exception {
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		Intent next = signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		feedLocation(LATITUDE, LONGITUDE);
		dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
		waitUntil("the venues", new Callable<Boolean>() {
			public Boolean call() {
				return dashboard.getVenues_list().size() > 0 && dashboard.getDataDashboard() != null;
			}
		});
	}

	@Test
	public void explore() throws Exception {
		openDashboard();
		dashboard.findViewById(R.id.all_venues_menu).performClick();
		idleFor(500);
		RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.list_venues);
		System.out.println("EXPLORE " + list.getAdapter().getItemCount() + " " + visibleTexts(list));
	}
}
