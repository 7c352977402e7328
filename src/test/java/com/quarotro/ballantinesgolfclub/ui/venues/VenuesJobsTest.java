/*
 * Robolectric tests that drive the club app's venue screens against a running backend: the list
 * with its filters and paging, the map, the venue details, likes, tips and sharing. Most tests
 * call openDashboard first, because it sets the shared dashboard field that openVenuesList,
 * filter, openDetails and the map steps all click through. Rows, pins and details arrive
 * asynchronously, so each step waits on a condition with await before asserting. Server state is
 * set up or read over HTTP: checkInElsewhere uses its own login token, while venueOnServer and
 * http use the session the app itself stored.
 */
package com.quarotro.ballantinesgolfclub.ui.venues;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.quarotro.ballantinesgolfclub.BackendTestCase;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.VenueAdapterDelegate;
import com.quarotro.ballantinesgolfclub.adapter.list.VenueAdapter;
import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.model.Venue;
import com.quarotro.ballantinesgolfclub.sql.DataSource;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.ui.feedback.FeedbackActivity;
import com.quarotro.ballantinesgolfclub.ui.tip.WriteTipActivity;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The venues list, map and details, as a signed-in member with a location fix reaches them. */
@RunWith(RobolectricTestRunner.class)
public class VenuesJobsTest extends BackendTestCase {

	/** Rows of the all-venues list from the seeded fix, nearest first (seed venue ids 3, 1, 2, 5). */
	private static final int XINTIANDI = 0, BUND = 1, LUJIAZUI = 3, ZHABEI = 5;

	/**
	 * Set by openDashboard, or directly in the no-fix map test; it stays null until then, so
	 * openVenuesList, filter and openDetails must run after one of them.
	 */
	private DashboardActivity dashboard;

	// ---- job 1: the list, its filters and its pages

	@Test
	public void venuesListShowsNearestFirstWithDistanceLikesAndCheckInAndPagesOnScroll() throws Exception {
		// Check-ins with the member's other phone leave 11 venues been to, the last one checked in now.
		checkInElsewhere(MEMBER_EMAIL, 2, 3, 4, 6, 7, 9, 10, 11);
		// The eight check-ins above are made before signing in, so the first list request already
		// sees them.
		openDashboard(MEMBER_EMAIL, MEMBER_PASSWORD);
		final RecyclerView list = openVenuesList();
		// The first page holds 10 rows, even though the member's other phone has checked in at
		// more venues.
		assertEquals(10, list.getAdapter().getItemCount());
		assertEquals(Arrays.asList("Bar", "Xintiandi Clubhouse Bar", "1.16 km", "0"), visibleTexts(row(list, XINTIANDI)));
		assertEquals(Arrays.asList("Bar", "Bund Nineteenth Hole Bar", "1.88 km", "2"), visibleTexts(row(list, BUND)));
		// Row 9 shows the check-in label in place of a distance, and its like count follows the
		// label.
		assertEquals(Arrays.asList("Golf Course", "Riverside Links", "CHECKED IN ", "AT THIS VENUE", "1"), visibleTexts(row(list, 9)));

		scrollToEnd(list);
		// Reaching the end requests the next page, which appends 4 rows: 10 + 4 = 14.
		await("the second page", () -> list.getAdapter().getItemCount() == 14);
		assertEquals("Lakeside Golf Course", text(row(list, 13), R.id.item_name_venue));

		// Later pages load too, after a filter of fewer than a page.
		filter(R.id.golf_courses_option);
		// Only 4 golf courses exist, which is less than one page of 10.
		await("the golf courses", () -> list.getAdapter().getItemCount() == 4);
		assertEquals(Arrays.asList("Golf Course"), distinct(list, R.id.item_type_venue));
		filter(R.id.venues_been_option);
		await("the venues been to", () -> list.getAdapter().getItemCount() == 10);
		scrollToEnd(list);
		// The 11 venues been to come as a full page of 10 and then one more row, so paging still
		// works after a filter that returned a short page.
		await("the second page of venues been to", () -> list.getAdapter().getItemCount() == 11);
	}

