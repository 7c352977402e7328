// Stand-in for the AMap 2D map SDK (not served): how the my-location point is drawn.
package com.amap.api.maps2d.model;

public class MyLocationStyle {

    private BitmapDescriptor mMyLocationIcon;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        mMyLocationIcon = icon;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return mMyLocationIcon;
    }
}
