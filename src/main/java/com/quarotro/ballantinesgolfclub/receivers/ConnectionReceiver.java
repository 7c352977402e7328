/*
 * Turns each connectivity broadcast into a ConnectionEventBus event on the default EventBus,
 * carrying true unless the broadcast shows that the network is gone.
 */
package com.quarotro.ballantinesgolfclub.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quarotro.ballantinesgolfclub.bus.ConnectionEventBus;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class ConnectionReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    // Starts as connected, so a broadcast without extras, or a network in a state such as
    // CONNECTING, still posts true.
    boolean noConnectivity = false;
    LogUtils.LOGD("app", "Network connectivity change");
    if (intent.getExtras() != null) {
      NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
      if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
        LogUtils.LOGD("app", "Network " + ni.getTypeName() + " connected");
      } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
        LogUtils.LOGD("app", "There's no network connectivity");
        noConnectivity = true;
      } else if (ni != null && ni.getState() == NetworkInfo.State.DISCONNECTED) {
        noConnectivity = true;
        LogUtils.LOGD("app", ni.toString() + "There's no network else" + ni.getState());
      }
    }

    EventBus.getDefault().post(new ConnectionEventBus(!noConnectivity));
  }

}
