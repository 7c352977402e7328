/*
 * Defines the SQLite schema for the app's local cache: seven tables for venues, cards, tips,
 * medals and yard actions, plus two tables that link a venue to its carousel images and to its
 * recommending badges. Android's SQLiteOpenHelper calls onCreate the first time the database is
 * opened. It calls onUpgrade when the stored version is lower than DATABASE_VERSION. Upgrading
 * drops every table and rebuilds the schema, so all cached rows are lost on each version bump.
 */
package com.quarotro.ballantinesgolfclub.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quarotro.ballantinesgolfclub.utils.LogUtils;

public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * File name of the database in the app's private storage; changing it makes the helper open a
     * new, empty database instead of the existing one.
     */
    private static final String DATABASE_NAME = "quarotro_golf_club.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which wipes and recreates every
     * table.
     */
    private static final int DATABASE_VERSION = 7;

    /**
     * The null cursor factory gives default cursors; the file is only created or opened when a
     * readable or writable database is first requested.
     */
    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase database) {
        // _id is the local autoincrement key, while id_venue holds the server id that the update
        // code matches with "id_venue = ?"; need_to_sync marks rows whose favourite state still
        // has to be sent to the backend.
        database.execSQL("create table venues(_id integer primary key autoincrement, " +
                "id_venue text, " +
                "name text," +
                "type text," +
                "type_id integer," +
                "description text," +
                "longitude float," +
                "latitude float," +
                "distance float," +
                "phone text," +
                "address text," +
                "image text," +
                "totalLikes integer," +
                "favourite integer," +
                "checked integer," +
                "ever_checked integer," +
                "website text," +
                "openingHours text," +
                "need_to_sync integer);");

        // Cards are matched by id_card; the tips table below has the same columns so the same row
        // shape can be written to either table.
        database.execSQL("create table cards(_id integer primary key autoincrement, " +
                "id_card integer, " +
                "type text," +
                "type_id integer," +
                "title text," +
                "message text," +
                "image text," +
                "badge text," +
                "my_tip integer," +
                "date text," +
                "favourite integer," +
                "venue_id integer," +
                "venue_name text," +
                "cta text," +
                "description text," +
                "need_to_sync integer);");

        // One row per image per venue; the venue detail update deletes a venue's rows here and
        // inserts them again.
        database.execSQL("create table relation_venue_carousel_images(_id integer primary key autoincrement, " +
                "id_venue test, " +
                "image_url test);");

        // One row per recommending badge per venue, replaced in the same way as the carousel rows.
        database.execSQL("create table relation_venue_user_recommend(_id integer primary key autoincrement, " +
                "id_venue test, " +
                "badge_name test);");

        // Same columns as cards, so CardDAO and TipDAO content values fit the same layout.
        database.execSQL("create table tips(_id integer primary key autoincrement, " +
                "id_card integer, " +
                "type text," +
                "type_id integer," +
                "title text," +
                "message text," +
                "image text," +
                "badge text," +
                "my_tip integer," +
                "date text," +
                "favourite integer," +
                "venue_id integer," +
                "venue_name text," +
                "cta text," +
                "description text," +
                "need_to_sync integer);");

        // id_medal decides whether an incoming medal is inserted or updated; total_medals is
        // repeated on every row.
        database.execSQL("create table medals(_id integer primary key autoincrement, " +
                "id_medal integer, " +
                "name text," +
                "sub_title text," +
                "description text," +
                "image text," +
                "achieved int," +
                "date_achieved text," +
                "total_medals integer);");

        // total_yards is repeated on every action row rather than kept in a separate table.
        database.execSQL("create table actions(_id integer primary key autoincrement, " +
                "id_action integer, " +
                "yards_awarded integer," +
                "date text," +
                "is_venue_action integer," +
                "is_user_action integer," +
                "venue_name text," +
                "user_name text," +
                "total_yards integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.LOGW(MySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps the drops from failing when a table is missing from an older schema.
        db.execSQL("DROP TABLE IF EXISTS venues");
        db.execSQL("DROP TABLE IF EXISTS cards");
        db.execSQL("DROP TABLE IF EXISTS relation_venue_carousel_images");
        db.execSQL("DROP TABLE IF EXISTS relation_venue_user_recommend");
        db.execSQL("DROP TABLE IF EXISTS tips");
        db.execSQL("DROP TABLE IF EXISTS medals");
        db.execSQL("DROP TABLE IF EXISTS actions");
        // Must run after all the drops, because the create statements have no IF NOT EXISTS and
        // would fail on a table that still exists.
        onCreate(db);
    }
}
