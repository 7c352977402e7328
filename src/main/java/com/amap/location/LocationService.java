/*
 * Background service that turns AMap location fixes into venue geofences and check-in
 * notifications. onCreate hands itself as listener and its fence receiver to
 * AMapLocationUtils.init. Each successful fix is saved, sets the stored country and is published;
 * when online with venue notifications on, it triggers a Volley request for nearby venues whose
 * response goes to AMapLocationUtils.addGeofences. Fence-entry broadcasts reach the receiver,
 * which uses the stored checked-in venue and time stamp to start CheckInService and post a local
 * notification. The static geofence flag set in onStartCommand decides whether the service stays
 * sticky or stops after its first fix.
 */
package com.amap.location;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.AMapLocationEvent;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.Venue;
import com.quarotro.ballantinesgolfclub.model.request.VenuesRequest;
import com.quarotro.ballantinesgolfclub.notifications.NotificationUtils;
import com.quarotro.ballantinesgolfclub.services.CheckInService;
import com.quarotro.ballantinesgolfclub.utils.DateUtil;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.google.gson.Gson;
import com.sina.weibo.sdk.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends Service implements AMapLocationListener {
	public static final String ARG_SUPPORT_GEOFENCE = "arg_support_geofence";
	private static final String TAG = "geofence "+LocationService.class
			.getSimpleName();

	/**
	 * Static so onLocationChanged sees the value onStartCommand last set.
	 */
	private static boolean sSupport_geofence;

	public static void startService(Context context, boolean support_geofence) {
		LogUtils.LOGD("geofence LocationService startService", "support_geofence: "+ String.valueOf(support_geofence));
		// Starts only when support is true, a token session exists and location notifications are
		// on (true when unset); otherwise nothing happens. The true value is then written back so
		// the key is stored explicitly.
		if (support_geofence && SharedPreferenceUtils.hasTokenSession(context.getApplicationContext())
                && SharedPreferenceUtils.getBooleanFromSharedPreference(
                    context.getApplicationContext(),
                    "location_notifications_enabled", true)) {
            SharedPreferenceUtils.saveToSharedPreference(context.getApplicationContext(), "location_notifications_enabled", true);
			    Intent intent = new Intent(context, LocationService.class);
			    intent.putExtra(ARG_SUPPORT_GEOFENCE, support_geofence);
			    context.startService(intent);
		}
	}

	public static void stopService(Context context) {
		LogUtils.LOGD("geofence LocationService stopService", "");
		context.stopService(new Intent(context, LocationService.class));
	}
	
	public void initiateCheckout(Context context){

        // Clears the current local notification before CheckInService starts, so a caller that
        // posts a new one afterwards replaces it.
        cancelNotification();
        String checked_venueId = SharedPreferenceUtils
                .getStringFromSharedPreference(this.getApplicationContext(),
                        "venue_currently_checkedIn", null);
        
        // checked_venueId may be null when no venue is stored; the intent is started with this
        // service as context rather than the one passed in.
        Intent intent_check = CheckInService.initialiseStartServiceIntent(
        		context, checked_venueId, null, null, false
        		);
        
        this.startService(intent_check);
	}

	@Override
	public void onCreate() {
		super.onCreate();

			// Runs before the first onStartCommand; the receiver registered here on this service
			// is unregistered in onDestroy.
			AMapLocationUtils.init(this, this, mGeoFenceReceiver);
			LogUtil.i(TAG, "service is created....");
	}

    
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.LOGD(TAG, "onStartCommand");
		int startmode = START_NOT_STICKY;
		if (intent != null) {
			// Expects the extras bundle that startService adds; an intent without extras gives a
			// null bundle here.
			sSupport_geofence = intent.getExtras().getBoolean(
					ARG_SUPPORT_GEOFENCE);
			LogUtil.i("geofence LocationService onStartCommand",
					"service supports geofence = "
							+ sSupport_geofence);
			if (sSupport_geofence) {
				// start sticky mode
				startmode = START_STICKY;
			}
		} else {
			// A restart of the sticky service, which only a geofence start asks for
			sSupport_geofence = true;
			startmode = START_STICKY;
		}

		// Example: an intent with support false returns START_NOT_STICKY, so the system does not
		// recreate the service if it is killed.
		return startmode;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Location updates to this listener stop before the receiver registered in init is
		// unregistered.
		AMapLocationUtils.onDestroy(this);
		unregisterReceiver(mGeoFenceReceiver);
		LogUtil.i("geofence LocationService onDestroy", "service is on destroy....");
	}



	@Override
	public void onProviderDisabled(String provider) {
	}



	/**
	 * Plain Location updates are ignored; all work happens in the AMapLocation overload further
	 * down.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}



	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}



	@Override
	public void onProviderEnabled(String provider) {
	}

	private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		    LogUtils.LOGD(TAG, "onReceive");
			// The receiver also gets connectivity broadcasts, which this action check drops; the
			// venue notification preference defaults to true.
			if (SharedPreferenceUtils.getBooleanFromSharedPreference(context,
					"venues_notifications_enabled",
					true)
					&& intent
							.getAction()
							.equals(AMapLocationUtils.GEOFENCE_BROADCAST_ACTION)) {
				Bundle bundle = intent.getExtras();
				LogUtil.i(TAG, "fence id="
						+ bundle.getString(AMapLocationUtils.GEOFENCE_ID)
						+ "   status=" + bundle
								.getInt(AMapLocationUtils.GEOFENCE_STATUS));
				
				String venueId = bundle.getString(AMapLocationUtils.GEOFENCE_ID);
				// Only entry is handled; exit transitions and other status values are ignored.
				if (bundle.getInt(AMapLocationUtils.GEOFENCE_STATUS) == AMapLocationUtils.GEOFENCE_AMAP_TRANSITION_ENTER) {
                    // Runs on every entry, even when no branch below posts a new notification.
                    cancelNotification();
                    String venue_name = bundle.getString(AMapLocationUtils.GEOFENCE_NAME);
                    String venue_type = bundle.getString(AMapLocationUtils.GEOFENCE_TYPE);
                
                    LogUtil.i(TAG, "hey"+venueId);
					if (venueId != null) {
						long timeStamp = SharedPreferenceUtils .getLongFromSharedPreference(
									getApplicationContext(),
									"timeStamp", 0L);
						Date oldDate = new Date(timeStamp);
						// Math.abs makes the order of the two dates irrelevant.
						long hourDiff = Math.abs(DateUtil.hoursDiff(oldDate, DateUtil.newDate()));
						String checked_venueId = SharedPreferenceUtils
										.getStringFromSharedPreference(
												context,
												"venue_currently_checkedIn",
												null);
						// Branches: no time stamp and no checked-in venue is a first check-in;
						// under 24 hours with a venue notifies only for a different venue; over 24
						// hours always notifies. A difference of exactly 24, or under 24 with a
						// time stamp but no venue, matches none. With timeStamp 0 and a stored
						// venue only the third branch can match.
						if (timeStamp == 0 && TextUtils.isEmpty(checked_venueId) )
						{ //checked in for the first time
							initiateCheckout(context);
							// initiateCheckout runs first, so the notification it cancels is
							// replaced by this one under the same ID.
							sendNotification(context, venueId, venue_name, venue_type);
						}
						else if (hourDiff < 24 && !TextUtils.isEmpty(checked_venueId))
						{//already checked in and not expired
							if (!venueId.equals(checked_venueId))
							{//different venue, send notification
								initiateCheckout(context);
								sendNotification(context, venueId, venue_name, venue_type);
							}
							
						}else if (hourDiff > 24)
						{//last check-in more than 24 hrs ago, send notification
							initiateCheckout(context);
							sendNotification(context, venueId, venue_name, venue_type);
						}						
					}
				}
			}

		}
	};
	


	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Any non-null fix is logged, including failed ones.
		if (amapLocation != null) {
			LogUtils.LOGD("geofence LocationService onLocationChanged", "marker "+amapLocation.getLongitude()+","+amapLocation.getLatitude());
		}
		// A non-zero error code skips all work, so failed fixes neither update state nor stop the
		// service.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
			LogUtils.LOGD(TAG, " this is Country = "
					+ amapLocation.getCountry()
					+ amapLocation.getProvince() + " lat=" + geoLat + " lng="
					+ geoLng);
			// save coordinates
			SharedPreferenceUtils.saveDoubleToSharedPreference(
					getApplicationContext(),
					"last_latitude", geoLat);
			SharedPreferenceUtils.saveDoubleToSharedPreference(
					getApplicationContext(),
					"last_longitude", geoLng);
			// set country
			AMapLocationUtils.setCurrentCountry(this, amapLocation.getCountry());
			AppController.getInstance().setAMapLocation(amapLocation);
			EventBus.getDefault().post(new AMapLocationEvent(amapLocation));
			if (SharedPreferenceUtils
					.getBooleanFromSharedPreference(
							this,
							"venues_notifications_enabled",
							true)) {
				// Venues are fetched only while online; offline fixes leave the existing geofences
				// as they are.
				if (Utils.isConnected(this)) {
					findClosestVenues(amapLocation);
				}
			}
			
			if (!sSupport_geofence)
			{//current location only, stop the service
				// Resolves to the static stopService(Context) above, since the argument is a
				// Context, and stops this service through an explicit intent. Only the first
				// successful fix is handled when fences are unsupported.
				stopService(this);
			}
		}
	}

	private void cancelNotification() {
		NotificationUtils
				.cancelLocalNotification(this.getApplicationContext(),
						NotificationUtils.ID_LOCAL_NOTIFICATIONS);
	}

	public void sendNotification(Context ctx, String venueID, String venueName,
			String venueType) {

		// Always uses ID_LOCAL_NOTIFICATIONS, the ID cancelNotification clears, so at most one
		// such notification is shown and a newer one replaces it.
		NotificationUtils.generateLocalNotification(
				this.getApplicationContext(),
				R.drawable.icon,
				ctx.getResources().getString(R.string.check_notification_title),
				ctx.getResources().getString(
						R.string.check_notification_message, venueName),
				NotificationUtils.ID_LOCAL_NOTIFICATIONS, venueID,
				venueName, venueType);
	}

	private void findClosestVenues(AMapLocation lastCurrentLocation) {
		// Nothing is requested without a token, since the request header needs it.
		if (lastCurrentLocation != null && SharedPreferenceUtils.getActiveTokenSession(this) != null) {
			VenuesRequest request = new VenuesRequest();
			request.setLoocation_lat(lastCurrentLocation.getLatitude());
			request.setLoocation_long(lastCurrentLocation.getLongitude());
			// Fixed query values: radius 100, at most 5 venues, recent check-ins not filtered.
			request.setRadius(100);
			request.setLimit(5);
			request.setFilter_recent_checkins(0);
			request.setToken(SharedPreferenceUtils.getActiveTokenSession(this));
			callServiceGetGeoVenues(Constants.getDomainWithUrl(this
					.getApplicationContext(), "/mobile-api/venues"), request);
		}
	}
	
	private void createGeofences(Venue[] venues) {
        AMapLocationUtils.addGeofences(this, venues);
	}

/**
 * Requests venues near the given location with Volley and creates geofences for them.
 */
	private void callServiceGetGeoVenues(String url, final VenuesRequest request) {
		// Values are appended without URL encoding. Example: lat 31.2, lng 121.4 gives
		// "?locationLat=31.2&locationLong=121.4&radius=100&limit=5&language=" plus the locale
		// parameter, then "&filter_recent_checkins=0".
		String query = url + "?locationLat=" + request.getLoocation_lat()
				+ "&locationLong=" + request.getLoocation_long() + "&radius="
				+ request.getRadius() + "&limit=" + request.getLimit() +"&language="+VolleyRequest.getLocaleParameter()
				+ "&filter_recent_checkins="+request.getFilter_recent_checkins();
		LogUtils.LOGD(TAG, "callServiceGetGeoVenues: " + query);		
		final JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.GET,
				query, null, getGeoVenuesSuccessListener(),
				getGeoVenuesErrorListener()) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Uses the token captured in the request when findClosestVenues built it.
				headers.put("Authorization", "token "
						+ request.getToken());
				LogUtils.LOGD("headers", headers.keySet().toString());
				return headers;
			}
		};
		// Caching is off so each fix asks the server for current venues.
		strReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(strReq,
				"request_get_geovenues");
	}

	private Response.Listener<String> getGeoVenuesSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.LOGD(TAG, response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// getString also returns a JSON array as its text, which Gson parses into
					// Venue[]. A missing "venues" field throws JSONException, which is swallowed,
					// so the fences stay as they were.
					String array_venues = jsonObject.getString("venues");
					Gson gson = new Gson();
					Venue[] venues = gson.fromJson(array_venues, Venue[].class);
					createGeofences(venues);
					
				} catch (JSONException e) {
				}
			}
		};
	}

	private Response.ErrorListener getGeoVenuesErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures are only logged; existing geofences are left unchanged until a later
				// fix succeeds.
				LogUtils.LOGD("onErrorResponse", error.toString());
			}
		};
	}
}
