package com.quarotro.ballantinesgolfclub.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.model.CarouselImage;
import com.quarotro.ballantinesgolfclub.model.DAO.CardDAO;
import com.quarotro.ballantinesgolfclub.model.DAO.MedalDAO;
import com.quarotro.ballantinesgolfclub.model.DAO.TipDAO;
import com.quarotro.ballantinesgolfclub.model.DAO.UserActionsDAO;
import com.quarotro.ballantinesgolfclub.model.DAO.VenueDAO;
import com.quarotro.ballantinesgolfclub.model.Medal;
import com.quarotro.ballantinesgolfclub.model.UserMedals;
import com.quarotro.ballantinesgolfclub.model.UserYardActions;
import com.quarotro.ballantinesgolfclub.model.Venue;
import com.quarotro.ballantinesgolfclub.model.YardActions;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The application call the DAO to open or close the SQLiteDatabase
 * The dataSource manage the SQL CRUD functions
 *
 */

public class DataSource {

	/**
	 * Writes and most reads go through the ContentResolver, so the provider sends change
	 * notifications. The carousel and recommendation reads query the database directly through the
	 * field set by open() or opened lazily.
	 */
	private final String TAG = DataSource.class.getSimpleName();

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;

	public DataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	/**
	 * Only the rawQuery methods use the database field; the resolver-based methods do not need
	 * open().
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * The provider holds its own MySQLiteHelper, so the resolver-based methods are unaffected by
	 * this close.
	 */
	public void close() {
		dbHelper.close();
		database = null;
	}


/*
	INSERT INTO <TABLE_NAME> ([column names(s)])
	VALUES (<value1>, <value2>, <value3>,...)
*/
	public boolean addDataBase(Context context, ContentValues values, Uri uri) {
		Uri temp;
		// The provider replaces any row that clashes on a key, so calling this again with the same
		// key overwrites the row.
		temp = context.getContentResolver().insert(uri, values);
		LogUtils.LOGD(TAG, "insert uri:" + temp);

		// Returns true whatever the insert outcome; the returned URI, which ends in -1 on failure,
		// is only logged.
		return true;
	}

/*
	Bulk delete function
 */
	public int deleteDataBase(Context context, Uri uri, String selection, String[] selectionArgs){
		int number_deleted = 0;
		// A null selection removes every row of the table the URI maps to.
		number_deleted = context.getContentResolver().delete(uri, selection ,selectionArgs);

		return number_deleted;
	}


/*
	Bulk update function
 */
	public int updateDataBase(Context context, ContentValues values, Uri uri, String selection, String[] selectionArgs) {
		int number_updated = 0;

		number_updated = context.getContentResolver().update(uri, values, selection, selectionArgs);

		return number_updated;
	}


/*
	check if already exists a row based on the specific values passed as parameters
	(returns the number of matching rows, 0 when not found)
	 */
	public int checkIfExist(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs){

		// Returns the number of rows matching selection on uri; 0 means none. The cursor is closed
		// before returning.
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		int number = cursor.getCount();
		cursor.close();
		return number;
	}
	





/*
	**********************************************
	Function to QUERY from the database
	**********************************************
 */


