/*
 * Groups the parameters of a tip request as private fields behind plain getters and setters:
 * token, tip and venue identifiers, a message, a filter string, an offset marker, a selected card
 * and flags. Nothing is validated, and the reader of the object decides which fields matter for a
 * given call.
 */
package com.quarotro.ballantinesgolfclub.model.request;

import com.quarotro.ballantinesgolfclub.model.Card;

public class TipRequest {
    private String token;
    /**
     * tipID is a primitive int, so it reads 0 when never set; tipIDs is a separate String field
     * that stays null until set.
     */
    private int tipID;
    private String venueID;
    /**
     * The three boolean flags are set to false explicitly, the same value Java would give them by
     * default.
     */
    private boolean favourites = false;
    private String message;
    private String filter;
    private boolean myTip = false;
    /**
     * A boxed Integer, so null means offset_lastId was never set, which a reader can tell apart
     * from an explicit 0.
     */
    private Integer offset_lastId;
    private boolean refresh = false;
    /**
     * Holds the Card reference passed to the setter, not a copy, so later changes to that card are
     * visible through this request.
     */
    private Card tipSelected;
    private String tipIDs;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getTipID() {
        return tipID;
    }

    public void setTipID(int tipID) {
        this.tipID = tipID;
    }

    public String getVenueID() {
        return venueID;
    }

    public void setVenueID(String venueID) {
        this.venueID = venueID;
    }

    public boolean isFavourites() {
        return favourites;
    }

    public void setFavourites(boolean favourites) {
        this.favourites = favourites;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isMyTip() {
        return myTip;
    }

    public void setMyTip(boolean myTip) {
        this.myTip = myTip;
    }

    public Integer getOffset_lastId() {
        return offset_lastId;
    }

    public void setOffset_lastId(Integer offset_lastId) {
        this.offset_lastId = offset_lastId;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public Card getTipSelected() {
        return tipSelected;
    }

    public void setTipSelected(Card tipSelected) {
        this.tipSelected = tipSelected;
    }

    public String getTipIDs() {
        return tipIDs;
    }

    public void setTipIDs(String tipIDs) {
        this.tipIDs = tipIDs;
    }
}
