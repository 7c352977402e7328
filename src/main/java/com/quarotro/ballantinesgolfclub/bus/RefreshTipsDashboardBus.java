package com.quarotro.ballantinesgolfclub.bus;

import com.quarotro.ballantinesgolfclub.model.Card;

/**
 * A tip was written; the dashboard adds its card.
 */
public class RefreshTipsDashboardBus {
    private Card cardAdded;

    public RefreshTipsDashboardBus(Card cardAdded) {
        this.cardAdded = cardAdded;
    }

    public Card getCardAdded() {
        return cardAdded;
    }
}
