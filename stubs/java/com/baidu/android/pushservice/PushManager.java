// Stand-in for the Baidu push SDK (not served): starting push work binds at once; the bind result reaches the app's PushMessageReceiver as the push service's broadcast.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {

    /** The ids the stand-in push service gives this device. */
    private static final String STAND_IN_APP_ID = "stand-in-app";
    private static final String STAND_IN_USER_ID = "800000000000000001";
    private static final String STAND_IN_CHANNEL_ID = "3600000000000000001";

    public static void startWork(Context context, int loginType, String apiKey) {
        Intent bind = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        bind.setPackage(context.getPackageName());
        bind.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
        bind.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
        bind.putExtra(PushMessageReceiver.EXTRA_APP_ID, STAND_IN_APP_ID);
        bind.putExtra(PushMessageReceiver.EXTRA_USER_ID, STAND_IN_USER_ID);
        bind.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, STAND_IN_CHANNEL_ID);
        context.sendBroadcast(bind);
    }
}
