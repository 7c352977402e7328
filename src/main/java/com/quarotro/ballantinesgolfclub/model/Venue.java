/*
 * Holds one venue's fields with a getter for each. Every field has a setter except fence_size,
 * which only creation fills. The class is Serializable, so serializing a venue needs its arrays
 * and lists to hold Serializable elements: CarouselImage is, and Card must be for a venue with
 * cards. No method here checks or derives a value.
 */
package com.quarotro.ballantinesgolfclub.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A venue as the backend sends it (Gson maps the JSON keys onto these field names) and as the
 * venues table stores it. venue_cards and venue_offers are filled from the "cards" and "offers"
 * arrays of the venue details, which are parsed apart.
 */
public class Venue implements Serializable {
    String id_venue;
    String name;
    String type;
    int type_id;
    String description;
    String address;
    String phone_number;
    String url_website;
    String opening_hours;
    String image_url;
    /**
     * Latitude and longitude are 0.0 until set, which is a real point on the map, so these values
     * alone cannot tell an unset venue from one at 0,0.
     */
    double latitude;
    double longitude;
    /**
     * Nothing here recomputes the distance when latitude or longitude change; it stays as it was
     * filled.
     */
    float distance;
    float fence_size;
    /**
     * totalLikes is kept apart from users_liked, and setting one does not change the other, so a
     * caller that updates a like must update both.
     */
    int totalLikes;
    /**
     * favourite, checked and ever_checked are ints, not booleans, so readers compare them with
     * numbers; each is 0 until set.
     */
    int favourite;
    int checked;
    int ever_checked;
    /**
     * Null when absent; the getters return the same array, so changes to its elements show in the
     * venue.
     */
    String[] users_liked;
    CarouselImage[] carousel;
    /**
     * Both lists are null until set, and the getters and setters pass the same list reference
     * without a copy.
     */
    ArrayList<Card> venue_cards;
    ArrayList<Card> venue_offers;

    public String getId_venue() {
        return id_venue;
    }

    public void setId_venue(String id_venue) {
        this.id_venue = id_venue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getUrl_website() {
        return url_website;
    }

    public void setUrl_website(String url_website) {
        this.url_website = url_website;
    }

    public String getOpening_hours() {
        return opening_hours;
    }

    public void setOpening_hours(String opening_hours) {
        this.opening_hours = opening_hours;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Kilometres from the location sent with the request.
     */
    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Radius of the check-in geofence, in metres.
     */
    public float getFence_size() {
        return fence_size;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(int totalLikes) {
        this.totalLikes = totalLikes;
    }

    public int getFavourite() {
        return favourite;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public int getEver_checked() {
        return ever_checked;
    }

    public void setEver_checked(int ever_checked) {
        this.ever_checked = ever_checked;
    }

    public String[] getUsers_liked() {
        return users_liked;
    }

    public void setUsers_liked(String[] users_liked) {
        this.users_liked = users_liked;
    }

    public CarouselImage[] getCarousel() {
        return carousel;
    }

    public void setCarousel(CarouselImage[] carousel) {
        this.carousel = carousel;
    }

    public ArrayList<Card> getVenue_cards() {
        return venue_cards;
    }

    public void setVenue_cards(ArrayList<Card> venue_cards) {
        this.venue_cards = venue_cards;
    }

    public ArrayList<Card> getVenue_offers() {
        return venue_offers;
    }

    public void setVenue_offers(ArrayList<Card> venue_offers) {
        this.venue_offers = venue_offers;
    }
}
