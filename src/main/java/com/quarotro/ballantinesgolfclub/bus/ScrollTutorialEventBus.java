package com.quarotro.ballantinesgolfclub.bus;

/**
 * Asks the tutorial card to scroll to its nearby venues.
 */
public class ScrollTutorialEventBus {
    private boolean scroll;
    private boolean smooth;

    public ScrollTutorialEventBus(boolean scroll, boolean smooth) {
        this.scroll = scroll;
        this.smooth = smooth;
    }

    public boolean isScroll() {
        return scroll;
    }
}
