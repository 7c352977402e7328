/*
 * Carries the state for a store or update operation as plain fields with getters and setters and
 * no logic of its own. The caller fills in the payload lists and the single objects, sets
 * whichever store and update flags apply, and the consumer reads them back. Nothing here checks
 * that the flags and payloads agree. All flags start false, needToUpdate starts at 0, and every
 * object reference starts null.
 */
package com.quarotro.ballantinesgolfclub.model.request;

import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.model.UserMedals;
import com.quarotro.ballantinesgolfclub.model.UserYardActions;
import com.quarotro.ballantinesgolfclub.model.Venue;

import java.util.ArrayList;

/**
 * None of the fields has an access modifier, so other classes in this package can read and write
 * them directly as well as through the accessors.
 */
public class StoreRequest {
    //Current instance storing
    ArrayList<Venue> venues;
    /**
     * Both lists are stored by reference exactly as handed to the setters, with no copy, so later
     * changes the caller makes to a list show up here too.
     */
    ArrayList<Card> cards;
    //Stored
    boolean storeCards = false;
    boolean storeVenues = false;
    boolean storeTips = false;
    boolean storeMedals = false;
    boolean storeActions = false;
    //Store updates
    boolean updateDetailsVenues = false;
    /**
     * The update flags are independent booleans and nothing here stops several being true
     * together, so any precedence between them is left to the code that reads them.
     */
    boolean updateVenues = false;
    boolean updateTips = false;
    boolean updateCards = false;
    boolean updateMedals = false;
    /**
     * A plain int with no range check; it changes only through setNeedToUpdate, so any counting up
     * or down is done by callers.
     */
    int needToUpdate = 0;
    //Current instance
    Venue venueToUpdate;
    UserMedals userMedals;
    UserYardActions userActions;
    /**
     * These boxed Integers stay null until set; auto-unboxing a null into an int throws
     * NullPointerException, so callers must check before unboxing.
     */
    Integer updateTotalFvourites;
    Integer updateFAvourite;
    String venueID;
    String cardID;
    String medalID;

    public ArrayList<Venue> getVenues() {
        return venues;
    }

    public void setVenues(ArrayList<Venue> venues) {
        this.venues = venues;
    }

    public ArrayList<Card> getCards() {
        return cards;
    }

    public void setCards(ArrayList<Card> cards) {
        this.cards = cards;
    }

    public boolean isStoreCards() {
        return storeCards;
    }

    public void setStoreCards(boolean storeCards) {
        this.storeCards = storeCards;
    }

    public boolean isStoreVenues() {
        return storeVenues;
    }

    public void setStoreVenues(boolean storeVenues) {
        this.storeVenues = storeVenues;
    }

    public boolean isStoreTips() {
        return storeTips;
    }

    public void setStoreTips(boolean storeTips) {
        this.storeTips = storeTips;
    }

    public UserMedals getUserMedals() {
        return userMedals;
    }

    public void setUserMedals(UserMedals userMedals) {
        this.userMedals = userMedals;
    }

    public UserYardActions getUserActions() {
        return userActions;
    }

    public void setUserActions(UserYardActions userActions) {
        this.userActions = userActions;
    }

    public boolean isStoreMedals() {
        return storeMedals;
    }

    public void setStoreMedals(boolean storeMedals) {
        this.storeMedals = storeMedals;
    }

    public boolean isStoreActions() {
        return storeActions;
    }

    public void setStoreActions(boolean storeActions) {
        this.storeActions = storeActions;
    }

    public boolean isUpdateVenues() {
        return updateVenues;
    }

    public void setUpdateVenues(boolean updateVenues) {
        this.updateVenues = updateVenues;
    }

    public boolean isUpdateTips() {
        return updateTips;
    }

    public void setUpdateTips(boolean updateTips) {
        this.updateTips = updateTips;
    }

    public boolean isUpdateMedals() {
        return updateMedals;
    }

    public void setUpdateMedals(boolean updateMedals) {
        this.updateMedals = updateMedals;
    }

    public String getVenueID() {
        return venueID;
    }

    public void setVenueID(String venueID) {
        this.venueID = venueID;
    }

    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public String getMedalID() {
        return medalID;
    }

    public void setMedalID(String medalID) {
        this.medalID = medalID;
    }

    /**
     * Returns null when setUpdateFAvourite was never called.
     */
    public Integer getUpdateFAvourite() {
        return updateFAvourite;
    }

    public void setUpdateFAvourite(Integer updateFAvourite) {
        this.updateFAvourite = updateFAvourite;
    }

    public boolean isUpdateCards() {
        return updateCards;
    }

    public void setUpdateCards(boolean updateCards) {
        this.updateCards = updateCards;
    }

    public boolean isUpdateDetailsVenues() {
        return updateDetailsVenues;
    }

    public void setUpdateDetailsVenues(boolean updateDetailsVenues) {
        this.updateDetailsVenues = updateDetailsVenues;
    }

    public Venue getVenueToUpdate() {
        return venueToUpdate;
    }

    public void setVenueToUpdate(Venue venueToUpdate) {
        this.venueToUpdate = venueToUpdate;
    }

    /**
     * Returns null when no total has been set.
     */
    public Integer getUpdateTotalFvourites() {
        return updateTotalFvourites;
    }

    public void setUpdateTotalFvourites(Integer updateTotalFvourites) {
        this.updateTotalFvourites = updateTotalFvourites;
    }

    /**
     * Returns 0 when setNeedToUpdate was never called.
     */
    public int getNeedToUpdate() {
        return needToUpdate;
    }

    public void setNeedToUpdate(int needToUpdate) {
        this.needToUpdate = needToUpdate;
    }
}
