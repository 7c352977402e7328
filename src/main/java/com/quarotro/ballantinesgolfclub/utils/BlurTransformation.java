package com.quarotro.ballantinesgolfclub.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.quarotro.ballantinesgolfclub.common.blur.ConvolutionMatrix;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs the loaded image.
 */
public class BlurTransformation implements Transformation {

    private static final int BLUR_RADIUS = 10;

    Context context;

    public BlurTransformation(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap blurred = ConvolutionMatrix.fastblur(source, BLUR_RADIUS);
        // Picasso needs the source recycled when a new bitmap is returned.
        if (blurred != source) {
            source.recycle();
        }
        return blurred;
    }

    @Override
    public String key() {
        return "blur" + BLUR_RADIUS;
    }
}
