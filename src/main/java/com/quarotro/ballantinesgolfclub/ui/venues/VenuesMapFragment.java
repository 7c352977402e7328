/*
 * Shows the dashboard's venue list as pins on an AMap 2D map, with a custom info window for each
 * pin and a layer showing the user's location. onCreateView builds the map, and setUpMap registers
 * this fragment as the location source and as the marker, info-window and camera listener, then
 * calls updateFiltersMap to draw the pins; the same rebuild runs again whenever an
 * UpdateFilterEventBus event arrives. Each marker's title is the string form of its index in
 * mVenues, which render and onInfoWindowClick parse back, so the list and the markers have to be
 * rebuilt together. Location fixes reach the map through the OnLocationChangedListener handed over
 * in activate, fed by the app-wide cached fix and by AMapLocationEvent posts.
 */
package com.quarotro.ballantinesgolfclub.ui.venues;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.map.MapUtil;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.AMapLocationEvent;
import com.quarotro.ballantinesgolfclub.bus.UpdateFilterEventBus;
import com.quarotro.ballantinesgolfclub.model.Venue;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class VenuesMapFragment extends Fragment implements AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,LocationSource,
        AMap.OnCameraChangeListener {

    public final static String TAG = VenuesMapFragment.class.getSimpleName();


    private AMap mAMap;

    /**
     * Copy of the dashboard's venues in marker order: a marker titled "3" shows entry 3 of this
     * list.
     */
    ArrayList<Venue> mVenues = new ArrayList<>();
    private MapView mMapView;
    /**
     * Marker whose info window is open; cleared when the user moves the camera away from it.
     */
    private Marker mCurrentSelectedMarker;

    /**
     * Screen width in pixels, read once in onCreateView and used to size the info window card.
     */
    int width;

    /**
     * True from a marker click until a following camera move finishes with the window shown, so
     * onCameraChange leaves that freshly opened window alone.
     */
    private boolean mLoadingInfoWindow = false;

    /**
     * Set in activate and used to push fixes into the map's location layer.
     */
    private OnLocationChangedListener mListener;
    public Marker getCurrentSelectedMarker() {
        return mCurrentSelectedMarker;
    }
    public static VenuesMapFragment newInstance() {
        VenuesMapFragment fragment = new VenuesMapFragment();
        return fragment;
    }

    public VenuesMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_venues_map, container, false);

        // Read before any info window can be rendered, since render sizes its card from it.
        width = Utils.getScreenWidth(getActivity());

        ImageButton imgMyLocation = (ImageButton) view.findViewById(R.id.imgMyLocation);

        imgMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               getMyLocation();
            }
        });

        mMapView = (MapView) view.findViewById(R.id.mapview);
        mMapView.onCreate(savedInstanceState); // 此方法必须重写
        // Runs after mMapView.onCreate so that getMap returns a map; setUpMap also draws the first
        // set of pins.
        setUpMap(mMapView);

        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering in onAttach and unregistering in onDetach keeps both onEvent methods
        // receiving posts for as long as the fragment is attached.
        registerEventBus();
    }
    @Override
    public void onDetach() {
        unregisterEventBus();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    private void setUpMap(MapView mapView) {
        if (mapView != null) {

            mAMap = mapView.getMap();
            mAMap.setLocationSource(this);// 设置定位监听
            mAMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            //隐藏放大缩小控件
            mAMap.getUiSettings().setZoomControlsEnabled(false);
            //隐藏指南针控件
            mAMap.getUiSettings().setCompassEnabled(false);

            mAMap.setOnMarkerClickListener(this);
            mAMap.setOnInfoWindowClickListener(this);
            mAMap.setOnCameraChangeListener(this);
            mAMap.setInfoWindowAdapter(this);

            // Listeners and the location source are in place before the first rebuild, so clicks
            // and location callbacks are handled from the first pin on.
            updateFiltersMap();
        }
    }


    /**
     * Rebuilds the map from scratch: clears all markers, re-copies the dashboard's venue list,
     * adds one pin per venue, positions the camera, then enables the location layer and feeds it
     * the cached fix.
     */
    public void updateFiltersMap() {
        // Clearing the map and the list together keeps every marker title aligned with its index
        // in mVenues.
        MapUtil.clearMap(mAMap);
        mVenues.clear();
        mVenues.addAll(((DashboardActivity) this.getActivity()).getVenues_list());
        LatLngBounds bounds = addLocationVenues(mVenues);
        // A cached fix takes priority over the venue bounds; see setZoomMap.
        setZoomMap(AppController.getInstance().getAMapLocation(),bounds);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.venue_icon_user_location));
        mAMap.setMyLocationStyle(myLocationStyle);//设置定位的样式
        mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        // Hands the app-wide last fix to the location layer at once, so the user icon can appear
        // without waiting for a new AMapLocationEvent.
        mListener.onLocationChanged(AppController.getInstance().getAMapLocation());

    }


    private void getMyLocation() {
        // Only moves when the preference is on (it is on when unset) and the map has a fix.
        if (SharedPreferenceUtils.getBooleanFromSharedPreference(getActivity(), "location_notifications_enabled", true) && mAMap.getMyLocation() != null) {
            LatLng myLocation = new LatLng(mAMap.getMyLocation().getLatitude(), mAMap.getMyLocation().getLongitude());
            // Zoom 12 matches the level setZoomMap uses when centring on a cached fix.
            mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12));
        }
    }


    /**
     * With a fix, centres on it at zoom 12; without one, fits every venue into view with 10 px
     * padding. With no fix and null bounds (no venues), the camera stays where it was.
     */
    private void setZoomMap(AMapLocation pos, LatLngBounds bounds) {
        if(pos==null){
            if (mAMap != null && bounds != null) {
                mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
            }
        }else {
            if (mAMap != null) {
                LatLng myLocation = new LatLng(pos.getLatitude(), pos.getLongitude());
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12));

            }
        }
    }
    /**
     * Adds one pin per venue, titled with its list index (the first venue gets "0", the second
     * "1"), and returns the bounds enclosing all pins, or null for a null or empty list.
     */
    private LatLngBounds addLocationVenues(ArrayList<Venue> venues) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LogUtils.LOGD(TAG, "adding the Venues");
        LatLngBounds bounds;
        if (venues != null && venues.size() > 0) {
            for (int i = 0; i < venues.size(); i++) {
                Marker marker = MapUtil.addMarker(mAMap, new LatLng(venues.get(i).getLatitude(), venues.get(i).getLongitude()), R.drawable.venue_icon_pin_big, i + "");
                LogUtils.LOGD("adding mVenues", "marker" + (venues.get(i).getLatitude())+","+(venues.get(i).getLongitude()));
                // Including each pin's position makes the bounds cover every venue, which
                // setZoomMap falls back on when there is no fix.
                builder.include(marker.getPosition());
            }
            bounds = builder.build();
        } else {
            bounds = null;
        }
        return bounds;

    }

    /** Called when the user clicks a marker's info window. */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // An empty title falls back to index 0; the parsed index is the venue's position in
        // mVenues, which is what the dashboard receives.
        int pos=0;
        if(!TextUtils.isEmpty(marker.getTitle())) {
            pos = Integer.parseInt(marker.getTitle());
        }
        ((DashboardActivity) this.getActivity()).gotoVenueDetails(pos);
    }


    @Override
    public boolean onMarkerClick(final Marker marker) {
        LogUtils.LOGD(TAG, "onMarkerClick" + marker.getTitle());
        // MapUtil.moveMap is called with the clicked marker before its window opens.
        MapUtil.moveMap(getActivity(),mAMap,marker);


        marker.showInfoWindow();
        mCurrentSelectedMarker =marker;
        // Set so that camera changes following this click do not hide the window just opened;
        // onCameraChangeFinish clears it once the window is showing.
        mLoadingInfoWindow=true;
        return true; // the click is consumed here
    }

    /**
     * Fills an info window view for one marker: looks up the venue by the marker's title index,
     * sets name, type and image, and shows either the distance or the checked-in labels.
     */
    private void render(Marker marker, View view) {

        TextView name = (TextView)view.findViewById(R.id.item_name_venue);
        TextView checked = (TextView)view.findViewById(R.id.item_checked);
        TextView at_this = (TextView)view.findViewById(R.id.item_at_this);
        TextView type = (TextView)view.findViewById(R.id.item_type_venue);
        TextView distance = (TextView)view.findViewById(R.id.item_distance_venue);
        LinearLayout item_background_venue = (LinearLayout) view.findViewById(R.id.item_background_venue);
        ImageView image = (ImageView) view.findViewById(R.id.item_image_venue);
        // The card is seven eighths of the screen wide: for 1080 px, 1080 - 1080/8 = 1080 - 135 =
        // 945 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width-(width/8),LinearLayout.LayoutParams.WRAP_CONTENT);
        item_background_venue.setLayoutParams(params);
        int position = 0;
        if(!TextUtils.isEmpty(marker.getTitle())) {
            position = Integer.parseInt(marker.getTitle());
        }
        Venue venue = mVenues.get(position);
        name.setText(venue.getName());
        type.setText(venue.getType());
        LatLng otherLatLng = new LatLng(venue.getLatitude(), venue.getLongitude());
        // Without a fix on the map the venue's own distance (km) is shown.
        float result = venue.getDistance();
        if (mAMap.getMyLocation() != null) {
            LatLng myLatLng = new LatLng(mAMap.getMyLocation().getLatitude(), mAMap.getMyLocation().getLongitude());
            // calculateLineDistance gives metres, so dividing by 1000 yields km: 2500 m becomes
            // 2.5.
            result = AMapUtils.calculateLineDistance(otherLatLng, myLatLng) / 1000;
        }

        // The unit setting counts as metric when unset; otherwise the km value is passed to the
        // miles formatter.
        if(SharedPreferenceUtils.getBooleanFromSharedPreference(getActivity().getApplicationContext(), "settings_distance_metric", true)) {
            distance.setText( Utils.formatTwoDecimals(result)+getActivity().getApplicationContext().getResources().getString(R.string.kilometre));
        }else{
            distance.setText( Utils.formatTwoDecimalInMiles(result)+getActivity().getApplicationContext().getResources().getString(R.string.mile));
        }

        // All three labels are made visible first, then one side is hidden: a venue whose checked
        // value is 0 shows only the distance, and any other value shows only the checked-in
        // labels.
        distance.setVisibility(View.VISIBLE);
        checked.setVisibility(View.VISIBLE);
        at_this.setVisibility(View.VISIBLE);

        if(venue.getChecked() ==0) {
            checked.setVisibility(View.GONE);
            at_this.setVisibility(View.GONE);
        }else{
            distance.setVisibility(View.GONE);
        }

        // The image path is appended to the host string resource to form the full URL; fit()
        // scales the image to the ImageView's size.
        Picasso.with(getActivity()).load(getString(R.string.host)+venue.getImage_url()).fit().into(image);
    }

    /** Provides the view shown as a marker's info window. */
    @Override
    public View getInfoWindow(Marker marker) {
        // Getting view from the layout file info_map_venue
        View infoWindow = getActivity().getLayoutInflater().inflate(R.layout.info_map_venue, null);
        // A fresh view is inflated on each call, so every opening reflects the current venue data
        // and location.
        render(marker, infoWindow);
        return infoWindow;
    }


    @Override
    public View getInfoContents(Marker marker) {
        // Returning null leaves the whole window to getInfoWindow.
        return null;
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // A camera move not started by a marker click closes the open window and forgets the
        // selection.
        if (!mLoadingInfoWindow && mCurrentSelectedMarker != null) {
            mCurrentSelectedMarker.hideInfoWindow();
            mCurrentSelectedMarker = null;
        }
        ((DashboardActivity)getActivity()).open_closeFilter(true);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Clears the click guard only once the selected marker's window is showing; otherwise the
        // flag stays set.
        if (mCurrentSelectedMarker != null && mCurrentSelectedMarker.isInfoWindowShown()) {
            mLoadingInfoWindow = false;
        }
    }
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Stored so that updateFiltersMap and onEvent(AMapLocationEvent) can push fixes;
        // deactivate leaves it in place.
        mListener = onLocationChangedListener;
        LogUtils.LOGD(TAG, "activate");
    }

    @Override
    public void deactivate() {
        LogUtils.LOGD(TAG, "deactivate");
    }

    private void registerEventBus(){
        EventBus.getDefault().register(this);
    }
    private void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(AMapLocationEvent event) {
        // Forwards each posted location to the map's location layer through the listener from
        // activate.
        mListener.onLocationChanged(event.getAmapLocation());
    }


    public void onEvent(UpdateFilterEventBus event) {
        // Rebuilds pins and camera position when the filters change.
        updateFiltersMap();
    }
}
