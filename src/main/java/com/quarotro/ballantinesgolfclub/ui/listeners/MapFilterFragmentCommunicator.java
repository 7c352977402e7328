/*
 * Declares the same single callback, passing filtered cards and the filter string onward.
 */
package com.quarotro.ballantinesgolfclub.ui.listeners;

import com.quarotro.ballantinesgolfclub.model.Card;

import java.util.ArrayList;

public interface MapFilterFragmentCommunicator {
    public void passFilteredTipsToFragment(ArrayList<Card> cards, String filter);
}
