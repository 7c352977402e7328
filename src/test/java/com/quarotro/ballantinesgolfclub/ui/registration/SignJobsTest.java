/*
 * Drives the sign-in, join, password reset, sign-out, account deletion and update-check screens
 * end to end under Robolectric, against a backend. Each test builds the real activities from the
 * intents they would receive and clicks views by id. It then polls with waitUntil for the app's
 * asynchronous work instead of assuming it has finished. Results are read from three places: the
 * intents the activities start, taken one at a time from Robolectric's queue; the shared
 * preferences that hold the session and member fields; and the dialogs Robolectric records as
 * shown. The helpers at the end keep those lookups in one place, so every test opens a screen,
 * finds a dialog and moves past it the same way.
 */
package com.quarotro.ballantinesgolfclub.ui.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.amap.location.LocationService;
import com.quarotro.ballantinesgolfclub.BackendTestCase;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.ui.main.SplashActivity;
import com.quarotro.ballantinesgolfclub.ui.tutorial.TutorialActivity;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Join, sign in (also with Weibo), forgot password, sign out, delete account, version gate. */
@RunWith(RobolectricTestRunner.class)
public class SignJobsTest extends BackendTestCase {

	// ---- join

	@Test
	public void joinFromSplashRegistersAndOpensTheTutorial() throws Exception {
		// Goes through the splash screen rather than openSign, so the test also checks that the
		// join button hands SignActivity action_type 21. fillRegistration then types Ann Lee with
		// an unused email, so registration succeeds and the stored user_name is the typed first
		// name.
		SignActivity sign = openSignFromSplash(R.id.splash_join_button, 21);
		fillRegistration(sign, "new.member@example.com");
		sign.findViewById(R.id.register_button).performClick();

		// nextScreen waits for the start and also takes it off the queue; the tutorial is reached
		// with start_login true and a token session already saved.
		Intent next = nextScreen(sign);
		assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("start_login", false));
		assertTrue(SharedPreferenceUtils.hasTokenSession(context()));
		assertEquals("Ann", SharedPreferenceUtils.getStringFromSharedPreference(context(), "user_name", null));
	}

	@Test
	public void joinFormMarksEveryFailingFieldAndTakenEmailShowsTheServerMessage() throws Exception {
		// 21 is the action_type the splash join button sends, as the previous test asserts, so
		// this opens the join form directly.
		SignActivity sign = openSign(21);
		// Registering with every field empty must flag all six fields with the error background
		// and show one mandatory_fields dialog, without starting any screen.
		sign.findViewById(R.id.register_button).performClick();
		for (int id : new int[]{R.id.name_registration, R.id.lastname_registration, R.id.email_registration,
				R.id.password_registration, R.id.country_registration_button, R.id.dob_registration_button}) {
			// The resource entry name is the failure message, so a failing run names the field
			// that was not marked.
			assertTrue(sign.getResources().getResourceEntryName(id), hasBackground(sign.findViewById(id), R.drawable.field_error));
		}
		assertTrue(dialogMessages().contains(sign.getString(R.string.mandatory_fields)));
		assertNull(shadowOf(sign).getNextStartedActivity());
		clickOkOnDialogs();

		// A valid form with the seeded member's email passes the local checks, so the refusal
		// comes from the server as the email_already_exist dialog, and no session is saved.
		fillRegistration(sign, MEMBER_EMAIL);
		sign.findViewById(R.id.register_button).performClick();
		waitForDialog(sign.getString(R.string.email_already_exist));
		assertFalse(SharedPreferenceUtils.hasTokenSession(context()));
	}

	@Test
	public void joinDateOfBirthStaysThePickedOneWhenThePickerIsReopenedAndCancelled() throws Exception {
		SignActivity sign = openSign(21);
		fillRegistration(sign, "new.member@example.com");
		// Reopens the date picker after fillRegistration chose 12 May 1980 and cancels it with the
		// negative button; the date kept must still be the one picked before.
		sign.findViewById(R.id.dob_registration_button).performClick();
		// Waits 50 ms before reading the latest dialog, as fillRegistration does.
		idleFor(50);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		sign.findViewById(R.id.register_button).performClick();

		nextScreen(sign);
		// The stored date is read back from the server's profile with the new session's token.
		// Day, month and year come as separate strings, joined here into 12/5/1980, so the month
		// is the picker's zero-based 4 plus one.
		JSONObject dob = new JSONObject(call("GET", "/mobile-api/profile", SharedPreferenceUtils.getActiveTokenSession(context()), null))
				.getJSONObject("dob");
		assertEquals("12/5/1980", dob.getString("day") + "/" + dob.getString("month") + "/" + dob.getString("year"));
	}

	// ---- sign in

	@Test
	public void signInFromSplashStoresTheMemberAndOpensTheTutorial() throws Exception {
		// 20 is the action_type the login button sends; the seeded member's profile supplies the
		// stored name, badge fields and user id checked below.
		SignActivity sign = openSignFromSplash(R.id.splash_login_button, 20);
		typeLogin(sign, MEMBER_EMAIL, MEMBER_PASSWORD);

		Intent next = nextScreen(sign);
		assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("start_login", false));
		assertEquals("Wei", SharedPreferenceUtils.getStringFromSharedPreference(context(), "user_name", null));
		assertEquals("WZ", SharedPreferenceUtils.getStringFromSharedPreference(context(), "badge_name", null));
		assertEquals("BGC00001", SharedPreferenceUtils.getStringFromSharedPreference(context(), "badge_id", null));
		assertEquals("1", SharedPreferenceUtils.getStringFromSharedPreference(context(), "user_id", null));
		// Signing in through the form also starts LocationService, which the application's shadow
		// records as a started service.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void signInFormChecksItsFieldsAndWrongPasswordShows103() throws Exception {
		SignActivity sign = openSign(20);
		TextView validation = (TextView) sign.findViewById(R.id.login_validation);

		// Each typeLogin also clicks sign-in. The client checks, in this order: an empty email
		// gives mandatory_fields, an email without an at sign gives incorrect_email, and the
		// four-letter password golf gives password_short. Each message is written into
		// login_validation.
		typeLogin(sign, "", MEMBER_PASSWORD);
		assertEquals(sign.getString(R.string.mandatory_fields), validation.getText().toString());
		typeLogin(sign, "member.example.com", MEMBER_PASSWORD);
		assertEquals(sign.getString(R.string.incorrect_email), validation.getText().toString());
		typeLogin(sign, MEMBER_EMAIL, "golf");
		assertEquals(sign.getString(R.string.password_short), validation.getText().toString());
		// After 200 ms no dialog has appeared, so none of the three bad forms went on to the
		// server.
		idleFor(200);
		assertTrue(dialogMessages().isEmpty());

		// A well-formed login with the wrong password gets past the local checks. The server's
		// refusal shows as the invalid_username_padsword dialog, and neither a session nor a next
		// screen follows.
		typeLogin(sign, MEMBER_EMAIL, "wrong-password");
		waitForDialog(sign.getString(R.string.invalid_username_padsword));
		assertFalse(SharedPreferenceUtils.hasTokenSession(context()));
		assertNull(shadowOf(sign).getNextStartedActivity());
	}

	/** The analytics library queues the sign-in (as its debug log shows) prefixed once, with the member's gender (2 is female). */
	@Test
	public void signInIsTrackedUnderItsOwnNameWithTheMembersGender() throws Exception {
		// Debug logging makes the analytics library write its queued requests under the ADBMobile
		// log tag, which ShadowLog captures; the logging is turned off again once the hit is
		// found.
		Config.setDebugLogging(true);
		signIn("li.na@example.com", MEMBER_PASSWORD);
		// A one-element array lets the anonymous Callable store the message, since it can only
		// capture final locals; the loop keeps the last matching entry.
		final String[] hit = new String[1];
		waitUntil("the sign-in hit", new Callable<Boolean>() {
			public Boolean call() {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADBMobile")) {
					if (item.msg.contains("Request Queued") && item.msg.contains("SignIn")) {
						hit[0] = item.msg;
					}
				}
				return hit[0] != null;
			}
		});
		Config.setDebugLogging(false);
		// The whole hit is the failure message, so a failing assertion shows the full request.
		assertTrue(hit[0], hit[0].contains("pev2=AMACTION%3Aballantinesapp.SignInStandardSuccessful&"));
		assertTrue(hit[0], hit[0].contains("&action.&Name=SignInStandardSuccessful&"));
		assertTrue(hit[0], hit[0].contains("&Gender=female&"));
	}

	// ---- Weibo

	@Test
	public void weiboSignInWithARegisteredAccount() throws Exception {
		SignActivity sign = openSign(20);
		// No email is typed: the Weibo button alone signs in the account linked to the seeded
		// member, and the session is recorded as a Weibo login.
		sign.findViewById(R.id.weibo_sign_button).performClick();

		Intent next = nextScreen(sign);
		assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Wei", SharedPreferenceUtils.getStringFromSharedPreference(context(), "user_name", null));
		assertEquals(SharedPreferenceUtils.LOGGED_ACCOUNT_WEIBO, SharedPreferenceUtils.getLoggedNetworkName(context()));
	}

	@Test
	public void weiboAccountNotRegisteredPrefillsTheJoinFormAndRegisters() throws Exception {
		// Deleting the seeded member first leaves the Weibo account without a member, so the Weibo
		// button leads to the join form instead of the tutorial.
		deleteTheMemberOnTheBackend();
		SignActivity sign = openSign(20);
		sign.findViewById(R.id.weibo_sign_button).performClick();

		// 102 opens the join form pre-filled; its first register lacks the fields Weibo cannot give.
		waitForDialog("The field email is required.");
		clickOkOnDialogs();
		// The pre-filled form carries the name from Weibo and hides the password field.
		EditText name = (EditText) sign.findViewById(R.id.name_registration);
		assertEquals("Weibo Member", name.getText().toString());
		assertEquals(View.GONE, sign.findViewById(R.id.password_registration).getVisibility());

		// fillRegistration overwrites the name and supplies the email, birth date, country and
		// gender. Registering then signs in as a Weibo login and opens the tutorial.
		fillRegistration(sign, "weibo.friend@example.com");
		sign.findViewById(R.id.register_button).performClick();
		Intent next = nextScreen(sign);
		assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(SharedPreferenceUtils.LOGGED_ACCOUNT_WEIBO, SharedPreferenceUtils.getLoggedNetworkName(context()));
	}

	// ---- forgot password

	@Test
	public void forgotPasswordInThreeStepsSignsInOnTheDashboard() throws Exception {
		// Three steps on one ForgotActivity: the email, then the emailed code, then the new
		// password.
		final ForgotActivity forgot = openForgot();
		type(forgot, R.id.email_forgot, MEMBER_EMAIL);
		forgot.findViewById(R.id.forgot_reset_button).performClick();
		waitForDialog(forgot.getString(R.string.email_sent));
		clickOkOnDialogs();

		// BackendServer.lastResetCode reads the code the backend issued for this email, so the
		// test can type what the member would receive.
		type(forgot, R.id.code_forgot, BackendServer.lastResetCode(MEMBER_EMAIL));
		forgot.findViewById(R.id.forgot_send_button).performClick();
		// The code is checked on the server, and the password fields appear only after it is
		// accepted, so the test waits for their visibility.
		waitUntilShown(forgot, R.id.password_forgot);

		type(forgot, R.id.password_forgot, "newpass1");
		type(forgot, R.id.confirm_password_forgot, "newpass1");
		// Saving signs the member in and opens the dashboard directly, not the tutorial.
		forgot.findViewById(R.id.forgot_save_button).performClick();
		assertEquals(DashboardActivity.class.getName(), nextScreen(forgot).getComponent().getClassName());
		assertTrue(SharedPreferenceUtils.hasTokenSession(context()));
		assertEquals("Wei", SharedPreferenceUtils.getStringFromSharedPreference(context(), "user_name", null));

		// Dropping the session and signing in with newpass1 shows that the server stored the new
		// password.
		SharedPreferenceUtils.setActiveTokenSession(context(), null);
		signIn(MEMBER_EMAIL, "newpass1");
		assertTrue(SharedPreferenceUtils.hasTokenSession(context()));
	}

	@Test
	public void forgotPasswordHaveACodeWrongCodeAndBackWalkBack() throws Exception {
		final ForgotActivity forgot = openForgot();
		type(forgot, R.id.email_forgot, MEMBER_EMAIL);
		forgot.findViewById(R.id.forgot_reset_button).performClick();
		waitForDialog(forgot.getString(R.string.email_sent));
		clickOkOnDialogs();
		// Back from the code step returns to the email step instead of closing the screen.
		forgot.findViewById(R.id.back_button).performClick();
		assertEquals(View.GONE, forgot.findViewById(R.id.code_forgot).getVisibility());
		assertEquals(View.VISIBLE, forgot.findViewById(R.id.forgot_reset_button).getVisibility());

		// "I have a code" goes to the code entry without asking for another one.
		forgot.findViewById(R.id.have_code_button).performClick();
		assertEquals(View.VISIBLE, forgot.findViewById(R.id.code_forgot).getVisibility());
		// 000000 is not the issued code, so the server refuses it with email_code_invalid and the
		// password step stays hidden.
		type(forgot, R.id.code_forgot, "000000");
		forgot.findViewById(R.id.forgot_send_button).performClick();
		waitForDialog(forgot.getString(R.string.email_code_invalid));
		clickOkOnDialogs();
		assertEquals(View.GONE, forgot.findViewById(R.id.password_forgot).getVisibility());

		// The issued code is still accepted after a refused one.
		type(forgot, R.id.code_forgot, BackendServer.lastResetCode(MEMBER_EMAIL));
		forgot.findViewById(R.id.forgot_send_button).performClick();
		waitUntilShown(forgot, R.id.password_forgot);

		// Back steps down one level at a time: password to code, then code to email, and only back
		// on the email step finishes the activity.
		forgot.findViewById(R.id.back_button).performClick();
		assertEquals(View.GONE, forgot.findViewById(R.id.password_forgot).getVisibility());
		assertEquals(View.VISIBLE, forgot.findViewById(R.id.code_forgot).getVisibility());
		clickOkOnDialogs();
		forgot.findViewById(R.id.back_button).performClick();
		assertEquals(View.VISIBLE, forgot.findViewById(R.id.forgot_reset_button).getVisibility());
		assertFalse(forgot.isFinishing());
		forgot.findViewById(R.id.back_button).performClick();
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void forgotPasswordAfterARotationBackClosesTheNewScreen() {
		// setup runs the activity through create, start and resume. recreate then rebuilds it as a
		// rotation does, and get returns the new instance, whose back button must finish it.
		ActivityController<ForgotActivity> controller = Robolectric.buildActivity(ForgotActivity.class).setup();
		controller.recreate();
		controller.get().findViewById(R.id.back_button).performClick();
		assertTrue(controller.get().isFinishing());
	}

	// ---- sign out and delete account (membership screen)

	@Test
	public void signOutFromTheMembershipScreenClearsTheSessionAndShowsTheSignOptions() throws Exception {
		// openMembership sets the first-time tutorial flag to true, so reading false after signing
		// out shows that sign-out reset it.
		DashboardActivity dashboard = openMembership();
		dashboard.findViewById(R.id.log_out_profile).performClick();

		// Signing out stops LocationService and clears both the token and the stored user_name.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(LocationService.class.getName(), stopped.getComponent().getClassName());
		assertFalse(SharedPreferenceUtils.hasTokenSession(context()));
		assertNull(SharedPreferenceUtils.getStringFromSharedPreference(context(), "user_name", null));
		assertFalse(SharedPreferenceUtils.isFirstTimeTutorial(context()));
		assertSplashWithSignOptions(nextScreen(dashboard));
	}

	@Test
	public void deleteAccountAfterConfirmingSignsOutAndTheAccountIsGone() throws Exception {
		DashboardActivity dashboard = openMembership();
		// Deleting asks first; only the confirm dialog's positive button goes on.
		dashboard.findViewById(R.id.delete_account).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(dashboard.getString(R.string.delete_account_message), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so the deletion's callback can start the splash.
		shadowOf(Looper.getMainLooper()).idle();

		assertSplashWithSignOptions(nextScreen(dashboard));
		assertFalse(SharedPreferenceUtils.hasTokenSession(context()));

		// Signing in again with the same credentials is refused, which shows the account is gone
		// from the server and not only signed out on the phone.
		SignActivity sign = openSign(20);
		typeLogin(sign, MEMBER_EMAIL, MEMBER_PASSWORD);
		waitForDialog(sign.getString(R.string.invalid_username_padsword));
	}

	// ---- version gate

	@Test
	public void versionGateHighPriorityBlocksAStoredSession() throws Exception {
		// The session is stored first, so the splash would otherwise go on; the high-priority
		// version on the backend must block it there.
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		BackendServer.setAndroidVersion("2.0", 2, "high");
		SplashActivity splash = launchSplash();

		// The blocking dialog cannot be cancelled, and 500 ms later the splash still has started
		// nothing; its neutral button only finishes the splash.
		AlertDialog block = waitForDialog(splash.getString(R.string.app_update_main_message));
		assertFalse(shadowOf(block).isCancelable());
		idleFor(500);
		assertNull(shadowOf(splash).getNextStartedActivity());
		block.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void versionGateLowPriorityWarnsThenGoesOn() throws Exception {
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		// With priority low the splash shows the minor update message and waits; its neutral
		// button lets it go on to the tutorial that the stored session leads to.
		BackendServer.setAndroidVersion("1.1", 2, "low");
		SplashActivity splash = launchSplash();

		AlertDialog warning = waitForDialog(splash.getString(R.string.app_update_minor_message));
		assertNull(shadowOf(splash).getNextStartedActivity());
		warning.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TutorialActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
	}

	@Test
	public void versionGateSameVersionGoesOnWithoutADialog() throws Exception {
		// No one is signed in here, so once the check passes without a dialog, the splash stays
		// open with its sign options.
		BackendServer.setAndroidVersion("1.0", 1, "high");
		SplashActivity splash = launchSplash();
		idleFor(500);
		assertTrue(dialogMessages().isEmpty());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_login_button).getVisibility());
		assertFalse(splash.isFinishing());
	}

	// ---- helpers

	private static SplashActivity launchSplash() {
		// A MAIN/LAUNCHER intent, as the launcher starts the app.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	/**
	 * Builds SignActivity from the very intent the splash started, so its extras are the splash's
	 * own. The action_type check fails when the button sends another value, which reads as 0 when
	 * the extra is absent.
	 */
	private static SignActivity openSignFromSplash(int button, int actionType) {
		SplashActivity splash = launchSplash();
		splash.findViewById(button).performClick();
		Intent sign = shadowOf(splash).getNextStartedActivity();
		assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());
		assertEquals(actionType, sign.getIntExtra("action_type", 0));
		return Robolectric.buildActivity(SignActivity.class, sign).setup().get();
	}

	private static SignActivity openSign(int actionType) {
		// Opens SignActivity directly with the given action_type, skipping the splash and its
		// update check.
		Intent intent = new Intent(context(), SignActivity.class).putExtra("action_type", actionType);
		return Robolectric.buildActivity(SignActivity.class, intent).setup().get();
	}

	private static ForgotActivity openForgot() {
		// The forgot-password screen is reached through the sign-in form's link, as a member
		// reaches it.
		SignActivity sign = openSign(20);
		sign.findViewById(R.id.link_forgot).performClick();
		Intent forgot = shadowOf(sign).getNextStartedActivity();
		assertEquals(ForgotActivity.class.getName(), forgot.getComponent().getClassName());
		return Robolectric.buildActivity(ForgotActivity.class, forgot).setup().get();
	}

	/** Signed in, on the dashboard's membership screen with the profile loaded. */
	private DashboardActivity openMembership() throws Exception {
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		Intent intent = signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		// Takes the next started service off the application's queue, so a later check of started
		// services does not read this one.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
		// The profile loads asynchronously, so the wait lasts until the email field shows the
		// member's address; the null check covers a view that is not inflated yet.
		dashboard.findViewById(R.id.member_details_menu).performClick();
		waitUntil("the profile", new Callable<Boolean>() {
			public Boolean call() {
				TextView email = (TextView) dashboard.findViewById(R.id.member_details_email);
				return email != null && MEMBER_EMAIL.equals(email.getText().toString());
			}
		});
		return dashboard;
	}

	private static void assertSplashWithSignOptions(Intent intent) {
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		// Builds the splash from the returned intent to check that it shows both sign buttons.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_login_button).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_join_button).getVisibility());
	}

	private static void typeLogin(Activity sign, String email, String password) {
		type(sign, R.id.email_login, email);
		type(sign, R.id.password_login, password);
		sign.findViewById(R.id.button_signin).performClick();
	}

	/** Names, email, password, date of birth and country through their pickers, gender. */
	private static void fillRegistration(Activity sign, String email) throws Exception {
		type(sign, R.id.name_registration, "Ann");
		type(sign, R.id.lastname_registration, "Lee");
		type(sign, R.id.email_registration, email);
		type(sign, R.id.password_registration, "secret12");
		type(sign, R.id.confirm_password_registration, "secret12");

		// DatePicker months count from zero, so updateDate(1980, 4, 12) is 12 May 1980, shown as
		// 12 / 05 / 1980.
		sign.findViewById(R.id.dob_registration_button).performClick();
		idleFor(50);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1980, 4, 12);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the positive button's callback, which writes the date into dob_registration.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("12 / 05 / 1980", ((TextView) sign.findViewById(R.id.dob_registration)).getText().toString());

		sign.findViewById(R.id.country_registration_button).performClick();
		// The country list may get its items later than the dialog opens, so the wait checks that
		// a dialog is showing and has items.
		waitUntil("the country list", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() && shadowOf(dialog).getItems() != null;
			}
		});
		// The first item is China; tapping it writes the name into country_registration.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("China", ((TextView) sign.findViewById(R.id.country_registration)).getText().toString());

		sign.findViewById(R.id.male_option).performClick();
	}

	/** The seeded member goes, and with it the stand-in Weibo account's link to a member. */
	private static void deleteTheMemberOnTheBackend() throws Exception {
		String host = context().getString(R.string.host);
		// Works outside the app with HttpURLConnection: posting the seeded member's email and
		// password as a form body returns JSON holding a token.
		HttpURLConnection login = (HttpURLConnection) new URL(host + "/mobile-api/login").openConnection();
		login.setDoOutput(true);
		login.getOutputStream().write(("email=" + MEMBER_EMAIL + "&password=" + MEMBER_PASSWORD).getBytes("UTF-8"));
		String token;
		try (Scanner reply = new Scanner(login.getInputStream(), "UTF-8")) {
			// The \A delimiter matches only the start of input, so next() returns the whole reply
			// as one token.
			token = new JSONObject(reply.useDelimiter("\\A").next()).getString("token");
		}
		HttpURLConnection delete = (HttpURLConnection) new URL(host + "/mobile-api/profile").openConnection();
		delete.setRequestMethod("DELETE");
		// A DELETE on the profile, authorised with that token, removes the account; any status but
		// 200 fails the test.
		delete.setRequestProperty("Authorization", "token " + token);
		assertEquals(200, delete.getResponseCode());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Compares the resource id the background was created from, which the drawable's shadow
	 * records; a view without a background never matches.
	 */
	private static boolean hasBackground(View view, int drawable) {
		return view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == drawable;
	}

	private static Intent nextScreen(final Activity activity) throws Exception {
		// peekNextStartedActivity leaves the intent in place while polling. getNextStartedActivity
		// then takes it off, so a later nextScreen on the same activity waits for a newer start.
		waitUntil("the next screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void waitUntilShown(final Activity activity, final int id) throws Exception {
		waitUntil("view shown", new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** The messages of the message dialogs on screen (not the loading one). */
	private static List<String> dialogMessages() {
		// ProgressDialog is a subclass of AlertDialog, so the loading dialog is left out by type;
		// dialogs without a message, such as item lists, are skipped too.
		List<String> messages = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
					&& shadowOf((AlertDialog) dialog).getMessage() != null) {
				messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
			}
		}
		return messages;
	}

	private static AlertDialog waitForDialog(final String message) throws Exception {
		waitUntil("a dialog saying " + message, new Callable<Boolean>() {
			public Boolean call() {
				return dialogMessages().contains(message);
			}
		});
		// Returns the shown dialog whose message matches exactly; if it closed between the wait
		// and this search, the AssertionError names the message.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing() && shadowOf((AlertDialog) dialog).getMessage() != null
					&& message.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
				return (AlertDialog) dialog;
			}
		}
		throw new AssertionError(message);
	}

	/** Taps OK on every message dialog on screen, as the member does to go on. */
	private static void clickOkOnDialogs() {
		// Walks a copy of the shown-dialog list, so any change the clicks make to it does not
		// touch the loop; the loading dialog is left alone.
		for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			}
		}
		// Runs the main looper so the tapped buttons' handlers finish before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
