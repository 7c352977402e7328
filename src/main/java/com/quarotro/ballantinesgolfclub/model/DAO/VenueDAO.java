/*
 * Defines the "venues" table and maps Venue objects to and from its rows. cursorToVenue reads a
 * cursor by position, so the query must select allColumns or allColumns_string in that order.
 * generateContentValue writes every column plus need_to_sync, while the favourite and need-update
 * variants change only a few columns of an existing row. Unlike the card and medal ids, the venue
 * id is stored as text, and the coordinates and distance are floats.
 */
package com.quarotro.ballantinesgolfclub.model.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarotro.ballantinesgolfclub.model.Venue;

public class VenueDAO {
    // Database table
    public static final String TABLE_VENUES = "venues";
    public static final String COLUMN_ID = "_id";
    /**
     * id_venue is a text column and is read back with getString.
     */
    public static final String COLUMN_ID_VENUE = "id_venue";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TYPE_ID = "type_id";
    public static final String COLUMN_DESCRIPTION = "description";

    /**
     * Longitude, latitude and distance are float columns, read back with getFloat.
     */
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_DISTANCE = "distance";

    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_IMAGE = "image";

    public static final String COLUMN_FAVOURITES = "favourite";
    /**
     * The column is named "totalLikes" in camel case, unlike most columns here.
     */
    public static final String COLUMN_TOTAL_LIKES = "totalLikes";
    public static final String COLUMN_CHECKED = "checked";
    public static final String COLUMN_EVER_CHECKED = "ever_checked";
    public static final String COLUMN_WEBSITE = "website";
    public static final String COLUMN_OPENING_TIMES = "openingHours";
    /**
     * need_to_sync is written by the generate methods but is excluded from both column lists, so
     * cursorToVenue never reads it.
     */
    public static final String COLUMN_NEED_TO_SYNC = "need_to_sync";

    /**
     * These are venue type ids 1 to 4, plus TYPE_CHECKED_IN with the value 9; they are plain int
     * constants kept beside the type_id column.
     */
    public static final int TYOE_ID_BAR = 1;
    public static final int TYOE_ID_GOLF_SIMULATOR = 2;
    public static final int TYOE_ID_GOLF_DRIVING_RANGE = 3;
    public static final int TYOE_ID_GOLF_COURSE = 4;
    public static final int TYPE_CHECKED_IN = 9;



    // Database creation sql statement
    public static final String DATABASE_CREATE = "create table "
            + TABLE_VENUES
            + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_ID_VENUE + " text, "
            + COLUMN_NAME + " text,"
            + COLUMN_TYPE + " text,"
            + COLUMN_TYPE_ID + " integer,"
            + COLUMN_DESCRIPTION + " text,"

            + COLUMN_LONGITUDE + " float,"
            + COLUMN_LATITUDE + " float,"
            + COLUMN_DISTANCE + " float,"

            + COLUMN_PHONE + " text,"
            + COLUMN_ADDRESS + " text,"
            + COLUMN_IMAGE + " text,"

            + COLUMN_TOTAL_LIKES + " integer,"
            + COLUMN_FAVOURITES + " integer,"

            + COLUMN_CHECKED + " integer,"
            + COLUMN_EVER_CHECKED + " integer,"
            + COLUMN_WEBSITE + " text,"
            + COLUMN_OPENING_TIMES + " text,"


            + COLUMN_NEED_TO_SYNC + " integer);";

    /**
     * Lists the seventeen names of allColumns in the same order, comma-joined for SQL text, and
     * must change whenever allColumns does.
     */
    public static final String allColumns_string = "" +COLUMN_ID_VENUE+","+ COLUMN_NAME+","+ COLUMN_TYPE+","+ COLUMN_TYPE_ID+","+ COLUMN_DESCRIPTION+","+
                                                                COLUMN_LONGITUDE +","+ COLUMN_LATITUDE +","+ COLUMN_DISTANCE +","+
                                                                COLUMN_PHONE +","+ COLUMN_ADDRESS +","+ COLUMN_IMAGE +","+
                                                                COLUMN_TOTAL_LIKES +","+ COLUMN_FAVOURITES +","+ COLUMN_CHECKED +","+
                                                                COLUMN_EVER_CHECKED + ","+ COLUMN_WEBSITE+","+ COLUMN_OPENING_TIMES;

