package com.quarotro.ballantinesgolfclub.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.baidu.message.BDMessageUtils;
import com.quarotro.ballantinesgolfclub.sql.DataSource;
import com.quarotro.ballantinesgolfclub.sql.StoreDataUtils;

import static com.quarotro.ballantinesgolfclub.utils.LogUtils.LOGD;

/**
 * Name: SharedPreferenceUtils
 *
 * Description: Class to manage SharedPreferences used to store user information
 */
public class SharedPreferenceUtils {

    private static final String TAG = LogUtils.makeLogTag(SharedPreferenceUtils.class);

    // Social Networks
    public static final String LOGGED_ACCOUNT_FACEBOOK = "facebook";
    public static final String LOGGED_ACCOUNT_GOOGLE = "google+";
    public static final String LOGGED_ACCOUNT_WEIBO = "weibo";

    //Weibo attributes
    public static final String SP_KEY_WEIBO_USER_ID = "uid";

    /**
     * Private, so the session token is read and written only through getActiveTokenSession and
     * setActiveTokenSession.
     */
    private static final String SP_KEY_TOKEN = "token_session";
    public static final String SP_KEY_ACCESS_TOKEN = "access_token";
    public static final String SP_KEY_EXPIRES_TIME = "expires_time";

    public static final String SP_KEY_USER_ID = "user_id";
    public static final String SP_KEY_USER_NAME = "user_name";
    public static final String SP_KEY_COLLECTED_REWARDS_NUMBER_TIMES_CHECKED = "collected_rewards_times_checked";
    public static final String SP_KEY_REWARDS_NUMBER_TIMES_CHECKED = "rewards_times_checked";
    public static final String SP_KEY_MEDALS_NUMBER_TIMES_CHECKED = "medals_times_checked";
    public static final String SP_KEY_MY_YARDS_NUMBER_TIMES_CHECKED = "my_yards_times_checked";
    public static final String SP_KEY_BADGE = "badge_name";
    public static final String SP_KEY_BADGE_ID = "badge_id";
    public static final String SP_KEY_YARDS_EARNED = "total_user_yards";
    public static final String SP_KEY_LAST_LATITUDE = "last_latitude";
    public static final String SP_KEY_LAST_LONGITUDE = "last_longitude";
    public static final String SP_KEY_VENUE_ID = "venueId";
    public static final String SP_KEY_TIMESTAMP = "timeStamp";

    public static final String SP_GEOFENCE_DATE_NEARBY_VENUES = "geofencing_nearby_venues";

    //Check inactivity
    public static final String SP_KEY_CHECK_ACTIVITY = "check_inactivity";

    public static final String SP_KEY_VENUE_ID_CHECKEDIN = "venue_currently_checkedIn";
    public static final String SP_KEY_VENUE_ID_NOTIFIED_CHECKEDIN = "venue_currently_notifified";

    public static final String SP_KEY_FIRST_TUTORIAL = "tutorial";

    //Device already registered for push notifications
    public static final String SP_DEVICE_REGISTER_FLAG = "device_register_flag";

    // KEY FOR LOGGED NETWORK
    public static final String SP_KEY_LOGGED_ACCOUNT = "account_logged";

    //Key for the settings preferences
    public static final String SP_KEY_DISTANCE_METRIC = "settings_distance_metric";
    public static final String SP_KEY_ALL_NOTIFICATIONS = "all_notifications_enabled";
    public static final String SP_KEY_LOCATION_NOTIFICATIONS = "location_notifications_enabled";
    public static final String SP_KEY_VENUES_NEARBY_NOTIFICATIONS = "venues_notifications_enabled";
    public static final String SP_KEY_REWARDS_NOTIFICATIONS = "rewards_notifications_enabled";
    public static final String SP_KEY_MEDALS_NOTIFICATIONS = "medals_notifications_enabled";
    public static final String SP_KEY_TIP_NOTIFICATIONS = "tips_notifications_enabled";
    public static final String SP_KEY_QUAROTRO_NOTIFICATIONS = "quarotro_notifications_enabled";
    public static final String SP_KEY_FRIEND_NOTIFICATIONS= "quarotro_friends_enabled";
    public static final String SP_KEY_BAIDU_NOTIFICATIONS = "baidu_push";
    public static final String SP_KEY_VENUES_AUTOCHECKIN = "venues_autocheckin_enabled";
    /**
     * Default for SP_KEY_VENUES_AUTOCHECKIN. Neither setAllNotifications nor
     * removeAllNotifications writes that key.
     */
    public static final boolean DEFAULT_VENUES_AUTOCHECKIN = false;

