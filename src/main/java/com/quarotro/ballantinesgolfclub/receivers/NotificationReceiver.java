/*
 * Routes a notification broadcast by its int type: with no activity visible the app opens on the
 * dashboard carrying that type, otherwise running screens receive it as a NotificationEventBus
 * event.
 */
package com.quarotro.ballantinesgolfclub.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.NotificationEventBus;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;

import de.greenrobot.event.EventBus;

public class NotificationReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // getInt returns 0 when the key is absent, and that 0 is passed on unchanged.
    int coming_from_notification_type = intent.getExtras().getInt("key_push_notifications");
    if (!AppController.isActivityVisible()) {
      Intent intentStartActivity = new Intent(context, DashboardActivity.class);
      intentStartActivity.putExtra("key_push_notifications", coming_from_notification_type);
      intentStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intentStartActivity);
    } else {
      EventBus.getDefault().post(new NotificationEventBus(coming_from_notification_type));
    }
  }

}
