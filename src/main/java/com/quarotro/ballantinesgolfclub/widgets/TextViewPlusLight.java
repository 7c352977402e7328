/*
 * Swaps the family for light sans-serif after the XML attributes are applied, keeping the style
 * they set. It falls back to normal when the view has no typeface yet.
 */
package com.quarotro.ballantinesgolfclub.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the platform's light sans-serif font.
 */
public class TextViewPlusLight extends TextView {

    public TextViewPlusLight(Context context) {
        super(context);
        init();
    }

    public TextViewPlusLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTypeface(Typeface.create("sans-serif-light", getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle()));
    }
}
