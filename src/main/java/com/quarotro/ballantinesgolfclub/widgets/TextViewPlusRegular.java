/*
 * Both constructors apply regular sans-serif after super, which overrides any XML typeface or
 * textStyle. Text is drawn at normal weight unless code sets another typeface later.
 */
package com.quarotro.ballantinesgolfclub.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the platform's regular sans-serif font.
 */
public class TextViewPlusRegular extends TextView {

    public TextViewPlusRegular(Context context) {
        super(context);
        init();
    }

    public TextViewPlusRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
