/*
 * Pairs a user's achieved medal count with a list of Medal objects; the count is stored as given
 * and is not derived from the list size.
 */
package com.quarotro.ballantinesgolfclub.model;

import java.util.ArrayList;

/**
 * Achieved medals of a user.
 */
public class UserMedals {

    /**
     * Total achieved medals.
     */
    int achieved_count;

    /**
     * List with Medal objects.
     */
    ArrayList<Medal> medals;

    public UserMedals(int achieved_count, ArrayList<Medal> medals) {
        this.achieved_count = achieved_count;
        this.medals = medals;
    }

    /**
     * Leaves achieved_count at 0 and medals null until setters or a parser fill them.
     */
    public UserMedals() {

    }

    public int getAchieved_count() {
        return achieved_count;
    }

    public void setAchieved_count(int achieved_count) {
        this.achieved_count = achieved_count;
    }

    public ArrayList<Medal> getMedals() {
        return medals;
    }

    public void setMedals(ArrayList<Medal> medals) {
        this.medals = medals;
    }
}