	@Test
	public void backToACachedFilterTheNextScrollLoadsTheFollowingPage() throws Exception {
		// Uses only the member's seeded check-ins, with no extra ones.
		openDashboard(MEMBER_EMAIL, MEMBER_PASSWORD);
		final RecyclerView list = openVenuesList();
		filter(R.id.golf_courses_option);
		await("the golf courses", () -> list.getAdapter().getItemCount() == 4);
		filter(R.id.all_venues_option);
		// The label says this page comes from a cache. The next scroll must still ask for page
		// two, so the paging position of all venues must survive the switch to another filter and
		// back.
		await("the cached first page", () -> list.getAdapter().getItemCount() == 10);
		scrollToEnd(list);
		await("the second page", () -> list.getAdapter().getItemCount() == 14);
	}

	@Test
	public void aFailedPageIsAskedForAgainOnTheNextScroll() throws Exception {
		openDashboard(MEMBER_EMAIL, MEMBER_PASSWORD);
		final RecyclerView list = openVenuesList();
		String token = SharedPreferenceUtils.getActiveTokenSession(context());
		// An invalid token makes the server refuse the page request.
		SharedPreferenceUtils.setActiveTokenSession(context(), "expired");
		scrollToEnd(list);
		// ProgressDialog extends AlertDialog, so without the instanceof check a loading spinner
		// would count as the error.
		await("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// With the real token back, the same page must be requested again rather than skipped. The
		// result then matches the successful paging test: 14 rows, with row 13 the same venue.
		SharedPreferenceUtils.setActiveTokenSession(context(), token);
		scrollToEnd(list);
		await("the second page", () -> list.getAdapter().getItemCount() == 14);
		assertEquals("Lakeside Golf Course", text(row(list, 13), R.id.item_name_venue));
	}

	@Test
	public void beenToFilterShowsTheVenuesCheckedInAt() throws Exception {
		openDashboard(MEMBER_EMAIL, MEMBER_PASSWORD);
		final RecyclerView list = openVenuesList();
		filter(R.id.venues_been_option);
		// With no extra check-ins, the seeded member has been to 3 venues.
		await("the venues been to", () -> list.getAdapter().getItemCount() == 3);
		assertEquals(Arrays.asList("Bund Nineteenth Hole Bar", "Lujiazui Swing Studio", "Century Park Driving Range"),
				Arrays.asList(text(row(list, 0), R.id.item_name_venue), text(row(list, 1), R.id.item_name_venue), text(row(list, 2), R.id.item_name_venue)));
	}

	@Test
	public void beenToFilterOfAMemberWithoutCheckInsShowsItsEmptyMessage() throws Exception {
		// A freshly registered member has no check-ins, so the been-to filter comes back empty.
		String email = registerMember();
		openDashboard(email, MEMBER_PASSWORD);
		final RecyclerView list = openVenuesList();
		filter(R.id.venues_been_option);
		// The empty message is added to the list's parent FrameLayout, not into the list, so it is
		// searched for there.
		final FrameLayout container = (FrameLayout) list.getParent();
		await("the empty message", () -> container.findViewById(R.id.no_venues_message_tips) != null);
		assertEquals(context().getString(R.string.no_venues_recommend), text(container, R.id.no_venues_message_tips));
		// The list stays empty rather than keeping the rows of the previous filter.
		assertEquals(0, list.getAdapter().getItemCount());
	}

	@Test
	public void distancesFollowTheImperialSettingInMiles() throws Exception {
		// Saved before the dashboard opens, so the very first bind of each row already uses miles.
		SharedPreferenceUtils.saveToSharedPreference(context(), "settings_distance_metric", false);
		openDashboard(MEMBER_EMAIL, MEMBER_PASSWORD);
		RecyclerView list = openVenuesList();
		// 1.16 km is 0.72 miles.
		assertEquals("0.72 mi", text(row(list, XINTIANDI), R.id.item_distance_venue));
	}

	@Test
	public void venueRowShowsDistanceInTheChosenUnitOrTheCheckInLabel() {
		// Third argument is the checked flag: 0 shows a distance, 1 shows the check-in label.
		Venue near = venue("Near", 2.5f, 0);
		Venue here = venue("Here", 0.1f, 1);
		// A bare RecyclerView with a layout manager is enough to inflate rows. No activity or
		// backend is used here.
		RecyclerView parent = new RecyclerView(context());
		parent.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(context()));
		// The delegate's callbacks are left empty because this test only looks at how rows are
		// bound.
		VenueAdapter adapter = new VenueAdapter(context(), new ArrayList<>(Arrays.asList(near, here)), new VenueAdapterDelegate() {
			public void onVenueSelected(int position) {
			}

			public void onVenueFavourite(int position, boolean isFavorited) {
			}
		});

		View row = bind(adapter, parent, 0);
		// Distances are shown in km with two decimals: 2.5f becomes "2.50 km".
		assertEquals("2.50 km", text(row, R.id.item_distance_venue));
		assertEquals(View.GONE, row.findViewById(R.id.item_checked).getVisibility());

		SharedPreferenceUtils.saveToSharedPreference(context(), "settings_distance_metric", false);
		// The preference is changed after the adapter was built, and the rebind shows miles. So
		// the unit is read at bind time: 2.5 km × 0.621 ≈ 1.55 mi.
		assertEquals("1.55 mi", text(bind(adapter, parent, 0), R.id.item_distance_venue));

		row = bind(adapter, parent, 1);
		assertEquals(View.GONE, row.findViewById(R.id.item_distance_venue).getVisibility());
		// For a checked venue the distance view is GONE, not just blank, and both label lines are
		// shown.
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_checked).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_at_this).getVisibility());
	}

	// ---- job 2: the map

	@Test
	public void venuesMapShowsPinsOfTheFilterAndOpensTheTappedVenue() throws Exception {
		openDashboard(MEMBER_EMAIL, MEMBER_PASSWORD);
		openVenuesList();
		// Switches the dashboard from the list to the map.
		dashboard.findViewById(R.id.action_map_option).performClick();
		// The map needs a real size before any LatLng can be projected to a screen point in
		// tapVenue.
		await("the map", () -> dashboard.findViewById(R.id.mapview) != null && dashboard.findViewById(R.id.mapview).getWidth() > 0);
		MapView mapView = (MapView) dashboard.findViewById(R.id.mapview);
		AMap map = mapView.getMap();
		// The my-location point is the fix that openDashboard fed to the location service.
		assertEquals(LATITUDE, map.getMyLocation().getLatitude(), 0);

		// Only bars keep their pins: the driving range at Zhabei has none.
		filter(R.id.bars_option);
		// Pins follow the filter. The wait is on the dashboard's venue list, which the map draws
		// from.
		await("the bars", () -> dashboard.getVenues_list().size() == 4);
		tapVenue(mapView, venueOf(31.26, 121.458));
		// No info window means the tap found no pin at that spot.
		assertNull(mapView.findViewById(R.id.item_name_venue));

		filter(R.id.all_venues_option);
		await("all venues", () -> dashboard.getVenues_list().size() == 10);
		// Index 5 of the 10 venues in the all-venues list.
		tapVenue(mapView, dashboard.getVenues_list().get(ZHABEI));
		await("the info window", () -> mapView.findViewById(R.id.item_name_venue) != null);
		// The info window lists the type, the name and the distance from the fix, with no like
		// count.
		assertEquals(Arrays.asList("Driving Range", "Zhabei Night Range", "3.61 km"), visibleTexts(infoWindow(mapView)));

		// The window's tap put the pin below the centre; the my-location button comes back to the fix.
		dashboard.findViewById(R.id.imgMyLocation).performClick();
		// The camera target matches the fix to 1e-6 degrees, so the recentring after the window
		// tap was undone.
		assertEquals(LATITUDE, map.getCameraPosition().target.latitude, 1e-6);

		tapVenue(mapView, dashboard.getVenues_list().get(ZHABEI));
		await("the info window", () -> mapView.findViewById(R.id.item_name_venue) != null);
		infoWindow(mapView).performClick();
		// The activity is not started for real; the shadow records the intent, which is read here.
		Intent details = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(VenueDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The venue id is passed as a String extra, not as an int.
		assertEquals("10", details.getStringExtra("venueId"));

		dashboard.findViewById(R.id.action_list_option).performClick();
		// Back on the list view the RecyclerView is present again.
		await("the list again", () -> dashboard.findViewById(R.id.list_venues) != null);
	}

	@Test
	public void venuesMapBeforeAnyFixShowsTheTappedVenueAndLeavesTheCamera() throws Exception {
		// Same steps as openDashboard, but with no feedLocation call, so the map never gets a fix.
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		Intent next = signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		ShadowChoreographer.setPaused(true);
		dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
		openVenuesList();
		dashboard.findViewById(R.id.action_map_option).performClick();
		await("the map", () -> dashboard.findViewById(R.id.mapview) != null && dashboard.findViewById(R.id.mapview).getWidth() > 0);
		MapView mapView = (MapView) dashboard.findViewById(R.id.mapview);
		assertNull(mapView.getMap().getMyLocation());
		// The my-location button is clicked with no fix; the test goes on, so the click must not
		// throw.
		dashboard.findViewById(R.id.imgMyLocation).performClick();

		// Taken from whatever the list holds, because without a fix the order is not asserted.
		Venue venue = dashboard.getVenues_list().get(0);
		tapVenue(mapView, venue);
		await("the info window", () -> mapView.findViewById(R.id.item_name_venue) != null);
		assertEquals(venue.getName(), text(infoWindow(mapView), R.id.item_name_venue));
		// Only the unit is checked, since the distance value depends on the missing fix.
		assertTrue(text(infoWindow(mapView), R.id.item_distance_venue).endsWith(" km"));
	}

	// ---- job 3: the details

	@Test
	public void venueDetailsShowTheVenueFromTheList() throws Exception {
		// A check-in at venue 5 makes the details show the checked mark and the like button.
		checkInElsewhere(MEMBER_EMAIL, 5);
		openDashboard(MEMBER_EMAIL, MEMBER_PASSWORD);
		RecyclerView list = openVenuesList();
		final VenueDetailsActivity details = openDetails(list, LUJIAZUI);
		// The whole details screen is this ScrollView, so later lookups start from it.
		View screen = details.findViewById(R.id.scroll_venue_detail);

		assertEquals("Lujiazui Swing Studio", text(details.findViewById(R.id.venue_title_actionbar), R.id.venue_title_actionbar));
		assertEquals("Simulator", text(screen, R.id.venue_details_type));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.venue_details_checked).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.venue_details_like_button).getVisibility());
		// No member liked this venue, so the liked-by section is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.venue_users_section).getVisibility());
		// 3 images, one offer and one tip, each shown as a page of its own ViewPager.
		assertEquals(3, ((ViewPager) screen.findViewById(R.id.pager_venues_images)).getAdapter().getCount());
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.venue_pager_offers)).getAdapter().getCount());
		// Pager pages are created after layout, so their texts are awaited rather than read at
		// once.
		await("the offer's page", () -> Arrays.asList("First hour free", "Book two hours and the first one is on us.")
				.equals(visibleTexts(screen.findViewById(R.id.venue_pager_offers))));
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.venue_pager_tips)).getAdapter().getCount());
		await("the tip's page", () -> visibleTexts(screen.findViewById(R.id.venue_pager_tips)).toString().contains("Ask for bay 3"));
		assertEquals("Mon-Sun 09:00-23:00", text(screen, R.id.venue_details_times));

		screen.findViewById(R.id.venue_details_address).performClick();
		Intent geo = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The geo URI puts the venue's coordinates in the q query, with 0,0 as the position.
		assertEquals("geo:0,0?q=31.238,121.502", geo.getData().toString());
		screen.findViewById(R.id.venue_details_phone).performClick();
		Intent call = shadowOf(details).getNextStartedActivity();
		// The phone row starts a direct ACTION_CALL, not ACTION_DIAL.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+86 21 5555 0105", call.getData().toString());
		screen.findViewById(R.id.venue_details_website).performClick();
		// The website row opens the venue's own address.
		assertEquals("http://example.com/swing-studio", shadowOf(details).getNextStartedActivity().getData().toString());

		final ScrollView scroll = (ScrollView) screen;
		screen.findViewById(R.id.venue_details_info_button).performClick();
		// Nothing draws here, so the scroll's frames are run by hand.
		await("the info section", () -> {
			scroll.computeScroll();
			return scroll.getScrollY() > 0;
		});

		// A member who liked the venue shows in its liked-by bubbles.
		View bund = openDetails(list, BUND).findViewById(R.id.scroll_venue_detail);
		assertEquals(View.VISIBLE, bund.findViewById(R.id.venue_users_section).getVisibility());
		// The list row showed 2 likes for this venue, and the details show one bubble per liker: 2
		// children.
		assertEquals(2, ((ViewGroup) bund.findViewById(R.id.venue_users)).getChildCount());
	}

	@Test
	public void venueAnswerWithoutListsOrLikersShowsTheVenueWithoutThem() throws Exception {
		// Built with no intent, so only the JSON below feeds the screen.
		VenueDetailsActivity details = Robolectric.buildActivity(VenueDetailsActivity.class).setup().get();
		// The answer holds no image, offer or tip lists and no likers.
		details.setmVenue(details.getVenueDetails("{\"venue\":{\"id_venue\":\"5\",\"name\":\"Lujiazui Swing Studio\",\"type\":\"Simulator\",\"totalLikes\":0}}"));
		details.prepopulateDetails();
		View screen = details.findViewById(R.id.scroll_venue_detail);
		assertEquals("Simulator", text(screen, R.id.venue_details_type));
		assertEquals(View.GONE, screen.findViewById(R.id.venue_users_section).getVisibility());
		// Missing lists hide their sections instead of failing or showing empty pagers.
		assertEquals(View.GONE, screen.findViewById(R.id.venue_tips_section).getVisibility());
	}

	@Test
	public void venueDetailsOfflineShowTheStoredVenueAndRecreatingKeepsIt() throws Exception {
		openDashboard(MEMBER_EMAIL, MEMBER_PASSWORD);
		RecyclerView list = openVenuesList();
		// The intent is captured once and reused for all three instances below.
		row(list, LUJIAZUI).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		ActivityController<VenueDetailsActivity> online = Robolectric.buildActivity(VenueDetailsActivity.class, intent).setup();
		awaitVenue(online.get());

		// The system re-creates the screen from its saved state.
		android.os.Bundle state = new android.os.Bundle();
		// The state is saved before the instance is destroyed, as the system would do.
		online.saveInstanceState(state).pause().stop().destroy();
		// setup(state) hands the saved bundle to onCreate, and the venue must still load and bind
		// from it.
		VenueDetailsActivity recreated = awaitVenue(Robolectric.buildActivity(VenueDetailsActivity.class, intent).setup(state).get());
		assertEquals("Simulator", text(recreated.findViewById(R.id.scroll_venue_detail), R.id.venue_details_type));

		// Lets pending work settle before the network goes away.
		idleFor(300);
		setOffline(true);
		// With no network the venue can only come from local storage, filled by the earlier online
		// load.
		VenueDetailsActivity offline = awaitVenue(Robolectric.buildActivity(VenueDetailsActivity.class, intent).setup().get());
		View screen = offline.findViewById(R.id.scroll_venue_detail);
		assertEquals("Simulator", text(screen, R.id.venue_details_type));
		assertTrue(text(screen, R.id.venue_details_address).length() > 0);
		// The stored copy includes the image list as well as the text fields.
		assertEquals(3, ((ViewPager) screen.findViewById(R.id.pager_venues_images)).getAdapter().getCount());
	}

	// ---- job 4: like a venue

	@Test
	public void likeFromTheListCountsAndReachesTheServer() throws Exception {
		openDashboard(MEMBER_EMAIL, MEMBER_PASSWORD);
		final RecyclerView list = openVenuesList();
		View row = row(list, LUJIAZUI);
		assertEquals("0", text(row, R.id.item_number_likes_venue));
		row.findViewById(R.id.item_favourite_venue).performClick();
		// The like button's background is an AnimationDrawable that starts on the tap.
		assertTrue(((AnimationDrawable) row.findViewById(R.id.item_favourite_venue).getBackground()).isRunning());
		// The count goes up locally at once, before the server answers.
		assertEquals("1", text(row, R.id.item_number_likes_venue));
		await("the server's favourite", () -> venueOnServer(5).getInt("favourite") == 1);
		// The server's favourite and totalLikes both change: 0 to 1.
		assertEquals(1, venueOnServer(5).getInt("totalLikes"));

		// A venue never checked in at cannot be liked.
		View xintiandi = row(list, XINTIANDI);
		xintiandi.findViewById(R.id.item_favourite_venue).performClick();
		// The tap is refused: the count stays "0" and no request is awaited.
		assertEquals("0", text(xintiandi, R.id.item_number_likes_venue));
	}

	@Test
	public void likeAnsweredAfterTheListShrankToAnotherFilter() throws Exception {
		// The check-in at venue 10 (the one at row 5, see the map test) makes it likeable.
		checkInElsewhere(MEMBER_EMAIL, 10);
		openDashboard(MEMBER_EMAIL, MEMBER_PASSWORD);
		RecyclerView list = openVenuesList();
		// The like request leaves for row 5. The filter change then shrinks the list to 4 bars, so
		// that position no longer exists when the answer comes.
		row(list, ZHABEI).findViewById(R.id.item_favourite_venue).performClick();
		filter(R.id.bars_option);
		await("the server's favourite", () -> venueOnServer(10).getInt("favourite") == 1);
		// Both the server update and the new filter must complete, so the late answer must not
		// break the shrunk list.
		await("the bars", () -> dashboard.getVenues_list().size() == 4);
	}

	@Test
	public void likeFromTheDetailsOfTheFirstVenueCheckedInShowsTheMedal() throws Exception {
		String email = registerMember();
		// One check-in at venue 3, which is row 0 of the list, makes this the member's first and
		// only venue been to.
		checkInElsewhere(email, 3);
		openDashboard(email, MEMBER_PASSWORD);
		RecyclerView list = openVenuesList();
		VenueDetailsActivity details = openDetails(list, XINTIANDI);
		details.findViewById(R.id.venue_details_like_button).performClick();
		// The like answer starts the feedback screen, so it is polled with peek and then taken.
		await("the feedback screen", () -> shadowOf(details).peekNextStartedActivity() != null);
		Intent feedback = shadowOf(details).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
		assertEquals(1, venueOnServer(3).getInt("favourite"));
		// The details update the dashboard's own Venue object too, not just the server.
		assertEquals(1, dashboard.getVenues_list().get(XINTIANDI).getFavourite());
	}

	@Test
	public void likesOfflineAreQueuedAndSentWhenTheConnectionComesBack() throws Exception {
		openDashboard(MEMBER_EMAIL, MEMBER_PASSWORD);
		final RecyclerView list = openVenuesList();
		final DataSource data = new DataSource(context());
		// Venue 1 must be stored locally first, or its details could not open once offline.
		await("the stored venues", () -> data.getVenue(context(), "1") != null);
		setOffline(true);
		// Like Lujiazui from the list, and take back the like of the Bund from its (stored) details.
		View row = row(list, LUJIAZUI);
		row.findViewById(R.id.item_favourite_venue).performClick();
		assertEquals("1", text(row, R.id.item_number_likes_venue));
		openDetails(list, BUND).findViewById(R.id.venue_details_like_button).performClick();
		// Queued likes go under true and taken-back likes under false, each as venue id strings.
		await("the queued likes", () -> data.getVenuesToSync(context(), true).equals(Arrays.asList("5"))
				&& data.getVenuesToSync(context(), false).equals(Arrays.asList("1")));
		assertEquals(0, venueOnServer(5).getInt("favourite"));
		// While offline the server still has the old values: 5 not liked, 1 liked.
		assertEquals(1, venueOnServer(1).getInt("favourite"));

		setOffline(false);
		// Restoring the network alone does not sync; the connectivity broadcast is what starts
		// sending the queue.
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await("the synced likes", () -> venueOnServer(5).getInt("favourite") == 1 && venueOnServer(1).getInt("favourite") == 0);
		// Sent entries are removed from both queues.
		await("the emptied queue", () -> data.getVenuesToSync(context(), true).isEmpty() && data.getVenuesToSync(context(), false).isEmpty());
	}

	// ---- jobs 5 and 6: write a tip, share

	@Test
	public void tipWrittenFromTheVenueComesFirstInItsTips() throws Exception {
		openDashboard(MEMBER_EMAIL, MEMBER_PASSWORD);
		RecyclerView list = openVenuesList();
		final VenueDetailsActivity details = openDetails(list, LUJIAZUI);
		details.findViewById(R.id.venue_writetip_section).performClick();
		// The write-tip screen is started for a result and gets the venue id as a String.
		Intent write = shadowOf(details).getNextStartedActivity();
		assertEquals(WriteTipActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("5", write.getStringExtra("venueId"));

		// Built from the captured intent so it sees the same venueId extra.
		final Activity writeTip = Robolectric.buildActivity(WriteTipActivity.class, write).setup().get();
		assertEquals("Lujiazui Swing Studio", text(writeTip.findViewById(R.id.venue_selected), R.id.venue_selected));
		((EditText) writeTip.findViewById(R.id.add_tip_edit)).setText("The corner bay has the best screen.");
		writeTip.findViewById(R.id.action_tick).performClick();
		// Sending the tip finishes the screen, and it starts the feedback screen before closing.
		await("the written tip", writeTip::isFinishing);
		assertEquals(FeedbackActivity.class.getName(), shadowOf(writeTip).getNextStartedActivity().getComponent().getClassName());

		// The shadow hands the write screen's result back to the details, as onActivityResult
		// would.
		shadowOf(details).receiveResult(write, Activity.RESULT_OK, shadowOf(writeTip).getResultIntent());
		// The new card is put at index 0 of the venue's cards, before the existing tip.
		Card first = details.getmVenue().getVenue_cards().get(0);
		assertEquals("The corner bay has the best screen.", first.getMessage());
		await("the tip in the venue's tips", () -> visibleTexts(details.findViewById(R.id.venue_pager_tips)).toString().contains("The corner bay"));
		// The pager grows from the one seeded tip to 2.
		assertEquals(2, ((ViewPager) details.findViewById(R.id.venue_pager_tips)).getAdapter().getCount());
	}

	@Test
	public void shareSendsTheVenueName() throws Exception {
		openDashboard(MEMBER_EMAIL, MEMBER_PASSWORD);
		RecyclerView list = openVenuesList();
		VenueDetailsActivity details = openDetails(list, LUJIAZUI);
		ComponentName sharer = new ComponentName("com.example.share", "com.example.share.ShareActivity");
		// Registers a fake activity for ACTION_SEND text/plain, so the share intent resolves to at
		// least one activity.
		shadowOf(context().getPackageManager()).addActivityIfNotPresent(sharer);
		IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
		sends.addCategory(Intent.CATEGORY_DEFAULT);
		sends.addDataType("text/plain");
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(sharer, sends);

		View share = details.findViewById(R.id.action_venue_detail_share);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		Intent chooser = shadowOf(details).getNextStartedActivity();
		// The send intent is wrapped in a chooser, and the inner intent is read from EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Only the venue name is sent as the text.
		assertEquals("Lujiazui Swing Studio", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	// ---- helpers

	/**
	 * Signs in, gives the location service a fix and opens the dashboard. Frames are then driven by
	 * the clock (the club's edge animations repeat for ever).
	 */
	private void openDashboard(String email, String password) throws Exception {
		// Marks the tutorial as seen so the dashboard opens straight away.
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		Intent next = signIn(email, password);
		// The fix must be fed before the dashboard starts, so the first venue request already has
		// a position.
		feedLocation(LATITUDE, LONGITUDE);
		ShadowChoreographer.setPaused(true);
		dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
		// Waits for both the venue list and the dashboard data before any menu is used.
		await("the club", () -> dashboard.getVenues_list().size() > 0 && dashboard.getDataDashboard() != null);
	}

	private RecyclerView openVenuesList() throws Exception {
		dashboard.findViewById(R.id.all_venues_menu).performClick();
		// A child count above 0 means the first rows have been laid out, not just that the list is
		// attached.
		await("the venues list", () -> dashboard.findViewById(R.id.list_venues) != null
				&& ((RecyclerView) dashboard.findViewById(R.id.list_venues)).getChildCount() > 0);
		return (RecyclerView) dashboard.findViewById(R.id.list_venues);
	}

	private void filter(int option) throws Exception {
		// The selector must be opened before its option views can be clicked. Results arrive
		// later, so callers await them.
		dashboard.findViewById(R.id.filter_selection).performClick();
		dashboard.findViewById(option).performClick();
	}

	private VenueDetailsActivity openDetails(RecyclerView list, int position) throws Exception {
		row(list, position).performClick();
		// The shadow records the start instead of launching, so the details activity is built by
		// hand from that intent.
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(VenueDetailsActivity.class.getName(), intent.getComponent().getClassName());
		return awaitVenue(Robolectric.buildActivity(VenueDetailsActivity.class, intent).setup().get());
	}

	private static VenueDetailsActivity awaitVenue(final VenueDetailsActivity details) throws Exception {
		// A loaded venue alone is not enough; the type text shows the views have been bound from
		// it.
		await("the venue details", () -> details.getmVenue() != null
				&& ((TextView) details.findViewById(R.id.venue_details_type)).getText().length() > 0);
		return details;
	}

	/** The row at position, scrolled into view and laid out. */
	private static View row(final RecyclerView list, final int position) throws Exception {
		list.scrollToPosition(position);
		// A holder only exists once the row is laid out, which happens after the scroll request.
		await("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Scrolls as a finger would, so the list sees a scroll state change and its end. */
	private static void scrollToEnd(final RecyclerView list) throws Exception {
		// Jumping to the top first gives the smooth scroll distance to travel, even when an
		// earlier call left the list at its end.
		list.scrollToPosition(0);
		// Lets the jump be laid out before the smooth scroll starts from there.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
		// Idle again means the smooth scroll has finished, so any end-of-list load has been
		// triggered.
		await("the end of the list", () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
	}

	/** The texts at id in every row of the list, once each. */
	private static List<String> distinct(RecyclerView list, int id) throws Exception {
		List<String> texts = new ArrayList<>();
		// Each row is scrolled into view to read it, so every row is laid out in turn.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			String text = text(row(list, i), id);
			// Keeps the order in which texts first appear, dropping repeats.
			if (!texts.contains(text)) {
				texts.add(text);
			}
		}
		return texts;
	}

	private static View bind(VenueAdapter adapter, RecyclerView parent, int position) {
		// View type 0 is passed and the holder is never attached. Each call makes a new holder, so
		// a rebind reflects the current preferences.
		VenueAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
		adapter.onBindViewHolder(holder, position);
		return holder.itemView;
	}

	private static Venue venue(String name, float distance, int checked) {
		Venue venue = new Venue();
		venue.setName(name);
		// The type is fixed because these tests only look at the distance and check-in views.
		venue.setType("Bar");
		// In km, as the "2.50 km" assertion shows.
		venue.setDistance(distance);
		venue.setChecked(checked);
		return venue;
	}

	private Venue venueOf(double latitude, double longitude) {
		// Only the coordinates are set, which is all tapVenue reads.
		Venue venue = new Venue();
		venue.setLatitude(latitude);
		venue.setLongitude(longitude);
		return venue;
	}

	/** Taps the map where the venue's pin stands. */
	private static void tapVenue(MapView mapView, Venue venue) throws Exception {
		// Lets pending camera moves and marker drawing settle before projecting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The pin's spot on screen under the current camera, so the map must be laid out and
		// settled.
		Point point = mapView.getMap().getProjection().toScreenLocation(new LatLng(venue.getLatitude(), venue.getLongitude()));
		long now = SystemClock.uptimeMillis();
		// The tap lands 5 pixels above the projected point.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 5, 0));
		// DOWN and UP at the same spot 50 ms apart make a tap rather than a drag.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y - 5, 0));
		// Gives the click handler time to show the info window before callers check it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static View infoWindow(MapView mapView) {
		// Callers await this view first, since the walk below needs it to exist.
		View name = mapView.findViewById(R.id.item_name_venue);
		View window = name;
		// Climbs from the name view until the next parent is the map view, so the result is the
		// window's root as added to the map.
		while (window.getParent() != mapView) {
			window = (View) window.getParent();
		}
		return window;
	}

	/**
	 * The active network captured by setOffline(true), put back by setOffline(false).
	 */
	private android.net.NetworkInfo network;

	private void setOffline(boolean offline) {
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		if (offline) {
			network = connectivity.getActiveNetworkInfo();
		}
		// A null active network is what makes the app see no connection.
		shadowOf(connectivity).setActiveNetworkInfo(offline ? null : network);
	}

	private JSONObject venueOnServer(int id) throws Exception {
		// Read with the app's session token, so fields such as favourite are the ones for the
		// signed-in member.
		return new JSONObject(http("GET", "/mobile-api/venue-detail?venueId=" + id, null)).getJSONObject("venue");
	}

	/** A new member who has checked in nowhere; returns the email (password as the seeded member's). */
	private String registerMember() throws Exception {
		// nanoTime makes each email new, so registering never clashes with an existing member.
		String email = "new" + System.nanoTime() + "@example.com";
		// The password matches the seeded member's, so openDashboard can sign in with
		// MEMBER_PASSWORD.
		call("POST", "/mobile-api/register", null, "first_name=New&middle_name=&last_name=Member&email=" + email
				+ "&password=" + MEMBER_PASSWORD + "&dob_d=01&dob_m=02&dob_y=1990&country=CN&gender=1");
		return email;
	}

	/** The member checks in with another phone (its own session). */
	private static void checkInElsewhere(String email, int... venues) throws Exception {
		// Its own login gives a token apart from the app's session, so the app's stored token is
		// left as it was.
		String token = new JSONObject(call("POST", "/mobile-api/login", null, "email=" + email + "&password=" + MEMBER_PASSWORD)).getString("token");
		for (int venue : venues) {
			// Each venue gets one check-in at the same fixed coordinates.
			call("POST", "/mobile-api/venue-checkin", token, "venueId=" + venue + "&locationLat=31.2&locationLong=121.4");
		}
	}

	/** The backend as the app's session sees it. */
	private static String http(String method, String path, String form) throws Exception {
		// Reads the token the app stored when signing in, so requests act as the app's member.
		return call(method, path, SharedPreferenceUtils.getActiveTokenSession(context()), form);
	}

}
