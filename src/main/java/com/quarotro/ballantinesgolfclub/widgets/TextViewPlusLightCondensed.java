/*
 * Swaps the family for condensed light sans-serif after super applies the XML attributes. Bold or
 * italic from those attributes is kept, and normal is used when no typeface exists.
 */
package com.quarotro.ballantinesgolfclub.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the platform's light condensed sans-serif font.
 */
public class TextViewPlusLightCondensed extends TextView {

    public TextViewPlusLightCondensed(Context context) {
        super(context);
        init();
    }

    public TextViewPlusLightCondensed(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTypeface(Typeface.create("sans-serif-condensed-light", getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle()));
    }
}
