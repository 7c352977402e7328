package com.quarotro.ballantinesgolfclub.common;

import android.view.View;
import android.view.ViewGroup;

/**
 * Moves the intro header that sits above a list as the list scrolls.
 */
public class ListCommons {

    /**
     * The header follows the first row while it is on screen and stays out of sight above the
     * list once the first row has scrolled away.
     */
    public static void moveInfo(View firstChild, View info, boolean firstVisible) {
        if (firstVisible && firstChild != null) {
            int topMargin = 0;
            if (firstChild.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                topMargin = ((ViewGroup.MarginLayoutParams) firstChild.getLayoutParams()).topMargin;
            }
            moveText(info, Math.min(0, firstChild.getTop() - topMargin));
        } else {
            moveText(info, -info.getHeight());
        }
    }

    /**
     * Adds the scroll dy to offset (how far the list has scrolled, never below 0), moves the
     * header up with the list, at most by its own height, and returns the new offset.
     */
    public static int moveInfo(int dy, View info, int offset) {
        int newOffset = Math.max(0, offset + dy);
        moveText(info, -Math.min(newOffset, info.getHeight()));
        return newOffset;
    }

    /**
     * Places the header offset pixels below its place in the layout.
     */
    public static void moveText(View info, int offset) {
        info.setTranslationY(offset);
    }
}
