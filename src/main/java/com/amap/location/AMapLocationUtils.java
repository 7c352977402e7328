/*
 * Runs the AMap location manager for the app and keeps its geofences and stored country in step.
 * init starts location updates for the given listener, publishes the last known fix to
 * AppController and the event bus, registers the given receiver for connectivity and fence
 * broadcasts, and resets the stored country to the default. Each fence is an alert tied to a
 * broadcast PendingIntent, kept in a map keyed by venue ID so it can later be removed, and
 * addGeofences syncs that map with a venue list. init must run before the geofence methods and
 * onDestroy, which use the static proxy and map it creates.
 */
package com.amap.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.AMapLocationEvent;
import com.quarotro.ballantinesgolfclub.model.Venue;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class AMapLocationUtils {

	static final String TAG = AMapLocationUtils.class.getSimpleName();
	private static final String COUNTRY_CODE_UK = "United Kingdom";
	private static final String COUNTRY_CODE_CHINA = "China";

	public static final String GEOFENCE_ID = "geofence_id";
	public static final String GEOFENCE_NAME = "geofence_name";
	public static final String GEOFENCE_TYPE = "geofence_type";
	public static final String COUNTRY_CHANGE_BROADCAST_ACTION = "com.amap.location.apis.countrychange.broadcast";
	/**
	 * Each fence PendingIntent broadcasts this action, and init adds it to the receiver's filter,
	 * so fence events reach the receiver passed to init.
	 */
	public static final String GEOFENCE_BROADCAST_ACTION = "com.amap.location.apis.geofence.broadcast";
	public static final int GEOFENCE_AMAP_TRANSITION_EXIT = 0;
	public static final int GEOFENCE_AMAP_TRANSITION_ENTER = 1;
	/**
	 * addGeofence never puts this extra into the intent; the receiver reads it and compares it
	 * with the transition constants above.
	 */
	public static final String GEOFENCE_STATUS = "status";
	public static final int GEOFENCE_NO_EXPIRE = -1;
	// Fences last until addGeofences or onDestroy removes them, so that sGeofencePendingIntents names only live fences.
	private static long EXPIRATION = GEOFENCE_NO_EXPIRE;
	/**
	 * Stays null until init runs, so addGeofence, removeGeofence and onDestroy throw
	 * NullPointerException if called first.
	 */
	private static LocationManagerProxy sLocationManagerProxy;
	/**
	 * Venue ID to the PendingIntent given to the proxy for that fence; removeGeofence needs the
	 * same PendingIntent to drop the alert. init replaces the map, so a second init loses earlier
	 * entries.
	 */
	private static Map<String, PendingIntent> sGeofencePendingIntents;

	public static void init(Context context, AMapLocationListener listener,
			BroadcastReceiver receiver) {
		Resources res = context.getResources();
		sLocationManagerProxy = LocationManagerProxy.getInstance(context);
		sLocationManagerProxy.setGpsEnable(res
				.getBoolean(R.bool.amp_location_gps_enable));
		sLocationManagerProxy.requestLocationData("lbs", res.getInteger(R.integer.map_location_update_mini_time), res
				.getInteger(R.integer.map_location_update_mini_distance), listener);
		// obtain last known location
		AMapLocation amapLocation = sLocationManagerProxy.getLastKnownLocation("lbs");
		AppController.getInstance().setAMapLocation(amapLocation);
		EventBus.getDefault().post(new AMapLocationEvent(amapLocation));
		// register for broadcast		
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(GEOFENCE_BROADCAST_ACTION);
		// The receiver is registered on the caller's context, so the caller must unregister it;
		// LocationService does this in its onDestroy.
		context.registerReceiver(receiver, intentFilter);
		// create map to store geofence intents
		sGeofencePendingIntents = new HashMap<String, PendingIntent>();
		// set default country
		AMapLocationUtils.setDefaultCountry(context, context.getString(R.string.default_country));
	}

	public synchronized static void addGeofence(Context context, double longitude,
			double latitude, float distance, long expiration, String requestID, String venue_name, String venue_type) {

		LogUtils.LOGD(TAG, "geofence added");
		// pending intent
		Intent i = new Intent(GEOFENCE_BROADCAST_ACTION);
		i.putExtra(GEOFENCE_ID, requestID);
		i.putExtra(GEOFENCE_NAME, venue_name);
		i.putExtra(GEOFENCE_TYPE, venue_type);
		// requestID must be a decimal integer string, or Integer.valueOf throws
		// NumberFormatException. It doubles as the request code: PendingIntent matching ignores
		// extras, so distinct codes, e.g. "42" giving 42, keep each venue's intent and extras
		// separate.
		int requestcode = Integer.valueOf(requestID);

		LogUtils.LOGD(TAG, "createGeoFence: log:"+longitude+ "lat:"+latitude+"size:"+distance+"id:"+requestID+"name:"+venue_name+"type"+venue_type+ "request code:"+requestcode);
		PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
				requestcode, i, 0);
		LogUtils.LOGD(TAG, "sGeofencePendingIntents.size()="+ getGeofencePendingIntents().size());
		
		// A known ID adds no second alert and keeps the stored intent; with flags 0 getBroadcast
		// also returns any matching PendingIntent unchanged, keeping its old extras.
		if (getGeofencePendingIntents().get(requestID) == null) {
			getGeofencePendingIntents().put(requestID, pIntent);

		sLocationManagerProxy.addGeoFenceAlert(latitude, longitude, distance,
				expiration, pIntent);
		}//TODO: to check if the geofence enabled/ available 
	}

	public synchronized static void removeGeofence(String id) {
		LogUtils.LOGD(TAG, "Remove fence:" + id);
		// The alert is removed before the map entry, since the map holds the intent the proxy must
		// be given.
		sLocationManagerProxy.removeGeoFenceAlert(getGeofencePendingIntents().get(id));
		getGeofencePendingIntents().remove(id);
	}

	public static boolean isInTheCountry(Context context, String country) {
		// Exact, case-sensitive match against the stored country name, e.g. "China".
		return getCurrentCountry(context)
				.equals(country);
	}
	
	public static void setCurrentCountry(Context context, String country) {
		// A null country is ignored. The stored value is read with getCurrentCountry as fallback;
		// only on a change is it saved and COUNTRY_CHANGE_BROADCAST_ACTION sent with the new name.
		// Example: stored "China", fix "China" does nothing; fix "United Kingdom" saves and
		// broadcasts.
		if (country != null
				&& !SharedPreferenceUtils.getStringFromSharedPreference(
						context, "key_curruent_country",
						getCurrentCountry(context)).equals(country)) {
			SharedPreferenceUtils.saveStringToSharedPreference(context,
					"key_curruent_country", country);
			Intent countryChange = new Intent(COUNTRY_CHANGE_BROADCAST_ACTION);
			countryChange.putExtra(
					"key_curruent_country", country);
			context.sendBroadcast(countryChange);
		}
	}
	
	private static void setDefaultCountry(Context context, String country) {
		SharedPreferenceUtils.saveStringToSharedPreference(context,
				"key_curruent_country", country);
	}

	private static String getCurrentCountry(Context context) {
	    // Falls back to the default_country string when nothing is stored.
	    return SharedPreferenceUtils
				.getStringFromSharedPreference(
						context,
						"key_curruent_country",
						context.getString(R.string.default_country));
		
	}

	public static void onDestroy(AMapLocationListener location) {
		// Only the map is cleared; alerts are not removed one by one before updates to the
		// listener stop and the proxy is destroyed.
		getGeofencePendingIntents().clear();
		sLocationManagerProxy.removeUpdates(location);
		sLocationManagerProxy.destroy();
	}

    public synchronized static void addGeofences(Context context, Venue[] venues) {
        // A copy is iterated because removeGeofence deletes from the live map, which would
        // otherwise raise ConcurrentModificationException. Example: map {1,2}, venues {2,3}: 1 is
        // removed, 2 kept, then the add loop skips 2 as a duplicate and adds 3.
        Map<String, PendingIntent> glist = new HashMap<String, PendingIntent>(getGeofencePendingIntents());
        for (String id : glist.keySet()) {
            boolean isOld = true;
            for (Venue venue : venues) {
                if (venue.getId_venue().equals(id)) {
                    isOld = false;
                }
            }
            if (isOld) {
                AMapLocationUtils.removeGeofence(id);
                LogUtils.LOGD(TAG, "Remvoed outdated geofence:"+id);
            }
            else
            {
                LogUtils.LOGD(TAG, "Keep geofence:"+id);
            }
        }
        for (int i = 0; i < venues.length; i++) {
            // Every venue is passed on; addGeofence itself skips IDs already in the map. The
            // nested synchronized calls take the same class lock, which Java allows.
            AMapLocationUtils.addGeofence(context, venues[i].getLongitude(),
                    venues[i].getLatitude(), venues[i].getFence_size(),
                    EXPIRATION, venues[i].getId_venue(),venues[i].getName(),venues[i].getType());
        }
    }
	
	
	private synchronized static Map<String, PendingIntent> getGeofencePendingIntents() {
		return sGeofencePendingIntents;
	}


}
