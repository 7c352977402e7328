// Stand-in for the AMap 2D map SDK (not served): a marker image, kept as its drawable resource.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /** The drawable resource the map draws. */
    public int getResourceId() {
        return mResourceId;
    }
}
