// Stand-in for the AMap 2D map SDK (not served): what a new marker looks like.
package com.amap.api.maps2d.model;

public final class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;
    /**
     * Snippet and draggable have no getters here, unlike the SDK's getSnippet and isDraggable.
     */
    private String mSnippet;
    private boolean mDraggable;
    private BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
