/*
 * Holds one medal's fields, each with a plain getter and setter. No method checks or derives
 * anything, so a Medal can be filled field by field in any order.
 */
package com.quarotro.ballantinesgolfclub.model;

import java.io.Serializable;

/**
 * A medal as the backend sends it and the medals table stores it. Serializable, as it travels
 * inside a ResponseAction extra.
 */
public class Medal implements Serializable {
    int id;
    String name;
    String subtitle;
    String description;
    String image;
    /**
     * False until set, as id is 0, so a medal built with the default constructor reads as not
     * achieved.
     */
    boolean achieved;
    /**
     * Kept as text exactly as given; nothing here parses it or ties it to achieved.
     */
    String date_achieved;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isAchieved() {
        return achieved;
    }

    public void setAchieved(boolean achieved) {
        this.achieved = achieved;
    }

    public String getDate_achieved() {
        return date_achieved;
    }

    public void setDate_achieved(String date_achieved) {
        this.date_achieved = date_achieved;
    }
}
