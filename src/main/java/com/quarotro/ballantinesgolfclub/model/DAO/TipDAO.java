/*
 * Declares the "tips" table with the same sixteen columns as the cards table and maps Card objects
 * to and from it. cursorToCard reads a cursor whose columns follow allColumns by position. The
 * generate methods build ContentValues for a full row, for a favourite-plus-need_to_sync update,
 * and for a need_to_sync-only update.
 */
package com.quarotro.ballantinesgolfclub.model.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarotro.ballantinesgolfclub.model.Card;

public class TipDAO {

    // Database table
    public static final String TABLE_TIPS = "tips";
    /**
     * _id is the local autoincrement key, and the card id is stored separately in id_card with no
     * uniqueness rule.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ID_CARD = "id_card";

    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TYPE_ID = "type_id";

    public static final String COLUMN_TITLE = "title";

    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_IMAGE = "image";

    /**
     * COLUMN_USER names the "badge" column, which is filled from the card's badge.
     */
    public static final String COLUMN_USER = "badge";
    public static final String COLUMN_MY_TIP = "my_tip";

    public static final String COLUMN_CTA = "cta";
    public static final String COLUMN_DESCRIPTION = "description";

    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_FAVOURITES = "favourite";

    public static final String COLUMN_VENUE_ID = "venue_id";
    public static final String COLUMN_VENUE_NAME = "venue_name";

    /**
     * need_to_sync is written by the generate methods but is not in allColumns, so cursorToCard
     * never sees it.
     */
    public static final String COLUMN_NEED_TO_SYNC = "need_to_sync";

    /**
     * These are type id constants with the values 1 and 2, kept beside the type_id column of this
     * table.
     */
    public static final int TYOE_ID_TIP = 1;
    public static final int TYOE_ID_TIP_VENUE = 2;



    // Database creation sql statement
    public static final String DATABASE_CREATE = "create table "
            + TABLE_TIPS
            + "(" + COLUMN_ID + " integer primary key autoincrement, "

            + COLUMN_ID_CARD + " integer, "

            + COLUMN_TYPE + " text,"
            + COLUMN_TYPE_ID + " integer,"

            + COLUMN_TITLE + " text,"

            + COLUMN_MESSAGE + " text,"
            + COLUMN_IMAGE + " text,"

            + COLUMN_USER + " text,"
            + COLUMN_MY_TIP + " integer,"

            + COLUMN_DATE + " text,"
            + COLUMN_FAVOURITES + " integer,"

            + COLUMN_VENUE_ID + " integer,"
            + COLUMN_VENUE_NAME + " text,"

            + COLUMN_CTA + " text,"
            + COLUMN_DESCRIPTION + " text,"

            + COLUMN_NEED_TO_SYNC + " integer);";

    /**
     * cursorToCard depends on this order: index 0 is id_card, 7 is my_tip and 13 is description.
     * Changing the list means changing the reads to match.
     */
    public static final String[] allColumns = {COLUMN_ID_CARD, COLUMN_TYPE, COLUMN_TYPE_ID,

            COLUMN_TITLE,
            COLUMN_MESSAGE, COLUMN_IMAGE,
            COLUMN_USER, COLUMN_MY_TIP,

            COLUMN_DATE, COLUMN_FAVOURITES , COLUMN_VENUE_ID, COLUMN_VENUE_NAME, COLUMN_CTA, COLUMN_DESCRIPTION};

    /**
     * Holds the same fourteen names as allColumns, in the same order, joined by commas for SQL
     * text.
     */
    public static final String allColumns_string = "" +COLUMN_ID_CARD+","+ COLUMN_TYPE+","+ COLUMN_TYPE_ID+","+

                                                    COLUMN_TITLE+","+

                                                    COLUMN_MESSAGE+","+ COLUMN_IMAGE+","+

                                                    COLUMN_USER+","+ COLUMN_MY_TIP+","+

                                                    COLUMN_DATE+","+ COLUMN_FAVOURITES+","+ COLUMN_VENUE_ID+","+ COLUMN_VENUE_NAME+","+ COLUMN_CTA+","+ COLUMN_DESCRIPTION;

    /**
     * Reads the row the cursor is on, with each index matching allColumns. For example, index 10
     * fills venueId and index 11 fills venueName.
     */
    public static Card cursorToCard(Cursor cursor) {
        Card card = new Card();
        card.setCard_id(cursor.getInt(0));

        card.setType(cursor.getString(1));
        card.setType_id(cursor.getInt(2));

        card.setTitle(cursor.getString(3));

        card.setMessage(cursor.getString(4));
        card.setImage_url(cursor.getString(5));

        card.setBadge(cursor.getString(6));
        card.setMyTip(cursor.getInt(7));

        card.setDate(cursor.getString(8));
        card.setFavourite(cursor.getInt(9));

        card.setVenueId(cursor.getInt(10));
        card.setVenueName(cursor.getString(11));

        card.setCta_url(cursor.getString(12));

        card.setDescription(cursor.getString(13));
        return card;
    }

    /**
     * Copies every card field into its column and stores update unchanged in need_to_sync. _id is
     * left out, so an insert gets a fresh key.
     */
    public static ContentValues generateContentValue(Card card, int update){
        ContentValues values = new ContentValues();
        values.put(TipDAO.COLUMN_ID_CARD, card.getCard_id());

        values.put(TipDAO.COLUMN_TYPE, card.getType());
        values.put(TipDAO.COLUMN_TYPE_ID, card.getType_id());

        values.put(TipDAO.COLUMN_TITLE, card.getTitle());

        values.put(TipDAO.COLUMN_MESSAGE, card.getMessage());
        values.put(TipDAO.COLUMN_IMAGE, card.getImage_url());

        values.put(TipDAO.COLUMN_USER, card.getBadge());
        values.put(TipDAO.COLUMN_MY_TIP, card.getMyTip());

        values.put(TipDAO.COLUMN_DATE, card.getDate());
        values.put(TipDAO.COLUMN_FAVOURITES, card.getFavourite());

        values.put(TipDAO.COLUMN_VENUE_ID, card.getVenueId());
        values.put(TipDAO.COLUMN_VENUE_NAME, card.getVenueName());

        values.put(TipDAO.COLUMN_CTA, card.getCta_url());
        values.put(TipDAO.COLUMN_NEED_TO_SYNC, update);
        values.put(TipDAO.COLUMN_DESCRIPTION, card.getDescription());

        return values;

    }

    /**
     * Only favourite and need_to_sync are set, so the other columns of the updated rows stay as
     * they were.
     */
    public static ContentValues generateContentValueFavourite(int favourite, int update){
        ContentValues values = new ContentValues();
        values.put(TipDAO.COLUMN_FAVOURITES, favourite);

        values.put(TipDAO.COLUMN_NEED_TO_SYNC, update);

        return values;

    }
    /**
     * Sets need_to_sync by itself.
     */
    public static ContentValues generateContentValueNeedUpdate(int update){
        ContentValues values = new ContentValues();

        values.put(TipDAO.COLUMN_NEED_TO_SYNC, update);

        return values;

    }
}
