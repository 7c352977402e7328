/*
 * Defines the "medals" table and maps Medal objects to and from its rows. Each row also carries
 * total_medals, a count that is not part of Medal and is passed in beside the medal on write. On
 * read, cursorToMedal fills the medal from the first seven selected columns and cursorToTotalMedal
 * takes the count from the eighth. Both rely on the allColumns order.
 */
package com.quarotro.ballantinesgolfclub.model.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarotro.ballantinesgolfclub.model.Medal;

public class MedalDAO {

    public static final String TABLE_MEDALS       = "medals";

    public static final String COLUMN_ID          = "_id";
    public static final String COLUMN_ID_MEDAL          = "id_medal";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SUBTITLE          = "sub_title";
    public static final String COLUMN_DESCRIPTION         = "description";

    public static final String COLUMN_IMAGE       = "image";
    /**
     * Holds 1 for an achieved medal and 0 otherwise, as written by generateContentValue.
     */
    public static final String COLUMN_ACHIEVED       = "achieved";

    public static final String COLUMN_DATE_ACHIEVED       = "date_achieved";
    public static final String COLUMN_TOTAL_MEDALS       = "total_medals";

    // Database creation sql statement
    public static final String DATABASE_CREATE    = "create table " + TABLE_MEDALS
            + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_ID_MEDAL + " integer, "
            + COLUMN_NAME + " text,"
            + COLUMN_SUBTITLE + " text,"
            + COLUMN_DESCRIPTION + " text,"
            + COLUMN_IMAGE + " text,"
            + COLUMN_ACHIEVED + " int,"
            + COLUMN_DATE_ACHIEVED + " text,"
            + COLUMN_TOTAL_MEDALS + " integer);";

    /**
     * Positions here are the indexes the cursor methods read: 0 is id_medal, 6 is date_achieved
     * and 7 is total_medals.
     */
    public static final String[] allColumns = { COLUMN_ID_MEDAL, COLUMN_NAME, COLUMN_SUBTITLE, COLUMN_DESCRIPTION, COLUMN_IMAGE,
                                                    COLUMN_ACHIEVED, COLUMN_DATE_ACHIEVED, COLUMN_TOTAL_MEDALS};
    public static final String allColumns_string = "" +COLUMN_ID_MEDAL+","+ COLUMN_NAME+","+ COLUMN_SUBTITLE+","+ COLUMN_DESCRIPTION+","+
            COLUMN_IMAGE +","+ COLUMN_ACHIEVED +","+ COLUMN_DATE_ACHIEVED +","+ COLUMN_TOTAL_MEDALS;

    /**
     * Reads the current cursor row. achieved becomes true only when the stored value is exactly 1,
     * so 0 or any other number gives false. total_medals at index 7 is not read here.
     */
    public static Medal cursorToMedal(Cursor cursor) {
        Medal medal = new Medal();
        medal.setId(cursor.getInt(0));
        medal.setName(cursor.getString(1));
        medal.setSubtitle(cursor.getString(2));
        medal.setDescription(cursor.getString(3));

        medal.setImage(cursor.getString(4));
        medal.setAchieved(cursor.getInt(5)==1);

        medal.setDate_achieved(cursor.getString(6));

        return medal;
    }

    /**
     * Reads total_medals at index 7 of the current row, so the query must select allColumns in
     * order.
     */
    public static int cursorToTotalMedal(Cursor cursor) {
        return cursor.getInt(7);
    }

    /**
     * total is written unchanged into this medal's row. achieved is stored as 1 for true and 0 for
     * false, the reverse of the ==1 test in cursorToMedal.
     */
    public static ContentValues generateContentValue(Medal medal, int total){
        ContentValues values = new ContentValues();
        values.put(MedalDAO.COLUMN_ID_MEDAL, medal.getId());

        values.put(MedalDAO.COLUMN_NAME, medal.getName());
        values.put(MedalDAO.COLUMN_SUBTITLE, medal.getSubtitle());
        values.put(MedalDAO.COLUMN_DESCRIPTION, medal.getDescription());
        values.put(MedalDAO.COLUMN_IMAGE, medal.getImage());
        values.put(MedalDAO.COLUMN_ACHIEVED, (medal.isAchieved()?1:0));
        values.put(MedalDAO.COLUMN_DATE_ACHIEVED, medal.getDate_achieved());
        values.put(MedalDAO.COLUMN_TOTAL_MEDALS, total);

        return values;
    }

}
