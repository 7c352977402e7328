// Stand-in for the AMap location SDK (not served): fixes and geofence alerts over the platform LocationManager.
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mirrors AMap's location proxy on top of the platform LocationManager, as one instance per
 * process; destroy drops that instance, so the next getInstance builds a new one.
 * requestLocationData wraps each platform listener so that every fix is handed on as an
 * AMapLocation and then checked against the stored fences. Fences are therefore checked only while
 * some request is registered, and a fence added later waits for the next fix. A fix inside a fence
 * whose state is unknown or outside sends status 1. A fix outside a fence last seen inside sends
 * 0. Expired fences are dropped at each check, and a cancelled PendingIntent removes its fence.
 * getLastKnownLocation ignores its provider argument and returns the newest fix of any enabled
 * provider.
 */
public class LocationManagerProxy {

    /** AMap's own provider: network positioning, here the platform network provider. */
    private static final String LBS_PROVIDER = "lbs";

    private static final String GEOFENCE_STATUS = "status";
    private static final int GEOFENCE_EXIT = 0;
    private static final int GEOFENCE_ENTER = 1;
    private static final long NO_EXPIRATION = -1;

    private static LocationManagerProxy sInstance;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Map<AMapLocationListener, List<LocationListener>> mListeners =
            new HashMap<AMapLocationListener, List<LocationListener>>();
    private final List<GeoFence> mGeoFences = new ArrayList<GeoFence>();
    private boolean mGpsEnable;

    private static class GeoFence {
        double latitude;
        double longitude;
        float radius;
        long expiresAt;
        PendingIntent intent;
        /** null until the first fix, then whether the last fix was inside. */
        Boolean inside;
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationManagerProxy(context.getApplicationContext());
        }
        return sInstance;
    }

    private LocationManagerProxy(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setGpsEnable(boolean enable) {
        mGpsEnable = enable;
    }

    /**
     * Registers with the platform for the provider asked ("lbs" is the network provider), and
     * also for an enabled one while that is disabled, and for GPS when setGpsEnable(true). Each
     * fix reaches the listener as an AMapLocation on the main looper.
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        Set<String> providers = new LinkedHashSet<String>();
        String platformProvider = LBS_PROVIDER.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        providers.add(platformProvider);
        if (!mLocationManager.isProviderEnabled(platformProvider)) {
            for (String enabled : mLocationManager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(enabled)) {
                    providers.add(enabled);
                    break;
                }
            }
        }
        if (mGpsEnable && mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        List<LocationListener> registered = mListeners.get(listener);
        if (registered == null) {
            registered = new ArrayList<LocationListener>();
            mListeners.put(listener, registered);
        }
        for (String registeredProvider : providers) {
            LocationListener platformListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    AMapLocation amapLocation = new AMapLocation(location);
                    listener.onLocationChanged(amapLocation);
                    checkGeoFences(amapLocation);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    listener.onStatusChanged(provider, status, extras);
                }

                @Override
                public void onProviderEnabled(String provider) {
                    listener.onProviderEnabled(provider);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    listener.onProviderDisabled(provider);
                }
            };
            mLocationManager.requestLocationUpdates(registeredProvider, minTime, minDistance,
                    platformListener, Looper.getMainLooper());
            registered.add(platformListener);
        }
    }

    /** The newest last-known fix of any enabled platform provider, or null when there is none. */
    public AMapLocation getLastKnownLocation(String provider) {
        Location best = null;
        for (String platformProvider : mLocationManager.getProviders(true)) {
            Location location = mLocationManager.getLastKnownLocation(platformProvider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best == null ? null : new AMapLocation(best);
    }

    /**
     * Keeps a circular fence; each later fix is checked against it and the PendingIntent is sent
     * with int extra "status" 1 on entering and 0 on leaving. An expiration of -1 never expires.
     */
    public void addGeoFenceAlert(double latitude, double longitude, float radius, long expiration,
            PendingIntent intent) {
        GeoFence fence = new GeoFence();
        fence.latitude = latitude;
        fence.longitude = longitude;
        fence.radius = radius;
        fence.expiresAt = expiration == NO_EXPIRATION ? Long.MAX_VALUE
                : System.currentTimeMillis() + expiration;
        fence.intent = intent;
        synchronized (mGeoFences) {
            mGeoFences.add(fence);
        }
    }

    public void removeGeoFenceAlert(PendingIntent intent) {
        synchronized (mGeoFences) {
            Iterator<GeoFence> it = mGeoFences.iterator();
            while (it.hasNext()) {
                if (it.next().intent.equals(intent)) {
                    it.remove();
                }
            }
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        List<LocationListener> registered = mListeners.remove(listener);
        if (registered != null) {
            for (LocationListener platformListener : registered) {
                mLocationManager.removeUpdates(platformListener);
            }
        }
    }

    /** Stops every update and fence; the next getInstance makes a fresh proxy. */
    public void destroy() {
        for (List<LocationListener> registered : mListeners.values()) {
            for (LocationListener platformListener : registered) {
                mLocationManager.removeUpdates(platformListener);
            }
        }
        mListeners.clear();
        synchronized (mGeoFences) {
            mGeoFences.clear();
        }
        synchronized (LocationManagerProxy.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    private void checkGeoFences(Location location) {
        List<GeoFence> fences;
        synchronized (mGeoFences) {
            long now = System.currentTimeMillis();
            Iterator<GeoFence> it = mGeoFences.iterator();
            while (it.hasNext()) {
                if (it.next().expiresAt < now) {
                    it.remove();
                }
            }
            fences = new ArrayList<GeoFence>(mGeoFences);
        }
        float[] distance = new float[1];
        for (GeoFence fence : fences) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    fence.latitude, fence.longitude, distance);
            boolean inside = distance[0] <= fence.radius;
            if (inside && !Boolean.TRUE.equals(fence.inside)) {
                sendGeoFenceStatus(fence, GEOFENCE_ENTER);
            } else if (!inside && Boolean.TRUE.equals(fence.inside)) {
                sendGeoFenceStatus(fence, GEOFENCE_EXIT);
            }
            fence.inside = inside;
        }
    }

    private void sendGeoFenceStatus(GeoFence fence, int status) {
        Intent fillIn = new Intent();
        fillIn.putExtra(GEOFENCE_STATUS, status);
        try {
            fence.intent.send(mContext, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            removeGeoFenceAlert(fence.intent);
        }
    }
}
