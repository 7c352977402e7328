package com.quarotro.ballantinesgolfclub.model;

import java.util.ArrayList;

/**
 * The club dashboard: its cards and the nearby venues. The lists are kept, not copied.
 */
public class DashboardData {
    ArrayList<Card> cards;
    ArrayList<Venue> venues;

    public DashboardData(ArrayList<Card> cards, ArrayList<Venue> venues) {
        this.cards = cards;
        this.venues = venues;
    }

    public ArrayList<Card> getCards() {
        return cards;
    }

    public ArrayList<Venue> getVenues() {
        return venues;
    }
}
