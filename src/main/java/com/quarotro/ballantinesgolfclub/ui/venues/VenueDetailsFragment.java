/*
 * Shows the details of one venue, read from the host VenueDetailsActivity: a fixed map preview
 * with a pin, tappable address, website and phone links, opening hours, a like button, circles for
 * users who liked it, and three pagers for carousel images, offers and tips. onCreateView binds
 * the views and sets up the map. venueSelected() must run after that, because it fills those views
 * and uses the map. A like or unlike goes through addRemoveFavouriteVenue: when online it POSTs to
 * the favourite-venue endpoint through the app's Volley queue and reacts in the success listener;
 * when offline it writes the new state and like count to the local store. The MapView's lifecycle
 * is forwarded from onResume, onPause and onDestroy.
 */
package com.quarotro.ballantinesgolfclub.ui.venues;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.adobe.mobile.Analytics;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.map.MapUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.CirclePagerDelegate;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.common.circle_indicators.CirclePageIndicator;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.model.CarouselImage;
import com.quarotro.ballantinesgolfclub.model.Venue;
import com.quarotro.ballantinesgolfclub.model.request.StoreRequest;
import com.quarotro.ballantinesgolfclub.model.request.VenuesRequest;
import com.quarotro.ballantinesgolfclub.sql.StoreDataUtils;
import com.quarotro.ballantinesgolfclub.ui.dashboard.CardFragment;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.ParserActionUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlus;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusLightCondensed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements CirclePagerDelegate so the image carousel's page indicator can report page changes
 * back through onChange.
 */
public class VenueDetailsFragment extends Fragment implements CirclePagerDelegate {

    MapView mMapView;
    AMap map;
    TextViewPlusLightCondensed venue_details_type;
    TextViewPlus venue_details_address, venue_details_phone, venue_details_website, venue_details_times;
    ViewPager venue_pager_offers, venue_pager_tips, pager_venues_images;
    FrameLayout venue_details_checked, venue_offers_section, venue_tips_section;

    LinearLayout venue_users_section, venue_users_container, venue_info_section;
    LinearLayout layout_info_button, venue_write_section;
    CirclePageIndicator mIndicator;
    ImageView venue_details_info_button;
    ImageView venue_details_like_button, left_arrow_offer, right_arrow_offer, left_arrow_tip, right_arrow_tip;
    /**
     * Venue shown on screen, assigned in venueSelected(). The like button, addRemoveFavouriteVenue
     * and trackRecommedVenue all read it, so none of them may run before venueSelected().
     */
    Venue venueSelected;
    /**
     * Host activity, cast in onCreateView. This fragment must be attached to a
     * VenueDetailsActivity, or the cast throws ClassCastException.
     */
    VenueDetailsActivity activity;
    ScrollView scrollview;

    public Venue getVenueSelected() {
        return venueSelected;
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment VenueDetailsFragment.
     */
    public static VenueDetailsFragment newInstance() {
        // Takes no arguments; the venue is supplied later by the host activity through
        // venueSelected().
        VenueDetailsFragment fragment = new VenueDetailsFragment();
        return fragment;
    }

    public VenueDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_venue_details, container, false);

