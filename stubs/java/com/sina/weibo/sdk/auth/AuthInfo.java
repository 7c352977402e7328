// Stand-in for the Weibo SDK (not served): the app key, redirect URL and scope of a sign-in (not used by the stand-in sign-in).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
