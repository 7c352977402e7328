/*
 * Places drawable-icon markers on an AMap 2D map and moves its camera relative to a marker.
 * moveMap works in screen pixels through the map's Projection, so its result depends on the
 * current zoom and view size. clearMap drops every overlay, including markers returned by
 * addMarker.
 */
package com.amap.map;

import android.content.Context;
import android.graphics.Point;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.quarotro.ballantinesgolfclub.utils.Utils;

public class MapUtil {

    /**
     * Markers are draggable and have an empty snippet. The icon is a drawable resource id, and the
     * returned Marker is the kind moveMap takes.
     */
    public static Marker addMarker(AMap aMap, LatLng latlng, int icon, String title) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latlng);
        markerOption.title(title).snippet("");
        markerOption.draggable(true);
        markerOption.icon(BitmapDescriptorFactory.fromResource(icon));
        return aMap.addMarker(markerOption);
    }

    public static void moveMap(Context context, AMap map, Marker marker) {
        Projection projection = map.getProjection();
        // center the camera on a point 150dp above the marker on screen
        Point markerScreenPosition = projection.toScreenLocation(marker
                .getPosition());
        // Example at density 2: a marker at y=800 minus 150dp (300px) gives y=500, so the marker
        // ends up 300px below the new centre.
        Point pointHalfScreenAbove = new Point(markerScreenPosition.x,
                (int) (markerScreenPosition.y - Utils.convertDIPtoPixels(
                        context, 150)));

        LatLng aboveMarkerLatLng = projection
                .fromScreenLocation(pointHalfScreenAbove);

        // Keeps the current zoom and moves at once, without animation.
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(aboveMarkerLatLng, map.getCameraPosition().zoom);

        map.moveCamera(center);
    }

    public static void clearMap(AMap map) {
        map.clear();
    }

}
