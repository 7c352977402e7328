// Stand-in for the Baidu push SDK (not served): starting push work does nothing (no push service).
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
