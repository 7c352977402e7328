/*
 * Exercises the SQLite data layer through DataSource and the StoreDataUtils and ScoreBoardUtil
 * helpers, using JSON fixtures that Gson parses into the app's models. After each write, a test
 * polls with waitUntil until a read shows the expected count, and only then asserts on the
 * contents. Further tests cover clearing the session at logout, mapping Volley error bodies to an
 * ErrorMessage, and parsing action replies with and without an earnings wrapper.
 */
package com.quarotro.ballantinesgolfclub.sql;

import com.android.volley.NetworkResponse;
import com.android.volley.error.VolleyError;
import com.google.gson.Gson;
import com.quarotro.ballantinesgolfclub.BackendTestCase;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.model.CarouselImage;
import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.Medal;
import com.quarotro.ballantinesgolfclub.model.UserMedals;
import com.quarotro.ballantinesgolfclub.model.UserYardActions;
import com.quarotro.ballantinesgolfclub.model.Venue;
import com.quarotro.ballantinesgolfclub.model.YardActions;
import com.quarotro.ballantinesgolfclub.model.request.StoreRequest;
import com.quarotro.ballantinesgolfclub.ui.scorecard.util.ScoreBoardUtil;
import com.quarotro.ballantinesgolfclub.utils.ParserActionUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.VolleyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The data layer through the content provider, as the app's screens store and read it. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends BackendTestCase {

	private static final Gson GSON = new Gson();
	/**
	 * Three venues: only venue 1 has ever_checked 1, venues 1 and 7 share type_id 1, and only
	 * venue 5 is a favourite.
	 */
	private static final String VENUES = "["
			+ "{\"id_venue\":\"1\",\"name\":\"Bund Bar\",\"type\":\"Bar\",\"type_id\":1,\"ever_checked\":1,\"favourite\":0,\"totalLikes\":3},"
			+ "{\"id_venue\":\"5\",\"name\":\"Swing Studio\",\"type\":\"Simulator\",\"type_id\":2,\"ever_checked\":0,\"favourite\":1,\"totalLikes\":1},"
			+ "{\"id_venue\":\"7\",\"name\":\"Jazz Bar\",\"type\":\"Bar\",\"type_id\":1,\"ever_checked\":0,\"favourite\":0,\"totalLikes\":0}]";
	/**
	 * Three cards: 11 is the member's own tip (myTip 1) tied to venue 1, 12 is a favourite, and 13
	 * is neither; the filter tests rely on these flags.
	 */
	private static final String TIPS = "["
			+ "{\"object_id\":11,\"type\":\"venue_tip\",\"type_id\":2,\"message\":\"Mine\",\"user\":\"WZ\",\"myTip\":1,\"favourite\":0,\"venueId\":1,\"venueName\":\"Bund Bar\"},"
			+ "{\"object_id\":12,\"type\":\"tip\",\"type_id\":1,\"message\":\"Liked\",\"user\":\"LN\",\"myTip\":0,\"favourite\":1,\"venueId\":null},"
			+ "{\"object_id\":13,\"type\":\"tip\",\"type_id\":1,\"message\":\"Other\",\"user\":\"JC\",\"myTip\":0,\"favourite\":0,\"venueId\":null}]";

	/**
	 * Each test instance gets its own DataSource over the test context.
	 */
	private final DataSource dataSource = new DataSource(context());

	@Test
	public void venuesAreStoredWithCarouselAndRecommendersAndReadByFilter() throws Exception {
		storeVenues();
		// The venue details carry two carousel images and two recommenders; updateDatabase with
		// setUpdateDetailsVenues stores them against venue 1.
		Venue details = GSON.fromJson("{\"id_venue\":\"1\",\"name\":\"Bund Bar\",\"type\":\"Bar\",\"type_id\":1,\"ever_checked\":1,"
				+ "\"carousel\":[{\"url\":\"/venues/c1.png\"},{\"url\":\"/venues/c2.png\"}],\"users_liked\":[\"WZ\",\"LN\"]}", Venue.class);
		StoreRequest request = new StoreRequest();
		request.setUpdateDetailsVenues(true);
		request.setVenueToUpdate(details);
		StoreDataUtils.updateDatabase(request, context(), dataSource);
		// Waits on the recommenders because they are written together with the details.
		waitUntil("the venue's relations", () -> dataSource.getVenuesUserRecommended("1").length == 2);

		// Filtering by type_id 1 gives Bund and Jazz, and the checked-in list gives only Bund, the
		// one with ever_checked 1. venueNames sorts the names, so query order does not affect the
		// check.
		assertEquals(Arrays.asList("Bund Bar", "Jazz Bar"), venueNames(dataSource.getAllVenuesFilter(context(), "1")));
		assertEquals(Arrays.asList("Bund Bar"), venueNames(dataSource.getAllVenuesCheckedIn(context())));
		assertEquals("Bar", dataSource.getVenue(context(), "1").getType());
		List<String> carousel = new ArrayList<>();
		for (CarouselImage image : dataSource.getVenuesCarousel("1")) {
			carousel.add(image.getUrl());
		}
		Collections.sort(carousel);
		assertEquals(Arrays.asList("/venues/c1.png", "/venues/c2.png"), carousel);
		List<String> recommenders = Arrays.asList(dataSource.getVenuesUserRecommended("1"));
		Collections.sort(recommenders);
		assertEquals(Arrays.asList("LN", "WZ"), recommenders);
		// Venue 5 has no carousel rows and must yield an empty array, not null.
		assertEquals(0, dataSource.getVenuesCarousel("5").length);
	}

	@Test
	public void carouselAndRecommendersAreReadAfterTheDataSourceWasClosed() throws Exception {
		// After open and close, reads of both relations must still return empty arrays.
		dataSource.open();
		dataSource.close();
		assertEquals(0, dataSource.getVenuesCarousel("1").length);
		assertEquals(0, dataSource.getVenuesUserRecommended("1").length);
	}

	@Test
	public void cardsAndTipsAreStoredAndTipsFiltered() throws Exception {
		// The same three cards are stored once as cards and once as tips, and the wait requires
		// both reads to return three.
		StoreRequest cards = new StoreRequest();
		cards.setStoreCards(true);
		cards.setCards(cards(TIPS));
		StoreDataUtils.storeDatabase(cards, context(), dataSource);
		StoreRequest tips = new StoreRequest();
		tips.setStoreTips(true);
		tips.setCards(cards(TIPS));
		StoreDataUtils.storeDatabase(tips, context(), dataSource);
		waitUntil("the cards and tips", () -> dataSource.getAllCards(context()).size() == 3 && dataSource.getAllTips(context()).size() == 3);

		// Card 11 comes first; the card's user is read back as the badge, and venueId as Integer
		// 1.
		Card card = dataSource.getAllCards(context()).get(0);
		assertEquals(11, card.getCard_id());
		assertEquals("Mine", card.getMessage());
		assertEquals("WZ", card.getBadge());
		assertEquals(Integer.valueOf(1), card.getVenueId());
		// my_tip keeps only the card with myTip 1, and favourite keeps only the one with favourite
		// 1.
		assertEquals(Arrays.asList("Mine"), messages(dataSource.getTipsFiltered(context(), "my_tip")));
		assertEquals(Arrays.asList("Liked"), messages(dataSource.getTipsFiltered(context(), "favourite")));
	}

	@Test
	public void favouriteUpdatesAreStoredAndWaitToSync() throws Exception {
		storeVenues();
		StoreRequest tips = new StoreRequest();
		tips.setStoreTips(true);
		tips.setCards(cards(TIPS));
		StoreDataUtils.storeDatabase(tips, context(), dataSource);
		waitUntil("the tips", () -> dataSource.getAllTips(context()).size() == 3);

		StoreRequest likeTip = new StoreRequest();
		// Marks tip 13 as a favourite with needToUpdate 1, which puts it in the tips to sync;
		// venue 7 gets the same flags below.
		likeTip.setUpdateTips(true);
		likeTip.setCardID("13");
		likeTip.setUpdateFAvourite(1);
		likeTip.setNeedToUpdate(1);
		StoreDataUtils.updateDatabase(likeTip, context(), dataSource);
		StoreRequest likeVenue = new StoreRequest();
		likeVenue.setUpdateVenues(true);
		likeVenue.setVenueID("7");
		likeVenue.setUpdateFAvourite(1);
		likeVenue.setUpdateTotalFvourites(1);
		likeVenue.setNeedToUpdate(1);
		StoreDataUtils.updateDatabase(likeVenue, context(), dataSource);
		waitUntil("the favourites", () -> dataSource.getTipsToSync(context(), true).size() == 1
				&& dataSource.getVenuesToSync(context(), true).size() == 1);

		// Tip 13 now joins 12 under favourite, each liked item appears once in its sync list, and
		// venue 7 reads back as a favourite.
		assertEquals(Arrays.asList("Liked", "Other"), messages(dataSource.getTipsFiltered(context(), "favourite")));
		assertEquals(Arrays.asList("13"), dataSource.getTipsToSync(context(), true));
		assertEquals(Arrays.asList("7"), dataSource.getVenuesToSync(context(), true));
		assertEquals(1, dataSource.getVenue(context(), "7").getFavourite());
	}

	@Test
	public void medalsAndYardActionsAreStoredAndReadBack() throws Exception {
		// Medal 1 is achieved and medal 2 is not, so the stored count of achieved medals is 1.
		Medal[] medals = GSON.fromJson("[{\"id\":1,\"name\":\"First Swing\",\"subtitle\":\"First check-in\",\"image\":\"/medals/1.png\",\"achieved\":true,\"date_achieved\":\"2024-04-25 20:00:00\"},"
				+ "{\"id\":2,\"name\":\"Regular\",\"achieved\":false}]", Medal[].class);
		ScoreBoardUtil.storeMedals(context(), dataSource, new UserMedals(1, new ArrayList<>(Arrays.asList(medals))));
		// Three yard actions: 9 has a venue context, 8 has a tip with a user, and 7 has neither;
		// the total is 265 yards.
		YardActions[] actions = GSON.fromJson("[{\"id\":9,\"action\":0,\"yards_awarded\":50,\"context\":{\"venue\":{\"name\":\"Bund Bar\"},\"tip\":null}},"
				+ "{\"id\":8,\"action\":4,\"yards_awarded\":10,\"context\":{\"venue\":null,\"tip\":{\"user\":\"JC\"}}},"
				+ "{\"id\":7,\"action\":5,\"yards_awarded\":25,\"context\":{\"venue\":null,\"tip\":null}}]", YardActions[].class);
		ScoreBoardUtil.storeActions(context(), dataSource, new UserYardActions(265, new ArrayList<>(Arrays.asList(actions))));
		waitUntil("the medals and actions", () -> dataSource.getAllMedals(context()).getMedals().size() == 2
				&& dataSource.getAllActions(context()).getYards_actions().size() == 3);

		UserMedals storedMedals = dataSource.getAllMedals(context());
		assertEquals(1, storedMedals.getAchieved_count());
		Medal first = storedMedals.getMedals().get(0);
		assertEquals("First Swing", first.getName());
		assertEquals("/medals/1.png", first.getImage());
		assertTrue(first.isAchieved());
		assertFalse(storedMedals.getMedals().get(1).isAchieved());

		UserYardActions stored = dataSource.getAllActions(context());
		assertEquals(265, stored.getTotal_yards());
		// Action 9 reads back as action 0 with 50 yards, stored, typed as a venue action and
		// carrying the venue name. Action 8 is typed as a user action with badge JC; action 7 is
		// neither.
		YardActions checkIn = stored.getYards_actions().get(0);
		assertEquals(0, checkIn.getActionId());
		assertEquals(50, checkIn.getYards_awarded());
		assertTrue(checkIn.isStored() && checkIn.isActionTypeVenue());
		assertEquals("Bund Bar", checkIn.getVenue_name());
		assertEquals("JC", stored.getYards_actions().get(1).getUser_badge());
		assertTrue(stored.getYards_actions().get(1).isActionTypeUser());
		assertFalse(stored.getYards_actions().get(2).isActionTypeVenue() || stored.getYards_actions().get(2).isActionTypeUser());
	}

	@Test
	public void logoutEmptiesTheDatabaseAndSessionKeys() throws Exception {
		storeVenues();
		// Seeds the token, badge, reward address, check counter and tutorial flag; clearLogout
		// must empty the venues and reset each of these.
		SharedPreferenceUtils.setActiveTokenSession(context(), "token");
		SharedPreferenceUtils.saveStringToSharedPreference(context(), "badge_name", "WZ");
		SharedPreferenceUtils.saveStringToSharedPreference(context(), "reward_form_address1", "1 Bund Road");
		SharedPreferenceUtils.saveToSharedPreference(context(), "rewards_times_checked", 2);
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);

		SharedPreferenceUtils.clearLogout(context(), dataSource);
		waitUntil("the emptied database", () -> dataSource.getAllVenues(context()).isEmpty());
		assertFalse(SharedPreferenceUtils.hasTokenSession(context()));
		assertNull(SharedPreferenceUtils.getStringFromSharedPreference(context(), "badge_name", null));
		assertNull(SharedPreferenceUtils.getStringFromSharedPreference(context(), "reward_form_address1", null));
		assertEquals(0, SharedPreferenceUtils.getIntFromSharedPreference(context(), "rewards_times_checked", 0));
		assertFalse(SharedPreferenceUtils.isFirstTimeTutorial(context()));
	}

	@Test
	public void errorBodyGivesTheMessageOfItsCode() {
		// Code 1302 maps to the reward-not-available string instead of the server's message.
		ErrorMessage tooFewYards = VolleyUtils.getErrorMessageResponse(error(400, "{\"message\":\"Not enough yards\",\"code\":1302,\"data\":{}}"), context());
		assertEquals(Integer.valueOf(1302), tooFewYards.getStatus());
		assertEquals(context().getString(R.string.reward_not_available), tooFewYards.getMessage());

		// Code 201 with field errors gives the validation title and that field's first message.
		ErrorMessage field = VolleyUtils.getErrorMessageResponse(error(400, "{\"message\":\"Invalid\",\"code\":201,\"data\":{\"email\":[\"This email is taken.\"]}}"), context());
		assertEquals(context().getString(R.string.validation_error_title), field.getTitle());
		assertEquals("This email is taken.", field.getMessage());

		// This 401 body with code 100 must be flagged as an invalid token error.
		ErrorMessage expired = VolleyUtils.getErrorMessageResponse(error(401, "{\"message\":\"Invalid token\",\"code\":100,\"data\":{}}"), context());
		assertTrue(expired.isInvalidtokenError());

		// A body without a code and a body that is not JSON both fall back to status 999 and the
		// general error string.
		ErrorMessage noCode = VolleyUtils.getErrorMessageResponse(error(500, "{\"message\":\"Server error\"}"), context());
		ErrorMessage notJson = VolleyUtils.getErrorMessageResponse(error(502, "<html>Bad gateway</html>"), context());
		for (ErrorMessage fallback : new ErrorMessage[]{noCode, notJson}) {
			assertEquals(Integer.valueOf(999), fallback.getStatus());
			assertEquals(context().getString(R.string.main_general_error), fallback.getMessage());
		}
	}

	@Test
	public void actionReplyIsParsedWithAndWithoutEarnings() {
		// The same fields, parsed inside an earnings object and at the top level, must give equal
		// results.
		String fields = "\"yards_earned\":10,\"userId\":\"1\",\"medalEarned\":true,\"medals\":[{\"id\":4,\"name\":\"Cheers\"}],\"animationType\":3";
		ParserActionUtils.ResponseAction wrapped = ParserActionUtils.parseAction("{\"status\":\"success\",\"earnings\":{" + fields + "}}");
		ParserActionUtils.ResponseAction top = ParserActionUtils.parseAction("{" + fields + "}");
		for (ParserActionUtils.ResponseAction action : new ParserActionUtils.ResponseAction[]{wrapped, top}) {
			assertEquals(10, action.getYards_earned());
			assertEquals("1", action.getUserId());
			assertTrue(action.isMedalEarned());
			assertEquals("Cheers", action.getMedals().get(0).getName());
			assertEquals(3, action.getAnimationType());
		}
		// Without fields, yards default to 0, animationType to -1 and medals to an empty list;
		// text that is not JSON gives null.
		ParserActionUtils.ResponseAction nothing = ParserActionUtils.parseAction("{\"status\":\"success\"}");
		assertEquals(0, nothing.getYards_earned());
		assertEquals(-1, nothing.getAnimationType());
		assertTrue(nothing.getMedals().isEmpty());
		assertNull(ParserActionUtils.parseAction("not json"));
	}

	// ---- helpers

	private void storeVenues() throws Exception {
		// Stores the three VENUES and waits until all three read back; several tests start from
		// this state.
		StoreRequest request = new StoreRequest();
		request.setStoreVenues(true);
		request.setVenues(new ArrayList<>(Arrays.asList(GSON.fromJson(VENUES, Venue[].class))));
		StoreDataUtils.storeDatabase(request, context(), dataSource);
		waitUntil("the venues", () -> dataSource.getAllVenues(context()).size() == 3);
	}

	private static ArrayList<Card> cards(String json) {
		return new ArrayList<>(Arrays.asList(GSON.fromJson(json, Card[].class)));
	}

	private static List<String> venueNames(List<Venue> venues) {
		// Sorting the names makes the assertions independent of query order; messages does the
		// same for cards.
		List<String> names = new ArrayList<>();
		for (Venue venue : venues) {
			names.add(venue.getName());
		}
		Collections.sort(names);
		return names;
	}

	private static List<String> messages(List<Card> cards) {
		List<String> messages = new ArrayList<>();
		for (Card card : cards) {
			messages.add(card.getMessage());
		}
		Collections.sort(messages);
		return messages;
	}

	private static VolleyError error(int status, String body) {
		// Wraps the status, the UTF-8 body and empty headers in a NetworkResponse, which
		// getErrorMessageResponse reads from the VolleyError.
		return new VolleyError(new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), Collections.<String, String>emptyMap()));
	}
}