        activity = (VenueDetailsActivity) getActivity();
        scrollview = (ScrollView) rootView.findViewById(R.id.scroll_venue_detail);
        venue_details_type = (TextViewPlusLightCondensed) rootView.findViewById(R.id.venue_details_type);
        venue_details_address = (TextViewPlus) rootView.findViewById(R.id.venue_details_address);
        venue_details_phone = (TextViewPlus) rootView.findViewById(R.id.venue_details_phone);
        venue_details_website = (TextViewPlus) rootView.findViewById(R.id.venue_details_website);
        venue_details_times = (TextViewPlus) rootView.findViewById(R.id.venue_details_times);
        venue_details_checked = (FrameLayout) rootView.findViewById(R.id.venue_details_checked);
        venue_offers_section = (FrameLayout) rootView.findViewById(R.id.venue_offers_section);
        venue_tips_section = (FrameLayout) rootView.findViewById(R.id.venue_tips_section);
        venue_users_section = (LinearLayout) rootView.findViewById(R.id.venue_users_section);
        venue_users_container = (LinearLayout) rootView.findViewById(R.id.venue_users);
        venue_info_section = (LinearLayout) rootView.findViewById(R.id.venue_info_section);
        layout_info_button = (LinearLayout) rootView.findViewById(R.id.layout_info_button);
        venue_write_section = (LinearLayout) rootView.findViewById(R.id.venue_writetip_section);
        venue_details_info_button = (ImageView) rootView.findViewById(R.id.venue_details_info_button);
        venue_details_like_button = (ImageView) rootView.findViewById(R.id.venue_details_like_button);
        pager_venues_images = (ViewPager) rootView.findViewById(R.id.pager_venues_images);
        venue_pager_offers = (ViewPager) rootView.findViewById(R.id.venue_pager_offers);
        venue_pager_tips = (ViewPager) rootView.findViewById(R.id.venue_pager_tips);
        mIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator_venue_images);
        left_arrow_offer = (ImageView) rootView.findViewById(R.id.arrow_left_offer);
        right_arrow_offer = (ImageView) rootView.findViewById(R.id.arrow_right_offer);
        left_arrow_tip = (ImageView) rootView.findViewById(R.id.arrow_left_tip);
        right_arrow_tip = (ImageView) rootView.findViewById(R.id.arrow_right_tip);

        mMapView = (MapView) rootView.findViewById(R.id.map_venue);
        // The MapView needs onCreate with the saved state before getMap() is used in setUpMap; its
        // other lifecycle calls are forwarded at the end of this class.
        mMapView.onCreate(savedInstanceState);
        setUpMap();

        venue_details_info_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // smoothScrollBy moves relative to the current scroll position, by the info
                // section's top offset within its parent.
                scrollview.smoothScrollBy(0, venue_info_section.getTop());
            }
        });

        return rootView;
    }

    private void setUpMap() {
        map = mMapView.getMap();
        // The map is a fixed preview: scrolling and zooming gestures, the compass and the zoom
        // buttons are all switched off.
        map.getUiSettings().setScrollGesturesEnabled(false);
        map.getUiSettings().setZoomGesturesEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true marks the marker tap as handled, so the map's default marker
                // behaviour does not run.
                return true;
            }
        });
    }

    /**
     * Rebuilds the whole screen from the host's current venue. It uses the views and map bound in
     * onCreateView, so it must be called after the view exists.
     */
    public void venueSelected() {
        final Venue venue = activity.getmVenue();
        Map<String, Object> contextData = new HashMap<String, Object>();
        contextData.put("ballantinesapp.VenueType", venue.getType());
        contextData.put("ballantinesapp.VenueName", venue.getName());
        Analytics.trackState("Venue Page", contextData);

        activity.checkInternet_message();

        // Stored before the listeners are set, because the like button's click handler reads and
        // changes this field rather than the local copy.
        venueSelected = venue;
        // Centres the preview on the venue at zoom level 15 in a single jump, with no animation.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(venue.getLatitude(), venue.getLongitude()), 15));
        // A new pin with an empty title is added on each call; earlier markers are not removed
        // here.
        MapUtil.addMarker(map, new LatLng(venue.getLatitude(), venue.getLongitude()), R.drawable.venue_icon_pin_big, "");
        venue_details_type.setText(venue.getType());
        String address = venue.getAddress();

        // When the address is null, the view keeps its layout text and gets no click listener.
        if (address != null) {
            SpannableString span_address = new SpannableString(address);
            span_address.setSpan(new UnderlineSpan(), 0, address.length(), 0);
            venue_details_address.setText(span_address);
            venue_details_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a geo URI that asks a maps app to search for the coordinates. For
                    // example, latitude 51.5 and longitude -0.12 give geo:0,0?q=51.5,-0.12.
                    String uri = "geo:0,0?q=" + venue.getLatitude() + "," + venue.getLongitude();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                }
            });
        }
        // The website line is hidden when the value is null or empty. Otherwise the URL is shown
        // underlined and opened with ACTION_VIEW.
        if (venue.getUrl_website() == null || TextUtils.isEmpty(venue.getUrl_website())) {
            venue_details_website.setVisibility(View.GONE);
        } else {
            venue_details_website.setText(venue.getUrl_website());
            final String url = venue.getUrl_website();
            SpannableString span = new SpannableString(url);
            span.setSpan(new UnderlineSpan(), 0, url.length(), 0);
            // This second setText, with the underlined span, replaces the plain text set just
            // above.
            venue_details_website.setText(span);
            venue_details_website.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        }

        venue_details_times.setText(venue.getOpening_hours());

        // Same rule as the website: no number hides the view, and any non-empty value is shown
        // underlined and made tappable.
        if (venue.getPhone_number() == null || TextUtils.isEmpty(venue.getPhone_number())) {
            LogUtils.LOGD("phone ", "phone HIDDEN -----------");
            venue_details_phone.setVisibility(View.GONE);
        } else {
            LogUtils.LOGD("phone ", "phone SHOW -----------");
            venue_details_phone.setText(venue.getPhone_number());
            final String number = venue.getPhone_number();
            SpannableString span = new SpannableString(number);
            span.setSpan(new UnderlineSpan(), 0, number.length(), 0);
            venue_details_phone.setText(span);
            venue_details_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL starts the call directly instead of opening the dialer, which
                    // Android allows only when the app holds the CALL_PHONE permission.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse(("tel:" + venue.getPhone_number())));
                    startActivity(callIntent);
                }
            });
        }

        // Only an ever_checked value of exactly 1 shows the write-tip section and the like button.
        // Any other value hides both and gives the info button layout a 20 dp bottom margin,
        // converted to pixels.
        if (venue.getEver_checked() == 1) {
            venue_write_section.setVisibility(View.VISIBLE);
            venue_details_like_button.setVisibility(View.VISIBLE);
            // The checked badge is only ever switched on in this method, never off.
            if (venue.getChecked() == 1) {
                venue_details_checked.setVisibility(View.VISIBLE);
            }
            // A favourite shows the static star frame with no background. Otherwise the
            // animation_star drawable becomes the background, because the click handler casts the
            // background to AnimationDrawable to play the like animation.
            if (venue.getFavourite() == 1)
            {
                venue_details_like_button.setImageDrawable(activity.getApplicationContext().getResources().getDrawable(R.drawable.star_120_00030));
                venue_details_like_button.setBackground(null);
            } else {
                venue_details_like_button.setBackground(activity.getApplicationContext().getResources().getDrawable(R.drawable.animation_star));
                venue_details_like_button.setImageDrawable(null);
            }
        } else {
            venue_details_like_button.setVisibility(View.GONE);
            venue_write_section.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout_info_button.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, (int) Utils.convertDIPtoPixels(activity, 20));
            layout_info_button.setLayoutParams(layoutParams);
        }

        // The section is hidden only when the total is 0 and the name array is null or empty.
        // A non-zero total alone is enough to show it.
        if (venue.getTotalLikes() == 0 && (venue.getUsers_liked() == null || venue.getUsers_liked().length == 0))
            venue_users_section.setVisibility(View.GONE);
        else {
            venue_users_section.setVisibility(View.VISIBLE);
            loadUsers(venue.getUsers_liked(), venue.getTotalLikes());
        }

        // The page count comes from the carousel array's length, so the venue must carry a
        // non-null carousel array, which may be empty.
        mAdapter = new ImagePagerAdapter(
                getActivity().getSupportFragmentManager(), venue.getCarousel().length, venue.getCarousel(), activity.getApplicationContext());
        pager_venues_images.setAdapter(mAdapter);
        // The indicator is attached after the adapter is set, and this fragment is registered as
        // its delegate.
        mIndicator.setViewPager(pager_venues_images);
        mIndicator.setdelegate(this);

        // Offers are hidden when the list is null or empty. The paging arrows appear only with two
        // or more offers, since a single page has nowhere to page to.
        if (venue.getVenue_offers() == null || venue.getVenue_offers().size() <= 0) {
            venue_offers_section.setVisibility(View.GONE);
        } else {
            if (venue.getVenue_offers().size() == 1) {
                right_arrow_offer.setVisibility(View.GONE);
                left_arrow_offer.setVisibility(View.GONE);
            } else {
                right_arrow_offer.setVisibility(View.VISIBLE);
                left_arrow_offer.setVisibility(View.VISIBLE);
            }
            venue_offers_section.setVisibility(View.VISIBLE);
            // A new adapter is built on each call, because the adapter fixes its page count at
            // construction.
            mAdapter_offers = new OffersPagerAdapter(
                    getActivity().getSupportFragmentManager(), venue.getVenue_offers());
            venue_pager_offers.setAdapter(mAdapter_offers);
        }

        // Tips follow the same visibility and arrow rules as offers; refreshTips repeats this
        // logic for later updates.
        if (venue.getVenue_cards() == null || venue.getVenue_cards().size() <= 0) {
            venue_tips_section.setVisibility(View.GONE);
        } else {
            if (venue.getVenue_cards().size() == 1) {
                right_arrow_tip.setVisibility(View.GONE);
                left_arrow_tip.setVisibility(View.GONE);
            } else {
                right_arrow_tip.setVisibility(View.VISIBLE);
                left_arrow_tip.setVisibility(View.VISIBLE);
            }
            venue_tips_section.setVisibility(View.VISIBLE);
            mAdapter_tips = new TipsPagerAdapter(
                    getActivity().getSupportFragmentManager(), venue.getVenue_cards());
            venue_pager_tips.setAdapter(mAdapter_tips);
        }

        // Toggles the favourite state. Like plays the star animation, sets the favourite to 1 and
        // sends an add. Unlike sets it to 0, sends a delete and restores the animation background
        // so the next like can animate again. The local state flips before the network result is
        // known.
        venue_details_like_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (venueSelected.getFavourite() == 0) {
                    AnimationDrawable starAnimation = (AnimationDrawable) venue_details_like_button.getBackground();
                    starAnimation.start();
                    venueSelected.setFavourite(1);
                    addRemoveFavouriteVenue(venue.getId_venue(), true);
                } else {
                    venueSelected.setFavourite(0);
                    addRemoveFavouriteVenue(venue.getId_venue(), false);
                    venue_details_like_button.setImageDrawable(null);
                    venue_details_like_button.setBackground(activity.getApplicationContext().getResources().getDrawable(R.drawable.animation_star));
                }
            }
        });
    }

    /**
     * Shows up to four name circles, then one "+N" circle for the rest of the total. For example,
     * total 7 with five names gives four circles plus "+3". The overflow comes from total, not the
     * array length, and users must be non-null for the loop to run.
     */
    public void loadUsers(String[] users, int total) {
        // Cleared first so repeated calls replace the circles instead of stacking them.
        venue_users_container.removeAllViews();
        for (int i = 0; i < users.length; i++) {
            if (i == 4)
                break;
            else {
                venue_users_container.addView(createLikeUser(users[i]));
            }
        }
        if (total > 4) {
            venue_users_container.addView(createLikeUser("+" + (total - 4)));
        }
    }

    /**
     * Each circle is a FrameLayout with weight 1.0, so the circles share the container's width
     * equally. It wraps a text view styled with the circle_users background.
     */
    public FrameLayout createLikeUser(String name) {
        FrameLayout frame = new FrameLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        // These margins are raw pixels, unlike the 20 dp margin above, which is converted.
        params.setMargins(20, 0, 20, 0);
        frame.setLayoutParams(params);
        TextViewPlus text = new TextViewPlus(getActivity());
        text.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_users));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        text.setLayoutParams(params2);
        text.setTextAppearance(getActivity(), R.style.venue_details_offers_content);
        text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        text.setText(name);
        frame.addView(text);
        return frame;
    }

