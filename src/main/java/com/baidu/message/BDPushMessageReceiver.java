package com.baidu.message;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.quarotro.ballantinesgolfclub.notifications.NotificationUtils;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

/**
 * Receives the Baidu push service's broadcasts: a successful bind stores the push id and marks the
 * device registered; a push message is shown as a notification.
 */
public class BDPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        LogUtils.LOGD("BAIDu", "onBind errorCode=" + errorCode + " userId=" + userId + " channelId=" + channelId);
        if (errorCode == 0) {
            SharedPreferenceUtils.setBaiduPushId(context, userId, channelId);
            BDMessageUtils.registerDevice(context);
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        LogUtils.LOGD("BAIDu", "onMessage " + message);
        NotificationUtils.checkPushNotifications(context, message);
    }
}
