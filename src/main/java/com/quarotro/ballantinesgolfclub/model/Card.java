/*
 * Holds one feed card as read from JSON by Gson: annotated fields take the given JSON key, the
 * rest take their own field name, and the class is Serializable so a card can be passed around
 * whole. One class carries the fields of every card kind, from tips and venue offers to progress
 * and welcome cards, so most fields stay at their defaults on any single card. Plain accessors
 * expose the fields, and toString prints a summary.
 */
package com.quarotro.ballantinesgolfclub.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Card implements Serializable {

    /**
     * Filled from the JSON key object_id rather than card_id; a missing key leaves it 0.
     */
    @SerializedName("object_id")
    int card_id;
    int total;
    @SerializedName("type")
    String type;

    /**
     * Card kinds as int codes 1 to 7; being ints, they can only be compared with an int such as
     * type_id, not with the String type field.
     */
    public static final int CARD_TYPE_TIPS = 1;
    public static final int CARD_TYPE_VENUE_TIP = 2;
    public static final int CARD_TYPE_ANNOUCEMENT = 3;
    public static final int CARD_TYPE_VENUE_OFFER = 4;
    public static final int CARD_TYPE_CALL_TO_ACTION = 5;
    public static final int CARD_TYPE_REWARD = 6;
    public static final int CARD_TYPE_WELCOME = 7;

    @SerializedName("type_id")
    int type_id;
    @SerializedName("message")
    String message;
    @SerializedName("image")
    String image_url;
    /**
     * Fed by the JSON key user, so the badge text comes from the card's user entry.
     */
    @SerializedName("user")
    String badge;
    @SerializedName("myTip")
    int myTip;
    @SerializedName("date")
    String date;
    @SerializedName("favourite")
    int favourite;
    /**
     * Boxed Integer, so a card with no venueId key keeps null and is told apart from a venue id of
     * 0; callers that unbox it must check for null first.
     */
    @SerializedName("venueId")
    Integer venueId;
    /**
     * Like total above, completed and progress have no annotation, so Gson reads keys of the same
     * name and leaves 0 when they are absent.
     */
    int completed;
    int progress;
    @SerializedName("venueType_name")
    String venueType;
    @SerializedName("venueName")
    String venueName;
    @SerializedName("cta")
    String cta_url;
    /**
     * The title and welcome fields also map by field name and stay null on cards whose JSON lacks
     * them.
     */
    String title;
    String name_welcome;
    String description;
    String badge_id_welcome;
    String badge_welcome;

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {

        return message;

    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public int getMyTip() {
        return myTip;
    }

    public void setMyTip(int myTip) {
        this.myTip = myTip;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getFavourite() {
        return favourite;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
    }

    public Integer getVenueId() {
        return venueId;
    }

    public void setVenueId(Integer venueId) {
        this.venueId = venueId;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getCard_id() {
        return card_id;
    }

    public void setCard_id(int card_id) {
        this.card_id = card_id;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    /**
     * There is no setter, so this value comes only from the venueType_name key during parsing.
     */
    public String getVenueType() {
        return venueType;
    }

    public String getCta_url() {
        return cta_url;
    }

    public void setCta_url(String cta_url) {
        this.cta_url = cta_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName_welcome() {
        return name_welcome;
    }

    public void setName_welcome(String name_welcome) {
        this.name_welcome = name_welcome;
    }

    public String getBadge_welcome() {
        return badge_welcome;
    }

    public void setBadge_welcome(String badge_welcome) {
        this.badge_welcome = badge_welcome;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBadge_id_welcome() {
        return badge_id_welcome;
    }

    public void setBadge_id_welcome(String badge_id_welcome) {
        this.badge_id_welcome = badge_id_welcome;
    }

    /**
     * Prints id, type, content, venue id and the counters; venue name and type, the call-to-action
     * link, title and welcome fields are left out. card_id is quoted even though it is an int.
     */
    @Override
    public String toString() {
        return "Card{" +
                "card_id='" + card_id + '\'' +
                ", type_id=" + type_id +
                ", type='" + type + '\'' +
                ", message='" + message + '\'' +
                ", image_url='" + image_url + '\'' +
                ", badge='" + badge + '\'' +
                ", myTip=" + myTip +
                ", date='" + date + '\'' +
                ", favourite=" + favourite +
                ", venueId=" + venueId +
                ", completed=" + completed +
                ", total=" + total +
                ", progress=" + progress +
                '}';
    }
}
