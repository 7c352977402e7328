// Stand-in for the AMap 2D map SDK (not served): the map's control switches (only kept here).
package com.amap.api.maps2d;

/**
 * AMap's UiSettings also has getters such as isCompassEnabled; this stub has none, so the flags
 * set here are never read.
 */
public final class UiSettings {

    private boolean mMyLocationButtonEnabled;
    private boolean mZoomControlsEnabled = true;
    private boolean mCompassEnabled;
    private boolean mScrollGesturesEnabled = true;
    private boolean mZoomGesturesEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGesturesEnabled = enabled;
    }
}
