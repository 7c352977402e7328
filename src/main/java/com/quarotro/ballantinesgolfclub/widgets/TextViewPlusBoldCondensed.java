/*
 * Applies a bold condensed sans-serif face after super in both constructors. It replaces any
 * typeface or text style given in XML attributes.
 */
package com.quarotro.ballantinesgolfclub.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the platform's bold condensed sans-serif font.
 */
public class TextViewPlusBoldCondensed extends TextView {

    public TextViewPlusBoldCondensed(Context context) {
        super(context);
        init();
    }

    public TextViewPlusBoldCondensed(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
    }
}
