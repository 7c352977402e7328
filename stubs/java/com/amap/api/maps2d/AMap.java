// Stand-in for the AMap 2D map SDK (not served): keeps markers, camera, listeners and the location source of one MapView (no tiles are drawn).
package com.amap.api.maps2d;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 19f;

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0d, 0d), 10f);

    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private MyLocationStyle mMyLocationStyle;
    private Location mMyLocation;

    private Marker mInfoWindowMarker;
    private View mInfoWindow;

    AMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setLocationSource(LocationSource locationSource) {
        mLocationSource = locationSource;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
        mMapView.invalidate();
    }

    /**
     * Enabling activates the LocationSource at once with a listener that moves the my-location
     * point; disabling deactivates it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) {
            return;
        }
        mMyLocationEnabled = enabled;
        if (mLocationSource == null) {
            return;
        }
        if (enabled) {
            mLocationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null && mMyLocationEnabled) {
                        mMyLocation = location;
                        mMapView.invalidate();
                    }
                }
            });
        } else {
            mLocationSource.deactivate();
        }
    }

    /** The last point the LocationSource gave, or null before the first. */
    public Location getMyLocation() {
        return mMyLocation;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Projection getProjection() {
        return new Projection(mCameraPosition, mMapView.getWidth(), mMapView.getHeight());
    }

    /** Moves at once; the camera listener hears of it on the next main-looper turn. */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            mCameraPosition = fit(update.bounds, update.padding);
        } else {
            mCameraPosition = new CameraPosition(update.target, clampZoom(update.zoom));
        }
        mMapView.requestLayout();
        mMapView.invalidate();
        final CameraPosition position = mCameraPosition;
        // The listener hears only of moves made by code in this stub; the real map also reports
        // camera changes while the user drags or pinches.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(position);
                    mOnCameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    /** No animation here: the same as moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        mMapView.invalidate();
        return marker;
    }

    /** Removes every marker and its info window. */
    public void clear() {
        removeInfoWindow();
        mMarkers.clear();
        mMapView.invalidate();
    }

    /** Called by Marker.showInfoWindow: the adapter's view is shown above the marker. */
    public void showInfoWindow(final Marker marker) {
        View view = null;
        if (mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null) {
            TextView title = new TextView(mMapView.getContext());
            title.setText(marker.getTitle());
            view = title;
        }
        removeInfoWindow();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mInfoWindowMarker = marker;
        mInfoWindow = view;
        mMapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Called by Marker.hideInfoWindow. */
    public void hideInfoWindow(Marker marker) {
        if (mInfoWindowMarker == marker) {
            removeInfoWindow();
        }
    }

    /** Called by Marker.isInfoWindowShown. */
    public boolean isInfoWindowShown(Marker marker) {
        return mInfoWindowMarker == marker;
    }

    private void removeInfoWindow() {
        if (mInfoWindow != null) {
            mMapView.removeView(mInfoWindow);
        }
        mInfoWindow = null;
        mInfoWindowMarker = null;
    }

    /** A tap on a marker's image: its click listener, else its info window. */
    boolean onTap(float x, float y) {
        Projection projection = getProjection();
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMarkers.get(i);
            Drawable icon = icon(marker.getIcon());
            if (icon == null) {
                continue;
            }
            Point point = projection.toScreenLocation(marker.getPosition());
            int halfWidth = icon.getIntrinsicWidth() / 2;
            if (x >= point.x - halfWidth && x <= point.x + halfWidth
                    && y >= point.y - icon.getIntrinsicHeight() && y <= point.y) {
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return true;
            }
        }
        return false;
    }

    /** Markers stand on their position; the my-location image is centred on it. */
    void draw(Canvas canvas) {
        Projection projection = getProjection();
        for (Marker marker : mMarkers) {
            Drawable icon = icon(marker.getIcon());
            if (icon != null) {
                Point point = projection.toScreenLocation(marker.getPosition());
                int halfWidth = icon.getIntrinsicWidth() / 2;
                icon.setBounds(point.x - halfWidth, point.y - icon.getIntrinsicHeight(),
                        point.x + halfWidth, point.y);
                icon.draw(canvas);
            }
        }
        if (mMyLocation != null && mMyLocationStyle != null) {
            Drawable icon = icon(mMyLocationStyle.getMyLocationIcon());
            if (icon != null) {
                Point point = projection.toScreenLocation(
                        new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()));
                int halfWidth = icon.getIntrinsicWidth() / 2;
                int halfHeight = icon.getIntrinsicHeight() / 2;
                icon.setBounds(point.x - halfWidth, point.y - halfHeight, point.x + halfWidth,
                        point.y + halfHeight);
                icon.draw(canvas);
            }
        }
    }

    /** Places the info window above its marker's image. */
    void layoutInfoWindow() {
        if (mInfoWindow == null) {
            return;
        }
        Point point = getProjection().toScreenLocation(mInfoWindowMarker.getPosition());
        Drawable icon = icon(mInfoWindowMarker.getIcon());
        int iconHeight = icon == null ? 0 : icon.getIntrinsicHeight();
        int width = mInfoWindow.getMeasuredWidth();
        int height = mInfoWindow.getMeasuredHeight();
        int left = point.x - width / 2;
        int top = point.y - iconHeight - height;
        mInfoWindow.layout(left, top, left + width, top + height);
    }

    void onDestroy() {
        if (mMyLocationEnabled && mLocationSource != null) {
            mLocationSource.deactivate();
        }
        mMyLocationEnabled = false;
    }

    private Drawable icon(BitmapDescriptor descriptor) {
        if (descriptor == null) {
            return null;
        }
        return mMapView.getResources().getDrawable(descriptor.getResourceId(), null);
    }

    private CameraPosition fit(LatLngBounds bounds, int padding) {
        double width = (mMapView.getWidth() > 0 ? mMapView.getWidth()
                : mMapView.getResources().getDisplayMetrics().widthPixels) - 2 * padding;
        double height = (mMapView.getHeight() > 0 ? mMapView.getHeight()
                : mMapView.getResources().getDisplayMetrics().heightPixels) - 2 * padding;
        double scale = Projection.worldSize(0f);
        double west = Projection.worldX(bounds.southwest.longitude, scale);
        double east = Projection.worldX(bounds.northeast.longitude, scale);
        double north = Projection.worldY(bounds.northeast.latitude, scale);
        double south = Projection.worldY(bounds.southwest.latitude, scale);
        float zoom = (float) Math.min(Math.log(width / (east - west)) / Math.log(2d),
                Math.log(height / (south - north)) / Math.log(2d));
        LatLng centre = new LatLng(Projection.latitude((north + south) / 2d, scale),
                ((west + east) / 2d) / scale * 360d - 180d);
        return new CameraPosition(centre, clampZoom(zoom));
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
