/*
 * Robolectric tests drive the member screens: the settings switches and the preference flags they
 * write, the geofence and push paths those flags gate, inviting device contacts by email and Weibo
 * friends, the timed feedback screen, the text pages, the support mail chooser and the friend row
 * adapter. Most tests sign in through the inherited BackendTestCase helpers, build activities with
 * Robolectric controllers, then move the main looper by hand with idle, idleFor or runOneTask, so
 * timed and posted work runs in a known order before each assert. DeviceContacts is registered
 * before every test and answers contact queries from an in-memory SQLite table. Services that a
 * test builds itself go into a shared list, and each one is destroyed after the test.
 */
package com.quarotro.ballantinesgolfclub.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.amap.location.AMapLocationUtils;
import com.amap.location.LocationService;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.quarotro.ballantinesgolfclub.BackendTestCase;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.FriendAdapterDelegate;
import com.quarotro.ballantinesgolfclub.adapter.list.FriendAdapter;
import com.quarotro.ballantinesgolfclub.model.FriendUser;
import com.quarotro.ballantinesgolfclub.model.Medal;
import com.quarotro.ballantinesgolfclub.services.CheckInService;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.ui.feedback.FeedbackActivity;
import com.quarotro.ballantinesgolfclub.ui.invite.InviteFriendActivity;
import com.quarotro.ballantinesgolfclub.ui.menu.TermsConditionsActivity;
import com.quarotro.ballantinesgolfclub.ui.registration.SignActivity;
import com.quarotro.ballantinesgolfclub.ui.rewards.RedeemRewardActivity;
import com.quarotro.ballantinesgolfclub.utils.ParserActionUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.sina.weibo.sdk.util.WeiboParser;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, inviting friends, the feedback screen, terms, about, privacy and support; and the friend rows. */
@RunWith(RobolectricTestRunner.class)
public class MemberPagesJobsTest extends BackendTestCase {

	/**
	 * Filled by a test with each service it builds directly, so that stopServices can tear it down
	 * even when an assert fails midway.
	 */
	private final List<ServiceController<?>> services = new ArrayList<>();

