/*
 * Robolectric tests of the membership screens against the test backend. One test signs in, opens
 * the membership entry of the dashboard, checks the profile it shows, then edits it in
 * MemberDetailsActivity, first with an empty required field (an alert, no save) and then with
 * valid names, and waits for the dashboard to show the saved name. Another opens the edit screen
 * with no member in its intent, so it reads the profile itself before saving. Two more build the
 * edit screen from the profile fetched directly, wait for its country, recreate it once and check
 * that no country picker appears and that later alerts belong to the new activity. Text is
 * compared after trimming, and every value that arrives later is waited for.
 */
package com.quarotro.ballantinesgolfclub.ui.membership_details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarotro.ballantinesgolfclub.BackendTestCase;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.model.User;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My membership, read from the server, edited and reloaded. */
@RunWith(RobolectricTestRunner.class)
public class MembershipJobsTest extends BackendTestCase {

	@Test
	public void membershipShowsTheProfileAndAnEditIsSavedAndReloaded() throws Exception {
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		// Built directly from the sign-in intent, with the tutorial flag set so that intent leads
		// to the dashboard.
		final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
				signIn(MEMBER_EMAIL, MEMBER_PASSWORD)).setup().get();
		dashboard.findViewById(R.id.member_details_menu).performClick();
		waitForText(dashboard, R.id.member_details_name, "Wei Zhang");
		assertEquals(MEMBER_EMAIL, text(dashboard, R.id.member_details_email));
		// The birth date is shown as day / month / year with spaces around each slash.
		assertEquals("12 / 06 / 1985", text(dashboard, R.id.member_details_dob));
		// Country and gender are shown as app string resources, not as the raw server values.
		assertEquals(dashboard.getString(R.string.cn), text(dashboard, R.id.member_details_country));
		assertEquals(dashboard.getString(R.string.male), text(dashboard, R.id.member_details_gender));

		dashboard.findViewById(R.id.edit_profile_button).performClick();
		Intent edit = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(MemberDetailsActivity.class.getName(), edit.getComponent().getClassName());
		// The edit screen receives the member as a serialized User extra.
		assertEquals(MEMBER_EMAIL, ((User) edit.getSerializableExtra("user")).getEmail());
		final MemberDetailsActivity details = Robolectric.buildActivity(MemberDetailsActivity.class, edit).setup().get();
		assertEquals("Wei", text(details, R.id.name_registration));
		assertEquals("Zhang", text(details, R.id.lastname_registration));
		assertTrue(((RadioButton) details.findViewById(R.id.male_option)).isChecked());
		// The country is filled in later than the names, so it is waited for.
		waitForText(details, R.id.country_registration, "China");

		// A required field left empty is shown and nothing is sent.
		((EditText) details.findViewById(R.id.lastname_registration)).setText("");
		details.findViewById(R.id.save_profile_button).performClick();
		AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(details.getString(R.string.mandatory_fields), shadowOf(invalid).getMessage().toString());
		// The neutral button only closes the alert; the edit screen stays open.
		invalid.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertFalse(details.isFinishing());

		((EditText) details.findViewById(R.id.lastname_registration)).setText("Zhao");
		((EditText) details.findViewById(R.id.middlename_registration)).setText("Ming");
		details.findViewById(R.id.save_profile_button).performClick();
		waitUntil("the saved profile", new Callable<Boolean>() {
			public Boolean call() {
				return details.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		// The dashboard shows first, middle and last name in that order once the edit's result
		// comes back.
		waitForText(dashboard, R.id.member_details_name, "Wei Ming Zhao");
		assertEquals("12 / 06 / 1985", text(dashboard, R.id.member_details_dob));
	}

	@Test
	public void editOpenedWithoutTheMemberReadsTheProfileAndSaves() throws Exception {
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		// No user extra is passed, so the screen must read the profile from the server before its
		// fields fill.
		final MemberDetailsActivity details = Robolectric.buildActivity(MemberDetailsActivity.class,
				new Intent(context(), MemberDetailsActivity.class)).setup().get();
		waitForText(details, R.id.email_registration, MEMBER_EMAIL);
		waitForText(details, R.id.country_registration, "China");
		assertEquals("Wei", text(details, R.id.name_registration));

		// Saved unchanged, with the fields as read from the server.
		details.findViewById(R.id.save_profile_button).performClick();
		waitUntil("the saved profile", new Callable<Boolean>() {
			public Boolean call() {
				return details.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
	}

	@Test
	public void editRotatedWithTheCountriesLoadedOpensNoPickerAndKeepsTheCountry() throws Exception {
		ActivityController<MemberDetailsActivity> edit = rotatedEdit();
		// After recreation no dialog may be shown, since rotatedEdit cleared the ones shown
		// before.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("China", text(edit.get(), R.id.country_registration));
	}

	@Test
	public void editRotatedShowsItsMessagesOnTheNewScreen() throws Exception {
		ActivityController<MemberDetailsActivity> edit = rotatedEdit();
		((EditText) edit.get().findViewById(R.id.lastname_registration)).setText("");
		edit.get().findViewById(R.id.save_profile_button).performClick();
		// The alert's context may be wrapped, so base contexts are unwrapped until an Activity is
		// reached.
		Context owner = ShadowAlertDialog.getLatestAlertDialog().getContext();
		while (!(owner instanceof Activity)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		// The alert must belong to the recreated activity, not the one destroyed by the turn.
		assertSame(edit.get(), owner);
	}

	/** The edit screen for the seeded member, with the country list loaded, turned once. */
	private ActivityController<MemberDetailsActivity> rotatedEdit() throws Exception {
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		// The profile is fetched with the session token and parsed by the fragment's own parser,
		// the same User the dashboard would pass.
		User member = MembershipDetailsFragment.getUserDetails(
				call("GET", "/mobile-api/profile", SharedPreferenceUtils.getActiveTokenSession(context()), null));
		ActivityController<MemberDetailsActivity> edit = Robolectric.buildActivity(MemberDetailsActivity.class,
				new Intent(context(), MemberDetailsActivity.class).putExtra("user", member)).setup();
		// Waiting for the country makes sure the country list is loaded before the turn.
		waitForText(edit.get(), R.id.country_registration, "China");
		// Clearing the recorded dialogs means any dialog seen afterwards was shown by the
		// recreated screen.
		ShadowAlertDialog.reset();
		edit.recreate();
		// Runs the main looper until idle so the recreated screen finishes its setup before the
		// tests read it.
		shadowOf(Looper.getMainLooper()).idle();
		return edit;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitForText(final Activity activity, final int id, final String expected) throws Exception {
		waitUntil(expected, new Callable<Boolean>() {
			public Boolean call() {
				TextView view = (TextView) activity.findViewById(id);
				// The view may be null before the screen is inflated; the text is trimmed so
				// surrounding whitespace does not fail the match.
				return view != null && expected.equals(view.getText().toString().trim());
			}
		});
	}
}
