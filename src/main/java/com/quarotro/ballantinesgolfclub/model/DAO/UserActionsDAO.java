/*
 * Defines the "actions" table, which stores yard-awarding actions together with a total passed in
 * on each write, and maps YardActions to and from its rows. On write, the action id and the
 * action's context decide whether the row is flagged as a venue action with a venue name or as a
 * user action with a tip's badge. On read, cursorToYardActions rebuilds the fields and flags by
 * position from allColumns and marks the object as stored. cursorToTotal reads the total from the
 * same row.
 */
package com.quarotro.ballantinesgolfclub.model.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarotro.ballantinesgolfclub.model.YardActions;

public class UserActionsDAO {

    // Database table
    public static final String TABLE_USER_ACTIONS       = "actions";

    public static final String COLUMN_ID          = "_id";
    public static final String COLUMN_ID_ACTION          = "id_action";
    public static final String COLUMN_YARDS_AWARDED           = "yards_awarded";


    public static final String COLUMN_DATE         = "date";

    /**
     * total_yards is not a YardActions field; its value is the total argument given to
     * generateContentValue.
     */
    public static final String COLUMN_TOTAL_YARDS         = "total_yards";

    public static final String COLUMN_IS_VENUE_ACTION       = "is_venue_action";

    /**
     * Both flags are stored as integers, and on read only a stored 1 counts as true.
     */
    public static final String COLUMN_IS_USER_ACTION       = "is_user_action";
    public static final String COLUMN_VENUE_NAME       = "venue_name";

    public static final String COLUMN_USER_NAME       = "user_name";



    // Database creation sql statement
    public static final String DATABASE_CREATE    = "create table " + TABLE_USER_ACTIONS
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_ID_ACTION + " integer, "
            + COLUMN_YARDS_AWARDED + " integer,"

            + COLUMN_DATE + " text,"

            + COLUMN_IS_VENUE_ACTION + " integer,"
            + COLUMN_IS_USER_ACTION + " integer,"

            + COLUMN_VENUE_NAME + " text,"
            + COLUMN_USER_NAME + " text,"
            + COLUMN_TOTAL_YARDS + " integer);";

    /**
     * _id is selected here, last at index 8. total_yards sits at index 3, between date and the
     * flags, which is why cursorToYardActions jumps from index 2 to 4.
     */
    public static final String[] allColumns = {COLUMN_ID_ACTION, COLUMN_YARDS_AWARDED, COLUMN_DATE, COLUMN_TOTAL_YARDS,
                                                COLUMN_IS_VENUE_ACTION, COLUMN_IS_USER_ACTION,
                                                COLUMN_VENUE_NAME,  COLUMN_USER_NAME, COLUMN_ID
                                                };

    /**
     * Reads the current cursor row. setStored(true) marks the object as loaded from this table
     * rather than newly built.
     */
    public static YardActions cursorToYardActions(Cursor cursor) {
        YardActions yardActions = new YardActions();
        yardActions.setActionId(cursor.getInt(0));

        yardActions.setYards_awarded(cursor.getInt(1));

        yardActions.setDate(cursor.getString(2));

        yardActions.setActionTypeVenue(cursor.getInt(4)==1);

        yardActions.setActionTypeUser(cursor.getInt(5)==1);

        yardActions.setVenue_name(cursor.getString(6));
        // user_name holds a tip's badge, as written by generateContentValue, and is read back into
        // the user badge field.
        yardActions.setUser_badge(cursor.getString(7));
        // The row id stands in for the action id, which is not stored, so each stored row is told
        // apart when one is highlighted.
        yardActions.setId(cursor.getInt(8));

        yardActions.setStored(true);
        return yardActions;
    }

    /**
     * Reads total_yards at index 3 of the current row, so the query must select allColumns in
     * order.
     */
    public static int cursorToTotal(Cursor cursor) {
        return cursor.getInt(3);
    }

    /**
     * For example, RECOMMEND_VENUE_ID with a venue in its context gives is_venue_action 1, that
     * venue's name and is_user_action 0. USER_TIP_LIKED_ID with a tip in its context gives
     * is_user_action 1 and the tip's badge in user_name. If neither condition holds, for instance
     * with a null context, neither flag nor name is put.
     */
    public static ContentValues generateContentValue(YardActions action, int total){
        ContentValues values = new ContentValues();
        values.put(UserActionsDAO.COLUMN_ID_ACTION, action.getActionId());
        values.put(UserActionsDAO.COLUMN_YARDS_AWARDED, action.getYards_awarded());

        values.put(UserActionsDAO.COLUMN_DATE, action.getDate());
        values.put(UserActionsDAO.COLUMN_TOTAL_YARDS, total);

        // venue actions keep the venue name, tip actions keep the tip author's badge
        if ( (action.getActionId() == YardActions.RECOMMEND_VENUE_ID ||  action.getActionId()==YardActions.LIKE_TIP_ID || action.getActionId()==YardActions.CHECKIN_ID ||  action.getActionId()==YardActions.AUTHOR_TIP_ID)  &&
                action.getContext() != null && action.getContext().getVenue() != null) {
            // AUTHOR_TIP_ID appears in both branches. With a venue in its context, this venue branch
            // wins. Otherwise it falls through to the tip branch.
            values.put(UserActionsDAO.COLUMN_IS_VENUE_ACTION, 1);
            values.put(UserActionsDAO.COLUMN_VENUE_NAME, action.getContext().getVenue().getName());

            values.put(UserActionsDAO.COLUMN_IS_USER_ACTION, 0);
        }
        else if ((action.getActionId() == YardActions.USER_TIP_LIKED_ID ||  action.getActionId()==YardActions.AUTHOR_TIP_ID) && action.getContext() != null && action.getContext().getTip() != null ) {
            // user_name is filled from the tip's badge, not from any name field.
            values.put(UserActionsDAO.COLUMN_IS_USER_ACTION, 1);
            values.put(UserActionsDAO.COLUMN_USER_NAME, action.getContext().getTip().getBadge());

            values.put(UserActionsDAO.COLUMN_IS_VENUE_ACTION, 0);
        }
        return values;
    }
}