    //Key for reward mail's form
    public static final String SP_KEY_REWARD_FORM_ADDRESS1 = "reward_form_address1";
    public static final String SP_KEY_REWARD_FORM_ADDRESS2 = "reward_form_address2";
    public static final String SP_KEY_REWARD_FORM_TOWN = "reward_form_town";
    public static final String SP_KEY_REWARD_FORM_POSTCODE = "reward_form_postcode";
    public static final String SP_KEY_REWARD_FORM_PHONE = "reward_form_phone";
    public static final String SP_KEY_REWARD_FORM_COUNTRY = "reward_form_country";

    //Key fot the current country
    public static final String SP_KEY_CURRENT_COUNTRY = "key_curruent_country";


    /**
     * method to save a String in a SharedPreference
     *
     * @param applicationContext, the application Context
     * @param preferenceKey,      the key
     * @param value,              the value
     */
    public static void saveStringToSharedPreference(Context applicationContext, String preferenceKey, String value) {

        // The application context is used for the lookup, so any Context the caller holds can be
        // passed in. All helpers here use the same default preferences file as PrefUtils, so key
        // names must not clash between the two classes.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(applicationContext.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();

        editor.putString(preferenceKey, value);

        // commit() writes to disk synchronously on the calling thread, and its boolean result is
        // dropped.
        editor.commit();

    }

    /**
     * method to save an Integer in a SharedPreference
     *
     * @param applicationContext, the application Context
     * @param preferenceKey,      the key
     * @param value,              the value
     */
    public static void saveToSharedPreference(Context applicationContext, String preferenceKey, int value) {

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(applicationContext.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt(preferenceKey, value);

        editor.commit();
    }

    /**
     * method to save a Boolean in a SharedPreference
     *
     * @param applicationContext, the application Context
     * @param preferenceKey,      the key
     * @param value,              the value
     */
    public static void saveToSharedPreference(Context applicationContext, String preferenceKey, Boolean value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(applicationContext.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean(preferenceKey, value);

        editor.commit();
    }

    /**
     * method to save a long in a SharedPreference
     *
     * @param applicationContext, the application Context
     * @param preferenceKey,      the key
     * @param value,              the value
     */
    public static void saveLongToSharedPreference(Context applicationContext, String preferenceKey, long value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(applicationContext.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();

        editor.putLong(preferenceKey, value);

        editor.commit();
    }

    /**
     * method to save a double in a SharedPreference
     *
     * @param applicationContext, the application Context
     * @param preferenceKey,      the key
     * @param value,              the value
     */
    public static void saveDoubleToSharedPreference(Context applicationContext, String preferenceKey, double value) {
        // Doubles are stored as their IEEE 754 bit pattern in a long, e.g. 1.0 is stored as
        // 0x3FF0000000000000. Read them back only with getDoubleFromSharedPreference, since
        // getLongFromSharedPreference returns the raw bits.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(applicationContext.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();

        editor.putLong(preferenceKey, Double.doubleToLongBits(value));

        editor.commit();
    }


    /**
     * method to retrieve an integer from a SharedPreference
     *
     * @param applicationContext, the application Context
     * @param preferenceKey,      the key of the value requested
     * @return an integer
     */
    public static int getIntFromSharedPreference(Context applicationContext, String preferenceKey, int defaultValue) {
        // Each getter throws ClassCastException if the key holds a value of another type, e.g. an
        // int read back with getLong.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(applicationContext.getApplicationContext());
        return sp.getInt(preferenceKey, defaultValue);
    }


    /**
     * method to retrieve a String from a SharedPreference
     *
     * @param applicationContext, the application Context
     * @param preferenceKey,      the key of the value requested
     * @return a String
     */
    public static String getStringFromSharedPreference(Context applicationContext, String preferenceKey, String defaultValue) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(applicationContext.getApplicationContext());
        return sp.getString(preferenceKey, defaultValue);
    }


    /**
     * method to retrieve a Boolean from a SharedPreference
     *
     * @param applicationContext, the application Context
     * @param preferenceKey,      the key of the value requested
     * @return a Boolean
     */
    public static Boolean getBooleanFromSharedPreference(Context applicationContext, String preferenceKey, boolean defaultValue) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(applicationContext.getApplicationContext());
        return sp.getBoolean(preferenceKey, defaultValue);
    }


    /**
     * method to retrieve a long from a SharedPreference
     *
     * @param applicationContext, the application Context
     * @param preferenceKey,      the key of the value requested
     * @return a long
     */
    public static long getLongFromSharedPreference(Context applicationContext, String preferenceKey, long defaultValue) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(applicationContext.getApplicationContext());
        return sp.getLong(preferenceKey, defaultValue);
    }


