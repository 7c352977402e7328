package com.quarotro.ballantinesgolfclub.ui.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amap.location.LocationService;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.sql.DataSource;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusLight;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity of this application.
 *
 * Holds the shared dialogs, the loading indicator, the connection checks
 * and the app version check.
 */
public class MainActivity extends ActionBarActivity implements Handler.Callback {

    /**
     * The log tag. This lets us find all log lines in the logcat while
     * debugging.
     */
    private static final String TAG = LogUtils
            .makeLogTag(MainActivity.class);

    /**
     * Set in onCreate; holds this activity.
     */
    Context ctx;

    /**
     * The application controller
     */
    public AppController app;

    /**
     * The data source that fetches information from the database
     */
    DataSource datasource;

    /**
     * Created in onCreate with this activity as callback, so all messages run through
     * handleMessage on the thread that created the activity.
     */
    public Handler mHandler;

    private static final String IMAGE_CACHE_DIR = "images";

    ProgressDialog progressDialog;

    //Variable that handles if there is any message already showing

    private boolean messageShowing = false;

    // true when a newer version with high priority is available
    private boolean app_blocked_old_version = false;

    // true when a newer version with low priority is available
    private boolean app_warning_old_version = false;


    private String APP_VERSION_PRIORITY_HIGH = "high";
    private String APP_VERSION_PRIORITY_LOW = "low";

    /**
     Constants
     */
    final int SHOW_MESSAGE = 1;
    final int SHOW_LOADING_ALERT = 2;
    final int DISMISS_LOADING_ALERT = 3;
    protected final int NEXT_TUTORIAL = 665;
    final int DELETE_LOGOUT_ACCOUNT = 666;
    final int WARNING_VERSION_APP = 667;
    final int BLOCK_VERSION_APP = 668;
    final int CHECK_USER_TO_BLOCK = 669;

    protected final int CHECK_CONNECTION = 700;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler(this);

        ctx = this;

