package com.quarotro.ballantinesgolfclub.model.DAO;

import android.content.ContentValues;

/**
 * Declares a link table that pairs a venue id with the badge names of users who recommended it,
 * one row per pair, and builds the ContentValues for one such row.
 */
public class VenueUsersRecommendedRelationDAO {
    // Database table
    public static final String TABLE_VENUE_USERS_RELATIONS      = "relation_venue_user_recommend";

    public static final String COLUMN_ID          = "_id";
    public static final String COLUMN_ID_VENUE          = "id_venue";
    public static final String COLUMN_ID_USER_BADGE       = "badge_name";

    // Database creation sql statement
    public static final String DATABASE_CREATE    = "create table " + TABLE_VENUE_USERS_RELATIONS
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_ID_VENUE + " test, "
            + COLUMN_ID_USER_BADGE + " test);";

    public static final String[] allColumns = {COLUMN_ID_VENUE, COLUMN_ID_USER_BADGE };

    /**
     * Stores both strings as given. Calling this again with the same pair adds another row,
     * because the only key is the autoincrement _id.
     */
    public static ContentValues generateContentValueUserRecommended(String id_venue, String badge_name){
        ContentValues values = new ContentValues();
        values.put(VenueUsersRecommendedRelationDAO.COLUMN_ID_VENUE, id_venue);

        values.put(VenueUsersRecommendedRelationDAO.COLUMN_ID_USER_BADGE, badge_name);
        return values;
    }
}
