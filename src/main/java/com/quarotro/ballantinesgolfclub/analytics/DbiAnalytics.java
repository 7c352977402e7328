/*
 * Static helpers that turn app events into Adobe Analytics calls. Most methods fill a HashMap of
 * context data using AnalyticsTags keys and pass it to trackAction. trackAction adds the
 * action-name entry, prefixes the action with APP_PREFIX and hands off to trackActionAndLog, the
 * one place that logs and calls Analytics.trackAction. Screen views go straight to trackState and
 * locations to Analytics.trackLocation. initScreenTrack gives the SDK its context and starts
 * lifecycle collection.
 */
package com.quarotro.ballantinesgolfclub.analytics;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.model.User;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;

import java.util.HashMap;

public class DbiAnalytics {


    /** Reported screen names */
    public static final String CLUB_DASHBOARD_SCREEN = "Club Dashboard";
    public static final String HOME_WELCOME_SCREEN = "Home Welcome";
    public static final String APP_SETTINGS_SCREEN = "App Settings";
    public static final String MEMBERSHIP_DETAILS_SCREEN = "My Membership Details";

    /** Reported social network names */
    public static final String FACEBOOK_NAME = "facebook";
    public static final String GOOGLE_NAME = "google";
    public static final String WEIBO_NAME = "weibo";
    public static final String EMAIL_NAME = "Email";

    /** initialize Adobe Analytics */
    public static void initScreenTrack(Activity activity) {
        // The application context goes in first, so the SDK holds a context that outlives the
        // activity before lifecycle collection starts.
        Config.setContext(activity.getApplicationContext());
        Config.collectLifecycleData(activity);
    }

    /** Country ISO code of the current mobile network. */
    public static String getNetworkCountryIso() {
        // Gets the service from the app-wide AppController instance, so callers need no Activity;
        // the reported country is returned unchanged.
        TelephonyManager tm = (TelephonyManager) AppController.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkCountryIso();
    }

    public static void trackLocation(Location location) {
        HashMap<String, Object> locationContextData = new HashMap<String, Object>();
        // The context data pairs the location provider with the network country code, not with
        // anything derived from the coordinates.
        locationContextData.put(AnalyticsTags.Location.LOCATION_SOURCE, location.getProvider());
        locationContextData.put(AnalyticsTags.Location.USER_LOCATION, getNetworkCountryIso());
        // Only the provider, longitude and latitude are copied into a fresh Location, so accuracy,
        // altitude, time and the rest never reach the SDK. A null location throws at the first
        // getProvider call.
        Location currentLocation = new Location(location.getProvider());
        currentLocation.setLongitude(location.getLongitude());
        currentLocation.setLatitude(location.getLatitude());
        LogUtils.LOGD("TRACK ACTION", "trackLocation: currentLocation = " + currentLocation + "; locationContextData = "
                + locationContextData);
        Analytics.trackLocation(currentLocation, locationContextData);
    }

    /** Generic method to track action for a screen. */
    public static void trackAction(String actionName) {
        // Passing null makes the two-argument overload allocate a fresh map.
        trackAction(actionName, null);
    }

    /**
     * The caller's map is changed in place: it gains the action-name entry, which replaces any
     * value already under that key. Example: trackAction("SignOutClicked", data) sends the action
     * "ballantinesapp.SignOutClicked" with "ballantinesapp.action.Name" = "SignOutClicked" in
     * data.
     */
    public static void trackAction(String actionName, HashMap<String, Object> data) {
        if (null == data) {
            data = new HashMap<String, Object>();
        }
        data.put(AnalyticsTags.APP_PREFIX + AnalyticsTags.ACTION_NAME_SUFFIX, actionName);
        trackActionAndLog(AnalyticsTags.APP_PREFIX + actionName, data);
    }

