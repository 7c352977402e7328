// Stand-in for the Weibo SDK (not served): a signed-in account's uid, token and expiry time.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private String mUid = "";
    private String mAccessToken = "";
    private long mExpiresTime = 0;

    public Oauth2AccessToken() {
    }

    /** Reads "uid", "access_token" and "expires_in" (seconds from now) as a sign-in gives them. */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (bundle != null) {
            token.setUid(bundle.getString("uid", ""));
            token.setToken(bundle.getString("access_token", ""));
            String expiresIn = bundle.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
            }
        }
        return token;
    }

    /** A token that is set and has not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mAccessToken) && System.currentTimeMillis() < mExpiresTime;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getToken() {
        return mAccessToken;
    }

    public void setToken(String token) {
        mAccessToken = token;
    }

    /** Milliseconds since the epoch. */
    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }

    @Override
    public String toString() {
        return "uid: " + mUid + ", access_token: " + mAccessToken + ", expires_time: " + mExpiresTime;
    }
}
