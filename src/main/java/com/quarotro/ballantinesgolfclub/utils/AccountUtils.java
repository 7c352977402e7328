package com.quarotro.ballantinesgolfclub.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Keeps the active account name and per-account values in the default SharedPreferences.
 * Per-account keys are prefix plus account name, e.g. "auth_token_" + "user1" gives
 * "auth_token_user1".
 */
public class AccountUtils {
    private static final String PREF_ACTIVE_ACCOUNT = "chosen_account";
    private static final String PREFIX_PREF_AUTH_TOKEN = "auth_token_";

    private static final String PREFIX_PREF_PLUS_PROFILE_ID = "plus_profile_id_";
    private static final String PREFIX_PREF_PLUS_NAME = "plus_name_";


    private static final String TAG = LogUtils.makeLogTag(AccountUtils.class);


    private static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Returns whether or not there is a user logged in.
     *
     * @param context app context
     * @return <code>true</code> if there is a user logged in; <code>false</code> otherwise.
     */
    public static boolean hasActiveAccount(Context context) {
        // An empty name counts as no account, the same as null.
        String activeAccountName = getActiveAccountName(context);
        return !TextUtils.isEmpty(activeAccountName);
    }


    /**
     * Returns the name of the active account, or <code>null</code> if there is none.
     */
    public static String getActiveAccountName(Context context) {
        return getSharedPreferences(context).
                getString(PREF_ACTIVE_ACCOUNT, null);
    }

    /**
     * Sets the chosen account (account initially chosen by the user).
     *
     * @return always true
     */
    public static boolean setActiveAccount(Context context, String accountName) {
        LogUtils.LOGD(TAG, "Set active account to: " + accountName);
        SharedPreferences sp = getSharedPreferences(context);

        // commit writes synchronously. Its result is ignored, so this returns true whatever
        // happens.
        sp.edit().putString(PREF_ACTIVE_ACCOUNT, accountName).commit();

        return true;
    }


    /**
     * Returns null when there is no active account.
     */
    private static String makeAccountSpecificPrefKey(Context ctx, String prefix) {
        if (!hasActiveAccount(ctx)) {
            return null;
        }
        return makeAccountSpecificPrefKey(getActiveAccountName(ctx), prefix);
    }

    /**
     * No null check: a null name produces the prefix followed by "null".
     */
    private static String makeAccountSpecificPrefKey(String accountName, String prefix) {
        return prefix + accountName;
    }

    /**
     * Returns the chosen account's auth token, or null if not set.
     */
    public static String getAuthToken(Context ctx) {
        SharedPreferences sp = getSharedPreferences(ctx);
        // The active-account check comes first, so the key lookup never receives a null key here.
        return hasActiveAccount(ctx) ? sp.getString(
                makeAccountSpecificPrefKey(ctx, PREFIX_PREF_AUTH_TOKEN), null) : null;
    }


    /**
     * Sets the chosen account's auth token.
     */
    public static void setAuthToken(Context ctx, String accountName, String authToken) {
        // Only the token length goes into this log. The verbose log below shows a masked form.
        LogUtils.LOGI(TAG, "Auth token of length " + (TextUtils.isEmpty(authToken) ? 0 : authToken.length())
                + " for " + accountName);
        SharedPreferences sp = getSharedPreferences(ctx);
        sp.edit()
                .putString(makeAccountSpecificPrefKey(accountName, PREFIX_PREF_AUTH_TOKEN),
                        authToken)
                .commit();
        LogUtils.LOGV(TAG,"Auth Token: "+sanitizeGcmKey(authToken));
    }

    /**
     * Sets the chosen account's auth token.
     */
    public static void setAuthToken(Context ctx, String authToken) {
        // With no active account, nothing is stored.
        if (hasActiveAccount(ctx)) {
            setAuthToken(ctx, getActiveAccountName(ctx), authToken);
        } else {
            LogUtils.LOGE(TAG, "Can't set auth token because there is no chosen account!");
        }
    }

    /**
     * Sets the G+ profile ID for the given account.
     */
    public static void setPlusProfileId(Context context, String accountName, String profileId) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit()
                .putString(makeAccountSpecificPrefKey(accountName, PREFIX_PREF_PLUS_PROFILE_ID),
                        profileId)
                .commit();
    }

    /**
     * Gets the G+ profile ID for the active account.
     */
    public static String getPlusProfileId(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return hasActiveAccount(context) ?
                sp.getString(makeAccountSpecificPrefKey(context, PREFIX_PREF_PLUS_PROFILE_ID), null)
                : null;
    }

    /**
     * Returns whether or not the specified account has Google+ profile info associated with it.
     */
    public static boolean hasPlusInfo(Context context, String accountName) {
        SharedPreferences sp = getSharedPreferences(context);
        return !TextUtils.isEmpty(
                sp.getString(makeAccountSpecificPrefKey(accountName, PREFIX_PREF_PLUS_PROFILE_ID),
                        null));
    }
    /**
     * True only if the named account has a non-empty stored token.
     */
    public static boolean hasToken(Context context, String accountName) {
        SharedPreferences sp = getSharedPreferences(context);
        return !TextUtils.isEmpty(
                sp.getString(makeAccountSpecificPrefKey(accountName, PREFIX_PREF_AUTH_TOKEN),
                        null));
    }

    /**
     * Sets the name associated with the user's Google+ account.
     */
    public static void setPlusName(Context context, String accountName, String name) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit()
                .putString(makeAccountSpecificPrefKey(accountName, PREFIX_PREF_PLUS_NAME), name)
                .commit();
    }

    /**
     * Returns the name that was previously set by {@link #setPlusName}, or <code>null</code> if
     * not set.
     */
    public static String getPlusName(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return hasActiveAccount(context) ?
                sp.getString(makeAccountSpecificPrefKey(context, PREFIX_PREF_PLUS_NAME), null)
                : null;
    }
    /**
     * Masks a key for logging. Longer than 8 chars keeps the first and last 4, e.g. "abcd1234wxyz"
     * becomes "abcd........wxyz". 8 or fewer becomes all dots, and null becomes "(null)".
     */
    public static String sanitizeGcmKey(String key) {
        if (key == null) {
            return "(null)";
        }
        int len = key.length();
        if (len > 8) {
            return key.substring(0, 4) + "........" + key.substring(key.length() - 4);
        } else {
            return "........";
        }
    }

    /**
     * Putting null removes each key: the active account's profile ID and name, and
     * "account_logged". The last write stores the active account's current name back, so it stays
     * set.
     */
    public static void clearPlusInfo(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit()
                .putString(makeAccountSpecificPrefKey(getActiveAccountName(context), PREFIX_PREF_PLUS_PROFILE_ID), null)
                .commit();
        sp.edit()
                .putString(makeAccountSpecificPrefKey(getActiveAccountName(context), PREFIX_PREF_PLUS_NAME), null)
                .commit();

        sp.edit()
                .putString("account_logged", null)
                .commit();

        sp.edit()
                .putString(PREF_ACTIVE_ACCOUNT, getActiveAccountName(context))
                .commit();
    }



    /**
     * Deliberately empty, so callers get no effect.
     */
    static void tryAuthenticateWithErrorNotification(Context context, String syncAuthority) {
        // Intentionally does nothing.
    }

}
