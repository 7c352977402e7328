package com.amap.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quarotro.ballantinesgolfclub.R;

/**
 *  Starts the location service when this receiver is triggered, passing
 *  whether geofences are supported.
 */
public class BootUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean support = context.getResources().getBoolean(R.bool.geofence_support);
        LocationService.startService(context, support);
    }

}
