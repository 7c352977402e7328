/*
 * Both constructors apply condensed sans-serif at normal weight after super, which overrides any
 * XML typeface or textStyle, including bold or italic.
 */
package com.quarotro.ballantinesgolfclub.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the platform's regular condensed sans-serif font.
 */
public class TextViewPlusRegularCondensed extends TextView {

    public TextViewPlusRegularCondensed(Context context) {
        super(context);
        init();
    }

    public TextViewPlusRegularCondensed(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
    }
}
