/*
 * Extends the base activity with connectivity watching, sign-in dispatch, logout and account
 * deletion. While the activity is resumed, a broadcast receiver turns each connectivity change
 * into a Boolean posted on the default EventBus. Deleting an account runs a confirmation dialog,
 * then an authenticated DELETE request, then a DELETE_LOGOUT_ACCOUNT message on mHandler, and
 * handleMessage answers that message by calling logOutApp. Logging out stops the location service,
 * wipes stored session data and restarts at SplashActivity. doSign stamps a UserRequest with the
 * login or registration type chosen through TYPE_ACTION and posts it on the bus.
 */
package com.quarotro.ballantinesgolfclub.ui.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;

import com.amap.location.LocationService;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.UserEventBus;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.request.UserRequest;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.crashlytics.android.Crashlytics;
import com.sina.weibo.sdk.util.WeiboTokenHelper;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

public class ConnectionActivity extends MainActivity {
    private static final String TAG = LogUtils
            .makeLogTag(ConnectionActivity.class);
    public boolean splash = true;
    /**
     * Callers set this to TYPE_LOGIN (20) or TYPE_REGISTRATION (21) before calling doSign; with
     * the default 0 neither branch matches and the request type is left as it was.
     */
    public int TYPE_ACTION = 0;
    public int TYPE_LOGIN = 20;
    public int TYPE_REGISTRATION = 21;
    /**
     * Registered only between onResume and onPause, so changes that happen while the activity is
     * hidden are not reported.
     */
    private BroadcastReceiver connectivityBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // when connectivity changes, post the new connection state
            noInternet(context);
        }
    };

    private boolean isResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, which has already created mHandler and fetched the
        // AppController.
        Fabric.with(this, new Crashlytics());

    }


    /**
     * The delete-account success listener sends DELETE_LOGOUT_ACCOUNT, so a finished deletion
     * hides the loader and logs out. Every message is still passed to the base handler afterwards.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case DELETE_LOGOUT_ACCOUNT:
                dismissLoading();
                logOutApp();
                break;
            default:
                break;
        }
        super.handleMessage(msg);

        // False tells the Handler that this callback did not consume the message.
        return false;

    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;

        // listen to connectivity changes while the activity is visible
        registerConnectivityReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();

        isResumed = false;

        // stop listening to connectivity changes when the activity is hidden
        unregisterReceiver(connectivityBR);

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must stay paired with the unregisterReceiver call in onPause, since unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(connectivityBR, filter);
    }

    private void noInternet(Context context) {
        Boolean flag = Utils.isConnected(context);
        // Posts a boxed Boolean, true when connected, so any bus subscriber for Boolean events
        // receives the new state.
        EventBus.getDefault().post(flag);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Despite the name, this reports whether a session token is stored, not whether the network is
     * up.
     */
    public boolean checkIfConnected() {
        return SharedPreferenceUtils
                .hasTokenSession(ConnectionActivity.this);
    }

    public boolean checkIfTutorialFirstTime() {
        return SharedPreferenceUtils
                .isFirstTimeTutorial(this);
    }

    /**
     * Clears the Weibo token, resets the stored timestamp to 0 and wipes session data through the
     * datasource; it always returns true.
     */
    public boolean clearData() {
        WeiboTokenHelper.cleanToken();
        SharedPreferenceUtils.saveLongToSharedPreference(getApplicationContext(), SharedPreferenceUtils.SP_KEY_TIMESTAMP, 0L);
        SharedPreferenceUtils.clearLogout(this, getDatasource());

        return true;
    }

    /**
     * The logout is tracked before any data is cleared; finish removes this activity so the user
     * lands on SplashActivity, which receives isLogOut set to true.
     */
    public void logOutApp() {

        DbiAnalytics.trackLogOut();

        LocationService.stopService(getApplicationContext());

        clearData();

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("isLogOut", true);
        startActivity(intent);
        finish();
    }

    public void deleteAccount() {

        // Does nothing when offline, where checkInternet_message shows the no-connection dialog
        // instead, or when another dialog already holds the messageShowing flag.
        if (checkInternet_message() && !isMessageShowing()) {

            // Claims the shared flag so repeated taps cannot stack dialogs; both buttons release
            // it.
            setMessageShowing(true);

            AlertDialog.Builder alert = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.delete_account_title))
                    .setMessage(getResources().getString(R.string.delete_account_message))



                    .setPositiveButton(getResources().getString(R.string.delete_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setMessageShowing(false);
                            // The token is read when Yes is tapped, so it reflects the session
                            // that is current at that moment.
                            callServiceDeleteAccount(Constants.getDomainWithUrl(getApplicationContext(), "/mobile-api/profile") , SharedPreferenceUtils.getActiveTokenSession(getApplicationContext()));

                        }
                    })

                    .setNegativeButton(getResources().getString(R.string.delete_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setMessageShowing(false);
                        }
                    });

            alert.show();
        }


    }

    /**
     * Sends a DELETE with the locale as its only parameter; token is final so the anonymous
     * request subclass can read it in getHeaders.
     */
    public void callServiceDeleteAccount(String url, final String token){

        Map<String, String> params = new HashMap<String, String>();
        params.put("language", VolleyRequest.getLocaleParameter());

        LogUtils.LOGD("params", params.toString());


        JsonUTF8Request strReq = new JsonUTF8Request(JsonUTF8Request.Method.DELETE, url, params, deleteAccountSuccessListener(),
                deleteAccountErrorListener()){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // For a token value abc the header becomes Authorization: token abc; only the
                // header names are logged, so the token value stays out of the log.
                headers.put("Authorization", "token " + token);
                LogUtils.LOGD("headers", headers.keySet().toString());

                return headers;
            }
        };


        // Disable the cache for this request, so that it always fetches updated
        // JSON
        strReq.setShouldCache(false);

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(strReq,
                VolleyRequest.TAG_REQUEST_DELETE_ACCOUNT);
    }


    private Response.Listener<String> deleteAccountSuccessListener() {

        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                LogUtils.LOGD("success", response);

                DbiAnalytics.trackDeleteAccount();
                // Logout is routed through mHandler so that handleMessage performs it on the
                // handler's thread, dismissing the loader first.
                mHandler.sendEmptyMessage(DELETE_LOGOUT_ACCOUNT);


            }
        };
    }

    private Response.ErrorListener deleteAccountErrorListener() {

        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure the loader is hidden and the user stays signed in, with no message
                // shown.
                dismissLoading();
            }
        };
    }

    public void doSign(UserRequest userRequest){

        if(TYPE_ACTION == TYPE_LOGIN){
            userRequest.setType_request(UserRequest.type_login);
        }else if(TYPE_ACTION == TYPE_REGISTRATION){
            userRequest.setType_request(UserRequest.type_registration);
        }

        // Whatever subscribes to UserEventBus on the default bus carries out the login or
        // registration.
        EventBus.getDefault().post(new UserEventBus(userRequest));

    }

}