    /**
     * Index order for cursorToVenue: 0 is id_venue, 5 to 7 are longitude, latitude and distance,
     * 11 is totalLikes, 12 is favourite and 16 is openingHours. _id and need_to_sync are not
     * selected.
     */
    public static final String[] allColumns = {
            COLUMN_ID_VENUE, COLUMN_NAME, COLUMN_TYPE, COLUMN_TYPE_ID, COLUMN_DESCRIPTION,
            COLUMN_LONGITUDE, COLUMN_LATITUDE, COLUMN_DISTANCE,
            COLUMN_PHONE, COLUMN_ADDRESS, COLUMN_IMAGE,
            COLUMN_TOTAL_LIKES, COLUMN_FAVOURITES, COLUMN_CHECKED,
            COLUMN_EVER_CHECKED, COLUMN_WEBSITE, COLUMN_OPENING_TIMES};

    /**
     * Reads the current cursor row by position. For example, index 13 fills checked and index 14
     * fills ever_checked, so the two lists above must keep that order.
     */
    public static Venue cursorToVenue(Cursor cursor) {
        Venue venue = new Venue();
        venue.setId_venue(cursor.getString(0));
        venue.setName(cursor.getString(1));

        venue.setType(cursor.getString(2));
        venue.setType_id(cursor.getInt(3));

        venue.setDescription(cursor.getString(4));

        venue.setLongitude(cursor.getFloat(5));
        venue.setLatitude(cursor.getFloat(6));

        venue.setDistance(cursor.getFloat(7));
        venue.setPhone_number(cursor.getString(8));

        venue.setAddress(cursor.getString(9));
        venue.setImage_url(cursor.getString(10));

        venue.setTotalLikes(cursor.getInt(11));
        venue.setFavourite(cursor.getInt(12));

        venue.setChecked(cursor.getInt(13));
        venue.setEver_checked(cursor.getInt(14));

        venue.setUrl_website(cursor.getString(15));
        venue.setOpening_hours(cursor.getString(16));
        return venue;
    }

    /**
     * Copies every venue field into its column and stores update unchanged in need_to_sync. _id is
     * not set, so an insert assigns a new key.
     */
    public static ContentValues generateContentValue(Venue venue, int update){
        ContentValues values = new ContentValues();
        values.put(VenueDAO.COLUMN_ID_VENUE, venue.getId_venue());

        values.put(VenueDAO.COLUMN_NAME, venue.getName());
        values.put(VenueDAO.COLUMN_TYPE, venue.getType());
        values.put(VenueDAO.COLUMN_TYPE_ID, venue.getType_id());
        values.put(VenueDAO.COLUMN_DESCRIPTION, venue.getDescription());

        values.put(VenueDAO.COLUMN_LONGITUDE, venue.getLongitude());
        values.put(VenueDAO.COLUMN_LATITUDE, venue.getLatitude());
        values.put(VenueDAO.COLUMN_DISTANCE, venue.getDistance());

        values.put(VenueDAO.COLUMN_PHONE, venue.getPhone_number());
        values.put(VenueDAO.COLUMN_ADDRESS, venue.getAddress());
        values.put(VenueDAO.COLUMN_IMAGE, venue.getImage_url());

        values.put(VenueDAO.COLUMN_TOTAL_LIKES, venue.getTotalLikes());
        values.put(VenueDAO.COLUMN_FAVOURITES, venue.getFavourite());

        values.put(VenueDAO.COLUMN_CHECKED, venue.getChecked());
        values.put(VenueDAO.COLUMN_EVER_CHECKED, venue.getEver_checked());

        values.put(VenueDAO.COLUMN_WEBSITE, venue.getUrl_website());
        values.put(VenueDAO.COLUMN_OPENING_TIMES, venue.getOpening_hours());
        values.put(VenueDAO.COLUMN_NEED_TO_SYNC, update);

        return values;

    }

    /**
     * Sets favourite and totalLikes together with need_to_sync, so one update changes the flag and
     * the like count at the same time while leaving the other columns alone.
     */
    public static ContentValues generateContentValueFavourite(int favourite, int totalLikes, int update){
        ContentValues values = new ContentValues();
        values.put(VenueDAO.COLUMN_FAVOURITES, favourite);
        values.put(VenueDAO.COLUMN_TOTAL_LIKES, totalLikes);

        values.put(VenueDAO.COLUMN_NEED_TO_SYNC, update);

        return values;

    }
    /**
     * Sets need_to_sync by itself, leaving all venue data in the row unchanged.
     */
    public static ContentValues generateContentValueNeedUpdate(int update){
        ContentValues values = new ContentValues();

        values.put(VenueDAO.COLUMN_NEED_TO_SYNC, update);

        return values;

    }
}
