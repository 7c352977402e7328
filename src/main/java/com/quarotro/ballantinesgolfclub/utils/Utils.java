/*
 * Static, stateless helpers that need no instance. They convert between dip and pixels using the
 * display density, read the screen size, and turn numbers into short text. They also hide the soft
 * keyboard, check an email or the active network, create folders, and free an ImageView's bitmap.
 * No method depends on another's call order, and only formatTwoDecimalInMiles builds on another
 * helper.
 */
package com.quarotro.ballantinesgolfclub.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Static helpers for sizes, formatting, the keyboard, the network and files.
 */
public class Utils {

    /**
     * Miles per kilometre. For example, 10 km times this factor is 6.21371, which
     * formatTwoDecimals turns into "6.21".
     */
    private static final float KILOMETRES_TO_MILES = 0.621371f;

    public static float convertDIPtoPixels(Context context, float dip) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Density is pixels per dip, so 16 dip at density 2.0 gives 32 px. The result stays a
        // float and is not rounded.
        return dip * metrics.density;
    }

    public static float convertPixelstoDIP(Context context, float pixels) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The inverse of convertDIPtoPixels: 48 px at density 3.0 gives 16 dip.
        return pixels / metrics.density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Two decimals, e.g. 2.5 gives "2.50".
     */
    public static String formatTwoDecimals(float number) {
        // The pattern keeps a leading zero, so 0.5 gives "0.50". DecimalFormat built from a
        // pattern uses the default locale's symbols, so the separator may be a comma.
        return new DecimalFormat("0.00").format(number);
    }

    /**
     * Takes kilometres and gives miles with two decimals, e.g. 1.609 gives "1.00".
     */
    public static String formatTwoDecimalInMiles(float kilometres) {
        return formatTwoDecimals(kilometres * KILOMETRES_TO_MILES);
    }

    /**
     * At least two digits, e.g. 5 gives "05".
     */
    public static String formatTwoDigitNumber(int number) {
        // Zeros pad only up to width two, so 123 stays "123". For -5 the sign counts toward the
        // width, so the result is "-5".
        return String.format("%02d", number);
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        // Flags 0 hides the keyboard whether it was shown implicitly or explicitly.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static boolean isEmailValid(String email) {
        // A null email gives false instead of throwing. Otherwise the whole string must match the
        // platform email pattern, so leading or trailing spaces fail.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, for example in
        // airplane mode, and that case counts as not connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only a connected active network of Wi-Fi type passes. With both Wi-Fi and mobile data
        // up, the result depends on which one is active.
        return activeNetwork != null && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Makes the folder and its parents when it does not exist yet.
     */
    public static void dirChecker(String dir) {
        File f = new File(dir);
        // If a plain file already has this path, isDirectory is false and mkdirs leaves that file
        // in place, so the path is still not a folder afterwards.
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Takes the bitmap out of the view and recycles it.
     */
    public static void releaseBitmap(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // The drawable is detached before recycling, so the view no longer holds the bitmap it
        // would otherwise try to draw.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Skips a null or already recycled bitmap, and drawables that are not BitmapDrawable
            // are only detached. The caller must own the bitmap, since any other view or cache
            // holding it would be left with a recycled one.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
