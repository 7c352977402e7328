/*
 * Robolectric tests drive the dashboard's scorecard, its yards and medals pages, against the
 * backend that BackendTestCase runs. Most tests sign in the seeded member and build a
 * DashboardActivity. They open the scorecard from a push broadcast or the drawer's scoreboard
 * item, then poll with waitUntil until a page's RecyclerView holds its rows before asserting on
 * views. Helpers find the pages as child fragments of the fragment tagged "ScoreCardFragment",
 * scroll rows into view and advance the main looper so taps, loads and posted work run. Other
 * tests bind YardActionsAdapter and MedalsAdapter directly to detached FrameLayout parents, and
 * one serializes a Gson-built YardActions.
 */
package com.quarotro.ballantinesgolfclub.ui.scorecard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.quarotro.ballantinesgolfclub.BackendTestCase;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.MedalAdapterDelegate;
import com.quarotro.ballantinesgolfclub.adapter.delegates.YardActionsAdapterDelegate;
import com.quarotro.ballantinesgolfclub.adapter.grid.MedalsAdapter;
import com.quarotro.ballantinesgolfclub.adapter.list.YardActionsAdapter;
import com.quarotro.ballantinesgolfclub.model.Medal;
import com.quarotro.ballantinesgolfclub.model.YardActions;
import com.quarotro.ballantinesgolfclub.receivers.NotificationReceiver;
import com.quarotro.ballantinesgolfclub.sql.DataSource;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member's scorecard, yards and medals, from the dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ScoreCardJobsTest extends BackendTestCase {

	@Test
	public void push606OpensScorecardWithYardsAndMedalsTabs() throws Exception {
		// The dashboard is built before the broadcast, so opening the scorecard has a running
		// activity to act on.
		DashboardActivity dashboard = dashboard(signIn());
		// The push notification's tap, while the dashboard is shown.
		context().sendBroadcast(new Intent(context(), NotificationReceiver.class).putExtra("key_push_notifications", 606));
		// Waiting for at least 10 yard rows also proves that the scorecard fragment and its yards
		// child are attached.
		waitForYards(dashboard);
		View scorecard = dashboard.getSupportFragmentManager().findFragmentByTag("ScoreCardFragment").getView();
		// visibleTexts returns the pager strip's tab titles in order, compared here in
		// List.toString form.
		assertEquals("[My Yards, My Medals]", visibleTexts(scorecard.findViewById(R.id.pagerstrip_score)).toString());
		// The medals tab loads as well, with exactly the 8 medals of the seeded member.
		waitForMedals(dashboard);
	}

	/**
	 * The seeded member has 10 actions, which fill the first page. The extra like makes an 11th
	 * action, which only a second page brings in.
	 */
	@Test
	public void myYardsShowTotalBadgeAndActionsPageByPage() throws Exception {
		Intent start = signIn();
		// The like is made before the dashboard opens, so the first load already counts it.
		likeTipInAnotherSession(3);
		DashboardActivity dashboard = openScorecard(start);
		View yards = yards(dashboard).getView();
		// The offline test reads 265 yards without this like, so the like adds 10 yards: 265 + 10
		// = 275, and the newest row shows "+10".
		assertEquals("275", text(yards, R.id.number_yards));
		assertEquals("WZ", text(yards, R.id.badge_name_yards));
		assertEquals("BGC00001", text(yards, R.id.badge_id_yards));
		final RecyclerView list = (RecyclerView) yards.findViewById(R.id.list_yards);
		assertEquals(10, list.getAdapter().getItemCount());
		assertEquals("+10", text(row(list, 0), R.id.yards_earned));

		// A long downward fling reaches the end of the list, which asks for the next page. The 3
		// seconds of looper time let the scroll and the request finish.
		list.fling(0, 20000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// 10 + 1 = 11 rows once the second page is appended, with the extra action at position 10.
		waitUntil("the second page", () -> list.getAdapter().getItemCount() == 11);
		assertEquals("+50", text(row(list, 10), R.id.yards_earned));
		// The first page is written to the local database apart from the display, so the test
		// polls until DataSource holds those 10 rows.
		waitUntil("the first page stored", () -> storedActions() == 10);

		// A pull at the top of the list loads the first page again.
		row(list, 0);
		// onRefresh is called directly, as a swipe-to-refresh would call it. The list then drops
		// back to the single first page of 10 rows.
		yards(dashboard).onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitUntil("the refreshed first page", () -> list.getAdapter().getItemCount() == 10);
	}

	@Test
	public void tappingAnActionExplainsIt() throws Exception {
		// Without the extra like, row 0 is the seeded member's newest action.
		DashboardActivity dashboard = openScorecard(signIn());
		View yards = yards(dashboard).getView();
		RecyclerView list = (RecyclerView) yards.findViewById(R.id.list_yards);
		// The seeded member's actions, newest first.
		assertEquals("Invited a friend", explain(list, yards, 0));
		assertEquals("Tip liked: Century Park Driving Range", explain(list, yards, 1));
		assertEquals("Checked in at Century Park Driving Range", explain(list, yards, 2));
		assertEquals("Tip liked: JC", explain(list, yards, 6));
		assertEquals("Recommended Bund Nineteenth Hole Bar", explain(list, yards, 7));
		assertEquals("Left a tip at Bund Nineteenth Hole Bar", explain(list, yards, 8));
		// Only the last tapped row shows as selected: tapping row 8 clears the selection left by
		// the tap on row 7.
		assertTrue(selected(list, 8));
		assertFalse(selected(list, 7));
	}

	/** A next page of actions that failed is the one asked for again. */
	@Test
	public void failedYardsPageIsAskedForAgain() throws Exception {
		Intent start = signIn();
		// The extra action gives the list a second page, so its load can fail and be retried. 11
		// rows are expected in the end.
		likeTipInAnotherSession(3);
		failNextPageThenScrollAgain((RecyclerView) yards(openScorecard(start)).getView().findViewById(R.id.list_yards), 11);
	}

	/** A yard action with its venue in its context, as an intent extra would carry it. */
	@Test
	public void yardActionWithItsContextIsSerializable() throws Exception {
		// Gson builds the nested context and venue objects from this JSON.
		YardActions action = new Gson().fromJson("{\"id\":3,\"action\":0,\"context\":{\"venue\":{\"name\":\"Century Park\"}}}", YardActions.class);
		// writeObject throws NotSerializableException if any object reachable from the action is
		// not Serializable, which fails the test.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(action);
	}

	/** The bubble ends inside the tapped row, below the member's badge and yards. */
	@Test
	public void actionBubbleSitsAtTheTappedRow() throws Exception {
		DashboardActivity dashboard = openScorecard(signIn());
		View yards = yards(dashboard).getView();
		RecyclerView list = (RecyclerView) yards.findViewById(R.id.list_yards);
		explain(list, yards, 3);
		View row = row(list, 3), bubble = yards.findViewById(R.id.action_bubble_text);
		// Both bounds are strict, so the bubble's bottom edge must fall inside the tapped row and
		// not on one of its edges.
		assertTrue(bubble.getBottom() > row.getTop() && bubble.getBottom() < row.getBottom());
	}

	/** The row the backend records when the tutorial ends. */
	@Test
	public void tappingTheTutorialRowExplainsIt() throws Exception {
		Intent start = signIn();
		// The tutorial is completed through the backend with the session's token before the
		// dashboard opens, so the new action is the newest row at position 0.
		call("POST", "/mobile-api/tutorial-complete", SharedPreferenceUtils.getActiveTokenSession(context()), null);
		DashboardActivity dashboard = openScorecard(start);
		View yards = yards(dashboard).getView();
		assertEquals("Completed the tutorial", explain((RecyclerView) yards.findViewById(R.id.list_yards), yards, 0));
	}

	@Test
	public void storedActionsAndMedalsShowOffline() throws Exception {
		Intent start = signIn();
		waitForMedals(openScorecard(start));
		// The offline run reads only what the local database holds, so both stores must be
		// complete: 10 actions and 8 medals.
		waitUntil("the stored actions and medals", () -> storedActions() == 10 && storedMedals() == 8);

		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the device appears offline to the app.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// A new dashboard is built from the same sign-in intent, so the session is kept while the
		// network is gone.
		DashboardActivity offline = dashboard(start);
		offline.findViewById(R.id.my_scoreboard_menu).performClick();
		waitForYards(offline);
		View yards = yards(offline).getView();
		RecyclerView list = (RecyclerView) yards.findViewById(R.id.list_yards);
		// These are the stored figures of the seeded member; no extra like was made in this test.
		assertEquals("265", text(yards, R.id.number_yards));
		assertEquals("+25", text(row(list, 0), R.id.yards_earned));
		assertEquals("Checked in at Century Park Driving Range", explain(list, yards, 2));
		// Selection follows the tap on the stored rows too, as it does online.
		assertTrue(selected(list, 2));
		assertFalse(selected(list, 1));

		waitForMedals(offline);
		// The count text reports the achieved medals, 4 of the 8 cells.
		assertEquals("4 medals", text(medals(offline).getView(), R.id.number_medals));
	}

	@Test
	public void myMedalsShowAchievedCountAndGrid() throws Exception {
		DashboardActivity dashboard = openScorecard(signIn());
		waitForMedals(dashboard);
		View medals = medals(dashboard).getView();
		assertEquals("4 medals", text(medals, R.id.number_medals));
		RecyclerView grid = (RecyclerView) medals.findViewById(R.id.list_medals);
		assertEquals(8, grid.getAdapter().getItemCount());
		// Cell 0 is the first medal in the order the backend returns.
		assertEquals("First Swing", text(row(grid, 0), R.id.medal_text));
		// Medals, like actions, are stored in the local database after they are shown.
		waitUntil("the stored medals", () -> storedMedals() == 8);
	}

	/** A next page of medals that failed is the one asked for again. */
	@Test
	public void failedMedalsPageIsAskedForAgain() throws Exception {
		// Six more medals are added to the backend data. The first page shows 10 of the 8 + 6 = 14
		// medals, and the retried next page must bring the total to 14.
		restartBackendWithCopies("medals", 6, "name");
		DashboardActivity dashboard = openScorecard(signIn());
		// This test uses its own wait because waitForMedals expects exactly 8 cells.
		waitUntil("my medals", () -> medals(dashboard) != null && medals(dashboard).getView() != null
				&& ((RecyclerView) medals(dashboard).getView().findViewById(R.id.list_medals)).getAdapter().getItemCount() == 10);
		failNextPageThenScrollAgain((RecyclerView) medals(dashboard).getView().findViewById(R.id.list_medals), 14);
	}

	@Test
	public void medalDetailsShowTheMedalAndShareItsName() throws Exception {
		DashboardActivity dashboard = openScorecard(signIn());
		waitForMedals(dashboard);
		RecyclerView grid = (RecyclerView) medals(dashboard).getView().findViewById(R.id.list_medals);
		// Cell 2 is tapped on its inner item_medal view. The dashboard then starts the details
		// activity, whose intent the shadow records.
		row(grid, 2).findViewById(R.id.item_medal).performClick();
		Intent details = shadowOf(dashboard).getNextStartedActivity();
		// The recorded intent is replayed into a new MedalDetailsActivity, so the details come
		// only from what the dashboard put in it.
		MedalDetailsActivity activity = Robolectric.buildActivity(MedalDetailsActivity.class, details).setup().get();
		View root = activity.getWindow().getDecorView();
		assertEquals("Storyteller", text(root, R.id.medal_details_name));
		assertEquals("First tip", text(root, R.id.medal_details_title));
		assertEquals("Leave your first tip for the club.", text(root, R.id.medal_details_description));

		// A phone with an app that shares text.
		ResolveInfo sharer = new ResolveInfo();
		sharer.activityInfo = new ActivityInfo();
		sharer.activityInfo.packageName = "com.example.share";
		sharer.activityInfo.name = "ShareActivity";
		// Registering a resolver for ACTION_SEND with text/plain gives the share button a target
		// app on the simulated device.
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
		activity.findViewById(R.id.button_share_medal).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The share goes through a chooser, and the medal's name is the text of the send intent
		// inside it.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Storyteller", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	/** A yard action row with its icon and yards, highlighted alone when tapped. */
	@Test
	public void yardActionRowShowsItsIconYardsAndSelection() {
		ArrayList<YardActions> actions = new ArrayList<>();
		// Action code 0 gets the check-in icon and action code 5 the invite icon, as the asserts
		// below show.
		actions.add(new Gson().fromJson("{\"id\":7,\"action\":0,\"yards_awarded\":50}", YardActions.class));
		actions.add(new Gson().fromJson("{\"id\":8,\"action\":5,\"yards_awarded\":25}", YardActions.class));
		final int[] tapped = {-1};
		// The delegate only records the tapped position; the final argument is 0.
		YardActionsAdapter adapter = new YardActionsAdapter(context(), actions, new YardActionsAdapterDelegate() {
			public void onYardActionsSelected(int position, int topOffset) {
				tapped[0] = position;
			}
		}, 0);
		FrameLayout parent = new FrameLayout(context());
		// Both rows use view type 0, and each gets its own holder so the two stay independent.
		YardActionsAdapter.ViewHolder checkIn = adapter.onCreateViewHolder(parent, 0);
		adapter.onBindViewHolder(checkIn, 0);
		YardActionsAdapter.ViewHolder invite = adapter.onCreateViewHolder(parent, 0);
		adapter.onBindViewHolder(invite, 1);
		assertEquals("+50", text(checkIn.itemView, R.id.yards_earned));
		assertEquals(R.drawable.progress_action_checkin, icon(checkIn.itemView));
		assertEquals(R.drawable.progress_action_invite, icon(invite.itemView));

		// The click runs the adapter's handler. The rows are then bound again so each row shows
		// the selection state the adapter now holds.
		invite.itemView.findViewById(R.id.item_action).performClick();
		adapter.onBindViewHolder(checkIn, 0);
		adapter.onBindViewHolder(invite, 1);
		assertEquals(1, tapped[0]);
		// Only the tapped row's icon is selected after rebinding.
		assertTrue(invite.itemView.findViewById(R.id.item_action_image).isSelected());
		assertFalse(checkIn.itemView.findViewById(R.id.item_action_image).isSelected());
	}

	/** A medal cell with its name, its image only once achieved, and taps anywhere on it. */
	@Test
	public void medalCellShowsNameAndImageOnceAchieved() {
		ArrayList<Medal> medals = new ArrayList<>();
		medals.add(new Gson().fromJson("{\"id\":1,\"name\":\"First Swing\",\"image\":\"/medals/1.png\",\"achieved\":true}", Medal.class));
		medals.add(new Gson().fromJson("{\"id\":2,\"name\":\"Regular\",\"image\":\"/medals/2.png\",\"achieved\":false}", Medal.class));
		final int[] tapped = {-1};
		MedalsAdapter adapter = new MedalsAdapter(context(), medals, new MedalAdapterDelegate() {
			public void onMedalSelected(View v, int position, long id) {
				tapped[0] = position;
			}
		}, 0);
		FrameLayout parent = new FrameLayout(context());
		MedalsAdapter.ViewHolder locked = adapter.onCreateViewHolder(parent, 0);
		adapter.onBindViewHolder(locked, 1);
		assertEquals("Regular", text(locked.itemView, R.id.medal_text));
		// An unachieved medal shows its name but no drawable, even though it has an image path.
		assertNull(((ImageView) locked.itemView.findViewById(R.id.item_image_medal)).getDrawable());

		// The whole cell and its inner item_medal view are both clicked. Either way the delegate
		// gets position 1.
		locked.itemView.performClick();
		locked.itemView.findViewById(R.id.item_medal).performClick();
		assertEquals(1, tapped[0]);
	}

	/** A cell bound to an achieved medal, then at once to an unachieved one, stays without a picture. */
	@Test
	public void medalCellRecycledWhileItsPictureLoadsStaysEmpty() throws Exception {
		ArrayList<Medal> medals = new ArrayList<>();
		medals.add(new Gson().fromJson("{\"id\":8,\"name\":\"Graduate\",\"image\":\"/medals/8.png\",\"achieved\":true}", Medal.class));
		medals.add(new Gson().fromJson("{\"id\":2,\"name\":\"Regular\",\"image\":\"/medals/2.png\",\"achieved\":false}", Medal.class));
		// No delegate is given, since this test makes no taps.
		MedalsAdapter adapter = new MedalsAdapter(context(), medals, null, 0);
		ImageView[] images = new ImageView[2];
		MedalsAdapter.ViewHolder[] cells = new MedalsAdapter.ViewHolder[2];
		for (int i = 0; i < 2; i++) {
			cells[i] = adapter.onCreateViewHolder(new FrameLayout(context()), 0);
			images[i] = (ImageView) cells[i].itemView.findViewById(R.id.item_image_medal);
			// Laid out, so a picture loads at once at its size.
			images[i].layout(0, 0, 96, 96);
		}
		// Cell 0 is bound to the achieved medal and at once rebound to the unachieved one, so a
		// picture load from the first bind may still be running.
		adapter.onBindViewHolder(cells[0], 0);
		adapter.onBindViewHolder(cells[0], 1);
		// Another cell shows the achieved medal: once its picture is there, the first load has ended too.
		adapter.onBindViewHolder(cells[1], 0);
		// Cell 1 loads the same achieved picture, so once it appears the load started for cell 0
		// has ended too.
		await("the achieved medal's picture", () -> images[1].getDrawable() != null);
		// Cell 0 must still be empty: the load started for its first bind did not land after the
		// rebind.
		assertNull(images[0].getDrawable());
	}

	// ---- helpers

	private Intent signIn() throws Exception {
		// The first-time-tutorial preference is set to true before each sign-in, so every test
		// starts with the same value.
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		return signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
	}

	private DashboardActivity dashboard(Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist and can
		// be clicked.
		return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
	}

	/**
	 * Opens the scorecard from the dashboard's scoreboard menu item and returns once the yards
	 * page has its first page of rows.
	 */
	private DashboardActivity openScorecard(Intent start) throws Exception {
		DashboardActivity dashboard = dashboard(start);
		dashboard.findViewById(R.id.my_scoreboard_menu).performClick();
		waitForYards(dashboard);
		return dashboard;
	}

	private static void waitForYards(final DashboardActivity dashboard) throws Exception {
		// At least 10, not exactly 10, so the wait also passes when a second page has already
		// grown the list.
		waitUntil("my yards", () -> yards(dashboard) != null && yards(dashboard).getView() != null
				&& ((RecyclerView) yards(dashboard).getView().findViewById(R.id.list_yards)).getAdapter().getItemCount() >= 10);
	}

	private static void waitForMedals(final DashboardActivity dashboard) throws Exception {
		// Exactly 8 medals, the seeded member's count, so this wait fits only tests that keep the
		// seeded medal data.
		waitUntil("my medals", () -> medals(dashboard) != null && medals(dashboard).getView() != null
				&& ((RecyclerView) medals(dashboard).getView().findViewById(R.id.list_medals)).getAdapter().getItemCount() == 8);
	}

	private static int storedActions() {
		// Counts the actions saved in the local database, through a new DataSource on each call.
		return new DataSource(context()).getAllActions(context()).getYards_actions().size();
	}

	private static int storedMedals() {
		// Counts the medals saved in the local database, through a new DataSource on each call.
		return new DataSource(context()).getAllMedals(context()).getMedals().size();
	}

	/** Another session of the member likes a tip, as a second phone would: one more action. */
	private void likeTipInAnotherSession(int tipId) throws Exception {
		// A raw HTTP request to the host from the string resources, outside the app's own code. It
		// sends the app's session token, so the backend records the action for the same member.
		HttpURLConnection connection = (HttpURLConnection) new URL(
				context().getString(R.string.host) + "/mobile-api/favourite-tip").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Authorization", "token " + SharedPreferenceUtils.getActiveTokenSession(context()));
		// The body is form-encoded, so tip id 3 is sent as "tipId=3&action=add".
		connection.getOutputStream().write(("tipId=" + tipId + "&action=add").getBytes(StandardCharsets.UTF_8));
		// Anything other than 200 fails the test at once, before the scorecard is opened.
		assertEquals(200, connection.getResponseCode());
	}

	private static Fragment page(DashboardActivity dashboard, Class<?> type) {
		// Returns null until the scorecard fragment exists and its child manager has a fragment
		// list. Callers poll with this, so null means not yet attached.
		Fragment scorecard = dashboard.getSupportFragmentManager().findFragmentByTag("ScoreCardFragment");
		if (scorecard == null || scorecard.getChildFragmentManager().getFragments() == null) {
			return null;
		}
		// Returns the first child of the requested class, so the yards and medals pages are found
		// however the pager orders them.
		for (Fragment fragment : scorecard.getChildFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment;
			}
		}
		return null;
	}

	private static MyYardsFragment yards(DashboardActivity dashboard) {
		return (MyYardsFragment) page(dashboard, MyYardsFragment.class);
	}

	private static MyMedalsFragment medals(DashboardActivity dashboard) {
		return (MyMedalsFragment) page(dashboard, MyMedalsFragment.class);
	}

	/** Taps an action row and returns its explanation bubble's text. */
	private static String explain(RecyclerView list, View yards, int position) {
		// The row is scrolled into view first, then the main looper runs so the click's posted
		// work can show the bubble.
		row(list, position).findViewById(R.id.item_action).performClick();
		idle();
		// The bubble must be visible before its text is read, so a text left over in a hidden
		// bubble cannot pass.
		assertEquals(View.VISIBLE, yards.findViewById(R.id.action_bubble_text).getVisibility());
		return text(yards, R.id.action_bubble_text);
	}

	private static boolean selected(RecyclerView list, int position) {
		// Selection is read from the row's action icon, which the adapter marks selected.
		return row(list, position).findViewById(R.id.item_action_image).isSelected();
	}

	/** The row view at a position, scrolled into view. */
	private static View row(RecyclerView list, int position) {
		// Scrolling makes the pager-held list lay out a holder for the position, which
		// findViewHolderForAdapterPosition needs.
		list.scrollToPosition(position);
		idle();
		if (list.hasPendingAdapterUpdates()) {
			// The scroll changed the list while laying it out (my yards hides its bubble): the next frame lays it out.
			list.requestLayout();
			idle();
		}
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static int icon(View row) {
		// The Robolectric shadow returns the resource id the drawable was created from, which the
		// callers compare with R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.item_action_image)).getDrawable()).getCreatedFromResId();
	}

	private static void idle() {
		// Advances the main looper clock by 100 ms and runs every task due by then, such as posted
		// clicks and layouts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
