package com.quarotro.ballantinesgolfclub.app;

import android.app.Activity;
import android.app.Application;

import com.amap.api.location.AMapLocation;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.message.BDMessageUtils;

/**
 * The application: starts push work, and keeps one request queue for every backend call, the last
 * location fix, and whether a screen of the app is in front.
 */
public class AppController extends Application {

    private static AppController mInstance;

    private static boolean activityVisible;

    private RequestQueue mRequestQueue;

    private AMapLocation aMapLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        BDMessageUtils.init(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Adds the request to the queue under the tag, so it can be cancelled by it.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public AMapLocation getAMapLocation() {
        return aMapLocation;
    }

    public void setAMapLocation(AMapLocation aMapLocation) {
        this.aMapLocation = aMapLocation;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public void activityResumed() {
        activityVisible = true;
    }

    public void activityPaused(Activity activity) {
        activityVisible = false;
    }
}
