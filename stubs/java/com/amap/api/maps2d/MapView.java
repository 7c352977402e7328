// Stand-in for the AMap 2D map SDK (not served): a plain view showing the markers and info window of its AMap (no map tiles).
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private static final int BACKGROUND_COLOR = Color.rgb(0xE8, 0xE6, 0xDF);

    private final AMap mMap;
    private float mDownX;
    private float mDownY;

    public MapView(Context context) {
        super(context);
        mMap = new AMap(this);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMap = new AMap(this);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setBackgroundColor(BACKGROUND_COLOR);
    }

    public AMap getMap() {
        return mMap;
    }

    /**
     * Empty here, like onResume, onPause and onSaveInstanceState; the real MapView needs these
     * forwarded to create and run its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        mMap.onDestroy();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mMap.layoutInfoWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mMap.draw(canvas);
    }

    /** A tap (down and up without moving) on a marker clicks it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled; unlike the real MapView, drags and pinches never pan or zoom the
        // camera.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
                    return mMap.onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }
}