        app = AppController.getInstance();
    }


    /**
     * Retrieves the dataSource
     *
     * @return {@link DataSource}
     */
    public DataSource getDatasource() {

        // When no data source has been set, each call builds a new DataSource that is not stored,
        // so callers must not count on getting the same instance twice.
        return (datasource != null) ? datasource : new DataSource(
                getApplicationContext());
    }

    /**
     * Changes the dataSource to a new one
     *
     * @param datasource
     *            {@link DataSource}
     */
    public void setDatasource(DataSource datasource) {
        this.datasource = datasource;
    }

    /**
     * Method that adds a view with a message when there are no venues or tips
     */
    public void addNoVenuesOrTips(Context ctx, ViewGroup view, String message) {

        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
        View no_venues_view = inflater
                .inflate(R.layout.fragment_no_venues_tips, null);
        TextViewPlusLight text = (TextViewPlusLight) no_venues_view.findViewById(R.id.no_venues_message_tips);
        text.setText(message);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);


        // Any earlier message view (found by R.id.view_no_venues) is removed first, so repeated
        // calls leave at most one.
        removeNoVenuesOrTips(ctx, view);
        view.addView(no_venues_view, params);
    }

    /**
     * Method that removes the no venues or tips view
     */
    public void removeNoVenuesOrTips(Context ctx, ViewGroup view) {

        View view_connection = (view.findViewById(R.id.view_no_venues));

        if (view_connection != null) {
            view.removeView(view_connection);
        }
    }


    /**
     * Method that adds alert to the view where there is no connection
     * 验证无信号
     */
    public void addNoInternet(Context ctx, ViewGroup view) {

        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
        View no_internet_view = inflater
                .inflate(R.layout.fragment_no_connection, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);


        // Same rule as for the no-venues view: at most one no-connection view
        // (R.id.view_no_internet) stays in the container.
        removeNoInternet(ctx, view);
        view.addView(no_internet_view, params);
    }

    /**
     * Method that removes the no connection alert from the view
     */
    public void removeNoInternet(Context ctx, ViewGroup view) {

        View view_connection = (view.findViewById(R.id.view_no_internet));

        if (view_connection != null) {
            view.removeView(view_connection);
        }

    }

    /**
     * Method that verify if there is any internet connection enabled
     *
     * @return {@link boolean}
     */
    public boolean checkInternet_message() {

        // Returns false when offline, after showing the no-connection dialog; that dialog sets the
        // message flag.
        boolean connection = Utils
                .isConnected(getApplicationContext());

        if (!connection) {
            //Show message
            showMessage(getResources().getString(R.string.no_connection_title),
                    getResources().getString(R.string.no_connection_mesage));
        }

        return connection;
    }

    /**
     * Method that verify if there is any internet connection enabled
     *
     * @return {@link boolean}
     */
    public boolean checkInternet() {
        return Utils
                .isConnected(getApplicationContext());
    }

    /**
     * Method that shows the alert view with a title and a message, only has a neutral button to close it
     *
     * @param title
     * @param message
     */
    public void showMessageDialog(final String title, final String message) {

        // Only one dialog at a time: messageShowing blocks new ones until a button clears it.
        // Unlike the other dialog helpers, this one also skips when the activity is finishing.
        if (!messageShowing && !isFinishing()) {

            messageShowing = true;

            AlertDialog.Builder alert = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)

                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            messageShowing = false;
                        }
                    });

            alert.show();
        }
    }

    /**
     * Method that shows the alert view with a title and a message, and has two buttons with the title options given
     *
     * @param title
     * @param message
     * @param option1
     * @param option2
     */
    public void showMessageOptionsDialog(final String title, final String message, String option1, String option2) {

        if (!messageShowing) {

            messageShowing = true;

            AlertDialog.Builder alert = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)

                    .setPositiveButton(option1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            messageShowing = false;

                            // The positive option always closes the activity; the negative one
                            // only dismisses the dialog.
                            finish();
                        }
                    })

                    .setNegativeButton(option2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            messageShowing = false;
                        }
                    });

            alert.show();
        }
    }

    /**
     * Shows a message and closes the activity
     * @param title
     * @param message
     */
    public void showMessageDialogAndClose( String title, String message) {
        if (!messageShowing) {

            messageShowing = true;

            AlertDialog.Builder alert = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)

                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            messageShowing = false;

                            finish();
                        }
                    });
            alert.show();
        }
    }


    // Retrieves the app version code
    protected static int getAppVersion(Context context) {
        // Unlike getAppVersionCode, a missing package here throws instead of falling back to 0.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Retrieves the version name of this app
     *
     * @param context {@link Context}
     * @return {@link String} with the package version name
     */
    protected static String getAppVersionName(Context context) {
        // Falls back to "" when the package info cannot be read.
        String versionName = "";

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionName;
    }

    /**
     * Retrieves the version code of this app
     *
     * @param context {@link Context}
     * @return int value of the package version code
     */
    protected static int getAppVersionCode(Context context) {
        // Falls back to 0 when the package info cannot be read, which makes any version code from
        // the server count as newer.
        int version = 0;

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {

        }
        return version;
    }

    /**
     * Goes through the handler so it can be called from network callbacks; the dialog itself is
     * always touched in handleMessage.
     */
    public void showLoading() {
        mHandler.sendEmptyMessage(SHOW_LOADING_ALERT);
    }

    public void dismissLoading() {
        mHandler.sendEmptyMessage(DISMISS_LOADING_ALERT);
    }

    /**
     * Handle of all messages posted in MainActivity
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case SHOW_MESSAGE:
                if (!messageShowing) {
                    messageShowing = true;
                    // msg.obj must be a String array holding the title at index 0 and the message
                    // at index 1.
                    final String[] messages = (String[]) msg.obj;

                    final AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .create();

                    alertDialog.setTitle(messages[0]);
                    alertDialog.setMessage(messages[1]);

                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    messageShowing = false;
                                    alertDialog.dismiss();
                                }
                            });

                    alertDialog.show();

                }

                break;

            case SHOW_LOADING_ALERT:
                // One ProgressDialog is built on first use and reused. setContentView comes after
                // show(), because show() builds the dialog's own layout, which would replace a
                // view set earlier.
                if(progressDialog == null) {
                    progressDialog = new ProgressDialog(MainActivity.this,
                            R.style.CustomDialogTheme);
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.progress_bar_layout);
                    progressDialog.setCancelable(false);
                    progressDialog.getWindow().setGravity(Gravity.CENTER);
                }

                if(!progressDialog.isShowing()){
                    progressDialog.show();
                }


                break;

            case DISMISS_LOADING_ALERT:
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        // Any exception from dismiss is ignored, so hiding the loader never
                        // crashes the screen.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                }
                break;

            case BLOCK_VERSION_APP:
                if (!messageShowing) {

                    // The flag is never cleared here: the dialog cannot be cancelled, and OK
                    // finishes the activity.
                    messageShowing = true;

                    AlertDialog.Builder alert = new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.app_update_title))
                            .setCancelable(false)
                            .setMessage(getResources().getString(R.string.app_update_main_message))
                            .setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });

                    alert.show();
                }
                break;

            case CHECK_USER_TO_BLOCK:
                // The version result is only applied when no user session is stored. A response
                // sets at most one of the two flags, so at most one dialog is queued. The case
                // then falls through to default, which only breaks.
                if (!SharedPreferenceUtils.hasTokenSession(this)) {
                    if (isApp_blocked_old_version()) {
                        mHandler.sendEmptyMessage(BLOCK_VERSION_APP);
                    }
                    if (isApp_warning_old_version()) {
                        mHandler.sendEmptyMessage(WARNING_VERSION_APP);
                    }

                }
            default:
                break;
        }
        return false;
    }

    /**
     * Show the dialog where the user can turn location notifications on or off
     *
     * @param title
     * @param message
     */
    public void showLocationSettingsMessageOptionsDialog(final String title, final String message) {

        if (!isMessageShowing()) {

            setMessageShowing(true);

            AlertDialog.Builder alert = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)

                    .setNegativeButton(getResources().getString(R.string.disable_location_option_dismiss_notification), new DialogInterface.OnClickListener() {
                        // Dismissing stops the location service and stores
                        // location_notifications_enabled = false; the positive option only closes
                        // the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                            setMessageShowing(false);
                            LocationService.stopService(getApplicationContext());
                            SharedPreferenceUtils.saveToSharedPreference(getApplicationContext(), SharedPreferenceUtils.SP_KEY_LOCATION_NOTIFICATIONS, false);
                        }
                    })

                    .setPositiveButton(getResources().getString(R.string.disable_location_option_turn_on_notification), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setMessageShowing(false);
                        }
                    });

            alert.show();
        }
    }

    /**
     * Method that shows the alert view with a title and a message, only has a neutral button to close it
     *
     * @param title
     * @param message
     */
    public void showMessage(final String title, final String message) {

        showMessageDialog(title, message);


    }

    /** Getters and Setters **/

    public boolean isMessageShowing() {
        return messageShowing;
    }

    public void setMessageShowing(boolean messageShowing) {
        this.messageShowing = messageShowing;
    }

    public boolean isApp_blocked_old_version() {
        return app_blocked_old_version;
    }

    public void setApp_blocked_old_version(boolean app_blocked_old_version) {
        this.app_blocked_old_version = app_blocked_old_version;
    }

    public boolean isApp_warning_old_version() {
        return app_warning_old_version;
    }

    public void setApp_warning_old_version(boolean app_warning_old_version) {
        this.app_warning_old_version = app_warning_old_version;
    }

    /**
     * Opens the mailer to contact support
     */
    public void openSupport() {
        String mailTo = "support@golfclub.example";

        Intent email_intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", mailTo, null));
        email_intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_club));
        email_intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.feedback_club_message));
        startActivity(Intent.createChooser(email_intent, getResources().getString(R.string.send_email)));

    }

    @Override
    public void onResume() {
        super.onResume();

        //Tells the app controller that the activity is resumed
        app.activityResumed();


    }

    @Override
    public void onPause() {
        super.onPause();

        //Tells the app controller that the activity is paused
        app.activityPaused(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Call service to verify the APP version
     * @param url
     */
    public void callServiceGetAndroidVersion(String url) {

        // Appends the language with "?", so the given url must not already carry a query string.
        // No request is sent when offline, and then no block check follows.
        url += "?" + "language" + "=" + VolleyRequest.getLocaleParameter();

        if (checkInternet()) {
            JsonUTF8Request strReq = new JsonUTF8Request(JsonUTF8Request.Method.GET, url,  null, getAndroidVersionSuccessListener(),
                    getAndroidVersionErrorListener());

            strReq.setShouldCache(false);

            // Adding request to volley request queue
            AppController.getInstance().addToRequestQueue(strReq,
                    VolleyRequest.TAG_REQUEST_ANDROID_VERSION);
        }
    }

    /**
     * Gets AndroidVersion Listeners
     */

    private Response.Listener<String> getAndroidVersionSuccessListener() {

        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                LogUtils.LOGD("success", response);

                // Both flags are reset first, so a response that fails to parse leaves the app
                // neither blocked nor warned.
                app_blocked_old_version = false;
                app_warning_old_version = false;

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String android_new_version = jsonObject.getString("version");
                    // A null versionCode counts as 1, so it flags an update only when the
                    // installed code is below 1 (e.g. the 0 fallback).
                    int android_new_version_code = jsonObject.isNull("versionCode") ? 1:jsonObject.getInt("versionCode");
                    String priority = jsonObject.getString("priority");


                    LogUtils.LOGD("actual version", getAppVersionName(getApplicationContext()));

                    // Both conditions must hold. Server 12/"2.1" against installed 11/"2.0" flags
                    // an update; server 12/"2.0" against installed 11/"2.0" does not, because the
                    // names match.
                    if (android_new_version_code > getAppVersionCode(getApplicationContext()) && !TextUtils.equals(android_new_version, getAppVersionName(getApplicationContext()))) {

                        // Priority "high" blocks the app and "low" only warns; any other value
                        // sets neither flag.
                        if(TextUtils.equals(priority, APP_VERSION_PRIORITY_HIGH)){
                            app_blocked_old_version = true;
                        }else if(TextUtils.equals(priority, APP_VERSION_PRIORITY_LOW)){
                            app_warning_old_version = true;
                        }
                    }


                } catch (JSONException e) {
                }
                // Sent even after a JSON error, so the block check always runs after a response;
                // with both flags false it does nothing.
                mHandler.sendEmptyMessage(CHECK_USER_TO_BLOCK);
            }
        };
    }


    /**
     * On a network error nothing is sent, so no block check runs and both flags keep their earlier
     * values.
     */
    private Response.ErrorListener getAndroidVersionErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }
}
