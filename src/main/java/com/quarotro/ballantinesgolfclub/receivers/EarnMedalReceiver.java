/*
 * Opens DashboardActivity whenever the broadcast arrives, without reading the intent's contents.
 */
package com.quarotro.ballantinesgolfclub.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;

public class EarnMedalReceiver extends BroadcastReceiver {
  public static String name = "com.quarotro.ballantinesgolfclub.services.earnMedalReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    Intent intenMedal = new Intent(context, DashboardActivity.class);
    // A receiver's context is not an activity, so the activity has to start in a new task.
    intenMedal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intenMedal);

  }
}
