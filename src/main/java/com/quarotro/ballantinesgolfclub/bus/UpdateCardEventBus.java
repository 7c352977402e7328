/*
 * Carries a card id, its new favourite state and the updated card, all set once in the constructor
 * with no setters.
 */
package com.quarotro.ballantinesgolfclub.bus;

import com.quarotro.ballantinesgolfclub.model.Card;

/**
 * A tip card was liked or unliked.
 */
public class UpdateCardEventBus {
    private int id;
    private boolean favourite;
    /**
     * Stored as given, so it may be null; the id above is kept apart from it and is not read from
     * it.
     */
    private Card cardUpdated;

    public UpdateCardEventBus(int id, boolean favourite, Card cardUpdated) {
        this.id = id;
        this.favourite = favourite;
        this.cardUpdated = cardUpdated;
    }

    public int getId() {
        return id;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public Card getCardUpdated() {
        return cardUpdated;
    }
}
