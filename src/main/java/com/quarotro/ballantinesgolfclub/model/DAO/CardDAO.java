/*
 * Defines the SQLite "cards" table, its create statement and its column lists, and converts
 * between Card objects and rows. Reads need a cursor whose columns come in allColumns order,
 * because cursorToCard reads them by position. Writes build ContentValues keyed by the same column
 * names. Besides the full row, two smaller value sets touch only the favourite flag and the
 * need_to_sync value, so a caller can update one card's row without rewriting the other columns.
 */
package com.quarotro.ballantinesgolfclub.model.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarotro.ballantinesgolfclub.model.Card;

public class CardDAO {

    // Database table
    public static final String TABLE_CARDS = "cards";
    /**
     * _id is the local autoincrement key, and the card's own id is kept apart in id_card; nothing
     * in the schema makes id_card unique.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ID_CARD = "id_card";

    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TYPE_ID = "type_id";

    public static final String COLUMN_TITLE = "title";

    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_IMAGE = "image";

    /**
     * The Java name COLUMN_USER maps to the column "badge", which holds the card's badge value.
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
     * need_to_sync is set by every generate method but is left out of allColumns and
     * allColumns_string, so reads through those lists never return it.
     */
    public static final String COLUMN_NEED_TO_SYNC = "need_to_sync";

    // Database creation sql statement
    public static final String DATABASE_CREATE = "create table "
            + TABLE_CARDS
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
     * cursorToCard reads by index, so position matters here: index 0 is id_card, 9 is favourite
     * and 13 is description. Adding, removing or moving a name shifts every read after it. _id and
     * need_to_sync are not selected.
     */
    public static final String[] allColumns = {COLUMN_ID_CARD, COLUMN_TYPE, COLUMN_TYPE_ID,

            COLUMN_TITLE,
            COLUMN_MESSAGE, COLUMN_IMAGE,
            COLUMN_USER, COLUMN_MY_TIP,

            COLUMN_DATE, COLUMN_FAVOURITES , COLUMN_VENUE_ID, COLUMN_VENUE_NAME, COLUMN_CTA, COLUMN_DESCRIPTION};

    /**
     * Holds the same fourteen names in the same order, joined with commas for use in SQL text, and
     * must stay in step with allColumns.
     */
    public static final String allColumns_string = "" +COLUMN_ID_CARD+","+ COLUMN_TYPE+","+ COLUMN_TYPE_ID+","+

                                                    COLUMN_TITLE+","+

                                                    COLUMN_MESSAGE+","+ COLUMN_IMAGE+","+

                                                    COLUMN_USER+","+ COLUMN_MY_TIP+","+

                                                    COLUMN_DATE+","+ COLUMN_FAVOURITES+","+ COLUMN_VENUE_ID+","+ COLUMN_VENUE_NAME+","+ COLUMN_CTA+","+ COLUMN_DESCRIPTION;

    /**
     * Reads the row the cursor currently points at, so the caller must have moved it onto a row
     * first. Each index pairs with the allColumns entry at that position; for example, index 6
     * ("badge") fills the badge field and index 12 ("cta") fills the CTA URL.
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
     * Builds a full row from the card, and update is stored unchanged in need_to_sync. The local
     * _id is not set, so an insert with these values gets a new one.
     */
    public static ContentValues generateContentValue(Card card, int update){
        ContentValues values = new ContentValues();
        values.put(CardDAO.COLUMN_ID_CARD, card.getCard_id());

        values.put(CardDAO.COLUMN_TYPE, card.getType());
        values.put(CardDAO.COLUMN_TYPE_ID, card.getType_id());

        values.put(CardDAO.COLUMN_TITLE, card.getTitle());

        values.put(CardDAO.COLUMN_MESSAGE, card.getMessage());
        values.put(CardDAO.COLUMN_IMAGE, card.getImage_url());

        values.put(CardDAO.COLUMN_USER, card.getBadge());
        values.put(CardDAO.COLUMN_MY_TIP, card.getMyTip());

        values.put(CardDAO.COLUMN_DATE, card.getDate());
        values.put(CardDAO.COLUMN_FAVOURITES, card.getFavourite());

        values.put(CardDAO.COLUMN_VENUE_ID, card.getVenueId());
        values.put(CardDAO.COLUMN_VENUE_NAME, card.getVenueName());


        values.put(CardDAO.COLUMN_CTA, card.getCta_url());
        values.put(CardDAO.COLUMN_NEED_TO_SYNC, update);

        values.put(CardDAO.COLUMN_DESCRIPTION, card.getDescription());

        return values;

    }

    /**
     * Only favourite and need_to_sync are set, so an update with these values leaves the other
     * columns of the matched rows as they were.
     */
    public static ContentValues generateContentValueFavourite(int favourite, int update){
        ContentValues values = new ContentValues();
        values.put(CardDAO.COLUMN_FAVOURITES, favourite);

        values.put(CardDAO.COLUMN_NEED_TO_SYNC, update);

        return values;

    }
    /**
     * Sets need_to_sync alone, for updating that value without touching any card data.
     */
    public static ContentValues generateContentValueNeedUpdate(int update){
        ContentValues values = new ContentValues();

        values.put(CardDAO.COLUMN_NEED_TO_SYNC, update);

        return values;

    }
}
