/*
 * Decides whether to start Baidu push, and keeps a registration flag in shared preferences under
 * "device_register_flag", 1 for registered and 0 otherwise. init starts push work only when there
 * is no stored push id and the flag is not set. registerDevice and unRegisterDevice write the flag
 * that init reads.
 */
package com.baidu.message;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

public class BDMessageUtils {

    private final static int DEVICE_REGISTERED = 1;
    private final static int DEVICE_NOT_REGISTERED = 0;

    public static void init(Context context) {

        LogUtils.LOGD("BAIDu", "SharedPreferenceUtils.getBaiduPushId(context)" + SharedPreferenceUtils.getBaiduPushId(context));
        LogUtils.LOGD("BAIDu", "hasBeenRegistered(context)" + hasBeenRegistered(context));

        // Either a stored push id or a set flag skips startWork.
        if (SharedPreferenceUtils.getBaiduPushId(context) == null && hasBeenRegistered(context) == false) {
            PushManager.startWork(context.getApplicationContext(),
                    0,
                    context.getString(R.string.baidu_api_key));
        }
    }

    public static boolean hasBeenRegistered(Context context) {
        // A missing key falls back to 0, so a fresh install reads as not registered.
        return SharedPreferenceUtils.getIntFromSharedPreference(context, "device_register_flag", DEVICE_NOT_REGISTERED) == DEVICE_REGISTERED ? true : false;
    }

    public static void registerDevice(Context context) {
        SharedPreferenceUtils.saveToSharedPreference(context, "device_register_flag", DEVICE_REGISTERED);
    }

    public static void unRegisterDevice(Context context) {
        SharedPreferenceUtils.saveToSharedPreference(context, "device_register_flag", DEVICE_NOT_REGISTERED);
    }

}
