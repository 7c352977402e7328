/*
 * Sends one venue check-in or check-out to the server per start and stops itself after success or
 * after the last retry. Callers build the start intent with initialiseStartServiceIntent;
 * onStartCommand copies its extras into fields and calls checkIn, which picks the check-in or
 * checkout POST. Each request goes on the app's Volley queue with the session token in the
 * Authorization header. Its listeners either record the result in shared preferences and stop the
 * service, or call checkIn again. The venue id, direction and failure count are static, so a new
 * start resets the count, and any later retry of an earlier request uses the new venue.
 */
package com.quarotro.ballantinesgolfclub.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.FeedbackBus;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.notifications.NotificationUtils;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.ParserActionUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.sina.weibo.sdk.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInService extends Service {

  public static final String ARG_VENUE_ID = "ARG_VENUE_ID";
  public static final String ARG_VENUE_NAME = "ARG_VENUE_NAME";
  public static final String ARG_VENUE_TYPE = "ARG_VENUE_TYPE";
  public static final String ARG_CHECKIN_OUT = "ARG_CHECKIN_OUT";
  private static final String TAG = CheckInService.class.getSimpleName();
  /**
   * Null until the first start. onStartCommand sets it from the extras, false when ARG_CHECKIN_OUT
   * is missing, and the error listeners reread it to repeat the same direction.
   */
  private static Boolean sCheckInOut = null;
  /**
   * Overwritten by every start; it is the venue that checkInSuccess stores and that retries
   * resend.
   */
  private static String sVenueId;
  private String mVenueName;
  private String mVenueType;
  /**
   * The count starts again at each start and is shared by its check-in or check-out. Counting from
   * 0, three failures are retried and the fourth stops the service, so there are at most four
   * requests.
   */
  private static int maxFails = 3;
  private static int fails = 0;

  /**
   * Builds the start intent from the four extras; true for checkInout means check in, false check
   * out. The service is started here only when "venues_autocheckin_enabled" is true, but the
   * intent is returned either way.
   */
  public static Intent initialiseStartServiceIntent(Context context, String venueId, String venueName, String venueType, boolean checkInout) {
    LogUtils.LOGD("geofence checkInService initialiseStartServiceIntent", "venueID: " + venueId + " venueName: " + venueName);
    LogUtils.LOGD("this is the venue venueID 2---------> ", "venueID" + venueId + venueName + venueType);
    Intent serviceIntent = new Intent(context, CheckInService.class);
    serviceIntent.putExtra(ARG_VENUE_ID, venueId);
    serviceIntent.putExtra(ARG_VENUE_NAME, venueName);
    serviceIntent.putExtra(ARG_VENUE_TYPE, venueType);
    serviceIntent.putExtra(ARG_CHECKIN_OUT, checkInout);

    //if  auto checkin is selected we start the service
    boolean automatedCheckin = SharedPreferenceUtils.getBooleanFromSharedPreference(context, "venues_autocheckin_enabled", false);
    if (automatedCheckin) {
      context.startService(serviceIntent);
    }
    return serviceIntent;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    LogUtils.LOGD("geofence checkInService", "service CheckInService is  created....");
    LogUtil.i("geofence checkInService", "service CheckInService is  created....");
  }

  /**
   * A null intent, which the system may pass when restarting a sticky service, or a start without
   * a venue id returns START_NOT_STICKY and sends no request. With a venue id, the failure count
   * goes back to 0 before the first request.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      sVenueId = bundle.getString(ARG_VENUE_ID);
      sCheckInOut = bundle.getBoolean(ARG_CHECKIN_OUT);
      mVenueName = bundle.getString(ARG_VENUE_NAME);
      mVenueType = bundle.getString(ARG_VENUE_TYPE);
      LogUtils.LOGD("geofence checkInService onStartCommand", "venueID: " + sVenueId + ", sCheckInOut: " + sCheckInOut + ", mVenueName: " + mVenueName + ", flags: " + flags + ", startId: " + startId);
      LogUtil.i(TAG, "service checkin venue = " + sVenueId);
      if (sVenueId != null) {
        fails = 0;
        checkIn(sVenueId, sCheckInOut);
        return START_STICKY;
      }
    }
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LogUtils.LOGD("geofence checkInService", "service CheckInService on destroy....");
    LogUtil.i(TAG, "service CheckInService on destroy....");
  }

  /*
   *  CHECKIN
  */
  private void checkIn(String venueId, boolean isCheckIn) {
    //here we close the notification
    NotificationUtils.cancelLocalNotification(getApplicationContext(), NotificationUtils.ID_LOCAL_NOTIFICATIONS);
    LogUtils.LOGD("geofence checkInService", "checkIn " + venueId);
    LogUtil.i(TAG, "----------- DO CHECKIN -----------");
    LogUtil.i(TAG, "mVenue = " + venueId);

    // true posts to the check-in endpoint with the location, false to checkout without it. Retries
    // come back here with the static fields and cancel the local notification again.
    if (isCheckIn) {
      // Both endpoints are resolved against the configured domain, and the active session token is
      // read again on every attempt.
      callServiceCheckIn(Constants.getDomainWithUrl(getApplicationContext(), "/mobile-api/venue-checkin"), SharedPreferenceUtils.getActiveTokenSession(getApplicationContext()), venueId);
    } else {
      callServiceCheckOut(Constants.getDomainWithUrl(getApplicationContext(), "/mobile-api/venue-checkout"), SharedPreferenceUtils.getActiveTokenSession(getApplicationContext()), venueId);
    }
  }

  /**
   * stopSelf without a start id ends the service whichever start is running, including one that
   * arrived meanwhile.
   */
  private void stopService() {
    stopSelf();
  }

  /* Checkin service */
  private void callServiceCheckIn(String url, final String token, String venueId) {
    LogUtils.LOGD("url", url);
    Map<String, String> params = new HashMap<>();
    params.put("venueId", venueId);
    // The position is read when each request is built, so a retry sends the position at that
    // moment. A process started again from the prompt may have no fix yet: then none is sent.
    if (AppController.getInstance().getAMapLocation() != null) {
      params.put("locationLat", String.valueOf(AppController.getInstance().getAMapLocation().getLatitude()));
      params.put("locationLong", String.valueOf(AppController.getInstance().getAMapLocation().getLongitude()));
    }
    params.put("language", VolleyRequest.getLocaleParameter());
    LogUtils.LOGD("geofence checkInService params", params.toString());

    // JsonUTF8Request receives the params map and both listeners; the anonymous subclass supplies
    // the request headers, which are only Authorization in the form "token " plus the session
    // token.
    JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.POST,
        url,
        params,
        getCheckInSuccessListener(),
        getCheckInErrorListener()) {

      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "token " + token);
        LogUtils.LOGD("headers", headers.keySet().toString());
        return headers;
      }

    };

    // Disable caching so that checkin is always made with the server
    strReq.setShouldCache(false);
    // Adding request to request queue
    AppController.getInstance().addToRequestQueue(strReq, "request_checkin");
  }

  /*
   *  Checkin Listeners
  */
  private Response.Listener<String> getCheckInSuccessListener() {
    // The check-in is recorded before the parsed action is checked, so when parseAction returns
    // null the success is still stored and only the feedback event is skipped.
    return new Response.Listener<String>() {

      @Override
      public void onResponse(String response) {
        LogUtils.LOGD("geofence checkInService success", response);
        ParserActionUtils.ResponseAction action = ParserActionUtils.parseAction(response);
        checkInSuccess();
        if (action != null) {
          showFeedback(action);
        }
      }
    };
  }

  /**
   * Failed check-ins are retried until the shared count reaches maxFails. A server reply whose
   * JSON message is exactly "Already checked in to this venue" is handled as success, so the venue
   * is still stored locally.
   */
  private Response.ErrorListener getCheckInErrorListener() {
    return new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        LogUtils.LOGD("geofence checkInService onErrorResponse", error.toString());
        String responseBody;
        try {
          // An error without a network response, such as a timeout, skips the body check and goes
          // straight to the retry count.
          if (error.networkResponse != null && error.networkResponse.data != null) {
            responseBody = new String(error.networkResponse.data, "utf-8");
            JSONObject jsonObject = new JSONObject(responseBody);
            LogUtils.LOGD("geofence checkInService onErrorResponse", jsonObject.toString());
            // getString throws when "message" is missing, and a body that is not JSON throws in
            // the constructor; both end in the empty JSONException handler and fall through to a
            // retry.
            if (TextUtils.equals(jsonObject.getString("message"), "Already checked in to this venue")) {
              checkInSuccess();
              return;
            }
          }
        } catch (JSONException e) {
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }

        // Example: with fails at 2 the request is sent again and fails becomes 3; the next failure
        // finds fails equal to maxFails and stops the service without storing anything.
        if (fails != maxFails) {
          fails++;
          checkIn(sVenueId, sCheckInOut);
        } else {
          stopService();
        }
      }
    };
  }

  /**
   * Logs the error and returns null in every case.
   */
  public ErrorMessage GetMessageResponse(VolleyError error) {
    LogUtils.LOGD("geofence checkInService onErrorResponse", error.toString());
    return null;
  }

  /**
   * Clears the notified venue and stores sVenueId as the checked-in venue together with the
   * current time in milliseconds; analytics receives the name and type from the latest start.
   */
  public void checkInSuccess() {
    //if the user checkin or checksout we delete the notification if its exists
    SharedPreferenceUtils.saveStringToSharedPreference(getApplicationContext(), "venue_currently_notifified", null);
    SharedPreferenceUtils.saveStringToSharedPreference(getApplicationContext(), "venue_currently_checkedIn", sVenueId);
    SharedPreferenceUtils.saveLongToSharedPreference(getApplicationContext(), "timeStamp", System.currentTimeMillis());
    DbiAnalytics.checkInVenueInteraction(mVenueType, mVenueName);
    stopService();
  }

  /**
   * Posts the parsed action on the default EventBus for any subscriber to FeedbackBus.
   */
  public void showFeedback(ParserActionUtils.ResponseAction action) {
    EventBus.getDefault().post(new FeedbackBus(action));
  }

  /*
    * Checkout SERVICE
    */
  private void callServiceCheckOut(String url, final String token, String venueId) {
    LogUtils.LOGD("url", url);
    // Checkout sends only the venue id and the locale, with no coordinates.
    Map<String, String> params = new HashMap<>();
    params.put("venueId", venueId);
    params.put("language", VolleyRequest.getLocaleParameter());
    LogUtils.LOGD("params", params.toString());
    JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.POST,
        url,
        params,
        getCheckOutSuccessListener(),
        getCheckOutErrorListener()) {

      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "token " + token);
        LogUtils.LOGD("headers", headers.keySet().toString());
        return headers;
      }
    };

    // Disable caching so that checkout is always made with the server
    strReq.setShouldCache(false);
    // Adding request to request queue
    AppController.getInstance().addToRequestQueue(strReq, "request_checkout");
  }

  private Response.Listener<String> getCheckOutSuccessListener() {
    return new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        LogUtils.LOGD("success", response);
        // Removes both the checked-in and the notified venue keys, so a later dismissal finds no
        // venue to check out.
        SharedPreferenceUtils.removeValueFromSharedPreference(getApplicationContext(), "venue_currently_checkedIn", "venue_currently_notifified");
        stopService();
      }
    };
  }

  /**
   * Checkout errors are not inspected: each one retries through checkIn with the stored direction.
   * Once the count reaches maxFails, the local state is cleared as if the checkout had succeeded.
   */
  private Response.ErrorListener getCheckOutErrorListener() {
    return new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (fails != maxFails) {
          fails++;
          checkIn(sVenueId, sCheckInOut);
        } else {
          SharedPreferenceUtils.removeValueFromSharedPreference(getApplicationContext(), "venue_currently_checkedIn", "venue_currently_notifified");
          stopService();
        }
      }
    };
  }
}
