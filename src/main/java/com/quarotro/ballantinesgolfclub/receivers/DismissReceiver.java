/*
 * Handles the dismissal of a venue notification: unless its venue id is "tutorial", it cancels the
 * local notification and starts a checkout of the venue stored as currently checked in.
 */
package com.quarotro.ballantinesgolfclub.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quarotro.ballantinesgolfclub.notifications.NotificationUtils;
import com.quarotro.ballantinesgolfclub.services.CheckInService;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

public class DismissReceiver extends BroadcastReceiver {

  public static final String      ARG_VENUE_ID = "ARG_VENUE_ID";

  @Override
  public void onReceive(Context context, Intent intent) {
    String notification_venue_Id = intent.getStringExtra(ARG_VENUE_ID);

    // TextUtils.equals accepts null, so a missing venue extra counts as not the tutorial and still
    // cancels the notification.
    if (!TextUtils.equals("tutorial", notification_venue_Id)) {
      NotificationUtils.cancelLocalNotification(context, NotificationUtils.ID_LOCAL_NOTIFICATIONS);
      LogUtils.LOGD("cancel", "id" + notification_venue_Id + intent.getExtras());
      String venue_currently_checkedIn = SharedPreferenceUtils.getStringFromSharedPreference(context,
          "venue_currently_checkedIn", null);
      if (notification_venue_Id != null && venue_currently_checkedIn != null) {
        // The checkout targets the stored venue, not the notification's, and sends null name and
        // type. False selects checkout, and this receiver starts the intent itself whatever the
        // auto check-in preference.
        Intent intent_check = CheckInService.initialiseStartServiceIntent(context, venue_currently_checkedIn, null, null, false);
        context.startService(intent_check);
      }
    }
  }
}
