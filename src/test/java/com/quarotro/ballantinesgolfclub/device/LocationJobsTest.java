/*
 * Drives the app's background jobs under Robolectric without a device: the location service,
 * geofence check-in prompts, the check-in service, push messages, the inactivity reminder and the
 * broadcast receivers. Before each test an Events collector is registered on the default EventBus,
 * and it is unregistered afterwards, so assertions can read the last event of a type that the jobs
 * posted. Tests feed fixes with moveTo, fence entries with enterFence and pushes with push. They
 * then inspect the shadow NotificationManager, the shadow AlarmManager and the application's
 * queues of started and stopped services and activities. Every service built through runService is
 * kept in a list so the teardown can destroy it.
 */
package com.quarotro.ballantinesgolfclub.device;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.amap.location.AMapLocationUtils;
import com.amap.location.LocationService;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.quarotro.ballantinesgolfclub.BackendTestCase;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.AMapLocationEvent;
import com.quarotro.ballantinesgolfclub.bus.ConnectionEventBus;
import com.quarotro.ballantinesgolfclub.bus.FeedbackBus;
import com.quarotro.ballantinesgolfclub.bus.NotificationEventBus;
import com.quarotro.ballantinesgolfclub.receivers.GpsLocationReceiver;
import com.quarotro.ballantinesgolfclub.services.CheckInService;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.ui.main.SplashActivity;
import com.quarotro.ballantinesgolfclub.ui.menu.TermsConditionsActivity;
import com.quarotro.ballantinesgolfclub.ui.tutorial.TutorialActivity;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location service, geofence check-in, notifications and receivers, run headless. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest extends BackendTestCase {

	/** The Bund bar (venue 1, fence 100 m), among the venues nearest LATITUDE, LONGITUDE. */
	private static final double BUND_LATITUDE = 31.24;
	private static final double BUND_LONGITUDE = 121.49;

	/**
	 * JUnit builds a new test instance for each test, so each test starts with an empty collector.
	 */
	private final Events events = new Events();
	/**
	 * Holds the controller of every service a test built, so unregisterEvents can destroy each one
	 * and no service outlives its test.
	 */
	private final List<ServiceController<?>> services = new ArrayList<>();

	/** Collects what the jobs post on the bus. */
	public static class Events {
		/**
		 * A CopyOnWriteArrayList lets jobs add events from other threads while last iterates over
		 * a snapshot.
		 */
		final List<Object> posted = new CopyOnWriteArrayList<>();

		/**
		 * The greenrobot bus delivers events by the method name onEvent and the parameter type, so
		 * each event class needs its own handler; every handler only records the event.
		 */
		public void onEvent(AMapLocationEvent event) {
			posted.add(event);
		}

		public void onEvent(FeedbackBus event) {
			posted.add(event);
		}

		public void onEvent(NotificationEventBus event) {
			posted.add(event);
		}

		public void onEvent(ConnectionEventBus event) {
			posted.add(event);
		}

		public void onEvent(GpsLocationReceiver.GpsLocationReceiverEvent event) {
			posted.add(event);
		}

		<T> T last(Class<T> type) {
			// Scans the whole list and keeps the latest match. With posted [A1, B, A2],
			// last(A.class) returns A2; it returns null if nothing of that type was posted.
			T found = null;
			for (Object event : posted) {
				if (type.isInstance(event)) {
					found = type.cast(event);
				}
			}
			return found;
		}
	}

	@Before
	public void registerEvents() {
		// Registering before the test body runs captures events posted from its first step onward.
		EventBus.getDefault().register(events);
	}

	@After
	public void unregisterEvents() {
		// Unregistering keeps the default bus from holding this test's collector into the next
		// test; destroying every controller stops the services this test started.
		EventBus.getDefault().unregister(events);
		for (ServiceController<?> service : services) {
			service.destroy();
		}
	}

	// ---- job 1: the location service

	@Test
	public void locationServiceStartsAtSignInAndOnBootAndStopsAtSignOut() throws Exception {
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		// Signing in must start LocationService with geofencing on; lastStartedService drains the
		// queue and returns the latest matching intent.
		Intent started = lastStartedService(LocationService.class);
		assertTrue(started.getBooleanExtra(LocationService.ARG_SUPPORT_GEOFENCE, false));

		// The boot broadcast must start the service again with the same geofence flag.
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idleFor(100);
		assertTrue(lastStartedService(LocationService.class).getBooleanExtra(LocationService.ARG_SUPPORT_GEOFENCE, false));

		// Logging out from the member details menu must stop LocationService; the 300 ms idle lets
		// the menu open before the logout button is clicked.
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.member_details_menu).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		dashboard.findViewById(R.id.log_out_profile).performClick();
		assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	/** After the process died, the system restarts the sticky service with no intent; it goes on past the first fix. */
	@Test
	public void aStickyRestartKeepsTheServiceRunningPastTheFirstFix() throws Exception {
		// Sets the static geofence flag to false by reflection, matching the static state of a
		// freshly started process.
		Field geofence = LocationService.class.getDeclaredField("sSupport_geofence");
		geofence.setAccessible(true);
		geofence.set(null, false);
		// Only create() runs here; onStartCommand is then called by hand with a null intent and
		// START_FLAG_RETRY, as the system does on a sticky restart.
		ServiceController<LocationService> restarted = Robolectric.buildService(LocationService.class).create();
		services.add(restarted);
		assertEquals(Service.START_STICKY, restarted.get().onStartCommand(null, Service.START_FLAG_RETRY, 1));

		// A fix must still update the app's location, and the service must not stop itself
		// afterwards: a null next stopped service shows that no stopService reached the
		// application.
		moveTo(LATITUDE, LONGITUDE);
		idleFor(100);
		assertEquals(LATITUDE, AppController.getInstance().getAMapLocation().getLatitude(), 1e-9);
		assertNull(shadowOf(app()).getNextStoppedService());
	}

	/** The last known fix becomes the location as the service starts, then each new fix. */
	@Test
	public void locationHelpersTurnTheLastKnownFixAndEachNewFixIntoTheLocation() throws Exception {
		// Seeds a last known GPS fix at the Bund bar, so the service has a position before any new
		// fix arrives.
		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location known = new Location(LocationManager.GPS_PROVIDER);
		known.setLatitude(BUND_LATITUDE);
		known.setLongitude(BUND_LONGITUDE);
		known.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
		// On start, the last known fix must become both the app's location and the latest posted
		// AMapLocationEvent.
		startLocationService();
		assertEquals(BUND_LATITUDE, AppController.getInstance().getAMapLocation().getLatitude(), 1e-9);
		assertEquals(BUND_LATITUDE, events.last(AMapLocationEvent.class).getAmapLocation().getLatitude(), 1e-9);

		// A later fix must replace both the stored location and the posted event.
		moveTo(LATITUDE, LONGITUDE);
		idleFor(100);
		assertEquals(LATITUDE, AppController.getInstance().getAMapLocation().getLatitude(), 1e-9);
		assertEquals(LONGITUDE, events.last(AMapLocationEvent.class).getAmapLocation().getLongitude(), 1e-9);
	}

	// ---- job 2: geofence enter

	@Test
	public void walkingIntoANearbyVenuePromptsToCheckIn() throws Exception {
		// Starts with a fix away from the venues, then keeps moving onto the Bund bar until a
		// prompt appears under notification id 600.
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		feedLocation(LATITUDE, LONGITUDE);
		waitUntil("the check-in prompt", new Callable<Boolean>() {
			boolean step;

			public Boolean call() {
				// step alternates the fix between the venue point and 0.0002 degrees north of it,
				// about 22 m away. Consecutive fixes are therefore more than 10 m apart, and
				// moveTo's 20 s gap exceeds 15 s, so each fix is passed on while staying inside
				// the 100 m fence.
				step = !step;
				moveTo(BUND_LATITUDE + (step ? 0.0002 : 0), BUND_LONGITUDE);
				return notification(600) != null;
			}
		});
		Notification prompt = notification(600);
		assertEquals("You are at a club venue", prompt.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Check in at Bund Nineteenth Hole Bar to earn yards.", prompt.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The prompt has two actions; later tests use index 0 to dismiss it and index 1 to check
		// in.
		assertEquals(2, prompt.actions.length);
	}

	@Test
	public void withAutoCheckInTheVenueIsCheckedInAtOnceAndSaid() throws Exception {
		// With auto check-in on, entering a fence must skip the prompt (id 600), show a
		// confirmation under id 601, and start CheckInService with the venue id and the check-in
		// flag true.
		SharedPreferenceUtils.saveToSharedPreference(context(), "venues_autocheckin_enabled", true);
		startLocationService();
		enterFence("3", "Xintiandi Clubhouse Bar");
		assertNull(notification(600));
		assertEquals("Checked in at Xintiandi Clubhouse Bar", notification(601).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent checkIn = lastStartedService(CheckInService.class);
		assertEquals("3", checkIn.getStringExtra(CheckInService.ARG_VENUE_ID));
		assertTrue(checkIn.getBooleanExtra(CheckInService.ARG_CHECKIN_OUT, false));
	}

	/** A prompt the first time; then none for the venue checked in within 24 h, one for another venue, and one after 24 h. */
	@Test
	public void checkInWindowRule() throws Exception {
		startLocationService();
		enterFence("3", "Xintiandi Clubhouse Bar");
		assertNotNull(notification(600));

		// cancelAll removes the first prompt, so a later lookup of id 600 only finds a new one.
		// Venue 3 is then stored as checked in two hours ago, inside the 24 h window, so entering
		// it again must not prompt.
		cancelAll();
		SharedPreferenceUtils.saveStringToSharedPreference(context(), "venue_currently_checkedIn", "3");
		SharedPreferenceUtils.saveLongToSharedPreference(context(), "timeStamp", System.currentTimeMillis() - 2 * HOUR);
		enterFence("3", "Xintiandi Clubhouse Bar");
		assertNull(notification(600));

		// Entering another venue prompts and also starts CheckInService for venue 3 with
		// ARG_CHECKIN_OUT false, which checks out the earlier venue.
		enterFence("1", "Bund Nineteenth Hole Bar");
		assertNotNull(notification(600));
		Intent checkOut = lastStartedService(CheckInService.class);
		assertEquals("3", checkOut.getStringExtra(CheckInService.ARG_VENUE_ID));
		assertFalse(checkOut.getBooleanExtra(CheckInService.ARG_CHECKIN_OUT, true));

		cancelAll();
		// A check-in time 25 hours ago lies outside the window, so venue 3 prompts again.
		SharedPreferenceUtils.saveLongToSharedPreference(context(), "timeStamp", System.currentTimeMillis() - 25 * HOUR);
		enterFence("3", "Xintiandi Clubhouse Bar");
		assertNotNull(notification(600));
	}

	// ---- job 3: check-in and check-out

	@Test
	public void checkInFromThePromptStoresTheVenueAndDismissChecksItOut() throws Exception {
		// A real sign-in and fix are needed because the CheckInService started below is run and
		// its request must be answered.
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		feedLocation(LATITUDE, LONGITUDE);
		enterFence("3", "Xintiandi Clubhouse Bar");
		Notification prompt = notification(600);

		// Sends the check-in action. Robolectric only records startService, so the recorded
		// CheckInService intent is then run by hand.
		prompt.actions[1].actionIntent.send();
		runService(CheckInService.class, lastStartedService(CheckInService.class));
		waitUntil("the check-in", new Callable<Boolean>() {
			public Boolean call() {
				return events.last(FeedbackBus.class) != null;
			}
		});
		// Once the answer arrives, venue 3 is stored as checked in, FeedbackBus reports 50 yards
		// earned, and the prompt is gone.
		assertEquals("3", SharedPreferenceUtils.getStringFromSharedPreference(context(), "venue_currently_checkedIn", null));
		assertEquals(50, events.last(FeedbackBus.class).getAction().getYards_earned());
		assertNull(notification(600));

		// The dismiss action on the same prompt must start CheckInService for venue 3; running it
		// clears the stored venue, which is the check-out.
		prompt.actions[0].actionIntent.send();
		idleFor(100);
		Intent checkOut = lastStartedService(CheckInService.class);
		assertEquals("3", checkOut.getStringExtra(CheckInService.ARG_VENUE_ID));
		runService(CheckInService.class, checkOut);
		waitUntil("the check-out", new Callable<Boolean>() {
			public Boolean call() {
				return SharedPreferenceUtils.getStringFromSharedPreference(context(), "venue_currently_checkedIn", null) == null;
			}
		});
	}

	/** Each start retries up to three failures; an "already checked in" answer counts as checked in. */
	@Test
	public void failedCheckInsAreRetriedAndAnAlreadyCheckedInAnswerCountsAsDone() throws Exception {
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		feedLocation(LATITUDE, LONGITUDE);
		idleFor(500);
		// Keeps the valid token so it can be restored after the forced failures.
		String token = SharedPreferenceUtils.getActiveTokenSession(context());

		// With an invalid token every request fails. The loop waits for each answer without
		// running it, and restores the valid token just before the third failure is handled.
		// Failures 1 to 3 are therefore each followed by a retry, and the fourth attempt checks
		// in.
		SharedPreferenceUtils.setActiveTokenSession(context(), "expired-token");
		runService(CheckInService.class, CheckInService.initialiseStartServiceIntent(context(), "3", "Xintiandi Clubhouse Bar", "Bar", true));
		for (int failed = 1; failed <= 3; failed++) {
			awaitAnswer();
			if (failed == 3) {
				SharedPreferenceUtils.setActiveTokenSession(context(), token);
			}
			// idle() runs the queued answer, which starts the next retry.
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitForCheckedIn("3");

		// For venue 1 a single failure is forced; the token is restored before the retry runs, so
		// the retry checks in.
		SharedPreferenceUtils.setActiveTokenSession(context(), "expired-token");
		runService(CheckInService.class, CheckInService.initialiseStartServiceIntent(context(), "1", "Bund Nineteenth Hole Bar", "Bar", true));
		awaitAnswer();
		SharedPreferenceUtils.setActiveTokenSession(context(), token);
		waitForCheckedIn("1");

		// Clears the stored venue while venue 1 is still checked in, so this request gets the
		// "already checked in" answer, which must still store venue 1.
		SharedPreferenceUtils.removeValueFromSharedPreference(context(), "venue_currently_checkedIn");
		runService(CheckInService.class, CheckInService.initialiseStartServiceIntent(context(), "1", "Bund Nineteenth Hole Bar", "Bar", true));
		waitForCheckedIn("1");
	}

	/** A prompt tapped after the process was started again, before any fix, still checks in. */
	@Test
	public void checkInWithNoFixYetIsSentWithoutAPosition() throws Exception {
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		// feedLocation is not called here, so the app has no fix when CheckInService runs.
		runService(CheckInService.class, CheckInService.initialiseStartServiceIntent(context(), "3", "Xintiandi Clubhouse Bar", "Bar", true));
		waitForCheckedIn("3");
	}

	// ---- the tutorial notification beside a venue prompt

	@Test
	public void tutorialNotificationButtonsLeaveTheVenuePromptAndTheCheckedInVenueAlone() throws Exception {
		startLocationService();
		// Venue 3 counts as checked in two hours ago, so the Bund prompt below comes with a
		// check-out of venue 3.
		SharedPreferenceUtils.saveStringToSharedPreference(context(), "venue_currently_checkedIn", "3");
		SharedPreferenceUtils.saveLongToSharedPreference(context(), "timeStamp", System.currentTimeMillis() - 2 * HOUR);
		Activity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		// Five taps on next, each followed by 400 ms, step through the tutorial; the notification
		// read afterwards is under id 602.
		for (int step = 1; step <= 5; step++) {
			tutorial.findViewById(R.id.button_next_tutorial).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		}
		Notification tutorialNotification = notification(602);
		enterFence("1", "Bund Nineteenth Hole Bar");
		// Discards the check-out started by the fence, so any service started by the tutorial
		// button would be the next one in the queue.
		drainStartedServices();

		// The tutorial notification's first action must leave the venue prompt shown and start no
		// service.
		tutorialNotification.actions[0].actionIntent.send();
		idleFor(100);
		assertNotNull(notification(600));
		assertNull(shadowOf(app()).getNextStartedService());

		// The prompt's dismiss action must still clear it and check out venue 3.
		notification(600).actions[0].actionIntent.send();
		idleFor(100);
		assertNull(notification(600));
		assertEquals("3", lastStartedService(CheckInService.class).getStringExtra(CheckInService.ARG_VENUE_ID));
	}

	// ---- job 4: push messages

	@Test
	public void pushIdIsStoredAtStartAndAPushMessageOpensTheDashboardOnItsScreen() throws Exception {
		// The push id and the registration flag must already be stored after app start, so only an
		// idle is needed.
		idleFor(100);
		assertEquals("3600000000000000001::800000000000000001", SharedPreferenceUtils.getBaiduPushId(context()));
		assertEquals(1, SharedPreferenceUtils.getIntFromSharedPreference(context(), "device_register_flag", 0));

		// A push of type 1 is shown under id 601 with its title and description.
		push("{\"type_id\":1,\"title\":\"New reward\",\"description\":\"A new reward is waiting.\"}");
		Notification shown = notification(601);
		assertEquals("New reward", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("A new reward is waiting.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// While TermsConditionsActivity is resumed, tapping the notification posts a
		// NotificationEventBus with type 604. After a pause, the same tap starts DashboardActivity
		// with 604 in key_push_notifications.
		ActivityController<TermsConditionsActivity> screen = Robolectric.buildActivity(TermsConditionsActivity.class).setup();
		shown.contentIntent.send();
		idleFor(100);
		assertEquals(604, events.last(NotificationEventBus.class).getNotificationType());

		screen.pause();
		shown.contentIntent.send();
		idleFor(100);
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(604, opened.getIntExtra("key_push_notifications", -1));
	}

	@Test
	public void eachPushTypeIsShownOnlyWhileItsSettingIsOn() throws Exception {
		// keys[type - 1] is the setting for push type_id type, so type 1 maps to rewards and type
		// 6 to venues.
		String[] keys = {"rewards_notifications_enabled", "tips_notifications_enabled", "quarotro_friends_enabled",
				"medals_notifications_enabled", "quarotro_notifications_enabled", "venues_notifications_enabled"};
		for (int type = 1; type <= keys.length; type++) {
			// For each type, the setting off must suppress notification 601 and the setting on
			// must show it; cancelAll resets the shade before the next type.
			SharedPreferenceUtils.saveToSharedPreference(context(), keys[type - 1], false);
			push("{\"type_id\":" + type + ",\"title\":\"Off\",\"description\":\"off\"}");
			assertNull("type " + type, notification(601));
			SharedPreferenceUtils.saveToSharedPreference(context(), keys[type - 1], true);
			push("{\"type_id\":" + type + ",\"title\":\"On\",\"description\":\"on\"}");
			assertNotNull("type " + type, notification(601));
			cancelAll();
		}
	}

	// ---- job 5: inactivity reminder

	@Test
	public void leavingTheDashboardSetsTheComeBackReminderWhichOpensTheAppWhereTheSplashCancelsIt() throws Exception {
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		// Signs in with the first-time tutorial flag set, then runs the dashboard through its
		// whole lifecycle; leaving it must schedule a repeating alarm.
		Intent home = signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		Robolectric.buildActivity(DashboardActivity.class, home).setup().pause().stop().destroy();
		AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// 4 * 7 * 24 * HOUR is 672 hours, or 2,419,200,000 ms: four weeks. HOUR is a long, so the
		// product does not overflow int.
		assertEquals(4 * 7 * 24 * HOUR, alarm.getIntervalMs());

		// Firing the alarm must show the inactivity message under id 601.
		alarm.operation.send();
		idleFor(100);
		Notification reminder = notification(601);
		assertEquals(context().getString(R.string.inactivity_notification_message), reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Clears the activities started so far, so the next one read is the one the reminder's tap
		// starts.
		shadowOf(app()).clearNextStartedActivities();
		reminder.contentIntent.send();
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
		// Setting up SplashActivity with that intent must cancel the alarm.
		Robolectric.buildActivity(SplashActivity.class, opened).setup();
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	// ---- job 6: connection and GPS receivers

	@Test
	public void connectivityAndLocationChangesArePosted() throws Exception {
		// CONNECTIVITY_ACTION with EXTRA_NO_CONNECTIVITY true must post a ConnectionEventBus with
		// no connection; without that extra it must post one with a connection.
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		idleFor(100);
		assertFalse(events.last(ConnectionEventBus.class).isConnection());
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(100);
		assertTrue(events.last(ConnectionEventBus.class).isConnection());

		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// With location off, PROVIDERS_CHANGED_ACTION must post status false; with location and
		// the GPS provider on, it must post true.
		shadowOf(manager).setLocationEnabled(false);
		context().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		idleFor(100);
		assertFalse(events.last(GpsLocationReceiver.GpsLocationReceiverEvent.class).isStatus());
		shadowOf(manager).setLocationEnabled(true);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		context().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		idleFor(100);
		assertTrue(events.last(GpsLocationReceiver.GpsLocationReceiverEvent.class).isStatus());
	}

	// ---- job 7: earn-medal and install-referrer receivers

	@Test
	public void earnMedalBroadcastOpensTheDashboard() throws Exception {
		// The earn-medal action must start DashboardActivity with FLAG_ACTIVITY_NEW_TASK, which
		// Android requires when an activity is started from a non-activity context such as a
		// receiver.
		context().sendBroadcast(new Intent("com.quarotro.ballantinesgolfclub.services.earnMedalReceiver"));
		idleFor(100);
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void installReferrerReachesAnalytics() throws Exception {
		// The referrer extra must reach the analytics library; the wait polls its preferences
		// until the campaign value appears.
		context().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=weibo&utm_campaign=launch"));
		waitUntil("the referrer stored by analytics", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The analytics library keeps its own preferences (APP_MEASUREMENT_CACHE) from the first context it had.
				Method preferences = Class.forName("com.adobe.mobile.StaticMethods").getDeclaredMethod("getSharedPreferences");
				preferences.setAccessible(true);
				String stored = ((SharedPreferences) preferences.invoke(null)).getString("ADMS_Referrer_ContextData_Json_String", "");
				return stored.contains("launch");
			}
		});
	}

	// ---- helpers

	private static final long HOUR = 60 * 60 * 1000;

	private static Application app() {
		// Casts the test context to Application so shadowOf(app()) exposes the queues of started
		// and stopped services and activities.
		return (Application) context();
	}

	private void startLocationService() {
		// Starts the service with geofencing on, matching the flag asserted after sign-in.
		Intent intent = new Intent(context(), LocationService.class).putExtra(LocationService.ARG_SUPPORT_GEOFENCE, true);
		runService(LocationService.class, intent);
	}

	private <T extends android.app.Service> T runService(Class<T> type, Intent intent) {
		// create() then startCommand(0, 1) runs onCreate and then onStartCommand with the given
		// intent; the controller is kept for teardown.
		ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
		services.add(controller);
		return controller.get();
	}

	/** A fix here 20 s later (the platform passes fixes at least 15 s and 10 m apart). */
	private static void moveTo(double latitude, double longitude) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		simulateFix(latitude, longitude);
	}

	/** The geofence broadcast AMap sends when the member enters a venue's fence. */
	private void enterFence(String venueId, String venueName) throws Exception {
		// Builds the enter broadcast from AMapLocationUtils' extras, then idles 100 ms so the
		// receiver handles it before the caller asserts.
		context().sendBroadcast(new Intent(AMapLocationUtils.GEOFENCE_BROADCAST_ACTION)
				.putExtra(AMapLocationUtils.GEOFENCE_ID, venueId)
				.putExtra(AMapLocationUtils.GEOFENCE_NAME, venueName)
				.putExtra(AMapLocationUtils.GEOFENCE_TYPE, "Bar")
				.putExtra(AMapLocationUtils.GEOFENCE_STATUS, AMapLocationUtils.GEOFENCE_AMAP_TRANSITION_ENTER));
		idleFor(100);
	}

	/** A push message as the Baidu push service delivers it. */
	private void push(String payload) throws Exception {
		// setPackage restricts delivery to this app's receivers.
		context().sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE)
				.setPackage(context().getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_PUSH_MESSAGE_STRING, payload));
		idleFor(100);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification notification(int id) {
		// Returns null when nothing is shown under that id, which the tests use to assert that a
		// notification is absent.
		return shadowOf(notifications()).getNotification(id);
	}

	private static void cancelAll() {
		notifications().cancelAll();
	}

	private static Intent lastStartedService(Class<?> type) {
		// Drains the whole started-service queue and keeps the last intent for the class. For the
		// queue [LocationService, CheckInService a, CheckInService b], asking for CheckInService
		// returns b; the other entries are consumed. Fails the test if nothing matched.
		Intent last = null;
		Intent next;
		while ((next = shadowOf(app()).getNextStartedService()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
				last = next;
			}
		}
		assertNotNull("no " + type.getSimpleName() + " started", last);
		return last;
	}

	/** Waits, without running it, for the backend's answer to reach the main looper. */
	private static void awaitAnswer() throws InterruptedException {
		// Polls every 10 ms, for up to 15 s, until something is queued on the main looper. On
		// timeout it returns without failing, and the caller's later wait reports the failure.
		long end = System.currentTimeMillis() + 15000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	private static void waitForCheckedIn(final String venueId) throws Exception {
		// Finishes once the stored checked-in venue equals venueId.
		waitUntil("the check-in at venue " + venueId, new Callable<Boolean>() {
			public Boolean call() {
				return venueId.equals(SharedPreferenceUtils.getStringFromSharedPreference(context(), "venue_currently_checkedIn", null));
			}
		});
	}

	private static void drainStartedServices() {
		// Discards every queued started-service intent.
		while (shadowOf(app()).getNextStartedService() != null) {
		}
	}
}