	@Before
	public void deviceContacts() {
		// Runs before every test, so any query under the ContactsContract authority reaches
		// DeviceContacts and its four rows.
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	@After
	public void stopServices() {
		// Destroys each service in the order it was added; the list is an instance field, so each
		// test starts with an empty one.
		for (ServiceController<?> service : services) {
			service.destroy();
		}
	}

	// ---- job 2: settings

	@Test
	public void settingsStartAndStopLocationAndSaveEachOption() throws Exception {
		// openDashboard signs in and waits 100 ms of looper time, so the dashboard is ready before
		// the settings page is opened.
		DashboardActivity dashboard = openDashboard();
		openSettings(dashboard);
		// Empties the started-service queue, so the started check below sees only what the
		// location switch starts and not what sign-in or the dashboard started earlier.
		shadowOf(app()).clearStartedServices();

		// Switching location off asks first, and the negative button is the answer that goes
		// ahead: the LocationService is stopped and the flag is written false.
		switchOf(dashboard, R.id.switch_location).setChecked(false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work posted by the dialog click before the stopped service and the flag are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		// flag reads true for a key that was never written, so false here can only come from the
		// settings screen writing it.
		assertFalse(flag("location_notifications_enabled"));
		// Switching location back on shows no dialog; the service starts and the flag is stored
		// true straight away.
		switchOf(dashboard, R.id.switch_location).setChecked(true);
		assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertTrue(flag("location_notifications_enabled"));

		// The master notifications switch hides the per-type options and writes false to all six
		// NOTIFICATION_KEYS; switching it back on writes true to all six, and the message on each
		// assert names the key that failed.
		switchOf(dashboard, R.id.switch_receive_notifications).setChecked(false);
		assertEquals(View.GONE, dashboard.findViewById(R.id.options_notifications).getVisibility());
		for (String key : NOTIFICATION_KEYS) {
			assertFalse(key, flag(key));
		}
		switchOf(dashboard, R.id.switch_receive_notifications).setChecked(true);
		for (String key : NOTIFICATION_KEYS) {
			assertTrue(key, flag(key));
		}
		// Three choices are changed here and checked for persistence once settings is reopened
		// below.
		switchOf(dashboard, R.id.switch_rewards).setChecked(false);
		switchOf(dashboard, R.id.switch_autocheckin).setChecked(true);
		switchOf(dashboard, R.id.switch_nearby_venues).setChecked(false);
		// With nearby venues off, the auto check-in options are hidden, even though auto check-in
		// was just switched on.
		assertEquals(View.GONE, dashboard.findViewById(R.id.options_autocheckin).getVisibility());
		// Opens the distance chooser and picks imperial; the label updates straight away.
		dashboard.findViewById(R.id.distance_options).performClick();
		dashboard.findViewById(R.id.imperial_option).performClick();
		assertEquals(context().getString(R.string.imperial), ((TextView) dashboard.findViewById(R.id.selected_distance)).getText().toString());

		// Reopening settings must show every choice made above. Medals is checked because the
		// master switch turned it back on, and location is checked because it was switched on
		// again.
		openSettings(dashboard);
		assertFalse(switchOf(dashboard, R.id.switch_rewards).isChecked());
		assertTrue(switchOf(dashboard, R.id.switch_medals).isChecked());
		assertTrue(switchOf(dashboard, R.id.switch_autocheckin).isChecked());
		assertFalse(switchOf(dashboard, R.id.switch_nearby_venues).isChecked());
		assertTrue(switchOf(dashboard, R.id.switch_location).isChecked());
		assertEquals(context().getString(R.string.imperial), ((TextView) dashboard.findViewById(R.id.selected_distance)).getText().toString());
		// Imperial is stored as settings_distance_metric = false; flag's default of true would
		// hide a missing write, but the label check above covers that.
		assertFalse(flag("settings_distance_metric"));
	}

	@Test
	public void locationOffDialogWaitsForOneOfItsAnswers() throws Exception {
		DashboardActivity dashboard = openDashboard();
		openSettings(dashboard);
		switchOf(dashboard, R.id.switch_location).setChecked(false);
		// Latest dialog is the location-off confirmation that the switch just raised.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// A back press must leave the dialog showing, so location changes only through one of its
		// buttons.
		ask.onBackPressed();
		assertTrue(ask.isShowing());
	}

	/** What the settings screen switches off is what the push display and the geofence prompt read. */
	@Test
	public void settingsKeysAreTheOnesTheNotificationsRead() throws Exception {
		DashboardActivity dashboard = openDashboard();
		openSettings(dashboard);
		// With rewards off, the push of type_id 1 below must not post notification 601.
		switchOf(dashboard, R.id.switch_rewards).setChecked(false);
		context().sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(context().getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_PUSH_MESSAGE_STRING, "{\"type_id\":1,\"title\":\"Reward\",\"description\":\"New\"}"));
		// Gives the broadcast and the receiver's work 100 ms of looper time before the
		// notification manager is read.
		idleFor(100);
		assertNull(notification(601));

		// Built with geofence support, created and given one start command; it is kept in services
		// so it is destroyed after the test.
		ServiceController<LocationService> location = Robolectric.buildService(LocationService.class,
				new Intent(context(), LocationService.class).putExtra(LocationService.ARG_SUPPORT_GEOFENCE, true)).create().startCommand(0, 1);
		services.add(location);
		// With auto check-in on, entering fence 3 starts CheckInService for venue "3" instead of
		// posting prompt 600.
		switchOf(dashboard, R.id.switch_autocheckin).setChecked(true);
		enterFence("3");
		assertNull(notification(600));
		assertEquals("3", lastStartedCheckIn().getStringExtra(CheckInService.ARG_VENUE_ID));

		// Nearby venues off, and the started services and notifications left from fence 3 are
		// cleared, so the nulls below can only come from fence 1.
		switchOf(dashboard, R.id.switch_nearby_venues).setChecked(false);
		shadowOf(app()).clearStartedServices();
		notifications().cancelAll();
		enterFence("1");
		assertNull(notification(600));
		assertNull(notification(601));
		assertNull(shadowOf(app()).getNextStartedService());
	}

	// ---- job 3: invite by email

	@Test
	public void inviteContactsByEmail() throws Exception {
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		// Saves the current network info and then clears it, so the invite screen opens with no
		// active network and shows its no-internet bar.
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		idleFor(100);
		assertEquals(View.VISIBLE, invite.findViewById(R.id.actionbar_no_internet).getVisibility());
		// Restores the saved network and sends a CONNECTED Wi-Fi connectivity broadcast; the bar
		// must then be gone.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
		idleFor(100);
		assertEquals(View.GONE, invite.findViewById(R.id.actionbar_no_internet).getVisibility());

		// DeviceContacts holds four rows. The row with an empty address is not listed, nor is the
		// one whose address differs from Zhao Yun's only in letter case, and Wang Lei is listed
		// first although it was inserted after Zhao Yun.
		List<String> texts = visibleTexts(page(invite, "email"));
		assertEquals(Arrays.asList("Wang Lei", "wang.lei@example.com", "Zhao Yun", "zhao.yun@example.com"), texts);

		// Inviting with nothing selected shows a message dialog; assertMessage checks it and
		// dismisses it with the neutral button.
		invite.findViewById(R.id.invite_button).performClick();
		idleFor(100);
		assertMessage(context().getString(R.string.invite_friends_no_selected));

		// With both contacts selected, the invite opens the feedback screen with 50 yards and
		// animation type 5; one Weibo invite further down earns 25.
		invite.findViewById(R.id.button_select_all).performClick();
		invite.findViewById(R.id.invite_button).performClick();
		ParserActionUtils.ResponseAction earned = feedbackStartedBy(invite);
		assertEquals(50, earned.getYards_earned());
		assertEquals(5, earned.getAnimationType());

		// Clicks Wang Lei's row on the email page, then invites again, which this time ends in the
		// success dialog.
		row(invite, "Wang Lei").performClick();
		invite.findViewById(R.id.invite_button).performClick();
		// Waits for a showing AlertDialog that is not a ProgressDialog; ProgressDialog is a
		// subclass of AlertDialog, so without the instanceof test a progress dialog would end the
		// wait early.
		waitUntil("the invite answer", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
			}
		});
		assertMessage(context().getString(R.string.invite_friends_success));
	}

	/** The row shows the contact's name, not the address's empty label. */
	@Test
	public void inviteRowShowsTheContactsName() throws Exception {
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		idleFor(100);
		// Only the name and the address are visible; the provider leaves data4 unset, and the row
		// must not show it.
		assertEquals(Arrays.asList("Wang Lei", "wang.lei@example.com"), visibleTexts(row(invite, "Wang Lei")));
	}

	@Test
	public void emailPageRebuiltShowsEachContactOnce() throws Exception {
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		// The first fragment is taken to be the email page, which the final assert checks through
		// page.
		android.support.v4.app.FragmentManager pages = invite.getSupportFragmentManager();
		android.support.v4.app.Fragment email = pages.getFragments().get(0);
		// Detaching and re-attaching with commitNow rebuilds the fragment's view at once; the
		// rebuilt page must list the same four texts as a fresh one, with no contact repeated.
		pages.beginTransaction().detach(email).commitNow();
		pages.beginTransaction().attach(email).commitNow();
		idleFor(100);
		assertEquals(Arrays.asList("Wang Lei", "wang.lei@example.com", "Zhao Yun", "zhao.yun@example.com"), visibleTexts(page(invite, "email")));
	}

	// ---- job 4: invite by Weibo

	@Test
	public void inviteWeiboFriendsAfterSigningInToWeibo() throws Exception {
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		final InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		// Switches the pager to the Weibo page, which shows a login button until the member signs
		// in to Weibo.
		invite.findViewById(R.id.button_invite_weibo).performClick();
		idleFor(100);
		View login = weiboPage(invite).findViewById(R.id.login_to_get_friends);
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		// Polls until "Wang Fang" is listed, since the friends arrive only after the login and
		// fetch complete.
		waitUntil("the Weibo friends", new Callable<Boolean>() {
			public Boolean call() {
				return visibleTexts(weiboPage(invite)).contains("Wang Fang");
			}
		});
		// Exactly three friends are listed, and the latest dialog, the loading one, must have been
		// dismissed.
		assertEquals(Arrays.asList("Li Wei", "Wang Fang", "Zhang Min"), visibleTexts(weiboPage(invite)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Uses the View overload of row, so the selection happens on the Weibo page and not on the
		// email page.
		row(weiboPage(invite), "Wang Fang").performClick();
		invite.findViewById(R.id.invite_button).performClick();
		assertEquals(25, feedbackStartedBy(invite).getYards_earned());
	}

	@Test
	public void failedWeiboFriendsFetchEndsTheLoading() throws Exception {
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		// Stores a Weibo session whose token expires 24 * 60 * 60 * 1000 = 86,400,000 ms from now,
		// so the screen sees it as unexpired and fetches friends as soon as it opens.
		SharedPreferenceUtils.saveStringToSharedPreference(context(), "uid", "1000000001");
		SharedPreferenceUtils.saveStringToSharedPreference(context(), "access_token", "revoked-token");
		SharedPreferenceUtils.saveLongToSharedPreference(context(), "expires_time", System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
		Robolectric.buildActivity(InviteFriendActivity.class).setup();
		// After the fetch with the revoked token fails, the loading dialog must be dismissed
		// within 200 ms of looper time.
		idleFor(200);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ---- job 5: the feedback screen

	@Test
	public void feedbackShowsTheYardsThenEachMedalAndClosesItself() throws Exception {
		// The stored badge name is the first text the feedback screen shows.
		SharedPreferenceUtils.saveStringToSharedPreference(context(), "badge_name", "WZ");
		Activity feedback = openFeedback();
		// Read right after opening, before any timed step: the badge, the yards as "50", the
		// "YARDS" label and the check-in message.
		assertEquals(Arrays.asList("WZ", "50", "YARDS", "You earned 50 yards for checking in"), visibleTexts(feedback.findViewById(R.id.feedback_container)));
		// Each message change is recorded once, in order. With both medals the screen finishes
		// 13000 ms after the rings appear, 10000 ms later than the 3000 ms it takes when medals
		// are off.
		assertEquals(Arrays.asList("You earned 50 yards for checking in", "You earned the First Swing medal!", "You earned the Regular medal!"),
				textsUntilClosed(feedback, 13000));
		// The transition view is visible once the medals have been shown.
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.transition).getVisibility());
	}

	@Test
	public void feedbackLeavesOutMedalsWhenMedalNotificationsAreOff() throws Exception {
		// With medals_notifications_enabled false, only the yards message appears, the screen
		// closes after 3000 ms and the transition stays invisible.
		SharedPreferenceUtils.saveToSharedPreference(context(), "medals_notifications_enabled", false);
		Activity feedback = openFeedback();
		assertEquals(Arrays.asList("You earned 50 yards for checking in"), textsUntilClosed(feedback, 3000));
		assertEquals(View.INVISIBLE, feedback.findViewById(R.id.transition).getVisibility());
	}

	/** The screen left before its rings have loaded. */
	@Test
	public void feedbackLeftBeforeItsRingsLoadEndsQuietly() throws Exception {
		// The rings load on the AsyncTask executor, after what holds it.
		CountDownLatch held = holdAsyncTasks();
		// The whole lifecycle runs to destroy while the rings' load is still held behind the
		// latch.
		try {
			feedback().create().start().resume().pause().stop().destroy();
		} finally {
			// Released in finally, so the AsyncTask executor is never left blocked for later
			// tests, even when a lifecycle step throws.
			held.countDown();
		}
		// Lets the rings finish loading, then runs what they post to the main looper for the
		// screen that is already destroyed; the test passes if nothing throws.
		awaitRingsLoaded();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Both medals show the same picture, already in the image loader's cache, and the screen closes. */
	@Test
	public void feedbackLeavesTheCachedMedalPictureUsable() throws Exception {
		// Loaded before at the size the screen shows it (180 x 180), as by an earlier screen.
		Picasso.with(context()).load(context().getString(R.string.host) + "/medals/1.png").resize(180, 180).fetch();
		// Polls until Picasso's memory cache holds an entry, so the screen finds the medal picture
		// already loaded.
		waitUntil("the cached picture", () -> Picasso.with(context()).getSnapshot().size > 0);
		// visible() attaches the window, so the medal images are drawn and the looper runs the
		// timed steps.
		ActivityController<FeedbackActivity> controller = feedback().create().start().resume().visible();
		awaitRingsLoaded();
		final TextView text = (TextView) controller.get().findViewById(R.id.feedback_text);
		// The second medal's text means both medal images have been set from the cached picture.
		await("the second medal", () -> text.getText().toString().contains("Regular"));
		ViewGroup images = (ViewGroup) controller.get().findViewById(R.id.container_feedback_images);
		// The last image child of the container holds the second medal's bitmap, which is shared
		// through the cache.
		Bitmap picture = ((BitmapDrawable) ((ImageView) images.getChildAt(images.getChildCount() - 1)).getDrawable()).getBitmap();
		assertFalse(picture.isRecycled());
		controller.pause().stop().destroy();
		// The shared bitmap must still be usable after the screen is destroyed, since other
		// screens take it from the cache.
		assertFalse(picture.isRecycled());
	}

	// ---- job 6: terms and conditions, about, privacy

	@Test
	public void termsAboutAndPrivacyPages() throws Exception {
		Activity sign = Robolectric.buildActivity(SignActivity.class, new Intent(context(), SignActivity.class).putExtra("action_type", 21)).setup().get();
		sign.findViewById(R.id.link_terms_registration).performClick();
		// Builds the terms screen from the intent that the sign screen started, so the terms page
		// is opened exactly as the link opens it.
		Activity terms = Robolectric.buildActivity(TermsConditionsActivity.class, shadowOf(sign).getNextStartedActivity()).setup().get();
		assertTrue(visibleTexts(terms.getWindow().getDecorView()).containsAll(Arrays.asList(
				context().getString(R.string.tandc), context().getString(R.string.terms_conditions_text))));
		// The back button finishes the terms screen.
		terms.findViewById(R.id.back_button).performClick();
		assertTrue(terms.isFinishing());

		Activity redeem = Robolectric.buildActivity(RedeemRewardActivity.class).setup().get();
		redeem.findViewById(R.id.link_terms_redeem).performClick();
		// The redeem screen's terms link starts the same TermsConditionsActivity.
		assertEquals(TermsConditionsActivity.class.getName(), shadowOf(redeem).getNextStartedActivity().getComponent().getClassName());

		DashboardActivity dashboard = openDashboard();
		// Each drawer item shows its own string in the shared text_page view; pageText clicks the
		// item and waits 300 ms first.
		assertEquals(context().getString(R.string.terms_conditions_text), pageText(dashboard, R.id.tandc_menu));
		assertEquals(context().getString(R.string.about_text), pageText(dashboard, R.id.about_ballatines_menu));
		assertEquals(context().getString(R.string.privacy_policy_text), pageText(dashboard, R.id.privacy_menu));
	}

	// ---- job 7: support and report

	@Test
	public void supportAndReportOpenTheMailChooser() throws Exception {
		Activity sign = Robolectric.buildActivity(SignActivity.class, new Intent(context(), SignActivity.class).putExtra("action_type", 21)).setup().get();
		sign.findViewById(R.id.link_support_registration).performClick();
		// The sign screen starts the chooser with startActivity.
		assertSupportMail(shadowOf(sign).getNextStartedActivity());

		DashboardActivity dashboard = openDashboard();
		dashboard.findViewById(R.id.report_menu).performClick();
		// The dashboard starts it with startActivityForResult, so the intent is read from the
		// for-result queue instead.
		assertSupportMail(shadowOf(dashboard).getNextStartedActivityForResult().intent);
	}

	// ---- Weibo users and the friend row

	@Test
	public void weiboParserReadsUsersAndFriends() {
		// The id comes both as a number and as idstr; the parsed user exposes idstr, the name and
		// the picture URL.
		FriendUser user = WeiboParser.parseWeiboUserInfo("{\"id\":1000000001,\"idstr\":\"1000000001\",\"name\":\"Wei\","
				+ "\"profile_image_url\":\"http://example.com/wei.png\",\"followers_count\":3}");
		assertEquals("1000000001", user.getIdstr());
		assertEquals("Wei", user.getName());
		assertEquals("http://example.com/wei.png", user.getProfile_image_url());

		// Friends are parsed in array order, so index 1 is the second entry in "users".
		List<FriendUser> friends = WeiboParser.parseWeiboFriends("{\"users\":[{\"idstr\":\"2\",\"name\":\"Li\"},"
				+ "{\"idstr\":\"3\",\"name\":\"Wang\"}],\"total_number\":2}");
		assertEquals(2, friends.size());
		assertEquals("3", friends.get(1).getIdstr());
		assertEquals("Wang", friends.get(1).getName());
		// Input that is not JSON gives an empty list, not null and not an exception.
		assertTrue(WeiboParser.parseWeiboFriends("not json").isEmpty());
	}

	@Test
	public void friendRowShowsTheFriendAndTogglesItsSelection() {
		FriendUser contact = new FriendUser();
		contact.setName("Wang Lei");
		contact.setEmail("wang.lei@example.com");
		final List<String> picks = new ArrayList<>();
		// Records each callback as "position:selection", so the order of calls can be compared as
		// strings.
		FriendAdapterDelegate delegate = new FriendAdapterDelegate() {
			@Override
			public void onFriendSelected(int position, boolean is_Add) {
				picks.add(position + ":" + is_Add);
			}
		};
		// Used only as the parent for inflating rows; it is never attached to a window.
		ViewGroup parent = new FrameLayout(context());
		// The "email" type shows the name and the address, and hides the friend image.
		FriendAdapter email = new FriendAdapter(context(), new ArrayList<>(Arrays.asList(contact)), delegate, "email");
		FriendAdapter.ViewHolder row = email.onCreateViewHolder(parent, 0);
		email.onBindViewHolder(row, 0);
		assertEquals(Arrays.asList("Wang Lei", "wang.lei@example.com"), visibleTexts(row.itemView));
		assertEquals(View.GONE, row.itemView.findViewById(R.id.item_image_friend).getVisibility());
		// Each click flips the selection on both the model and the row view and reports it to the
		// delegate: selected on the first click, cleared on the second.
		row.itemView.performClick();
		assertTrue(contact.isSelected());
		assertTrue(row.itemView.isSelected());
		row.itemView.performClick();
		assertFalse(contact.isSelected());
		assertEquals(Arrays.asList("0:true", "0:false"), picks);

		// A Weibo friend parsed with no email shows only its name and its image, and bind marks
		// the row as selected from the model's flag.
		FriendUser weiboFriend = WeiboParser.parseWeiboUserInfo("{\"idstr\":\"2\",\"name\":\"Li Wei\"}");
		weiboFriend.setSelected(true);
		FriendAdapter weibo = new FriendAdapter(context(), new ArrayList<>(Arrays.asList(weiboFriend)), delegate, "weibo");
		FriendAdapter.ViewHolder weiboRow = weibo.onCreateViewHolder(parent, 0);
		weibo.onBindViewHolder(weiboRow, 0);
		assertEquals(Arrays.asList("Li Wei"), visibleTexts(weiboRow.itemView));
		assertEquals(View.VISIBLE, weiboRow.itemView.findViewById(R.id.item_image_friend).getVisibility());
		assertTrue(weiboRow.itemView.isSelected());
	}

	// ---- helpers

	private static final String[] NOTIFICATION_KEYS = {"venues_notifications_enabled", "rewards_notifications_enabled",
			"medals_notifications_enabled", "tips_notifications_enabled", "quarotro_notifications_enabled", "quarotro_friends_enabled"};

	/**
	 * The device's contacts with an email, as the contacts provider answers the code's query: the
	 * contact's name in display_name, the address's label in data4 (empty, as for most contacts).
	 */
	public static class DeviceContacts extends ContentProvider {
		/**
		 * In-memory database owned by this provider, created once in onCreate and queried on every
		 * call.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database that lasts as long as the provider instance.
			db = SQLiteDatabase.create(null);
			// Columns are named with the ContactsContract constants, so projections built from the
			// same constants resolve; Email.DISPLAY_NAME is data4 and is never filled, so it stays
			// null.
			db.execSQL("CREATE TABLE data (" + Email._ID + " INTEGER PRIMARY KEY, " + ContactsContract.Contacts.DISPLAY_NAME + " TEXT, "
					+ Email.DISPLAY_NAME + " TEXT, " + Email.PHOTO_ID + " INTEGER, " + Email.DATA1 + " TEXT, " + Email.PHOTO_THUMBNAIL_URI + " TEXT)");
			// Four rows: two plain contacts, one with an empty address, and one whose address
			// matches Zhao Yun's except for letter case.
			contact("Zhao Yun", "zhao.yun@example.com");
			contact("Nobody", "");
			contact("Wang Lei", "wang.lei@example.com");
			contact("Zhao Yun (work)", "ZHAO.YUN@example.com");
			return true;
		}

		/**
		 * Fills only the contact name and the address, leaving the label, the photo id and the
		 * thumbnail null.
		 */
		private void contact(String name, String email) {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
			values.put(Email.DATA1, email);
			db.insert("data", null, values);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Ignores the URI and passes projection, selection, arguments and sort order straight
			// to the one table, so every contacts URI sees the same rows.
			return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations change nothing and report no type, no new URI and zero
			// rows.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private static Application app() {
		// The cast is needed because shadowOf(Application) exposes the started and stopped service
		// queues.
		return (Application) context();
	}

	private static boolean flag(String key) {
		// Defaults to true, so a key that was never written reads as enabled.
		return SharedPreferenceUtils.getBooleanFromSharedPreference(context(), key, true);
	}

	private DashboardActivity openDashboard() throws Exception {
		// Stores true for the first-time tutorial flag before signing in; signIn's returned intent
		// then builds the dashboard as sign-in would open it.
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		Intent home = signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, home).setup().get();
		idleFor(100);
		return dashboard;
	}

	private static void openSettings(DashboardActivity dashboard) throws Exception {
		dashboard.findViewById(R.id.settings_menu).performClick();
		// Gives 300 ms of looper time for the work posted and delayed by the menu click before the
		// settings views are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private static Switch switchOf(Activity activity, int id) {
		// Assumes the id belongs to a Switch; any other view type throws ClassCastException.
		return (Switch) activity.findViewById(id);
	}

	/** The text page a drawer item opens. */
	private static String pageText(DashboardActivity dashboard, int menuItem) {
		// The drawer click shows the page; 300 ms of looper time lets it appear before text_page
		// is read.
		dashboard.findViewById(menuItem).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return ((TextView) dashboard.findViewById(R.id.text_page)).getText().toString();
	}

	private static void assertMessage(String message) {
		// Checks that the latest dialog is showing with this message, then closes it with the
		// neutral button and idles, so a later assertMessage or wait does not find this dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertSupportMail(Intent chooser) {
		// Support mail is a chooser wrapping an ACTION_SENDTO intent with a mailto URI and the
		// club feedback subject and text.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals(context().getString(R.string.feedback_club), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(context().getString(R.string.feedback_club_message), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static ParserActionUtils.ResponseAction feedbackStartedBy(final Activity activity) throws Exception {
		// Polls with peek, which leaves the queue unchanged, then takes the intent off the queue
		// once something has started.
		waitUntil("the feedback screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent feedback = shadowOf(activity).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
		// Returns the action the feedback screen was started with, so callers can check the yards
		// and the animation.
		return (ParserActionUtils.ResponseAction) feedback.getSerializableExtra("actions_feedback");
	}

	/** The feedback screen for a check-in that earned 50 yards and two medals, opened. */
	private static Activity openFeedback() {
		// Built without a window, so the looper does not turn the rings (moving its clock on) before the test looks.
		return feedback().create().start().resume().get();
	}

	/** The feedback screen for a check-in that earned 50 yards and two medals. */
	private static ActivityController<FeedbackActivity> feedback() {
		// Both medals share one image path, so the screen loads a single picture twice;
		// feedbackLeavesTheCachedMedalPictureUsable relies on this.
		ArrayList<Medal> earned = new ArrayList<>();
		for (String name : new String[]{"First Swing", "Regular"}) {
			Medal medal = new Medal();
			medal.setName(name);
			medal.setImage("/medals/1.png");
			earned.add(medal);
		}
		// One action with the two medals and 50, the figure the screen shows as the yards.
		ParserActionUtils.ResponseAction action = new ParserActionUtils.ResponseAction("1", true, earned, 50, 0);
		return Robolectric.buildActivity(FeedbackActivity.class,
				new Intent(context(), FeedbackActivity.class).putExtra("actions_feedback", action));
	}

	/** Waits until the rings have loaded on the AsyncTask executor (their views are made after, on the main looper). */
	private static void awaitRingsLoaded() throws InterruptedException {
		// SERIAL_EXECUTOR runs its tasks one at a time in queue order, so this runnable runs only
		// after the rings' load queued before it; the wait fails after 15 seconds.
		final CountDownLatch loaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				loaded.countDown();
			}
		});
		assertTrue(loaded.await(15, TimeUnit.SECONDS));
	}

	/**
	 * The messages the feedback screen shows, in order, until it closes itself closesAfter
	 * milliseconds after the rings appear (they load on the AsyncTask executor first). The main
	 * looper runs one message at a time, its clock moving to each: the turning rings would move it
	 * on further at each idle.
	 */
	private static List<String> textsUntilClosed(Activity feedback, long closesAfter) throws Exception {
		awaitRingsLoaded();
		ViewGroup rings = (ViewGroup) feedback.findViewById(R.id.container_feedback_images);
		// Runs main-looper tasks one at a time until the container has 6 children, at most 1000
		// tasks, so the clock does not jump ahead before the timing starts.
		for (int i = 0; rings.getChildCount() < 6 && i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(6, rings.getChildCount());
		List<String> shown = new ArrayList<>();
		// Times from the moment the rings appear, matching the closesAfter that callers pass.
		long start = SystemClock.uptimeMillis();
		// Records the text before each task, so the first message is caught; the loop stops when
		// the screen finishes or after 100000 tasks.
		for (int i = 0; !feedback.isFinishing() && i < 100000; i++) {
			String text = ((TextView) feedback.findViewById(R.id.feedback_text)).getText().toString();
			// Only consecutive repeats are dropped, so a message shown again after another one
			// would be listed twice.
			if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text)) {
				shown.add(text);
			}
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(feedback.isFinishing());
		// runOneTask moves the clock to each task's own time, so the elapsed time is exact, for
		// example exactly 3000 when medals are off.
		assertEquals(closesAfter, SystemClock.uptimeMillis() - start);
		return shown;
	}

	/** The Weibo page of the invite pager. */
	private static View weiboPage(InviteFriendActivity invite) {
		return page(invite, "weibo");
	}

	/** The invite pager's page for this network. */
	private static View page(InviteFriendActivity invite, String network) {
		// The fragment list may hold null entries, and fragments without arguments are skipped; a
		// page is matched by its "type" argument.
		for (android.support.v4.app.Fragment fragment : invite.getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.getArguments() != null && network.equals(fragment.getArguments().getString("type"))) {
				return fragment.getView();
			}
		}
		// Fails the test when no page of that network exists.
		throw new AssertionError("no " + network + " page");
	}

	/** The row showing this name. */
	private static View row(View root, String name) {
		// Finds the TextView with exactly this text, then climbs its parents to the
		// item_friend_layout that receives the row's clicks.
		View found = find(root, name);
		assertNotNull(name, found);
		while (found.getId() != R.id.item_friend_layout) {
			found = (View) found.getParent();
		}
		return found;
	}

	private static View row(InviteFriendActivity invite, String name) {
		return row(page(invite, "email"), name);
	}

	/**
	 * Depth-first in child order; the first exact match wins, so if two rows show the same text,
	 * the earlier one is returned.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void enterFence(String venueId) throws Exception {
		// An AMap enter transition for this venue, named "Venue " + id, for example "Venue 3",
		// with type "Bar".
		context().sendBroadcast(new Intent(AMapLocationUtils.GEOFENCE_BROADCAST_ACTION)
				.putExtra(AMapLocationUtils.GEOFENCE_ID, venueId)
				.putExtra(AMapLocationUtils.GEOFENCE_NAME, "Venue " + venueId)
				.putExtra(AMapLocationUtils.GEOFENCE_TYPE, "Bar")
				.putExtra(AMapLocationUtils.GEOFENCE_STATUS, AMapLocationUtils.GEOFENCE_AMAP_TRANSITION_ENTER));
		// Gives the receivers 100 ms of looper time to prompt or to start a check-in.
		idleFor(100);
	}

	private static Intent lastStartedCheckIn() {
		Intent last = null;
		Intent next;
		// Drains the whole started-service queue and keeps the last CheckInService intent, so the
		// queue is empty afterwards.
		while ((next = shadowOf(app()).getNextStartedService()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(CheckInService.class.getName())) {
				last = next;
			}
		}
		assertNotNull("no check-in started", last);
		return last;
	}

	private static NotificationManager notifications() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification notification(int id) {
		// Gives null when no notification with this id is currently posted.
		return shadowOf(notifications()).getNotification(id);
	}
}
