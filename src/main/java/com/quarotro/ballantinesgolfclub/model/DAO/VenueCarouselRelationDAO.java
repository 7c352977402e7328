/*
 * Declares a link table that pairs a venue id with carousel image URLs, one row per image, and
 * builds the ContentValues for one such row. allColumns gives the two columns a query over the
 * table selects.
 */
package com.quarotro.ballantinesgolfclub.model.DAO;

import android.content.ContentValues;

import com.quarotro.ballantinesgolfclub.model.CarouselImage;

public class VenueCarouselRelationDAO {
    // Database table
    public static final String TABLE_VENUE_CAROUSEL_RELATIONS      = "relation_venue_carousel_images";

    public static final String COLUMN_ID          = "_id";
    public static final String COLUMN_ID_VENUE          = "id_venue";
    public static final String COLUMN_ID_IMAGE_CAROUSEL_URL       = "image_url";

    // Database creation sql statement
    public static final String DATABASE_CREATE    = "create table " + TABLE_VENUE_CAROUSEL_RELATIONS
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_ID_VENUE + " test, "
            + COLUMN_ID_IMAGE_CAROUSEL_URL + " test);";


    public static final String[] allColumns = {COLUMN_ID_VENUE, COLUMN_ID_IMAGE_CAROUSEL_URL };


    /**
     * Stores the image's URL against id_venue. Calling this once per image with the same venue id
     * gives that venue one row per image.
     */
    public static ContentValues generateContentValueCarousel(String id_venue, CarouselImage cImage){
        ContentValues values = new ContentValues();
        values.put(VenueCarouselRelationDAO.COLUMN_ID_VENUE, id_venue);

        values.put(VenueCarouselRelationDAO.COLUMN_ID_IMAGE_CAROUSEL_URL, cImage.getUrl());
        return values;
    }
}