	/*
		Get all venues
	 */
	public ArrayList<Venue> getAllVenues(Context context){

		ArrayList<Venue> venues = new ArrayList<Venue>();


		//null parameters means no filter or sort
		Uri userUri = Uri.parse(String.valueOf(BGCContentProvider.CONTENT_URI_VENUES));
		Cursor cursor = context.getContentResolver().query(userUri, VenueDAO.allColumns, null, null, null);

		// On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
		// an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Venue venue = VenueDAO.cursorToVenue(cursor);
			venues.add(venue);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return venues;
	}





/*
		Get all venues filling a type
 */
	public ArrayList<Venue> getAllVenuesFilter(Context context, String filter_id){

		ArrayList<Venue> venues = new ArrayList<Venue>();


        // filter_id is bound as an argument, not concatenated into the clause.
        String mSelectionClause = "type_id = ?";
        String[] mSelectionArgs = {filter_id};

		Uri userUri = Uri.parse(String.valueOf(BGCContentProvider.CONTENT_URI_VENUES));
		Cursor cursor = context.getContentResolver().query(userUri, VenueDAO.allColumns, mSelectionClause, mSelectionArgs, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Venue venue = VenueDAO.cursorToVenue(cursor);
			venues.add(venue);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return venues;
	}


	/*
		Get all venues checked-in
	 */
	public ArrayList<Venue> getAllVenuesCheckedIn(Context context){

		ArrayList<Venue> venues = new ArrayList<Venue>();


		String mSelectionClause = "ever_checked = ?";
		String[] mSelectionArgs = {"1"};

		Uri userUri = Uri.parse(String.valueOf(BGCContentProvider.CONTENT_URI_VENUES));
		Cursor cursor = context.getContentResolver().query(userUri, VenueDAO.allColumns, mSelectionClause, mSelectionArgs, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Venue venue = VenueDAO.cursorToVenue(cursor);
			venues.add(venue);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return venues;
	}



	/*
		Get all information about the venue given its id
	 */
	public Venue getVenue(Context context, String id){

		Venue venue = null;
		LogUtils.LOGD("-->", "id" + id);
		// id must be numeric, because the provider matches "venues/#" and throws
		// IllegalArgumentException for any other segment. If several rows match, the last one
		// wins; the result is null when none match.
		Uri userUri = Uri.parse(BGCContentProvider.CONTENT_URI_VENUES + "/"+ id);
		Cursor cursor = context.getContentResolver().query(userUri, VenueDAO.allColumns, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			venue = VenueDAO.cursorToVenue(cursor);
			LogUtils.LOGD("-->", venue.toString());
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return venue;
	}

/*
	Get the images of the carousel
 */
	public CarouselImage[] getVenuesCarousel(String id) {

		ArrayList<String> url_images = new ArrayList<String>();

		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}

		// The INNER JOIN drops relation rows whose venue is not in venues, so images are returned
		// only for stored venues.
		Cursor cursor = database.rawQuery("SELECT image_url FROM relation_venue_carousel_images relations INNER JOIN venues venues ON venues.id_venue=relations.id_venue WHERE relations.id_venue=?", new String[]{id});

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String url = cursor.getString(0);
			url_images.add(url);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();

		CarouselImage[] carousel = null;
		// url_images is never null here, so the result is an empty array, not null, when no image
		// is found.
		if(url_images!=null) {
			carousel = new CarouselImage[url_images.size()];
			for (int i = 0; i < url_images.size(); i++) {
				carousel[i] = new CarouselImage(url_images.get(i));
			}
		}

		return carousel;
	}




/*
	Get the badges of the users who recommended the venue
 */
	public String[] getVenuesUserRecommended(String id) {

		ArrayList<String> users_badge = new ArrayList<String>();

		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}

		// Same join as the carousel query: badges are returned only for venues present in venues.
		Cursor cursor = database.rawQuery("SELECT badge_name FROM relation_venue_user_recommend relations INNER JOIN venues venues ON venues.id_venue=relations.id_venue WHERE relations.id_venue=?", new String[]{id});

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String badge = cursor.getString(0);
			users_badge.add(badge);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();

		String [] users = null;
		// Always true, so an empty array, not null, is returned when nobody recommended the venue.
		if(users_badge!=null) {
			users = users_badge.toArray(new String[users_badge.size()]);
		}

		return users;
	}


/*
	get all venues who need to be syncho
 */
	public ArrayList<String> getVenuesToSync(Context context, boolean fav) {

		ArrayList<String> ids = new ArrayList<String>();

		// fav true binds ("1","1") and false binds ("0","1"); both return only rows with
		// need_to_sync set.
		String mSelectionClause = "favourite = ? AND "
				+ "need_to_sync = ?";

		String[] mSelectionArgs;

		if(fav){
			mSelectionArgs = new String[]{"1","1"};
		}else {
			mSelectionArgs = new String[]{"0","1"};
		}
		Uri userUri = Uri.parse(String.valueOf(BGCContentProvider.CONTENT_URI_VENUES));
		Cursor cursor = context.getContentResolver().query(userUri, VenueDAO.allColumns, mSelectionClause, mSelectionArgs, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Column 0 of VenueDAO.allColumns is read as the id, so the order of that array
			// matters; 42 is returned as "42".
			int id = cursor.getInt(0);
			ids.add(id+"");
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return ids;
	}








/*
	**************************
	Cards
	**************************
 */

/*
	get all the cards
 */
	public ArrayList<Card> getAllCards(Context context){

		ArrayList<Card> cards = new ArrayList<Card>();


		//null parameters means no filter or sort
		Uri userUri = Uri.parse(String.valueOf(BGCContentProvider.CONTENT_URI_CARDS));
		Cursor cursor = context.getContentResolver().query(userUri, CardDAO.allColumns, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Card card = CardDAO.cursorToCard(cursor);
			cards.add(card);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return cards;
	}

/*
	get all the cards of a venue
 */
	public ArrayList<Card> getCardsVenue(Context context, String venueId){

		ArrayList<Card> cards = new ArrayList<Card>();

		String mSelectionClause = "venue_id = ?";
		String[] mSelectionArgs = {venueId};

		Uri userUri = Uri.parse(String.valueOf(BGCContentProvider.CONTENT_URI_CARDS));
		Cursor cursor = context.getContentResolver().query(userUri, CardDAO.allColumns, mSelectionClause, mSelectionArgs, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Card card = TipDAO.cursorToCard(cursor);
			cards.add(card);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return cards;
	}









/*
	**************************
	TIPS
	**************************
 */

/*
	get all the tips
 */
	public ArrayList<Card> getAllTips(Context context){

		ArrayList<Card> cards = new ArrayList<Card>();

		//null parameters means no filter or sort
		Uri userUri = Uri.parse(String.valueOf(BGCContentProvider.CONTENT_URI_TIPS));
		Cursor cursor = context.getContentResolver().query(userUri, CardDAO.allColumns, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Card card = TipDAO.cursorToCard(cursor);
			cards.add(card);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return cards;
	}


/*
	get all tips who need to be syncho
 */
	public ArrayList<String> getTipsToSync(Context context, boolean fav) {

		ArrayList<String> ids = new ArrayList<String>();

		String mSelectionClause = "favourite = ? AND "
				+ "need_to_sync = ?";

		String[] mSelectionArgs;

		if(fav){
			mSelectionArgs = new String[]{"1","1"};
		}else {
			mSelectionArgs = new String[]{"0","1"};
		}
		Uri userUri = Uri.parse(String.valueOf(BGCContentProvider.CONTENT_URI_TIPS));
		Cursor cursor = context.getContentResolver().query(userUri, TipDAO.allColumns, mSelectionClause, mSelectionArgs, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Column 0 of TipDAO.allColumns is read as the id, so the order of that array matters.
			int id = cursor.getInt(0);
			ids.add(id+"");
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return ids;
	}


/*
	get all cards who need to be syncho
 */
	public ArrayList<String> getCardsToSync(Context context, boolean fav) {

		ArrayList<String> ids = new ArrayList<String>();

		String mSelectionClause = "favourite = ? AND "
				+ "need_to_sync = ?";

		String[] mSelectionArgs;

		if(fav){
			mSelectionArgs = new String[]{"1","1"};
		}else {
			mSelectionArgs = new String[]{"0","1"};
		}
		Uri userUri = Uri.parse(String.valueOf(BGCContentProvider.CONTENT_URI_CARDS));
		Cursor cursor = context.getContentResolver().query(userUri, CardDAO.allColumns, mSelectionClause, mSelectionArgs, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Column 0 of CardDAO.allColumns is read as the id, so the order of that array
			// matters.
			int id = cursor.getInt(0);
			ids.add(id + "");
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return ids;
	}



/*
	get all the tips where the given column is set to 1
 */
	public ArrayList<Card> getTipsFiltered(Context context, String type){

		ArrayList<Card> cards = new ArrayList<Card>();

		// type goes into the clause as a column name, not as a bound argument, so it must name a
		// column of tips. Only the value is bound, and it is always "1".
		String mSelectionClause = type + " = ?";
		String[] mSelectionArgs = {"1"};

		Uri userUri = Uri.parse(String.valueOf(BGCContentProvider.CONTENT_URI_TIPS));
		Cursor cursor = context.getContentResolver().query(userUri, TipDAO.allColumns, mSelectionClause, mSelectionArgs, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Card card = TipDAO.cursorToCard(cursor);
			cards.add(card);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return cards;
	}

/*
	get all the tips of a venue
 */
	public ArrayList<Card> getTipsVenue(Context context, String venueId){

		ArrayList<Card> cards = new ArrayList<Card>();

		String mSelectionClause = "venue_id = ?";
		String[] mSelectionArgs = {venueId};

		Uri userUri = Uri.parse(String.valueOf(BGCContentProvider.CONTENT_URI_TIPS));
		Cursor cursor = context.getContentResolver().query(userUri, TipDAO.allColumns, mSelectionClause, mSelectionArgs, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Card card = TipDAO.cursorToCard(cursor);
			cards.add(card);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return cards;
	}






/*
	**************************
	Medals
	**************************
 */


/*
	get all the medals
 */
	public UserMedals getAllMedals(Context context){

		ArrayList<Medal> medals = new ArrayList<Medal>();
		int total = 0;


		//null parameters means no filter or sort
		Uri userUri = Uri.parse(String.valueOf(BGCContentProvider.CONTENT_URI_MEDALS));
		Cursor cursor = context.getContentResolver().query(userUri, MedalDAO.allColumns, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Medal medal = MedalDAO.cursorToMedal(cursor);
			// total is overwritten on every row, so the count kept comes from the last row, and it
			// stays 0 when there are no medals.
			total = MedalDAO.cursorToTotalMedal(cursor);
			medals.add(medal);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();

		UserMedals user_medals = new UserMedals();
		user_medals.setMedals(medals);
		user_medals.setAchieved_count(total);

		return user_medals;

	}







/*
	**************************
	Actions
	**************************
 */

/*
	get all the actions
 */
	public UserYardActions getAllActions(Context context){

		ArrayList<YardActions> actions = new ArrayList<YardActions>();
		int total = 0;


		//null parameters means no filter or sort
		Uri userUri = Uri.parse(String.valueOf(BGCContentProvider.CONTENT_URI_ACTIONS));
		Cursor cursor = context.getContentResolver().query(userUri, UserActionsDAO.allColumns, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			YardActions action = UserActionsDAO.cursorToYardActions(cursor);
			// total is overwritten on every row, so the value kept comes from the last row, and it
			// stays 0 when there are no actions.
			total = UserActionsDAO.cursorToTotal(cursor);
			actions.add(action);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();

		UserYardActions user_actions = new UserYardActions();
		user_actions.setYards_actions(actions);
		user_actions.setTotal_yards(total);

		return user_actions;
	}













	
}
