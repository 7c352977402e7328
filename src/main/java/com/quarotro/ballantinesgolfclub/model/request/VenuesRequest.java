/*
 * Groups the parameters of a venues request as private fields behind plain getters and setters
 * with no validation: token, venue ID, location, radius, paging values, filters and flags. Unset
 * primitives read as 0, 0.0 or false, and unset object fields read as null.
 */
package com.quarotro.ballantinesgolfclub.model.request;

public class VenuesRequest {
    private String token;
    private String venueID;
    /**
     * radius, limit and offset are primitive ints, so each reads 0 until set, and a reader cannot
     * tell an unset value from an explicit 0.
     */
    private int radius;
    private int limit;
    private int offset;
    /**
     * favourites and checked are ints initialised to 0 rather than booleans, so callers pass
     * numeric values through setFavourites and setChecked.
     */
    private int favourites = 0;
    private int checked = 0;
    private int positionList;
    /**
     * filter_selected stays null until set.
     */
    private String filter_selected;
    /**
     * The coordinates are primitive doubles defaulting to 0.0, so a request whose location was
     * never set carries latitude 0, longitude 0, which is also a real position.
     */
    private double loocation_lat;
    private double loocation_long;
    private boolean refresh;
    /**
     * filter_recent_checkins is an int that reads 0 when unset.
     */
    private int filter_recent_checkins;

    /**
     * The two last-item markers are boxed Integers, so they stay null until set, unlike offset,
     * which reads 0.
     */
    private Integer lastObject_id;
    private Integer lastType_id;

    public void setFilter_recent_checkins(int filter_recent_checkins) {
        this.filter_recent_checkins = filter_recent_checkins;
    }

    public int getFilter_recent_checkins() {
        return filter_recent_checkins;
    }

    public double getLoocation_long() {
        return loocation_long;
    }

    public void setLoocation_long(double loocation_long) {
        this.loocation_long = loocation_long;
    }

    public double getLoocation_lat() {
        return loocation_lat;
    }

    public void setLoocation_lat(double loocation_lat) {
        this.loocation_lat = loocation_lat;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getVenueID() {
        return venueID;
    }

    public void setVenueID(String venueID) {
        this.venueID = venueID;
    }

    public int getFavourites() {
        return favourites;
    }

    public void setFavourites(int favourites) {
        this.favourites = favourites;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public int getPositionList() {
        return positionList;
    }

    public void setPositionList(int positionList) {
        this.positionList = positionList;
    }

    public String getFilter_selected() {
        return filter_selected;
    }

    public void setFilter_selected(String filter_selected) {
        this.filter_selected = filter_selected;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public Integer getLastObject_id() {
        return lastObject_id;
    }

    public void setLastObject_id(Integer lastObject_id) {
        this.lastObject_id = lastObject_id;
    }

    public Integer getLastType_id() {
        return lastType_id;
    }

    public void setLastType_id(Integer lastType_id) {
        this.lastType_id = lastType_id;
    }
}
