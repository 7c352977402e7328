// Stand-in for the Weibo SDK (not served): answers the stand-in account's user and a small friends list, with no network; a token other than the one the stand-in sign-in gives fails, as Weibo answers an expired or revoked token.
package com.sina.weibo.sdk.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

    private static final String STAND_IN_NAME = "Weibo Member";
    private static final String[][] STAND_IN_FRIENDS = {
            {"1000000002", "Li Wei"},
            {"1000000003", "Wang Fang"},
            {"1000000004", "Zhang Min"},
    };

    /** The token SsoHandler's stand-in sign-in gives. */
    private static final String STAND_IN_TOKEN = "stand-in-weibo-token";

    private final Oauth2AccessToken mAccessToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    /** The user with this uid, as Weibo's user JSON. */
    public void show(long uid, RequestListener listener) {
        answer(listener, userJson(String.valueOf(uid), STAND_IN_NAME));
    }

    /** The friends of this uid, as {"users":[user...]}. */
    public void getFriends(long uid, RequestListener listener) {
        StringBuilder json = new StringBuilder("{\"users\":[");
        for (int i = 0; i < STAND_IN_FRIENDS.length; i++) {
            if (i > 0) {
                json.append(',');
            }
            json.append(userJson(STAND_IN_FRIENDS[i][0], STAND_IN_FRIENDS[i][1]));
        }
        json.append("],\"total_number\":").append(STAND_IN_FRIENDS.length).append('}');
        answer(listener, json.toString());
    }

    private static String userJson(String idstr, String name) {
        return "{\"id\":" + idstr + ",\"idstr\":\"" + idstr + "\",\"name\":\"" + name
                + "\",\"screen_name\":\"" + name + "\"}";
    }

    private void answer(final RequestListener listener, final String response) {
        final boolean valid = STAND_IN_TOKEN.equals(mAccessToken.getToken());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    listener.onComplete(response);
                } else {
                    listener.onWeiboException(new WeiboException());
                }
            }
        });
    }
}
