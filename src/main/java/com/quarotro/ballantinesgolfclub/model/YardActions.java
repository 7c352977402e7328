/*
 * Records one yard-earning action for a user: the action code, yards awarded and date come from
 * JSON, with the action code read from the action key. The other fields carry display data such as
 * the user badge, venue name, a total yard count, a stored flag, and a nested Context holding the
 * related tip card or venue. Instances are Serializable, and the class has no logic beyond its
 * accessors.
 */
package com.quarotro.ballantinesgolfclub.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class YardActions implements Serializable {

    /**
     * Action codes 0 to 8; actionId defaults to 0, so an object whose JSON has no action key reads
     * as CHECKIN_ID.
     */
    public static final int CHECKIN_ID = 0; // Users have checked into a venue.
    public static final int RECOMMEND_VENUE_ID = 1; // Users have recommended a venue.
    public static final int AUTHOR_TIP_ID = 2;
    public static final int LIKE_TIP_ID = 3; // Users have liked a tip.
    public static final int USER_TIP_LIKED_ID = 4;
    public static final int INVITE_FRIEND_ID = 5; // Users have invited friends to the app.
    public static final int FRIEND_JOINED_ID = 6; // A user has registered with your invite.
    public static final int USER_JOINED_FROM_INVITE_ID = 7; // Users have joined the app as an invitee.
    public static final int TUTORIAL_COMPLETE_ID = 8; // Users have completed the tutorial.

    /**
     * Yard action id
     */
    @SerializedName("action")
    int actionId;

    /**
     * Yards.
     */
    int yards_awarded;

    /**
     * Yard creation date
     */
    String date;

    int id;
    /**
     * Has no annotation, so Gson matches it by field name; it starts false until set.
     */
    boolean stored = false;
    /**
     * Typed as the nested Context class at the end of this class, not Android's Context; it holds
     * the tip card or venue the action refers to.
     */
    Context context;
    /**
     * Two separate flags, both false by default; nothing here stops both or neither from being
     * set.
     */
    boolean isActionTypeVenue = false;
    boolean isActionTypeUser = false;
    String user_badge;
    String venue_name;
    /**
     * Separate from yards_awarded, which holds the yards of this one action only.
     */
    int totalYards;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getYards_awarded() {
        return yards_awarded;
    }

    public void setYards_awarded(int yards_awarded) {
        this.yards_awarded = yards_awarded;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isStored() {
        return stored;
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }

    public String getUser_badge() {
        return user_badge;
    }

    public void setUser_badge(String user_badge) {
        this.user_badge = user_badge;
    }

    public String getVenue_name() {
        return venue_name;
    }

    public void setVenue_name(String venue_name) {
        this.venue_name = venue_name;
    }

    public boolean isActionTypeUser() {
        return isActionTypeUser;
    }

    public void setActionTypeUser(boolean actionTypeUser) {
        isActionTypeUser = actionTypeUser;
    }

    public boolean isActionTypeVenue() {
        return isActionTypeVenue;
    }

    public void setActionTypeVenue(boolean actionTypeVenue) {
        isActionTypeVenue = actionTypeVenue;
    }

    public int getTotalYards() {
        return totalYards;
    }

    public void setTotalYards(int totalYards) {
        this.totalYards = totalYards;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing YardActions; tip reuses the
     * Card model.
     */
    public class Context implements Serializable {

        Card tip;
        Venue venue;

        public Card getTip() {
            return tip;
        }

        public void setTip(Card tip) {
            this.tip = tip;
        }

        public Venue getVenue() {
            return venue;
        }

        public void setVenue(Venue venue) {
            this.venue = venue;
        }
    }
}
