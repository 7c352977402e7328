package com.quarotro.ballantinesgolfclub.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.notifications.NotificationUtils;

/**
 * Fired by the inactivity alarm (NotificationUtils.setAlarm). Shows the come-back notification;
 * with no intent, tapping it opens the app at the splash.
 */
public class InactivityReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    NotificationUtils.generateNotification(context, context.getString(R.string.app_name),
        context.getString(R.string.inactivity_notification_message), null, false);
  }
}