//////////////------- offers ----------------/////////////////////////

    private OffersPagerAdapter mAdapter_offers;

    /**
     * Pages through the venue's offer cards. The count is captured when the adapter is built, so
     * later changes to the list do not change the number of pages.
     */
    public static class OffersPagerAdapter extends FragmentStatePagerAdapter {
        private final int mSize;
        private ArrayList<Card> offers;

        public OffersPagerAdapter(FragmentManager fm, ArrayList<Card> _offers) {
            super(fm);
            mSize = _offers.size();
            offers = _offers;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new OfferDetailFragment built from the card's title and message only.
            return OfferDetailFragment.newInstance(offers.get(position).getTitle(), offers.get(position).getMessage());
        }

    }

    //////////////////image----------------------
    public static class ImagePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The page count is passed in separately from the array and must not exceed the array's
         * length, or getItem indexes out of range.
         */
        private final int mSize;
        CarouselImage[] images;
        Context ctx;

        public ImagePagerAdapter(FragmentManager fm, int size, CarouselImage[] _images, Context context) {
            super(fm);
            mSize = size;
            images = _images;
            ctx = context;

        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds each image's full address by prefixing its stored path with the R.string.host
            // resource.
            return ImageDetailFragment.newInstance(ctx.getResources().getString(R.string.host) + images[position].getUrl());
        }
    }


    //////////////// tips ---------------------
    private ImagePagerAdapter mAdapter;

    private TipsPagerAdapter mAdapter_tips;

    /**
     * Pages through the venue's tip cards, one CardFragment per card, each created with the flag
     * set to true. Like the offers adapter, it fixes its size in the constructor.
     */
    public static class TipsPagerAdapter extends FragmentStatePagerAdapter {
        private final int mSize;
        private ArrayList<Card> tips;

        public TipsPagerAdapter(FragmentManager fm, ArrayList<Card> _tips) {
            super(fm);
            tips = _tips;
            mSize = tips.size();
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            return CardFragment.newInstance(tips.get(position), true);
        }
    }

    /**
     * Notifies the old adapter, then re-reads the cards from the host's current venue and installs
     * a new adapter. notifyDataSetChanged alone cannot change the page count, because mSize is
     * fixed. It reads the activity's venue, not venueSelected.
     */
    public void refreshTips() {
        if(mAdapter_tips != null)
            mAdapter_tips.notifyDataSetChanged();

        if (activity.getmVenue().getVenue_cards() == null || activity.getmVenue().getVenue_cards().size() <= 0) {
            venue_tips_section.setVisibility(View.GONE);
        } else {
            if (activity.getmVenue().getVenue_cards().size() == 1) {
                right_arrow_tip.setVisibility(View.GONE);
                left_arrow_tip.setVisibility(View.GONE);
            } else {
                right_arrow_tip.setVisibility(View.VISIBLE);
                left_arrow_tip.setVisibility(View.VISIBLE);
            }
            venue_tips_section.setVisibility(View.VISIBLE);
            mAdapter_tips = new TipsPagerAdapter(
                    getActivity().getSupportFragmentManager(), activity.getmVenue().getVenue_cards());
            venue_pager_tips.setAdapter(mAdapter_tips);
        }
    }


    @Override
    public void onChange(int position) {

    }

    /**
     * When online, builds a request with the venue id and the saved session token and sends it to
     * the favourite-venue path. When offline, it adjusts the like count, stores it locally and
     * tells the activity to update its list.
     */
    public void addRemoveFavouriteVenue(String id, boolean add) {
        if (activity.checkInternet()) {
            VenuesRequest request = new VenuesRequest();
            request.setVenueID(id);

            request.setToken(SharedPreferenceUtils.getActiveTokenSession(getActivity()));

            // Constants.getDomainWithUrl joins the configured domain with the endpoint path.
            callServiceFavourite(Constants.getDomainWithUrl(activity, "/mobile-api/favourite-venue"), request, add);

        } else {
            // Offline: update the like count locally
            int total = venueSelected.getTotalLikes();
            // The count never goes below zero. For example, unliking at 0 stays 0, and liking at 3
            // gives 4. Only the stored value changes; venueSelected keeps its old total.
            if (!add) {
                if (total > 0)
                    total--;
            } else {
                total++;
            }
            updateFavVenues(id, add, total);
            activity.updateList(add);
        }
    }

    /**
     * A null id writes nothing. Otherwise it builds a StoreRequest with favourite flag 1 or 0, the
     * venue id, the venue-update flag and the new total, and writes it through the activity's
     * datasource.
     */
    public void updateFavVenues(String id, boolean islike, int totalLikes) {
        LogUtils.LOGD("updating", "updating venue");
        if (id!=null) {
            StoreRequest request = new StoreRequest();
            if (islike)
                request.setUpdateFAvourite(1);
            else request.setUpdateFAvourite(0);
            request.setVenueID(id);
            request.setUpdateVenues(true);
            // Only called offline: the change waits for the sync when the connection comes back.
            request.setNeedToUpdate(1);
            request.setUpdateTotalFvourites(totalLikes);

            StoreDataUtils.updateDatabase(request, activity.getApplicationContext(), activity.getDatasource());
        }

    }

    public void trackRecommedVenue() {
        // Reports the venue's type and name as a recommendation. It is called only after a
        // successful add.
        DbiAnalytics.trackRecommendVenue(venueSelected.getType(), venueSelected.getName());
    }

    /**
     * Sends a POST with venueId, action "add" or "delete", and the locale language. The session
     * token goes in the Authorization header as "token <value>". The request is queued in the
     * app-wide Volley queue under the tag "request_favourite".
     */
    public void callServiceFavourite(String url, final VenuesRequest request, final boolean isFavourite) {
        String action = isFavourite ? "add" : "delete";

        Map<String, String> params = new HashMap<String, String>();
        params.put("venueId", request.getVenueID());
        params.put("action", action);

        params.put("language", VolleyRequest.getLocaleParameter());
        LogUtils.LOGD("params", params.toString());

        // The anonymous subclass overrides getHeaders, so the returned map holds only the
        // Authorization header, built when Volley sends the request.
        JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.POST, url, params, favouriteSuccessListener(isFavourite), favouriteErrorListener(isFavourite)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "token " + request.getToken());
                LogUtils.LOGD("headers", headers.toString());
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "request_favourite");
    }

    private Response.Listener<String> favouriteSuccessListener(final boolean add) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // On success, the activity's list is updated and additions are tracked. The
                // response is then parsed, and feedback is shown only when a medal was earned and
                // at least one medal is present.
                activity.updateList(add);
                if (add)
                    trackRecommedVenue();

                ParserActionUtils.ResponseAction action = ParserActionUtils.parseAction(response);
                if (action.isMedalEarned() && action.getMedals() != null && action.getMedals().size() > 0) {
                    activity.showFeedback(action);
                }
            }
        };
    }

    private Response.ErrorListener favouriteErrorListener(final boolean favourite) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
    }

    @Override
    public void onDestroy() {
        // The MapView needs the host lifecycle forwarded to it; each override calls super first,
        // then the matching MapView method.
        super.onDestroy();
        mMapView.onDestroy();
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
}
