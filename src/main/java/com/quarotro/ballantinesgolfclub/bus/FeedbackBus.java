package com.quarotro.ballantinesgolfclub.bus;

import com.quarotro.ballantinesgolfclub.utils.ParserActionUtils;

/**
 * Yards or medals were earned by an action; the feedback screen shows them.
 */
public class FeedbackBus {
    private ParserActionUtils.ResponseAction action;

    public FeedbackBus(ParserActionUtils.ResponseAction action) {
        this.action = action;
    }

    public ParserActionUtils.ResponseAction getAction() {
        return action;
    }
}
