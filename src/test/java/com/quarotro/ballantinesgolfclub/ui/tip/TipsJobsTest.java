/*
 * Drives the app's tip screens end to end against the test backend under Robolectric. Each test
 * signs a member in, opens the dashboard and its tips list, acts on rows as a user would, and then
 * waits for the list, the local DataSource store, the dashboard's club cards or the backend to
 * show the result. showDashboard sets the controller and dashboard fields, and openTips, filter
 * and clubCard read them, so openDashboard must run before any of those. setOffline keeps the
 * active NetworkInfo in a field so that a later call can bring the connection back.
 */
package com.quarotro.ballantinesgolfclub.ui.tip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.quarotro.ballantinesgolfclub.BackendTestCase;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.TipAdapterDelegate;
import com.quarotro.ballantinesgolfclub.adapter.list.TipAdapter;
import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.sql.DataSource;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.ui.feedback.FeedbackActivity;
import com.quarotro.ballantinesgolfclub.utils.ParserActionUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exploring, liking, reporting and leaving tips, as a signed-in member reaches them. Real
 * bitmaps (native graphics), as the tip rows blur their pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TipsJobsTest extends BackendTestCase {

	/**
	 * Seeded member whose own tips number 6 under the "my tips" filter and who has no favourites,
	 * so both filters and the empty message can be checked.
	 */
	private static final String LI_NA = "li.na@example.com";
	/** The newest seeded tips, by li.na (12) and chen.jie (11). */
	private static final String TIP_12 = "Alignment sticks fit in any bag and fix most slices.";

	/**
	 * Kept so tests can pause, stop, destroy or resume the dashboard; every showDashboard call
	 * replaces it with a fresh controller.
	 */
	private ActivityController<DashboardActivity> controller;
	private DashboardActivity dashboard;

	// ---- job 1: explore tips

	@Test
	public void exploreTipsWithTheirFiltersEmptyMessagesAndPullToRefresh() throws Exception {
		// The signed-in member here is li.na, not MEMBER_EMAIL, so the "my tips" and favourites
		// counts below are li.na's.
		openDashboard(LI_NA);
		final RecyclerView list = openTips();
		// The first page of tips holds 10 items.
		assertEquals(10, list.getAdapter().getItemCount());
		// Row texts run in order: badge, report label, the quoted message with a leading space,
		// and the like label; tip 12 has no venue, so no venue line appears between them.
		assertEquals(Arrays.asList("NL", "REPORT", " \"" + TIP_12 + "\"", "Like this tip"), visibleTexts(row(list, 0)));

		filter(R.id.my_tips_option);
		// Filtering answers asynchronously, so the count is awaited rather than asserted at once.
		await("li.na's tips", () -> list.getAdapter().getItemCount() == 6);
		filter(R.id.my_favourites_tips_option);
		final ViewGroup container = (ViewGroup) dashboard.findViewById(R.id.container_view);
		// The empty state is a separate view found under container_view, so the test waits for
		// that view as well as for the adapter to drop to 0.
		await("the empty favourites", () -> list.getAdapter().getItemCount() == 0 && container.findViewById(R.id.no_venues_message_tips) != null);
		assertEquals(context().getString(R.string.no_tips_filter_fav_tips), text(container, R.id.no_venues_message_tips));

		filter(R.id.all_tips_option);
		await("all tips", () -> list.getAdapter().getItemCount() == 10);
		// Posts straight to the backend with a second session of another member, so only a reload
		// can bring this tip into li.na's list.
		call("POST", "/mobile-api/tips", login(MEMBER_EMAIL), "message=Fresh+tip+from+another+member");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) dashboard.findViewById(R.id.swipe_container_tips);
		// Calls the listener the layout holds, which runs the same reload a pull gesture would
		// without simulating the drag.
		refreshListener(swipe).onRefresh();
		// The fresh tip is expected at row 0, so the list is ordered newest first.
		await("the refreshed tips", () -> " \"Fresh tip from another member\"".equals(text(row(list, 0), R.id.text_message_tip)));
	}

	@Test
	public void scrollingToTheEndLoadsTheTipsAfterTheLastId() throws Exception {
		openDashboard(MEMBER_EMAIL);
		final RecyclerView list = openTips();
		// A real smooth scroll is used so that the list's own scroll handling sees it reach the
		// end and requests the next page.
		scrollToEnd(list);
		// The second page adds 2 tips to the first 10, making 12.
		await("the second page", () -> list.getAdapter().getItemCount() == 12);
		// Rows 10 and 11 are the tips that come after the last id of the first page.
		assertEquals(" \"Top level bays are quieter in the morning.\"", text(row(list, 10), R.id.text_message_tip));
		assertEquals(" \"Play the 7th to the left of the bunker, the green slopes away.\"", text(row(list, 11), R.id.text_message_tip));
	}

	@Test
	public void aFailedPageIsAskedForAgainOnTheNextScroll() throws Exception {
		openDashboard(MEMBER_EMAIL);
		final RecyclerView list = openTips();
		// The real session is saved so it can be restored once the failure has been forced.
		String token = SharedPreferenceUtils.getActiveTokenSession(context());
		// A session token the backend rejects makes the next page request fail.
		SharedPreferenceUtils.setActiveTokenSession(context(), "expired");
		scrollToEnd(list);
		// The error dialog has to be dismissed before the list can be scrolled again.
		awaitMessage("the error").dismiss();
		SharedPreferenceUtils.setActiveTokenSession(context(), token);
		// Scrolling back to the top first means the next scrollToEnd reaches the end anew, which
		// is what triggers a fresh page request.
		list.scrollToPosition(0);
		await("the top", () -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0);
		scrollToEnd(list);
		// Reaching 12 proves the failed page was asked for again and not counted as loaded.
		await("the second page", () -> list.getAdapter().getItemCount() == 12);
	}

	@Test
	public void tipRowShowsBadgeVenueMessageAndLike() {
		// Argument order is badge, venue name, venue id, type id, favourite; this card is a liked
		// (1) type 2 tip at venue 5.
		Card venueTip = tip("WZ", "Lujiazui Swing Studio", 5, 2, 1);
		// An unliked (0) type 1 tip with no venue, so its row has no venue line.
		Card tip = tip("NL", null, null, 1, 0);
		RecyclerView parent = new RecyclerView(context());
		parent.setLayoutManager(new LinearLayoutManager(context()));
		// The callbacks do nothing because only binding is checked here.
		TipAdapter adapter = new TipAdapter(context(), new ArrayList<>(Arrays.asList(venueTip, tip)), new TipAdapterDelegate() {
			public void onTipSelected(int position) {
			}

			public void onTipReport(int position) {
			}

			public void onTipFavourite(int position, boolean isFavorited) {
			}
		});

		// Binds without a layout pass, so the holder's views carry just what onBindViewHolder set.
		View row = bind(adapter, parent, 0);
		assertEquals(Arrays.asList("WZ", "REPORT", "Lujiazui Swing Studio", " \"A tip\"", "Like this tip"), visibleTexts(row));
		// A liked tip shows an image drawable on its like icon.
		assertTrue(((android.widget.ImageView) row.findViewById(R.id.image_like_tip)).getDrawable() != null);

		row = bind(adapter, parent, 1);
		assertEquals(Arrays.asList("NL", "REPORT", " \"A tip\"", "Like this tip"), visibleTexts(row));
		// An unliked tip instead gets an AnimationDrawable background, the same one the like test
		// below expects to be running after a click.
		assertTrue(row.findViewById(R.id.image_like_tip).getBackground() instanceof AnimationDrawable);
	}

	// ---- job 2: like and unlike

	@Test
	public void likeAndUnlikeReachTheServerTheStoredTipsAndTheClubAndTheFifthLikeShowsTheMedal() throws Exception {
		openDashboard(MEMBER_EMAIL);
		final RecyclerView list = openTips();
		final DataSource data = new DataSource(context());
		// Waits until the 10 listed tips are also stored locally, so the stored-favourite checks
		// below have rows to look at.
		await("the stored tips", () -> data.getAllTips(context()).size() == 10);

		View like = row(list, 0).findViewById(R.id.button_like_tip);
		like.performClick();
		// The like animation starts on the click itself, before any server reply arrives.
		assertTrue(((AnimationDrawable) row(list, 0).findViewById(R.id.image_like_tip).getBackground()).isRunning());
		// One like is checked in three places: the backend's favourites, the local store's
		// "favourite" filter and the matching card on the club.
		await("the like on the server", () -> favouritesOnServer().contains(12));
		await("the stored like", () -> ids(data.getTipsFiltered(context(), "favourite")).contains(12));
		await("the liked card on the club", () -> clubCard(12).getFavourite() == 1);

		// The fifth like earns the Cheers medal, shown on the feedback screen.
		row(list, 1).findViewById(R.id.button_like_tip).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
		// line returns that same intent.
		await("the feedback screen", () -> shadowOf(dashboard).peekNextStartedActivity() != null);
		Intent feedback = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
		// The feedback screen receives the server's response action serialized under
		// "actions_feedback"; its first medal is the one asserted.
		ParserActionUtils.ResponseAction action = (ParserActionUtils.ResponseAction) feedback.getSerializableExtra("actions_feedback");
		assertEquals("Cheers", action.getMedals().get(0).getName());

		// A second click on the already liked tip 12 unlikes it, and all three places are checked
		// again.
		row(list, 0).findViewById(R.id.button_like_tip).performClick();
		await("the unlike on the server", () -> !favouritesOnServer().contains(12));
		await("the stored unlike", () -> !ids(data.getTipsFiltered(context(), "favourite")).contains(12));
		await("the unliked card on the club", () -> clubCard(12).getFavourite() == 0);
	}

	@Test
	public void likeOfflineIsQueuedAndSentWhenTheConnectionComesBack() throws Exception {
		openDashboard(MEMBER_EMAIL);
		final RecyclerView list = openTips();
		final DataSource data = new DataSource(context());
		// The tips are stored first so that the offline like has a local row to mark.
		await("the stored tips", () -> data.getAllTips(context()).size() == 10);
		setOffline(true);
		row(list, 0).findViewById(R.id.button_like_tip).performClick();
		// getTipsToSync(context, true) returns ids as strings, so tip 12 appears in the queue as
		// "12".
		await("the queued like", () -> data.getTipsToSync(context(), true).contains("12"));
		// While offline the backend must not have received the like.
		assertFalse(favouritesOnServer().contains(12));

		setOffline(false);
		// Restoring the NetworkInfo alone notifies nobody; this broadcast is what prompts the app
		// to send its queue.
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await("the synced like", () -> favouritesOnServer().contains(12));
		// Once the like is sent, the queue is expected to be empty.
		await("the emptied queue", () -> data.getTipsToSync(context(), true).isEmpty());
	}

	// ---- job 3: offline tips

	@Test
	public void offlineTheStoredTipsShowAndFilter() throws Exception {
		openDashboard(MEMBER_EMAIL);
		openTips();
		final DataSource data = new DataSource(context());
		await("the stored tips", () -> data.getAllTips(context()).size() == 10);

		setOffline(true);
		// The dashboard is torn down and rebuilt from the same intent while offline, so the tips
		// it shows can only come from the store.
		controller.pause().stop().destroy();
		showDashboard(controller.getIntent());
		final RecyclerView list = openTips();
		// The 10 stored tips show with no network, newest first as before.
		assertEquals(10, list.getAdapter().getItemCount());
		assertEquals(" \"" + TIP_12 + "\"", text(row(list, 0), R.id.text_message_tip));

		filter(R.id.my_tips_option);
		// Offline filtering also works on stored tips: the member has one stored tip of their own
		// and one stored favourite.
		await("the member's stored tip", () -> list.getAdapter().getItemCount() == 1);
		assertEquals(" \"Try the smoky old fashioned after a round.\"", text(row(list, 0), R.id.text_message_tip));
		filter(R.id.my_favourites_tips_option);
		await("the stored favourite", () -> list.getAdapter().getItemCount() == 1);
		assertEquals(" \"Ask for bay 3, it has the newest launch monitor.\"", text(row(list, 0), R.id.text_message_tip));
	}

	// ---- job 4: report

	@Test
	public void reportATipFromItsRow() throws Exception {
		openDashboard(MEMBER_EMAIL);
		RecyclerView list = openTips();
		row(list, 0).findViewById(R.id.report_tip).performClick();
		// Robolectric only records the started activity, so the report screen is built by hand
		// from the recorded intent below.
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(ReportTipActivity.class.getName(), intent.getComponent().getClassName());
		// Row 0 is tip 12, whose id is passed under "tipId".
		assertEquals(12, intent.getIntExtra("tipId", 0));

		final Activity report = Robolectric.buildActivity(ReportTipActivity.class, intent).setup().get();
		report.findViewById(R.id.spam_button).performClick();
		AlertDialog dialog = awaitMessage("the confirmation");
		assertEquals(context().getString(R.string.report_to_check), shadowOf(dialog).getMessage().toString());
		// The neutral button acknowledges the confirmation, after which the report screen
		// finishes.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		await("the report screen to close", report::isFinishing);
	}

	// ---- job 5: leave a tip

	@Test
	public void leaveATipFromThePlusOverlayAtAVenueCheckedInAt() throws Exception {
		openDashboard(MEMBER_EMAIL);
		// This button opens the plus overlay, and the leave-tip button exists only once the
		// overlay is shown.
		dashboard.findViewById(R.id.more_button_bg_switcher).performClick();
		await("the plus overlay", () -> dashboard.findViewById(R.id.leave_tip_button) != null);
		dashboard.findViewById(R.id.leave_tip_button).performClick();
		// The write screen is started for a result, so the dashboard's result is delivered by hand
		// further down.
		Intent write = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		assertEquals(WriteTipActivity.class.getName(), write.getComponent().getClassName());
		// Pausing the dashboard mirrors it being covered by the write screen; it is resumed only
		// after the result has been handed back.
		controller.pause();

		final Activity writeTip = Robolectric.buildActivity(WriteTipActivity.class, write).setup().get();
		// Sending with no text shows the please_add_tip message instead of posting.
		writeTip.findViewById(R.id.action_tick).performClick();
		AlertDialog missing = awaitMessage("the missing tip");
		assertEquals(context().getString(R.string.please_add_tip), shadowOf(missing).getMessage().toString());
		missing.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		writeTip.findViewById(R.id.select_venue_button).performClick();
		Intent select = shadowOf(writeTip).getNextStartedActivity();
		final Activity venues = Robolectric.buildActivity(SelectVenueWriteTipActivity.class, select).setup().get();
		final ListView venueList = (ListView) venues.findViewById(R.id.list_select_venues);
		// The member has been to 3 venues; the test waits for both the adapter and the laid-out
		// children because the click below needs a real child view.
		await("the venues been to", () -> venueList.getAdapter().getCount() == 3 && venueList.getChildCount() == 3);
		assertEquals("Lujiazui Swing Studio", text(venueList.getChildAt(1), R.id.item_name_venue));
		// Clicking a venue's background picks it and finishes the picker with a result intent.
		venueList.getChildAt(1).findViewById(R.id.item_background).performClick();
		assertTrue(venues.isFinishing());
		// The picker's result is passed to the write screen by hand, since Robolectric does not
		// deliver it.
		shadowOf(writeTip).receiveResult(select, Activity.RESULT_OK, shadowOf(venues).getResultIntent());
		assertEquals("Lujiazui Swing Studio", text(writeTip.findViewById(R.id.venue_selected), R.id.venue_selected));

		((EditText) writeTip.findViewById(R.id.add_tip_edit)).setText("  Bay 3 is worth the wait.  ");
		writeTip.findViewById(R.id.button_add_tip).performClick();
		await("the written tip", writeTip::isFinishing);
		Intent feedback = shadowOf(writeTip).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
		// Posting this tip earns 30 yards, as reported in the feedback screen's response action.
		assertEquals(30, ((ParserActionUtils.ResponseAction) feedback.getSerializableExtra("actions_feedback")).getYards_earned());
		// The written tip comes back to the dashboard as a Card under "lastCard", carrying the
		// picked venue.
		Card written = (Card) shadowOf(writeTip).getResultIntent().getSerializableExtra("lastCard");
		assertEquals("Lujiazui Swing Studio", written.getVenueName());

		shadowOf(dashboard).receiveResult(write, Activity.RESULT_OK, shadowOf(writeTip).getResultIntent());
		controller.resume();
		// The new tip is expected as the first card on the club, with its message trimmed.
		await("the tip on the club", () -> "Bay 3 is worth the wait.".equals(dashboard.getDataDashboard().getCards().get(0).getMessage()));
	}

	@Test
	public void leaveATipOfflineShowsTheBannerUntilTheConnectionComesBack() throws Exception {
		// Marks the tutorial as seen so that signIn leads past it; the tutorial tests show that
		// without this flag signIn goes to TutorialActivity.
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		setOffline(true);
		ActivityController<WriteTipActivity> write = Robolectric.buildActivity(WriteTipActivity.class).setup();
		View banner = write.get().findViewById(R.id.actionbar_no_internet);
		// Opened offline, the write screen shows the no-internet banner from the start.
		assertEquals(View.VISIBLE, banner.getVisibility());
		setOffline(false);
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The connectivity broadcast, not a lifecycle call, is what hides the banner again.
		await("the banner gone", () -> banner.getVisibility() == View.GONE);
	}

	@Test
	public void venuePickerLoadsMoreVenuesOnScroll() throws Exception {
		// With the member's other phone: 11 venues been to.
		String token = login(MEMBER_EMAIL);
		// Checking in at these 8 venues adds to the member's 3, so 11 venues have been visited.
		for (int venue : new int[]{2, 3, 4, 6, 7, 9, 10, 11}) {
			call("POST", "/mobile-api/venue-checkin", token, "venueId=" + venue + "&locationLat=31.2&locationLong=121.4");
		}
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		// With the Choreographer paused, frames follow the clock, as openDashboard also arranges.
		ShadowChoreographer.setPaused(true);
		Intent select = new Intent(context(), SelectVenueWriteTipActivity.class).putExtra("venueLat", LATITUDE).putExtra("venueLong", LONGITUDE);
		Activity venues = Robolectric.buildActivity(SelectVenueWriteTipActivity.class, select).setup().get();
		final ListView list = (ListView) venues.findViewById(R.id.list_select_venues);
		// The picker's first page holds 10 venues, and the test needs laid-out children so the
		// scroll has something to move.
		await("the first venues", () -> list.getAdapter().getCount() == 10 && list.getChildCount() > 0);
		list.smoothScrollToPosition(9);
		// Scrolling to the last of the 10 asks for the next page, which holds the 11th venue.
		await("the next venues", () -> list.getAdapter().getCount() == 11);
	}

	@Test
	public void venuePickerOpenedOfflineLoadsItsVenuesOnceWhenTheConnectionComesBack() throws Exception {
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		setOffline(true);
		// Opened offline, the picker has no venues until the connection comes back.
		Activity venues = Robolectric.buildActivity(SelectVenueWriteTipActivity.class).setup().get();
		final ListView list = (ListView) venues.findViewById(R.id.list_select_venues);
		setOffline(false);
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await("the venues been to", () -> list.getAdapter().getCount() == 3);
		// A second connectivity broadcast must not load the venues again; after a 1000 ms idle the
		// count is still 3, not 6.
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(1000);
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void venuePickerErrorShowsTheAppsMessage() throws Exception {
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		// An expired session makes the venue request fail, so the picker shows its error dialog.
		SharedPreferenceUtils.setActiveTokenSession(context(), "expired");
		Robolectric.buildActivity(SelectVenueWriteTipActivity.class).setup();
		List<String> texts = visibleTexts(awaitMessage("the error").getWindow().getDecorView());
		// Only the first two texts are checked: the title and then the general error message.
		assertEquals(Arrays.asList(context().getString(R.string.error_title), context().getString(R.string.main_general_error)), texts.subList(0, 2));
	}

	// ---- helpers

	/**
	 * Signs in, gives the location service a fix and opens the dashboard. Frames are then driven by
	 * the clock (the club's edge animations repeat for ever).
	 */
	private void openDashboard(String email) throws Exception {
		// Marks the tutorial as seen so that signIn's next intent opens the dashboard, not the
		// tutorial.
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		Intent next = signIn(email, MEMBER_PASSWORD);
		feedLocation(LATITUDE, LONGITUDE);
		ShadowChoreographer.setPaused(true);
		showDashboard(next);
	}

	/** The dashboard, once its club (from the server or the stored one) is shown. */
	private void showDashboard(Intent intent) throws Exception {
		// setup() runs the activity through create, start and resume.
		controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
		dashboard = controller.get();
		// Both the club data and its swipe_container view must exist before the tips menu can be
		// used.
		await("the club", () -> dashboard.getDataDashboard() != null && dashboard.findViewById(R.id.swipe_container) != null);
	}

	private RecyclerView openTips() throws Exception {
		dashboard.findViewById(R.id.all_tips_menu).performClick();
		// The test waits for at least one laid-out row, not just the list itself, so row() and the
		// item counts act on a filled list.
		await("the tips", () -> dashboard.findViewById(R.id.list_tips) != null
				&& ((RecyclerView) dashboard.findViewById(R.id.list_tips)).getChildCount() > 0);
		return (RecyclerView) dashboard.findViewById(R.id.list_tips);
	}

	private void filter(int option) {
		// Opens the filter options, then clicks the chosen one; callers await the new counts
		// themselves.
		dashboard.findViewById(R.id.filter_selection).performClick();
		dashboard.findViewById(option).performClick();
	}

	/** The row at position, scrolled into view and laid out. */
	private static View row(final RecyclerView list, final int position) throws Exception {
		// findViewHolderForAdapterPosition returns null for positions that are not laid out, so
		// the row is scrolled in first and awaited.
		list.scrollToPosition(position);
		await("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Scrolls as a finger would, so the list sees a scroll state change and its end. */
	private static void scrollToEnd(final RecyclerView list) throws Exception {
		list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
		// An idle scroll state means the smooth scroll has finished and the list has seen its end.
		await("the end of the list", () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
	}

	/** The message dialog the screen shows (not its loading dialog, also an AlertDialog). */
	private static AlertDialog awaitMessage(String what) throws Exception {
		// ProgressDialog extends AlertDialog, so a loading dialog could be the latest one; it is
		// skipped so only the message dialog is returned.
		await(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout swipe) throws Exception {
		// SwipeRefreshLayout has no getter for its listener, so the private mListener field is
		// read by reflection.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		return (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
	}

	private static View bind(TipAdapter adapter, RecyclerView parent, int position) {
		// View type 0 is passed to onCreateViewHolder; the holder is bound straight away without
		// attaching it to the parent.
		TipAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
		adapter.onBindViewHolder(holder, position);
		return holder.itemView;
	}

	/**
	 * Every card built here has the message "A tip", which the rows show as " \"A tip\"".
	 */
	private static Card tip(String badge, String venueName, Integer venueId, int typeId, int favourite) {
		Card card = new Card();
		card.setBadge(badge);
		card.setVenueName(venueName);
		card.setVenueId(venueId);
		card.setType_id(typeId);
		card.setMessage("A tip");
		card.setFavourite(favourite);
		return card;
	}

	/** The club's card of the tip. */
	private Card clubCard(int tipId) {
		for (Card card : dashboard.getDataDashboard().getCards()) {
			// The card id alone is not enough; only a card with that id and a type_id of at most 2
			// counts.
			if (card.getCard_id() == tipId && card.getType_id() <= 2) {
				return card;
			}
		}
		// Fails the test, rather than returning null, when the club has no such card.
		throw new AssertionError("no card of tip " + tipId + " on the club");
	}

	private static List<Integer> ids(List<Card> cards) {
		List<Integer> ids = new ArrayList<>();
		for (Card card : cards) {
			ids.add(card.getCard_id());
		}
		return ids;
	}

	/**
	 * The connection that setOffline(true) saves so that setOffline(false) can put it back.
	 */
	private NetworkInfo network;

	private void setOffline(boolean offline) {
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		if (offline) {
			// Saved before it is cleared; if setOffline(false) comes without an earlier true,
			// network is null and the device stays offline.
			network = connectivity.getActiveNetworkInfo();
		}
		shadowOf(connectivity).setActiveNetworkInfo(offline ? null : network);
	}

	/** The ids of the tips the member likes, as the backend has them. */
	private static List<Integer> favouritesOnServer() throws Exception {
		// Asks the backend for favourite=1 with the app's current session and collects each tip's
		// object_id.
		JSONArray tips = new JSONObject(call("GET", "/mobile-api/tips?favourite=1", SharedPreferenceUtils.getActiveTokenSession(context()), null)).getJSONArray("tips");
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < tips.length(); i++) {
			ids.add(tips.getJSONObject(i).getInt("object_id"));
		}
		return ids;
	}

	/** A session of the member on another phone. */
	private static String login(String email) throws Exception {
		// Each call makes a new backend session, separate from the app's stored token.
		return new JSONObject(call("POST", "/mobile-api/login", null, "email=" + email + "&password=" + MEMBER_PASSWORD)).getString("token");
	}

}
