/*
 * Reads and writes single values in the app's default SharedPreferences: an app version int, a
 * sign-in refusal flag, a long stored under the geolocation key, and generic boolean, String and
 * long save/load helpers for any key. Every write uses commit(), so it reaches disk before the
 * method returns. Every read falls back to a fixed default when the key is absent.
 */
package com.quarotro.ballantinesgolfclub.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import static com.quarotro.ballantinesgolfclub.utils.LogUtils.LOGD;
import static com.quarotro.ballantinesgolfclub.utils.LogUtils.makeLogTag;

public class PrefUtils {


    private static final String TAG = makeLogTag("PrefUtils");

    /**
     * All methods here reach the same default preferences file, whether through this helper or
     * through PreferenceManager directly, so a key written by one is visible to all the others.
     */
    private static SharedPreferences getSharedPreferences(Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context);

    }

    //PROPERTY APP VERSION
    public static final String PROPERTY_APP_VERSION = "app_version";

    public static final String PREF_USER_REFUSED_SIGN_IN = "pref_user_refused_sign_in";
    public static final String PREF_DATE_GEOLOCATIONS_STORED = "pref_geolocationsStored";
    public static final String PREF_language = "pref_language";
    public static final String PREF_language_CODE = "pref_language_code";
    public static final String PREF_language_domain = "pref_language_domain";

    /**
     * Returns 0 when no version has been stored yet.
     */
    public static int getAppVersion(Context context) {
        return getSharedPreferences(context).getInt(PROPERTY_APP_VERSION, 0);
    }


    /**
     * Returns true whatever commit() reports.
     */
    public static boolean setAppVersion(Context context, int appVersion) {
        LOGD(TAG, "Set app version to: " + appVersion);

        SharedPreferences pref =
                getSharedPreferences(context);
        pref.edit().putInt(PROPERTY_APP_VERSION, appVersion).commit();
        return true;
    }


    /**
     * Marks that the user has refused to sign in.
     */
    public static void markUserRefusedSignIn(Context context) {
        markUserRefusedSignIn(context, true);
    }

    /**
     * Passing false stores false rather than removing the key; hasUserRefusedSignIn reads both an
     * absent key and false as not refused.
     */
    public static void markUserRefusedSignIn(Context context, boolean refused) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_USER_REFUSED_SIGN_IN, refused).commit();
    }

    /**
     * Returns whether or not the user has refused to sign in.
     */
    public static boolean hasUserRefusedSignIn(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getBoolean(PREF_USER_REFUSED_SIGN_IN, false);
    }

    /**
     * Returns the raw long stored under PREF_DATE_GEOLOCATIONS_STORED, or 0 if nothing was saved;
     * any decision is left to the caller.
     */
    public static long isNecessaryToDownload(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getLong(PREF_DATE_GEOLOCATIONS_STORED, 0);
    }


    public static void save_preferences_boolean(Context ctx, String key, boolean value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor preferencesEditor = settings.edit();
        preferencesEditor.putBoolean(key, value);
        preferencesEditor.commit();
    }

    public static void save_preferences(Context ctx, String key, String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor preferencesEditor = settings.edit();
        preferencesEditor.putString(key, value);
        preferencesEditor.commit();
    }

    public static void save_preferences(Context ctx, String key, long value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor preferencesEditor = settings.edit();
        preferencesEditor.putLong(key, value);
        preferencesEditor.commit();
    }

    /**
     * Unlike hasUserRefusedSignIn, a missing key reads as true here. Reading a key that was stored
     * with a different type makes SharedPreferences throw ClassCastException.
     */
    public static boolean load_preferences_boolean(Context ctx, String key) {
        boolean n = true;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);


        if (settings != null)
            n = settings.getBoolean(key, true);

        return n;
    }

    /**
     * Pairs with save_preferences(Context, String, long); an absent key yields 0, the same as a
     * stored 0.
     */
    public static long load_preferences(Context ctx, String key) {
        long n = 0;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (settings != null)
            n = settings.getLong(key, 0);

        return n;
    }

    /**
     * Returns null when the key is absent; SharedPreferences treats putString with null as a
     * removal, so a null saved through save_preferences also reads back as null.
     */
    public static String load_preferencesString(Context ctx, String key) {
        String n = null;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (settings != null)
            n = settings.getString(key, null);

        return n;
    }
}
