/*
 * Reacts to location-provider changes by posting a GpsLocationReceiverEvent whose status tells
 * whether location can be used: false when the location mode is off, true when GPS or network
 * location is enabled.
 */
package com.quarotro.ballantinesgolfclub.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import de.greenrobot.event.EventBus;

public class GpsLocationReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
      GpsLocationReceiverEvent location = new GpsLocationReceiverEvent();
      location.setStatus(true);
      // A missing setting defaults to 0, the value of LOCATION_MODE_OFF, so it is reported as off.
      int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
      if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
        location.setStatus(false);
        EventBus.getDefault().post(location);
      } else {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // The nested branches amount to posting true when either provider is on; if the mode is
        // not off but both providers are disabled, nothing is posted.
        if (gps_enabled && network_enabled) {
          EventBus.getDefault().post(location);
        } else {
          if (gps_enabled) {
            EventBus.getDefault().post(location);
          } else {
            if (network_enabled) {
              EventBus.getDefault().post(location);
            }
          }
        }
      }

    }
  }

  /**
   * Event read by EventBus subscribers; onReceive creates it with status true and sets it false
   * only when the mode is off.
   */
  public static class GpsLocationReceiverEvent {
    private boolean status;

    public boolean isStatus() {
      return status;
    }

    public void setStatus(boolean status) {
      this.status = status;
    }
  }
}
