/*
 * Stores and restores a Weibo OAuth token in shared preferences under three keys: user id, token,
 * and expiry. Each method reads the application context from AppController, so callers need no
 * Context of their own. saveWeiboToken writes the three values, getAccessToken rebuilds a token
 * from them with empty or zero defaults, and cleanToken removes all three together.
 */
package com.sina.weibo.sdk.util;

import android.content.Context;

import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token (uid, token, expiry time) in the app's preferences.
 */
public class WeiboTokenHelper {

    /**
     * A null token throws a NullPointerException at getUid before anything is written.
     */
    public static void saveWeiboToken(Oauth2AccessToken token) {
        Context context = AppController.getInstance().getApplicationContext();
        SharedPreferenceUtils.saveStringToSharedPreference(context,
                SharedPreferenceUtils.SP_KEY_WEIBO_USER_ID, token.getUid());
        SharedPreferenceUtils.saveStringToSharedPreference(context,
                SharedPreferenceUtils.SP_KEY_ACCESS_TOKEN, token.getToken());
        SharedPreferenceUtils.saveLongToSharedPreference(context,
                SharedPreferenceUtils.SP_KEY_EXPIRES_TIME, token.getExpiresTime());
    }

    /**
     * The stored token; never null, an empty token (not a valid session) when none is stored.
     */
    public static Oauth2AccessToken getAccessToken() {
        Context context = AppController.getInstance().getApplicationContext();
        // A fresh token is built on every call, so changes to the returned object are not stored
        // until saveWeiboToken is called with it.
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(SharedPreferenceUtils.getStringFromSharedPreference(context,
                SharedPreferenceUtils.SP_KEY_WEIBO_USER_ID, ""));
        token.setToken(SharedPreferenceUtils.getStringFromSharedPreference(context,
                SharedPreferenceUtils.SP_KEY_ACCESS_TOKEN, ""));
        token.setExpiresTime(SharedPreferenceUtils.getLongFromSharedPreference(context,
                SharedPreferenceUtils.SP_KEY_EXPIRES_TIME, 0));
        return token;
    }

    public static void cleanToken() {
        Context context = AppController.getInstance().getApplicationContext();
        // All three keys are removed in one call, so a later getAccessToken falls back to its
        // defaults for every field.
        SharedPreferenceUtils.removeValueFromSharedPreference(context,
                SharedPreferenceUtils.SP_KEY_WEIBO_USER_ID,
                SharedPreferenceUtils.SP_KEY_ACCESS_TOKEN,
                SharedPreferenceUtils.SP_KEY_EXPIRES_TIME);
    }
}
