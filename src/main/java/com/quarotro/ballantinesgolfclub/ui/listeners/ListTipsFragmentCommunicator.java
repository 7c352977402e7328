/*
 * Callback that hands a fragment a filtered card list and its filter.
 */
package com.quarotro.ballantinesgolfclub.ui.listeners;

import com.quarotro.ballantinesgolfclub.model.Card;

import java.util.ArrayList;

public interface ListTipsFragmentCommunicator {
    public void passFilteredTipsToFragment(ArrayList<Card> cards, String filter);
}
