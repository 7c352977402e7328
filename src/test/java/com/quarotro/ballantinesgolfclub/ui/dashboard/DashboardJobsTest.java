/*
 * Robolectric tests that drive DashboardActivity for a signed-in member: openClub signs in, builds
 * the activity, feeds the location fix and waits until the card pager has pages. The club's edge
 * hints animate without end, so every helper that makes the club view again (open, reopen,
 * backToClub and the tests that restart the controller) first pauses ShadowChoreographer, and
 * stopEdgeHints later clears those animations by reflection before letting frames run again;
 * breaking that order leaves frames stuck or looping. The controller and dashboard fields hold the
 * activity under test and are replaced on each open or reopen. Tests then page cards, click drawer
 * and overlay entries, post bus events and toggle connectivity, and check titles, fragments,
 * started intents and stored data.
 */
package com.quarotro.ballantinesgolfclub.ui.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.location.LocationService;
import com.quarotro.ballantinesgolfclub.BackendTestCase;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.UpdateVenueEventBus;
import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.model.DashboardData;
import com.quarotro.ballantinesgolfclub.model.Venue;
import com.quarotro.ballantinesgolfclub.receivers.NotificationReceiver;
import com.quarotro.ballantinesgolfclub.sql.DataSource;
import com.quarotro.ballantinesgolfclub.ui.club.ClubFragment;
import com.quarotro.ballantinesgolfclub.ui.dashboard.utils.OfflineDashboardUtils;
import com.quarotro.ballantinesgolfclub.ui.feedback.FeedbackActivity;
import com.quarotro.ballantinesgolfclub.ui.invite.InviteFriendActivity;
import com.quarotro.ballantinesgolfclub.ui.membership_details.MembershipDetailsFragment;
import com.quarotro.ballantinesgolfclub.ui.menu.AboutFragment;
import com.quarotro.ballantinesgolfclub.ui.menu.PrivacyPolicyFragment;
import com.quarotro.ballantinesgolfclub.ui.menu.TermsConditionsFragment;
import com.quarotro.ballantinesgolfclub.ui.more.MoreFragment;
import com.quarotro.ballantinesgolfclub.ui.rewards.RewardsFragment;
import com.quarotro.ballantinesgolfclub.ui.scorecard.ScoreCardFragment;
import com.quarotro.ballantinesgolfclub.ui.settings.SettingsFragment;
import com.quarotro.ballantinesgolfclub.ui.tip.ReportTipActivity;
import com.quarotro.ballantinesgolfclub.ui.tip.TipsListFragment;
import com.quarotro.ballantinesgolfclub.ui.tip.WriteTipActivity;
import com.quarotro.ballantinesgolfclub.ui.tutorial.TutorialActivity;
import com.quarotro.ballantinesgolfclub.ui.venues.VenueDetailsActivity;
import com.quarotro.ballantinesgolfclub.ui.venues.VenuesListFragment;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The club dashboard and its navigation, signed in with a location fix. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardJobsTest extends BackendTestCase {

	/**
	 * Drives the lifecycle of the dashboard under test; open and reopen replace it, so pause,
	 * stop, restart or destroy after a reopen act on the new activity.
	 */
	private ActivityController<DashboardActivity> controller;
	private DashboardActivity dashboard;

	/**
	 * Signs in (tutorial seen) and opens the dashboard sign-in leads to, then feeds the first fix,
	 * which starts the first load, and waits for the club's cards.
	 */
	private void openClub() throws Exception {
		// Without this flag sign-in leads to the tutorial rather than the dashboard, as
		// LauncherTest checks, and the assertion below would fail.
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		Intent intent = signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
		open(intent);
		feedLocation(LATITUDE, LONGITUDE);
		waitForClub();
	}

	private void open(Intent intent) {
		// setup runs create, start and resume; frames are paused only afterwards because here the
		// club loads only once a fix is fed, so its hints are not yet running.
		controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
		dashboard = controller.get();
		// The club's edge hints blink for ever: from here frames run only as the clock advances.
		ShadowChoreographer.setPaused(true);
	}

	/** Opens another dashboard; with the fix known it loads at once, so frames wait from the start. */
	private void reopen() throws Exception {
		ShadowChoreographer.setPaused(true);
		controller = Robolectric.buildActivity(DashboardActivity.class, new Intent(context(), DashboardActivity.class)).setup();
		dashboard = controller.get();
		waitForClub();
	}

	private void waitForClub() throws Exception {
		// The null checks cover the pager not yet inflated and its adapter not yet set; a count
		// above zero means the cards have arrived.
		await("the club's cards", () -> pager() != null && pager().getAdapter() != null && pager().getAdapter().getCount() > 0);
		// After this the choreographer is unpaused, so every caller of waitForClub ends with
		// frames running on their own.
		stopEdgeHints();
	}

	/**
	 * Robolectric runs a view animation, even of a view no longer shown, until it is cleared, and
	 * the club's edge hints repeat for ever: they are cleared, then frames may run on their own.
	 */
	private void stopEdgeHints() throws Exception {
		// Both names are private fields of ClubFragment read by reflection, so renaming either
		// there makes getDeclaredField throw NoSuchFieldException here.
		for (String name : new String[] {"edge_left", "edge_right"}) {
			Field edge = ClubFragment.class.getDeclaredField(name);
			edge.setAccessible(true);
			((View) edge.get(dashboard.clubFragment)).clearAnimation();
		}
		// Runs 100 ms of main-looper work while frames are still paused, so nothing queued by the
		// cleared animations runs with frames live.
		advance(100);
		ShadowChoreographer.setPaused(false);
	}

	/** Back on the club its view is made again, and its hints blink again. */
	private void backToClub(int clickId) throws Exception {
		// Paused before leaving the screen, because the club view made again restarts its hints; a
		// clickId of 0 means the back key instead of a click.
		ShadowChoreographer.setPaused(true);
		if (clickId == 0)
			dashboard.onBackPressed();
		else
			dashboard.findViewById(clickId).performClick();
		// 600 ms, the same delay click allows, before the hints are cleared on the new view.
		advance(600);
		stopEdgeHints();
	}

	private ViewPager pager() {
		return (ViewPager) dashboard.findViewById(R.id.pager_club);
	}

	/** Runs the main looper with the clock moving on (the drawer's and the overlay's delays). */
	private static void advance(long millis) {
		// Moves the Robolectric clock on by the given time and runs every main-looper task that
		// falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Pages the club to the card and returns its view. */
	private View card(int index) {
		// Jumps straight to the page without smooth scrolling; the 100 ms run lets the pager
		// attach that page's fragment.
		pager().setCurrentItem(index, false);
		advance(100);
		// Asks the adapter for the fragment at that position; getView is null if the fragment has
		// no view yet.
		return ((Fragment) pager().getAdapter().instantiateItem(pager(), index)).getView();
	}

	/** The index of the first card of the type from the given one on, not liked by the member. */
	private int firstCard(int typeId, int from) {
		// The scan starts at from, so passing the index of a card already used plus one finds the
		// next such card after it.
		List<Card> cards = dashboard.getDataDashboard().getCards();
		for (int i = from; i < cards.size(); i++) {
			// Only cards with favourite 0 count, so a like click on the result always starts from
			// an unliked card.
			if (cards.get(i).getType_id() == typeId && cards.get(i).getFavourite() == 0)
				return i;
		}
		// Fails the test with the number of cards searched when none matches.
		throw new AssertionError("no card of type " + typeId + " in " + cards.size());
	}

	private String title() {
		return ((TextView) dashboard.findViewById(R.id.title_actionbar)).getText().toString();
	}

	private Fragment screen() {
		// The fragment in the main container is the screen shown; the tests compare its class
		// after each navigation.
		return dashboard.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private void click(int id) {
		dashboard.findViewById(id).performClick();
		// Each click is followed by 600 ms of clock, enough for the drawer's and the overlay's
		// delays.
		advance(600);
	}

	private Intent nextStarted() {
		// Robolectric removes the intent from its queue, so successive calls return successive
		// started activities, then null.
		return shadowOf(dashboard).getNextStartedActivity();
	}

	/**
	 * The active network captured before the first disconnect, kept so setConnected(true) can put
	 * the same object back.
	 */
	private NetworkInfo network;

	private void setConnected(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Captured only on the first call, while still connected; later calls reuse it.
		if (network == null)
			network = manager.getActiveNetworkInfo();
		// A null active network is how the shadow reports no connection.
		shadowOf(manager).setActiveNetworkInfo(connected ? network : null);
	}

	@Test
	public void clubLoadsCardsAndNearbyVenuesOnTheFirstFixWithTheWelcomeCard() throws Exception {
		openClub();
		ArrayList<Card> cards = dashboard.getDataDashboard().getCards();
		// 11 pages: the first load's 10 cards plus the welcome card, which the refresh test shows
		// is not sent again on a reload.
		assertEquals(11, pager().getAdapter().getCount());
		// Type 7 is the welcome card, expected at index 0.
		assertEquals(7, cards.get(0).getType_id());
		List<String> welcome = visibleTexts(card(0));
		assertTrue(welcome.toString(), welcome.contains("Welcome, Wei") && welcome.contains("WZ"));
		RecyclerView nearby = (RecyclerView) dashboard.findViewById(R.id.container_nearby_venues_club).findViewById(R.id.list_venues);
		// The club's nearby list is a separate RecyclerView inside its own container, holding 5
		// venues on the first load.
		assertEquals(5, nearby.getAdapter().getItemCount());
		assertTrue(visibleTexts(nearby).contains(dashboard.getDataDashboard().getVenues().get(0).getName()));
	}

	@Test
	public void pullToRefreshReloadsTheClubWithoutASecondWelcomeCard() throws Exception {
		openClub();
		Object before = dashboard.getDataDashboard();
		ClubFragment club = (ClubFragment) screen();
		// onRefresh is called directly instead of a swipe gesture; the dashboard then holds a new
		// DashboardData object, which the await compares by reference.
		club.onRefresh();
		await("the reloaded club", () -> dashboard.getDataDashboard() != before);
		// A reload gives 10 cards, one fewer than the first load, and the welcome card is no
		// longer first.
		assertEquals(10, dashboard.getDataDashboard().getCards().size());
		assertNotEquals(7, dashboard.getDataDashboard().getCards().get(0).getType_id());
		assertEquals(10, pager().getAdapter().getCount());
		// Each page is made again with its own card, not the one that stood there before.
		for (int i = 0; i < 10; i++)
			assertPageShowsItsCard(i);
	}

	private void assertPageShowsItsCard(int index) {
		Card card = dashboard.getDataDashboard().getCards().get(index);
		// A card shows its message when it has one, otherwise its description; both go to the same
		// text view.
		String expected = card.getMessage() != null ? card.getMessage() : card.getDescription();
		assertTrue(index + ": " + expected, text(card(index), R.id.text_message_tip_venue).contains(expected));
	}

	@Test
	public void tipsWrittenFromAVenuesDetailsAndThroughThePlusComeFirstOnAUsableClub() throws Exception {
		openClub();
		click(R.id.all_venues_menu);
		await("the venues", () -> ((RecyclerView) dashboard.findViewById(R.id.list_venues)).getChildCount() > 0);
		((RecyclerView) dashboard.findViewById(R.id.list_venues)).getChildAt(0).performClick();
		Intent open = nextStarted();
		// Paused, saved and stopped as Android does when another activity covers the dashboard.
		controller.pause().saveInstanceState(new Bundle()).stop();
		// The details screen is built from the intent the venue row started, as Android would
		// launch it.
		final VenueDetailsActivity details = Robolectric.buildActivity(VenueDetailsActivity.class, open).setup().get();
		await("the venue details", () -> details.getmVenue() != null);
		details.findViewById(R.id.venue_writetip_section).performClick();
		Intent write = shadowOf(details).getNextStartedActivity();
		// The write-tip result is handed back to the details screen, not the dashboard, since
		// details started it.
		shadowOf(details).receiveResult(write, Activity.RESULT_OK, writeTip(write, "The corner bay has the best screen."));
		// Back on the club, from the venues list: its view is made again, and its hints blink again.
		ShadowChoreographer.setPaused(true);
		// Frames paused first because restarting makes the club view again and its hints restart.
		controller.restart().resume();
		await("the tip on the club", () -> visibleTexts(card(0)).toString().contains("The corner bay has the best screen."));
		stopEdgeHints();
		// No progress dialog may still be showing once the tip appears.
		assertFalse(loadingShown());

		click(R.id.more_button_bg_switcher);
		click(R.id.leave_tip_button);
		// The plus overlay starts the write-tip screen for a result, so the request is read from
		// the for-result queue.
		write = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		controller.pause().saveInstanceState(new Bundle()).stop();
		Intent result = writeTip(write, "Bay 3 is worth the wait.");
		controller.restart();
		// The result arrives after restart and before resume, the order in which Android hands
		// back results to a returning activity.
		shadowOf(dashboard).receiveResult(write, Activity.RESULT_OK, result);
		controller.resume();
		await("the second tip on the club", () -> visibleTexts(card(0)).toString().contains("Bay 3 is worth the wait."));
		assertFalse(loadingShown());
	}

	/** Writes and sends a tip on the write-tip screen the intent opens, and returns its result. */
	private static Intent writeTip(Intent write, String message) throws Exception {
		// The write-tip screen is built from the given intent, the message typed and the tick
		// clicked; its finishing marks the tip as sent.
		final Activity writeTip = Robolectric.buildActivity(WriteTipActivity.class, write).setup().get();
		((EditText) writeTip.findViewById(R.id.add_tip_edit)).setText(message);
		writeTip.findViewById(R.id.action_tick).performClick();
		await("the written tip", writeTip::isFinishing);
		// The result intent is whatever the write-tip screen set before finishing.
		return shadowOf(writeTip).getResultIntent();
	}

	private static boolean loadingShown() {
		// getShownDialogs lists every dialog shown in the test, including dismissed ones, so
		// isShowing filters to those still up.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog && dialog.isShowing())
				return true;
		return false;
	}

	@Test
	public void pagingToTheEndLoadsTheCardsAfterTheLastOne() throws Exception {
		openClub();
		// Paging to the second-to-last card starts the load of the next page.
		card(pager().getAdapter().getCount() - 2);
		await("the next page of cards", () -> pager().getAdapter().getCount() > 11);
		Set<String> seen = new HashSet<>();
		for (Card c : dashboard.getDataDashboard().getCards())
			assertTrue("twice: " + c.getTitle(), seen.add(c.getType_id() + "/" + c.getCard_id()));
		// 11 pages before plus a second page of 10 cards gives 21.
		assertEquals(21, pager().getAdapter().getCount());
	}

	@Test
	public void likeAndUnlikeATipCardThenAMedalOpensTheFeedbackAndReportOpensTheReport() throws Exception {
		openClub();
		// The next page is loaded first so firstCard searches all 21 cards for two unliked tips.
		card(pager().getAdapter().getCount() - 2);
		await("the next page of cards", () -> pager().getAdapter().getCount() > 11);
		int first = firstCard(Card.CARD_TYPE_TIPS, 0);
		final Card tip = dashboard.getDataDashboard().getCards().get(first);
		View view = card(first);
		view.findViewById(R.id.button_like_tip).performClick();
		// The label changes at once on click; storage is checked separately below.
		assertEquals("Liked", ((TextView) view.findViewById(R.id.text_like_tip)).getText().toString());
		// Reads the cards stored in the datasource, so this checks the like was persisted, not
		// only shown.
		await("the stored like", () -> dashboard.getDatasource().getAllCards(context()).stream().anyMatch(c -> c.getCard_id() == tip.getCard_id() && c.getFavourite() == 1));
		view.findViewById(R.id.button_like_tip).performClick();
		assertEquals("Like this tip", ((TextView) view.findViewById(R.id.text_like_tip)).getText().toString());
		await("the stored unlike", () -> dashboard.getDatasource().getAllCards(context()).stream().anyMatch(c -> c.getCard_id() == tip.getCard_id() && c.getFavourite() == 0));
		// Counting from the member's 3 likes: this re-like makes 4 (like 4, unlike 3, like 4), so
		// the other tip's like below is the 5th.
		view.findViewById(R.id.button_like_tip).performClick();
		advance(500);
		// The member had 3 likes: the 5th earns a medal, shown on the feedback screen.
		View other = card(firstCard(Card.CARD_TYPE_TIPS, first + 1));
		other.findViewById(R.id.button_like_tip).performClick();
		await("the feedback screen", () -> shadowOf(dashboard).peekNextStartedActivity() != null);
		assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
		other.findViewById(R.id.report_tip).performClick();
		Intent report = nextStarted();
		assertEquals(ReportTipActivity.class.getName(), report.getComponent().getClassName());
		// card() left the pager on the other tip, so the report must carry that card's id as
		// tipId.
		assertEquals(dashboard.getDataDashboard().getCards().get(pager().getCurrentItem()).getCard_id(), report.getIntExtra("tipId", -1));
	}

	@Test
	public void viewNowOpensTheLinkTheRewardsOrTheVenue() throws Exception {
		openClub();
		card(pager().getAdapter().getCount() - 2);
		// The next page is loaded first so announcement, offer and reward cards are all in the
		// list for firstCard.
		await("the next page of cards", () -> pager().getAdapter().getCount() > 11);

		int announcement = firstCard(Card.CARD_TYPE_ANNOUCEMENT, 0);
		// The like button id doubles as the call-to-action on these card types: an announcement
		// opens its URL with ACTION_VIEW.
		card(announcement).findViewById(R.id.button_like_tip).performClick();
		Intent link = nextStarted();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(dashboard.getDataDashboard().getCards().get(announcement).getCta_url(), link.getDataString());

		int offer = firstCard(Card.CARD_TYPE_VENUE_OFFER, 0);
		card(offer).findViewById(R.id.button_like_tip).performClick();
		Intent venue = nextStarted();
		assertEquals(VenueDetailsActivity.class.getName(), venue.getComponent().getClassName());
		// An offer opens the venue details with the card's venue id passed as a string extra.
		assertEquals(String.valueOf(dashboard.getDataDashboard().getCards().get(offer).getVenueId()), venue.getStringExtra("venueId"));

		card(firstCard(Card.CARD_TYPE_REWARD, 0)).findViewById(R.id.button_like_tip).performClick();
		// A reward card changes the screen inside the dashboard rather than starting an activity,
		// so the clock is advanced before the title is read.
		advance(300);
		assertEquals("Member Rewards", title());
		assertTrue(screen() instanceof RewardsFragment);
	}

	@Test
	public void drawerEntriesOpenTheirScreensAndBackReturnsToTheClub() throws Exception {
		openClub();
		// Each row holds a drawer entry id, the action-bar title it must set and the fragment
		// class it must show.
		Object[][] entries = {
				{R.id.my_scoreboard_menu, "My Scorecard", ScoreCardFragment.class},
				{R.id.member_rewards_menu, "Member Rewards", RewardsFragment.class},
				{R.id.member_details_menu, "My Membership", MembershipDetailsFragment.class},
				{R.id.settings_menu, "Settings", SettingsFragment.class},
				{R.id.tandc_menu, "Terms & Conditions", TermsConditionsFragment.class},
				{R.id.about_ballatines_menu, "About the Club", AboutFragment.class},
				{R.id.privacy_menu, "Privacy Policy", PrivacyPolicyFragment.class},
		};
		for (Object[] entry : entries) {
			click(R.id.menu_button);
			// The entries are reached through the menu and then this item, in that order, for
			// every row.
			click(R.id.about_club_menu);
			click((Integer) entry[0]);
			assertEquals(entry[1], title());
			assertEquals(entry[2], screen().getClass());
			backToClub(0);
			assertEquals("The Club", title());
			assertEquals(ClubFragment.class, screen().getClass());
			// After going back no added fragment of the entry's class may remain in the fragment
			// manager.
			for (Fragment f : dashboard.getSupportFragmentManager().getFragments())
				assertFalse(entry[1] + " left behind", f != null && f.isAdded() && f.getClass() == entry[2]);
		}

		click(R.id.all_venues_menu);
		assertTrue(screen() instanceof VenuesListFragment);
		// The venues list shows the filter control; its venue options are visible and the tip
		// options hidden, the reverse of the tips list below.
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.filter_selection).getVisibility());
		click(R.id.filter_selection);
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.filter_box_options_venues).getVisibility());
		assertEquals(View.GONE, dashboard.findViewById(R.id.filter_box_options_tips).getVisibility());
		click(R.id.all_tips_menu);
		assertTrue(screen() instanceof TipsListFragment);
		click(R.id.filter_selection);
		assertEquals(View.GONE, dashboard.findViewById(R.id.filter_box_options_venues).getVisibility());
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.filter_box_options_tips).getVisibility());
		backToClub(R.id.club_dashboard_menu);
		assertEquals("The Club", title());
		assertTrue(screen() instanceof ClubFragment);
		// Back on the club the pager still has the 11 pages of the first load.
		assertEquals(11, pager().getAdapter().getCount());

		// Earlier tests steps may have queued intents; clearing them makes the tutorial's intent
		// the next one.
		shadowOf(dashboard).clearNextStartedActivities();
		click(R.id.help_tutorial_menu);
		Intent tutorial = nextStarted();
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		assertTrue(tutorial.getBooleanExtra("isAccessFromMenu", false));
		click(R.id.report_menu);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The report entry wraps a mailto intent in a chooser, read from EXTRA_INTENT.
		assertEquals("mailto", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());
	}

	@Test
	public void venueFiltersKeepTheirListsAndAnotherFilterIsFetched() throws Exception {
		openClub();
		click(R.id.all_venues_menu);
		// Copied because the dashboard's list is replaced when a filter is chosen.
		ArrayList<Venue> all = new ArrayList<>(dashboard.getVenues_list());
		assertEquals(10, all.size());
		click(R.id.filter_selection);
		click(R.id.bars_option);
		await("the bars", () -> dashboard.getVenues_list().size() > 0);
		assertEquals("Bars", ((TextView) dashboard.findViewById(R.id.filter_title)).getText().toString());
		for (Venue venue : dashboard.getVenues_list())
			assertEquals(1, venue.getType_id());
		click(R.id.filter_selection);
		dashboard.findViewById(R.id.all_venues_option).performClick();
		// The cached list is back at once, without a request.
		assertEquals(all.size(), dashboard.getVenues_list().size());
		assertEquals(all.get(0).getId_venue(), dashboard.getVenues_list().get(0).getId_venue());
	}

	@Test
	public void allVenuesOpenedBeforeTheFirstFixAreFetched() throws Exception {
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		// No fix is fed, so the club has not loaded when the venues list opens.
		open(signIn(MEMBER_EMAIL, MEMBER_PASSWORD));
		click(R.id.all_venues_menu);
		assertTrue(screen() instanceof VenuesListFragment);
		// The venues are fetched anyway; the same 10 as the full list in the filter test.
		await("the venues", () -> dashboard.getVenues_list().size() == 10);
	}

	@Test
	public void venuesChosenOrLikedInOneListAreThoseVenuesInTheOther() throws Exception {
		openClub();
		click(R.id.all_venues_menu);
		click(R.id.filter_selection);
		click(R.id.golf_courses_option);
		await("the golf courses", () -> dashboard.getVenues_list().size() > 0);
		Venue course = dashboard.getVenues_list().get(0);
		Venue nearest = dashboard.getDataDashboard().getVenues().get(0);
		// Both counts are read before any like so each can be checked against its own start.
		int courseLikes = course.getTotalLikes(), nearestLikes = nearest.getTotalLikes();
		// Liked in the golf courses list (as the list tells it): not a nearby venue of the club.
		EventBus.getDefault().post(new UpdateVenueEventBus(0, true, false));
		assertEquals(courseLikes + 1, course.getTotalLikes());
		assertEquals(nearestLikes, nearest.getTotalLikes());

		backToClub(R.id.club_dashboard_menu);
		shadowOf(dashboard).clearNextStartedActivities();
		RecyclerView nearby = (RecyclerView) dashboard.findViewById(R.id.container_nearby_venues_club).findViewById(R.id.list_venues);
		nearby.getChildAt(0).performClick();
		Intent details = nextStarted();
		assertEquals(nearest.getId_venue(), details.getStringExtra("venueId"));
		// Liked in its details, the like comes back for that position of the club's list.
		EventBus.getDefault().post(new UpdateVenueEventBus(details.getIntExtra("venuePosition", -1), true, true));
		assertEquals(nearestLikes + 1, nearest.getTotalLikes());
		assertEquals(courseLikes + 1, course.getTotalLikes());
	}

	@Test
	public void plusOverlayLeavesATipInvitesVisitsAndRecommendsThenBackReturnsToTheClub() throws Exception {
		openClub();
		View plus = dashboard.findViewById(R.id.more_button_bg_switcher);
		// 400 ms before the + is checked, so its appearance on the club has run.
		advance(400);
		assertEquals("the + on the club", View.VISIBLE, dashboard.findViewById(R.id.more_button).getVisibility());
		plus.performClick();
		advance(600);
		assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.container_more) instanceof MoreFragment);
		click(R.id.leave_tip_button);
		Intent tip = nextStarted();
		assertEquals(WriteTipActivity.class.getName(), tip.getComponent().getClassName());
		// The write-tip screen gets the latitude of the fed fix, compared within 0.0001.
		assertEquals(LATITUDE, tip.getDoubleExtra("venueLat", 0), 0.0001);
		advance(600);
		// 600 ms after leaving a tip the overlay's container is empty again.
		assertNull(dashboard.getSupportFragmentManager().findFragmentById(R.id.container_more));

		plus.performClick();
		advance(600);
		click(R.id.invite_friend_button);
		assertEquals(InviteFriendActivity.class.getName(), nextStarted().getComponent().getClassName());
		advance(600);

		plus.performClick();
		advance(600);
		click(R.id.visit_venue_button);
		// Visiting a venue shows a dialog instead of starting an activity.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Visit a venue", shadowOf(dialog).getTitle().toString());
		dialog.dismiss();

		// The overlay stays open under the dialog.
		click(R.id.recommend_venue_button);
		// The recommend entry opens the venues list and loads it; waiting on isLoading makes sure
		// the title is final.
		await("the venues I've been to", () -> screen() instanceof VenuesListFragment && !dashboard.isLoading());
		assertEquals("Venues I've Been To", ((TextView) dashboard.findViewById(R.id.filter_title)).getText().toString());
		backToClub(0);
		assertTrue(screen() instanceof ClubFragment);
		assertTrue(visibleTexts(card(0)).contains("Welcome, Wei"));
		// The page after the welcome card still shows its own card after returning.
		assertPageShowsItsCard(1);
	}

	@Test
	public void storedCardsAndVenuesAreHandedOverOnTheMainThread() throws Exception {
		// Copy-on-write because the callbacks may add from threads other than the test thread.
		final List<Boolean> onMain = new CopyOnWriteArrayList<>();
		DataSource data = new DataSource(context());
		OfflineDashboardUtils.getStoredCards(context(), new OfflineDashboardUtils.GetStoredCardsListener() {
			public void ongetStoredCardsSuccess(DashboardData dashboardData) {
				onMain.add(Looper.myLooper() == Looper.getMainLooper());
			}

			public void ongetStoredCardsError() {
			}
		}, data, null);
		OfflineDashboardUtils.getStoredVenues(context(), new OfflineDashboardUtils.GetStoredVenuesListener() {
			public void ongetStoredVenuesSuccess(ArrayList<Venue> venues, String type) {
				onMain.add(Looper.myLooper() == Looper.getMainLooper());
			}

			public void ongetStoredVenuesError() {
			}
		}, data, null, 0);
		// Both callbacks must arrive, and each records whether it ran on the main looper.
		waitUntil("both answers", () -> onMain.size() == 2);
		assertEquals(Arrays.asList(true, true), onMain);
	}

	@Test
	public void offlineShowsStoredClubAndReconnectSyncsTheQueuedLike() throws Exception {
		openClub();
		// Runs 500 ms of main-looper work on the loaded club before the dashboard is destroyed.
		advance(500);
		controller.pause().stop().destroy();

		setConnected(false);
		// Opened with no active network, the dashboard shows the cards and venues stored from the
		// first run: 10 cards and 3 venues.
		reopen();
		assertEquals(10, dashboard.getDataDashboard().getCards().size());
		assertEquals(3, dashboard.getDataDashboard().getVenues().size());
		// A connectivity broadcast flagged with no connectivity makes the dashboard show the
		// no-internet bar.
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		advance(100);
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.actionbar_no_internet).getVisibility());

		final int first = firstCard(Card.CARD_TYPE_TIPS, 0);
		final int tipId = dashboard.getDataDashboard().getCards().get(first).getCard_id();
		card(first).findViewById(R.id.button_like_tip).performClick();
		// getCardsToSync returns card ids as strings, so the tip id is converted before the
		// lookup.
		await("the queued like", () -> dashboard.getDatasource().getCardsToSync(context(), true).contains(String.valueOf(tipId)));

		setConnected(true);
		// The network is restored before the broadcast so the dashboard finds a connection when it
		// reacts.
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// An empty queue means the queued like was sent to the server.
		await("the sync", () -> dashboard.getDatasource().getCardsToSync(context(), true).isEmpty());
		assertEquals(View.GONE, dashboard.findViewById(R.id.actionbar_no_internet).getVisibility());
		// The server has the like: the reloaded club shows it.
		Object before = dashboard.getDataDashboard();
		dashboard.refreshClub();
		await("the reloaded club", () -> dashboard.getDataDashboard() != before);
		boolean liked = false;
		for (Card c : dashboard.getDataDashboard().getCards())
			liked |= c.getCard_id() == tipId && c.getType_id() == Card.CARD_TYPE_TIPS && c.getFavourite() == 1;
		assertTrue(liked);
	}

	@Test
	public void pushOpensRewardsWithoutTheLocationPromptAndAnotherPushTheScorecard() throws Exception {
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		Intent intent = signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		// With location off the club loads without waiting for a fix.
		SharedPreferenceUtils.saveToSharedPreference(context(), "location_notifications_enabled", Boolean.FALSE);
		// With location off the club loads at once, with no fix.
		ShadowChoreographer.setPaused(true);
		// The push extra 604 makes the dashboard open the rewards screen.
		open(intent.putExtra("key_push_notifications", 604));
		await("the rewards", () -> screen() instanceof RewardsFragment);
		stopEdgeHints();
		assertEquals("Member Rewards", title());
		// The location prompt must not be shown over the screen the push opened.
		assertFalse(dashboard.isMessageShowing());

		// A push while the dashboard is shown (after a pause) comes through the bus.
		controller.pause().resume();
		// Sent straight to NotificationReceiver; the extra 606 leads to the scorecard.
		context().sendBroadcast(new Intent(context(), NotificationReceiver.class).putExtra("key_push_notifications", 606));
		advance(300);
		assertEquals("My Scorecard", title());
		assertTrue(screen() instanceof ScoreCardFragment);
	}

	@Test
	public void withLocationOffAColdStartWithNoFixShowsTheClubAndThePromptThatTurnsOnInSettingsOrDismissStopsTheService() throws Exception {
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		// Location off and a fresh start: no fix has been stored, so the club loads without one.
		SharedPreferenceUtils.saveToSharedPreference(context(), "location_notifications_enabled", Boolean.FALSE);
		reopen();
		assertNull(AppController.getInstance().getAMapLocation());
		// The prompt shown on start asks to turn location services on.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location services", shadowOf(prompt).getTitle().toString());
		click(R.id.all_venues_menu);
		assertTrue(screen() instanceof VenuesListFragment);
		// The venues list still loads all 10 venues without a fix.
		assertEquals(10, dashboard.getVenues_list().size());
		// The positive button leads to the settings screen inside the dashboard.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		advance(300);
		assertEquals("Settings", title());
		assertTrue(screen() instanceof SettingsFragment);
		controller.pause().stop().destroy();

		// Cleared so getLatestAlertDialog below returns the prompt of the new dashboard, not the
		// old one.
		ShadowAlertDialog.reset();
		reopen();
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		advance(100);
		// The negative button stops the location service and stores the location setting as false;
		// the default of true in the read makes a missing value fail the check.
		assertEquals(LocationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertFalse(SharedPreferenceUtils.getBooleanFromSharedPreference(context(), "location_notifications_enabled", true));
	}
}