    /**
     * method to retrieve a double from a SharedPreference
     *
     * @param applicationContext, the application Context
     * @param preferenceKey,      the key of the value requested
     * @return a double
     */
    public static double getDoubleFromSharedPreference(Context applicationContext, String preferenceKey, long defaultValue) {
        // defaultValue is a raw bit pattern, not a number. Passing 0L yields 0.0, but passing 1L
        // yields 4.9E-324, not 1.0. To fall back to a value d, pass Double.doubleToLongBits(d).
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(applicationContext.getApplicationContext());
        return Double.longBitsToDouble(sp.getLong(preferenceKey, defaultValue));
    }


    /**
     * method to remove a list of values from a SharedPreference
     *
     * @param applicationContext, the application Context
     * @param preferenceKeys,     the keys of the values you want to remove
     */
    public static void removeValueFromSharedPreference(Context applicationContext, String... preferenceKeys) {
        // All keys go through one editor and one commit. Keys that are absent are ignored.
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(applicationContext.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        for (String preferenceKey : preferenceKeys) {
            editor.remove(preferenceKey);
        }
        editor.commit();
    }

    /**
     * Method to retrieve the name of the account the user is logged,
     * null if there is not login account
     */
    public static String getLoggedNetworkName(Context context) {
        return getStringFromSharedPreference(context, SP_KEY_LOGGED_ACCOUNT, null);
    }

    /**
     * Method to set the name of the account the user is logged
     * get a null value to remove it
     */
    public static void setLoggedNetworkName(Context context, String account) {
        saveStringToSharedPreference(context, SP_KEY_LOGGED_ACCOUNT, account);
    }

    /**
     * True only for a non-null, non-empty account name.
     */
    public static boolean hasLoggedNetwork(Context context) {
        return !TextUtils.isEmpty(getLoggedNetworkName(context));
    }

    //------------------------------------------------------------------------------

    /**
     * Method to save channel and userId of baidu Push
     */
    public static void setBaiduPushId(Context context, String userId, String channelId) {
        // Stored as "channelId::userId", e.g. channel "c1" and user "u9" give "c1::u9". A null
        // argument is written as the text "null" by string concatenation.
        String id = channelId + "::" + userId;
        saveStringToSharedPreference(context, SP_KEY_BAIDU_NOTIFICATIONS, id);
        LOGD(TAG, "Baidu push id set to: " + id);
    }

    public static String getBaiduPushId(Context context) {
        String baidupushId = getStringFromSharedPreference(context, SP_KEY_BAIDU_NOTIFICATIONS, null);
        LOGD(TAG, "getBaiduPushId: " + baidupushId);
        // An empty stored string is reported as null, so callers only need a null check.
        if (baidupushId != null && TextUtils.isEmpty(baidupushId)) {
            baidupushId = null;
        }
        return baidupushId;
    }
    //--------------------------- ACCESS TOKEN ------------------------

    /**
     * @param context, it works with any Context. Recommended activityContext
     * @return true if there is a valid token session
     */
    public static boolean hasTokenSession(Context context) {
        // An empty token counts as no session, the same as a missing one.
        return !TextUtils.isEmpty(getActiveTokenSession(context));
    }

    /**
     * @param context, it works with any Context. Recommended activityContext
     * @return a String containing the active token session
     */
    public static String getActiveTokenSession(Context context) {
        return getStringFromSharedPreference(context, SharedPreferenceUtils.SP_KEY_TOKEN, null);
    }

    /**
     * Sets the active token session
     *
     * @param context    , it works with any Context. Recommended activityContext
     * @param tokenValue ,the new token session value
     * @return true if operation was done correctly
     */
    public static boolean setActiveTokenSession(Context context, String tokenValue) {
        // A null token removes the key, since putString with null acts as remove. After that,
        // hasTokenSession returns false. The log never prints the token itself. The method returns
        // true whatever commit() reports.
        SharedPreferenceUtils.saveStringToSharedPreference(context, SharedPreferenceUtils.SP_KEY_TOKEN, tokenValue);
        LOGD(TAG, "Set active token to: " + (tokenValue == null ? "null" : "<hidden>"));
        return true;
    }

    //------------------------------LOGOUT FUNCTION--------------------------------------

    public static void clearLogout(Context context, DataSource mDataSource) {
        // Each removeValueFromSharedPreference call is its own commit, so the keys are cleared in
        // several separate writes rather than one. Keys not listed here are kept across logout,
        // such as SP_KEY_VENUES_AUTOCHECKIN, SP_KEY_CURRENT_COUNTRY, SP_KEY_ACCESS_TOKEN, the
        // last latitude and longitude, and everything in PrefUtils.
        removeValueFromSharedPreference(context, SP_KEY_BAIDU_NOTIFICATIONS, SP_KEY_LOGGED_ACCOUNT);
        removeValueFromSharedPreference(context, SP_KEY_MY_YARDS_NUMBER_TIMES_CHECKED, SP_KEY_COLLECTED_REWARDS_NUMBER_TIMES_CHECKED, SP_KEY_MEDALS_NUMBER_TIMES_CHECKED, SP_KEY_REWARDS_NUMBER_TIMES_CHECKED);
        removeValueFromSharedPreference(context, SP_KEY_BADGE, SP_KEY_USER_NAME, SP_KEY_BADGE_ID);
        removeValueFromSharedPreference(context, SP_KEY_YARDS_EARNED);
        removeValueFromSharedPreference(context, SP_GEOFENCE_DATE_NEARBY_VENUES);
        removeValueFromSharedPreference(context, SP_KEY_VENUE_ID_CHECKEDIN, SP_KEY_VENUE_ID_NOTIFIED_CHECKEDIN);
        // The notification flags are then reset to true rather than removed, so a logged-out user
        // starts from the defaults. SP_KEY_LOCATION_NOTIFICATIONS is removed separately because
        // setAllNotifications never writes it.
        removeValueFromSharedPreference(context, SP_KEY_DISTANCE_METRIC);

        //SET ALL NOTIFICATIONS AS ENABLED
        setAllNotifications(context);
        //Remove the last key entered from old settings
        removeValueFromSharedPreference(context, SP_KEY_LOCATION_NOTIFICATIONS);

        //clear the form reward inserted before the logout
        removeValueFromSharedPreference(context, SP_KEY_REWARD_FORM_ADDRESS1,SP_KEY_REWARD_FORM_ADDRESS2,SP_KEY_REWARD_FORM_TOWN,SP_KEY_REWARD_FORM_POSTCODE,SP_KEY_REWARD_FORM_PHONE,SP_KEY_REWARD_FORM_COUNTRY);

        //Set active token to null
        SharedPreferenceUtils.setActiveTokenSession(context, null);
        //unregister device from push
        BDMessageUtils.unRegisterDevice(context);
        // The tutorial flag is written as false, not removed, so getFirstTimeTutorial reads false
        // as it would on a first install. The local database is cleared last, after the token is
        // gone and the device is unregistered.
        SharedPreferenceUtils.setFirstTimeTutorial(context, false);

        //Clear local database
        StoreDataUtils.clearAllDB(context,mDataSource);
    }

    //---------------- TUTORIAL ------------------------------

    public static boolean isFirstTimeTutorial(Context context) {
        // Same value as getFirstTimeTutorial, which is false when the key was never set.
        return getFirstTimeTutorial(context);
    }

    /**
     * @param context, it works with any Context. Recommended activityContext
     * @return the stored tutorial flag
     */
    public static boolean getFirstTimeTutorial(Context context) {
        return getBooleanFromSharedPreference(context, SP_KEY_FIRST_TUTORIAL, false);
    }

    /**
     * Sets the value of tutorial
     *
     * @param context,         it works with any Context. Recommended activityContext
     * @param firstTimeTutorial ,the new value.
     * @return true if operation was done correctly
     */
    public static boolean setFirstTimeTutorial(Context context, boolean firstTimeTutorial) {
        // Always returns true, and the commit result is not passed on.
        SharedPreferenceUtils.saveToSharedPreference(context, SP_KEY_FIRST_TUTORIAL, firstTimeTutorial);
        LOGD(TAG, "Set tutorial first time to: " + firstTimeTutorial);
        return true;
    }

    //------------------DEFAULT SETTINGS PREFERENCES---------------------------------------------
    public static boolean setAllNotifications(Context ctx) {
        // all preference->true ->Default
        saveToSharedPreference(ctx, SP_KEY_ALL_NOTIFICATIONS, true);
        // venues preference-> true -> Default
        saveToSharedPreference(ctx, SP_KEY_VENUES_NEARBY_NOTIFICATIONS, true);
        //rewards preference-> true -> Default
        saveToSharedPreference(ctx, SP_KEY_REWARDS_NOTIFICATIONS, true);
        //medals preference-> true -> Default
        saveToSharedPreference(ctx, SP_KEY_MEDALS_NOTIFICATIONS, true);
        //Fun Tips preference-> true -> Default
        saveToSharedPreference(ctx, SP_KEY_TIP_NOTIFICATIONS, true);
        //Quarotro News preference-> true -> Default
        saveToSharedPreference(ctx, SP_KEY_QUAROTRO_NOTIFICATIONS, true);
        // SP_KEY_LOCATION_NOTIFICATIONS, SP_KEY_FRIEND_NOTIFICATIONS and
        // SP_KEY_BAIDU_NOTIFICATIONS are not written here. Each of the six keys is its own commit.
        return true;
    }

    //Remove all notifications
    public static boolean removeAllNotifications(Context ctx) {
        // all preference->false
        saveToSharedPreference(ctx, SP_KEY_ALL_NOTIFICATIONS, false);
        // venues preference-> disable
        saveToSharedPreference(ctx, SP_KEY_VENUES_NEARBY_NOTIFICATIONS, false);
        //rewards preference-> disable
        saveToSharedPreference(ctx, SP_KEY_REWARDS_NOTIFICATIONS, false);
        //medals preference-> disable
        saveToSharedPreference(ctx, SP_KEY_MEDALS_NOTIFICATIONS, false);
        //Fun Tips preference-> diable
        saveToSharedPreference(ctx, SP_KEY_TIP_NOTIFICATIONS, false);
        //Quarotro News preference-> disable
        saveToSharedPreference(ctx, SP_KEY_QUAROTRO_NOTIFICATIONS, false);
        // Covers the same six keys as setAllNotifications, so the two lists must be kept in step.
        return true;
    }

}
