/*
 * Holds a user's total yards alongside the list of yard actions; total_yards is stored as given,
 * not summed from each action's yards_awarded.
 */
package com.quarotro.ballantinesgolfclub.model;

import java.util.ArrayList;

public class UserYardActions {

    /**
     * Total yards made by the user.
     */
    int total_yards;

    /**
     * List that save information about user yard actions.
     */
    ArrayList<YardActions> yards_actions;

    /**
     * Keeps the list reference passed in, so later changes to that list show through
     * getYards_actions.
     */
    public UserYardActions(int total_yards, ArrayList<YardActions> yards_actions) {
        this.total_yards = total_yards;
        this.yards_actions = yards_actions;
    }

    /**
     * Leaves total_yards at 0 and yards_actions null until they are filled.
     */
    public UserYardActions() {

    }

    public int getTotal_yards() {
        return total_yards;
    }

    public void setTotal_yards(int total_yards) {
        this.total_yards = total_yards;
    }

    public ArrayList<YardActions> getYards_actions() {
        return yards_actions;
    }

    public void setYards_actions(ArrayList<YardActions> yards_actions) {
        this.yards_actions = yards_actions;
    }
}