    /** Generic method to track menu */
    public static void trackMenuAction(String value, String action) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(AnalyticsTags.APP_PREFIX + AnalyticsTags.BUTTON_NAME_SUFFIX, value);
        data.put(AnalyticsTags.APP_PREFIX + AnalyticsTags.ACTION_NAME_SUFFIX, action);
        trackActionAndLog(AnalyticsTags.APP_PREFIX + action, data);
    }

    public static void sendScreenView(String screenName) {
        // Screen views send only the name, with no context data.
        Analytics.trackState(screenName, null);
    }

    public static void sendRegisterInteraction(User user, String socialNetwork) {
        HashMap<String, Object> loginData = new HashMap<String, Object>();
        // Any non-null socialNetwork reports WEIBO_NAME as the login type, whatever its value;
        // only null selects "Standard". Both branches report "LoggedIn".
        if (null != socialNetwork) {
            loginData.put(AnalyticsTags.Register.LOGIN_TYPE, DbiAnalytics.WEIBO_NAME);
            loginData.put(AnalyticsTags.Register.LOGIN_STATE, "LoggedIn");
        } else {
            loginData.put(AnalyticsTags.Register.LOGIN_TYPE, "Standard");
            loginData.put(AnalyticsTags.Register.LOGIN_STATE, "LoggedIn");
        }

        if (user != null) {
            loginData.put(AnalyticsTags.Register.USER_ID, user.getId());
            loginData.put(AnalyticsTags.Register.FIRST_NAME, user.getName());
            loginData.put(AnalyticsTags.Register.LAST_NAME, user.getLastname());
            loginData.put(AnalyticsTags.Register.COUNTRY_OF_RESIDENCE, user.getCountry_code());
            // The date parts are joined as "day/month/year" without checks, unlike
            // sendLoginInteraction, which writes "N/A" when any part is empty.
            loginData.put(AnalyticsTags.Register.DATE_OF_BIRTH, user.getDob_day() + "/" +
                    user.getDob_month() + "/" + user.getDob_year());
            String gender = "N/A";
            // Gender codes: 1 maps to "male", 2 to "female", and any other value to "N/A".
            if (user.getGender() == 1) {
                gender = "male";
            } else if (user.getGender() == 2) {
                gender = "female";
            }
            loginData.put(AnalyticsTags.Register.GENDER, gender);
            loginData.put(AnalyticsTags.Register.EMAIL, user.getEmail());
        }
        if (null != socialNetwork) {
            loginData.put(AnalyticsTags.APP_PREFIX + AnalyticsTags.ACTION_NAME_SUFFIX,
                    AnalyticsTags.Register.SIGN_UP_SOCIAL_SUCCESSFUL);
            trackAction(AnalyticsTags.Register.SIGN_UP_SOCIAL_SUCCESSFUL, loginData);
        } else {
            loginData.put(AnalyticsTags.APP_PREFIX + AnalyticsTags.ACTION_NAME_SUFFIX,
                    AnalyticsTags.Register.SIGN_UP_SUCCESSFUL);
            trackAction(AnalyticsTags.Register.SIGN_UP_SUCCESSFUL, loginData);
        }
    }

    /**
     * Builds the same register.* context data as sendRegisterInteraction but reports the sign-in
     * success actions. Existing-user logins therefore send sign-up keys with sign-in action names.
     */
    public static void sendExistingUserLoginInteraction(User user, String socialNetwork) {
        HashMap<String, Object> loginData = new HashMap<String, Object>();
        if (null != socialNetwork) {
            loginData.put(AnalyticsTags.Register.LOGIN_TYPE, DbiAnalytics.WEIBO_NAME);
            loginData.put(AnalyticsTags.Register.LOGIN_STATE, "LoggedIn");
        } else {
            loginData.put(AnalyticsTags.Register.LOGIN_TYPE, "Standard");
            loginData.put(AnalyticsTags.Register.LOGIN_STATE, "LoggedIn");
        }

        if (user != null) {
            loginData.put(AnalyticsTags.Register.USER_ID, user.getId());
            loginData.put(AnalyticsTags.Register.FIRST_NAME, user.getName());
            loginData.put(AnalyticsTags.Register.LAST_NAME, user.getLastname());
            loginData.put(AnalyticsTags.Register.COUNTRY_OF_RESIDENCE, user.getCountry_code());
            loginData.put(AnalyticsTags.Register.DATE_OF_BIRTH, user.getDob_day() + "/" +
                    user.getDob_month() + "/" + user.getDob_year());
            String gender = "N/A";
            if (user.getGender() == 1) {
                gender = "male";
            } else if (user.getGender() == 2) {
                gender = "female";
            }
            loginData.put(AnalyticsTags.Register.GENDER, gender);
            loginData.put(AnalyticsTags.Register.EMAIL, user.getEmail());
        }
        if (null != socialNetwork) {
            loginData.put(AnalyticsTags.APP_PREFIX + AnalyticsTags.ACTION_NAME_SUFFIX,
                    AnalyticsTags.Login.SIGN_IN_SOCIAL_SUCCESSFUL);
            trackAction(AnalyticsTags.Login.SIGN_IN_SOCIAL_SUCCESSFUL, loginData);
        } else {
            loginData.put(AnalyticsTags.APP_PREFIX + AnalyticsTags.ACTION_NAME_SUFFIX,
                    AnalyticsTags.Login.SIGN_IN_SUCCESSFUL);
            trackAction(AnalyticsTags.Login.SIGN_IN_SUCCESSFUL, loginData);
        }
    }

    /**
     * Unlike the two methods above, it uses login.* keys. Empty or null name, last name, country,
     * email and date parts become "N/A"; the user id is sent as returned.
     */
    public static void sendLoginInteraction(User user, String socialNetwork) {
        HashMap<String, Object> loginData = new HashMap<String, Object>();
        if (null != socialNetwork) {
            loginData.put(AnalyticsTags.Login.LOGIN_TYPE, DbiAnalytics.WEIBO_NAME);
            loginData.put(AnalyticsTags.Login.LOGIN_STATE, "LoggedIn");
        } else {
            loginData.put(AnalyticsTags.Login.LOGIN_TYPE, "Standard");
            loginData.put(AnalyticsTags.Login.LOGIN_STATE, "LoggedIn");
        }

        if (user != null) {
            loginData.put(AnalyticsTags.Login.USER_ID, user.getId());
            loginData.put(AnalyticsTags.Login.FIRST_NAME, TextUtils.isEmpty(user.getName()) ? "N/A" : user.getName());
            loginData.put(AnalyticsTags.Login.LAST_NAME,
                    TextUtils.isEmpty(user.getLastname()) ? "N/A" : user.getLastname());
            loginData.put(AnalyticsTags.Login.COUNTRY_OF_RESIDENCE,
                    TextUtils.isEmpty(user.getCountry_code()) ? "N/A" : user.getCountry_code());
            if (TextUtils.isEmpty(user.getDob_day()) || TextUtils.isEmpty(user.getDob_month())
                    || TextUtils.isEmpty(user.getDob_year())) {
                loginData.put(AnalyticsTags.Login.DATE_OF_BIRTH, "N/A");
            } else {
                loginData.put(AnalyticsTags.Login.DATE_OF_BIRTH, user.getDob_day() + "/" +
                        user.getDob_month() + "/" + user.getDob_year());
            }
            loginData.put(AnalyticsTags.Login.GENDER, user.getGender() == 1 ? "male" : user.getGender() == 2 ? "female" : "N/A");
            loginData.put(AnalyticsTags.Login.EMAIL, TextUtils.isEmpty(user.getEmail()) ? "N/A" : user.getEmail());
            // Set to this same fixed literal whenever a user is given; no returning-user check is
            // made here.
            loginData.put("ballantinesapp.login.UserReturning", "[First Time Logging in OR Logged In Before]");
        }
        if (null != socialNetwork) {
            loginData.put(AnalyticsTags.APP_PREFIX + AnalyticsTags.ACTION_NAME_SUFFIX,
                    AnalyticsTags.Login.SIGN_IN_SOCIAL_SUCCESSFUL);
            trackAction(AnalyticsTags.Login.SIGN_IN_SOCIAL_SUCCESSFUL, loginData);
        } else {
            loginData.put(AnalyticsTags.APP_PREFIX + AnalyticsTags.ACTION_NAME_SUFFIX,
                    AnalyticsTags.Login.SIGN_IN_SUCCESSFUL);
            trackAction(AnalyticsTags.Login.SIGN_IN_SUCCESSFUL, loginData);
        }
    }

    /**
     * Takes type, then name, the reverse of trackVenueSelected, so swapped arguments silently swap
     * the two reported values.
     */
    public static void checkInVenueInteraction(String venueType, String venueName) {
        HashMap<String, Object> venueData = new HashMap<String, Object>();
        venueData.put(AnalyticsTags.Venue.VENUE_TYPE, venueType);
        venueData.put(AnalyticsTags.Venue.VENUE_NAME, venueName);
        // CHECK_IN_VENUE_CLICKED already carries APP_PREFIX, so the action sent is
        // "ballantinesapp.ballantinesapp.CheckInVenueClicked".
        trackAction(AnalyticsTags.Venue.CHECK_IN_VENUE_CLICKED, venueData);
    }

    public static void trackMedalInteraction(String medal) {
        HashMap<String, Object> medalData = new HashMap<String, Object>();
        medalData.put(AnalyticsTags.Medal.MEDAL_NAME, medal);
        // The action is the screen-name constant, so it is sent as "ballantinesapp.View Medal".
        trackAction(AnalyticsTags.Medal.VIEW_MEDAL_SCREEN, medalData);
    }

    public static void trackShareInteraction(String content) {
        HashMap<String, Object> shareData = new HashMap<String, Object>();
        shareData.put(AnalyticsTags.Share.CONTENT_NAME, content);
        trackAction(AnalyticsTags.Share.SHARE_CONTENT_ACTION, shareData);
    }

    /**
     * Takes name before type, then stores both under the same keys checkInVenueInteraction uses
     * and reports the all-venues click action.
     */
    public static void trackVenueSelected(String venueName, String venueType) {
        HashMap<String, Object> venueData = new HashMap<String, Object>();
        venueData.put(AnalyticsTags.Venue.VENUE_TYPE, venueType);
        venueData.put(AnalyticsTags.Venue.VENUE_NAME, venueName);
        trackAction(AnalyticsTags.AllVenues.VENUE_CLICKED, venueData);
    }

    public static void trackRecommendVenue(String venueType, String venueName) {
        HashMap<String, Object> venueData = new HashMap<String, Object>();
        venueData.put(AnalyticsTags.Venue.VENUE_TYPE, venueType);
        venueData.put(AnalyticsTags.Venue.VENUE_NAME, venueName);
        trackAction(AnalyticsTags.Venue.RECOMMEND_A_VENUE_CLICKED, venueData);
    }

    /**
     * Reward type and name are sent as given, with none of the "N/A" substitution the tip methods
     * apply.
     */
    public static void trackRedeemReward(String rewardType, String rewardName) {
        HashMap<String, Object> rewardData = new HashMap<String, Object>();
        rewardData.put(AnalyticsTags.MemberRewards.REWARD_TYPE, rewardType);
        rewardData.put(AnalyticsTags.MemberRewards.REWARD_NAME, rewardName);
        trackAction(AnalyticsTags.MemberRewards.REDEEM_REWARD_CLICKED, rewardData);
    }

    /**
     * Each empty or null argument is reported as "N/A", so all four keys are always present in the
     * sent map.
     */
    public static void trackLeaveATip(String venueType, String venueName, String tipId, String tipAuthorId) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(AnalyticsTags.Venue.VENUE_TYPE, TextUtils.isEmpty(venueType) ? "N/A" : venueType);
        data.put(AnalyticsTags.Venue.VENUE_NAME, TextUtils.isEmpty(venueName) ? "N/A" : venueName);
        data.put(AnalyticsTags.Tips.TIP_ID, TextUtils.isEmpty(tipId) ? "N/A" : tipId);
        data.put(AnalyticsTags.Tips.TIP_AUTHOR_ID, TextUtils.isEmpty(tipAuthorId) ? "N/A" : tipAuthorId);
        trackAction(AnalyticsTags.LeaveATip.LEAVE_A_TIP_CLICKED, data);
    }

    /**
     * Applies the same "N/A" substitution as trackLeaveATip, without a tip id.
     */
    public static void trackLikeTip(String venueType, String venueName, String tipAuthorId) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(AnalyticsTags.Venue.VENUE_TYPE, TextUtils.isEmpty(venueType) ? "N/A" : venueType);
        data.put(AnalyticsTags.Venue.VENUE_NAME, TextUtils.isEmpty(venueName) ? "N/A" : venueName);
        data.put(AnalyticsTags.Tips.TIP_AUTHOR_ID, TextUtils.isEmpty(tipAuthorId) ? "N/A" : tipAuthorId);
        trackAction(AnalyticsTags.ExploreTips.LIKE_THIS_TIP_CLICKED, data);
    }

    /**
     * The one exit to the Adobe SDK for action events: it logs the final action and context map
     * under the "TRACK ACTION" tag, then sends them.
     */
    private static void trackActionAndLog(String action, HashMap<String, Object> contextData) {
        LogUtils.LOGD("TRACK ACTION", "action = " + action + "; contextData = " + contextData);
        Analytics.trackAction(action, contextData);
    }

    /**
     * Sets the login.* login-state key to "LoggedOut" and tracks "ballantinesapp.SignOutClicked".
     */
    public static void trackLogOut() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(AnalyticsTags.Login.LOGIN_STATE, "LoggedOut");
        trackAction("SignOutClicked", data);
    }

    /**
     * Reports the same logged-out state as trackLogOut; only the action name tells the two apart.
     */
    public static void trackDeleteAccount() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(AnalyticsTags.Login.LOGIN_STATE, "LoggedOut");
        trackAction("DeleteAccountClicked", data);
    }
}
