// Stand-in for the Weibo SDK (not served): sign-in completes at once for a stand-in Weibo account.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    /** The stand-in account; UsersAPI answers for it. */
    private static final String STAND_IN_UID = "1000000001";
    private static final String STAND_IN_TOKEN = "stand-in-weibo-token";
    private static final String STAND_IN_EXPIRES_IN_SECONDS = "86400";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** Answers onComplete on the main thread, posted, with the stand-in account's uid, token and expiry (a day). */
    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("uid", STAND_IN_UID);
                values.putString("access_token", STAND_IN_TOKEN);
                values.putString("expires_in", STAND_IN_EXPIRES_IN_SECONDS);
                listener.onComplete(values);
            }
        });
    }
}
