/*
 * Thin wrappers that pass tag and message unchanged to android.util.Log at the debug, verbose,
 * info, warning and error levels.
 */
package com.quarotro.ballantinesgolfclub.utils;

import android.util.Log;

/**
 * Logging through android.util.Log, with tags made from class names.
 */
public class LogUtils {

    public static String makeLogTag(String str) {
        return str;
    }

    /**
     * Uses the simple name, so SignActivity logs under the tag SignActivity with no package
     * prefix.
     */
    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void LOGD(final String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGV(final String tag, String message) {
        Log.v(tag, message);
    }

    public static void LOGI(final String tag, String message) {
        Log.i(tag, message);
    }

    public static void LOGW(final String tag, String message) {
        Log.w(tag, message);
    }

    public static void LOGE(final String tag, String message) {
        Log.e(tag, message);
    }
}
