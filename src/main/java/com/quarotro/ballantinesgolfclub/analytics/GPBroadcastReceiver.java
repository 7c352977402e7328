/*
 * Does no filtering of its own: every intent delivered to onReceive goes straight to
 * Analytics.processReferrer along with the receiving context.
 */
package com.quarotro.ballantinesgolfclub.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.mobile.Analytics;

/** Passes received referrer broadcasts on to Adobe Analytics. */
public class GPBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Analytics.processReferrer(context, intent);
    }
}
