// Stand-in for the AMap 2D map SDK (not served): Web Mercator screen <-> LatLng for the current camera.
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public final class Projection {

    private static final double TILE_SIZE = 256d;
    private static final double MAX_LATITUDE = 85.0511287798d;

    private final double mScale;
    private final double mCentreX;
    private final double mCentreY;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mScale = worldSize(camera.zoom);
        mCentreX = worldX(camera.target.longitude, mScale);
        mCentreY = worldY(camera.target.latitude, mScale);
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point(
                (int) Math.round(worldX(latLng.longitude, mScale) - mCentreX + mWidth / 2d),
                (int) Math.round(worldY(latLng.latitude, mScale) - mCentreY + mHeight / 2d));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - mWidth / 2d + mCentreX;
        double y = point.y - mHeight / 2d + mCentreY;
        return new LatLng(latitude(y, mScale), x / mScale * 360d - 180d);
    }

    static double worldSize(float zoom) {
        return TILE_SIZE * Math.pow(2d, zoom);
    }

    static double worldX(double longitude, double scale) {
        return (longitude + 180d) / 360d * scale;
    }

    static double worldY(double latitude, double scale) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return (0.5d - Math.log((1d + sin) / (1d - sin)) / (4d * Math.PI)) * scale;
    }

    static double latitude(double worldY, double scale) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1d - 2d * worldY / scale))));
    }
}
