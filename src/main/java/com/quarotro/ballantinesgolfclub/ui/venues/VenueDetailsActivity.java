/*
 * Shows the details of one venue. onCreate takes the venue name, id and list position from saved
 * state or the launching intent, then loads the venue: from the server when online, or from the
 * local database on a background task when offline. Either path fills mVenue and then calls
 * prepopulateDetails, which tells the hosted VenueDetailsFragment to show it. A parsed server
 * reply is also written back to the database. Tips go through WriteTipActivity for a result, and
 * the returned card is put at the head of the venue's cards while a RefreshTipsDashboardBus event
 * is posted.
 */
package com.quarotro.ballantinesgolfclub.ui.venues;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.adobe.mobile.Config;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.RefreshTipsDashboardBus;
import com.quarotro.ballantinesgolfclub.bus.UpdateVenueEventBus;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.model.CarouselImage;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.Venue;
import com.quarotro.ballantinesgolfclub.model.request.StoreRequest;
import com.quarotro.ballantinesgolfclub.model.request.VenuesRequest;
import com.quarotro.ballantinesgolfclub.sql.DataSource;
import com.quarotro.ballantinesgolfclub.sql.StoreDataUtils;
import com.quarotro.ballantinesgolfclub.ui.feedback.FeedbackActivity;
import com.quarotro.ballantinesgolfclub.ui.main.MainActivity;
import com.quarotro.ballantinesgolfclub.ui.tip.WriteTipActivity;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.ParserActionUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.VolleyUtils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VenueDetailsActivity extends MainActivity implements View.OnClickListener {

    /**
     * Null until the network reply or the stored-venue task sets it; the share and write-tip
     * handlers expect it to be loaded.
     */
    Venue mVenue;
    VenueDetailsFragment fragment;

    public static final String VENUE_NAME = "venueName";
    public static final String VENUE_ID = "venueId";
    public static final String VENUE_IS_CLUB="club_venue";
    public static final String VENUE_INDEX="venuePosition";
    /**
     * Extra key under which showFeedback hands the action response to FeedbackActivity.
     */
    String KEY_ACTIONS_FEEDBACK ="actions_feedback";

    public static final String IMAGE_CACHE_DIR = "venue_images";
    /**
     * Request code that onActivityResult matches to recognise a result from WriteTipActivity.
     */
    final int REQUEST_WRITE_TIP = 100;
    String title, id;
    /**
     * Position of this venue in the caller's list, or -1 when none was passed; updateList sends it
     * back in UpdateVenueEventBus.
     */
    int pos;
    TextViewPlusRegularCondensed title_venue;
    ImageView share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_details);
        title_venue = (TextViewPlusRegularCondensed) findViewById(R.id.venue_title_actionbar);
        share = (ImageView) findViewById(R.id.action_venue_detail_share);
        // On recreation the saved id is fetched again rather than reusing a parsed venue, so
        // mVenue is rebuilt from scratch; this branch sets the title but does not change the
        // views' visibility.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(VENUE_NAME);
            id = savedInstanceState.getString(VENUE_ID);
            pos = savedInstanceState.getInt(VENUE_INDEX, -1);
            title_venue.setText(title);
            getVenueDetail(id);
        } else if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get(VENUE_ID) != null) {
            title = getIntent().getExtras().getString(VENUE_NAME);
            id = getIntent().getExtras().getString(VENUE_ID);
            // A missing index leaves pos at -1, the same value the saved-state branch uses as its
            // default.
            if (getIntent().getExtras().get(VENUE_INDEX) != null) {
                pos = getIntent().getExtras().getInt(VENUE_INDEX, -1);
            } else {
                pos = -1;
            }
            if (title != null) {
                LogUtils.LOGD("title", "title" + title);
                title_venue.setText(title);
            }
            title_venue.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);

            getVenueDetail(id);
        }
        if (title != null) {
            DbiAnalytics.sendScreenView(title);
        }

        // The fragment is created after the request starts, but both the Volley listeners and
        // onPostExecute run later on the main thread, so fragment is set before prepopulateDetails
        // uses it.
        fragment = VenueDetailsFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();

        fragmentManager.beginTransaction().replace(R.id.container_venue, fragment).addToBackStack(
                "VenueDetailsFragment").commit();


    }

    /**
     * Saves only name, id and position; onCreate uses them to fetch the venue again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(VENUE_NAME, title);
        outState.putString(VENUE_ID, id);
        outState.putInt(VENUE_INDEX, pos);
    }

    /**
     * Finishes the whole activity instead of popping the fragment entry that onCreate added to the
     * back stack.
     */
    @Override
    public void onBackPressed() {

        finish();
        dismissLoading();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                dismissLoading();
                break;
            // Shares the venue name as plain text. The chooser is started only when some activity
            // can handle the send intent, so devices without one do nothing.
            case R.id.action_venue_detail_share:
                if (checkInternet_message()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    String chooserTitle = getResources().getString(R.string.share_via);
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mVenue.getName());
                    shareIntent.setType("text/plain");
                    Intent chooser = Intent.createChooser(shareIntent, chooserTitle);
                    if (shareIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(chooser);
                    }
                }
                break;

            case R.id.venue_writetip_section:
                writeTipVenue();
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a WRITE_TIP result that carries a "lastCard" extra; other results fall
        // through untouched.
        if (requestCode == REQUEST_WRITE_TIP && resultCode == RESULT_OK && data != null &&
                data.getExtras() != null && data.getExtras().get("lastCard") != null) {
            showLoading();

            Card lastCard = (Card) data.getExtras().getSerializable("lastCard");
            // The dashboard is told about the new card before this screen inserts it into its own
            // venue.
            EventBus.getDefault().post(new RefreshTipsDashboardBus(lastCard));

            refreshVenueAddedCard(lastCard);
            dismissLoading();
        }


    }

    /**
     * Puts the new card first, so cards [A, B] become [C, A, B]; an empty list just gets C. If the
     * venue has no card list, the card is not stored, but the fragment is still asked to refresh.
     */
    public void refreshVenueAddedCard(Card lastcard){
        if (lastcard != null){
            if(mVenue.getVenue_cards() != null){
                if(mVenue.getVenue_cards().size() > 0) {
                    mVenue.getVenue_cards().add(0,lastcard);
                }else{
                    mVenue.getVenue_cards().add(lastcard);
                }

            }

            if(fragment != null){
                fragment.refreshTips();
            }

        }
    }
    /**
     * Passes the venue id and name from mVenue and the type from the fragment's selected venue.
     * Coordinates are added only when a location is available; the result comes back through
     * onActivityResult.
     */
    public void writeTipVenue() {

        Intent intent_tip = new Intent(VenueDetailsActivity.this, WriteTipActivity.class);
        intent_tip.putExtra("venueId", mVenue.getId_venue());
        intent_tip.putExtra("venueName", mVenue.getName());
        intent_tip.putExtra("venueType", fragment.getVenueSelected().getType());
        if (app.getAMapLocation() != null) {
            intent_tip.putExtra("venueLat", app.getAMapLocation().getLatitude());
            intent_tip.putExtra("venueLong", app.getAMapLocation().getLongitude());
        }


        startActivityForResult(intent_tip, REQUEST_WRITE_TIP);
    }

    /**
     * Shared end point of the network and offline paths: it hides the spinner and then lets the
     * fragment render mVenue.
     */
    public void prepopulateDetails() {
        dismissLoading();
        fragment.venueSelected();
    }

    /**
     * Both branches show the loading indicator. It is dismissed by prepopulateDetails, by the
     * error listener, or by the task when no stored venue exists.
     */
    public void getVenueDetail(String id) {
        if (checkInternet()) {
            showLoading();
            VenuesRequest request = new VenuesRequest();
            request.setToken(SharedPreferenceUtils.getActiveTokenSession(this));
            request.setVenueID(id);
            callServiceGetVenues(
                    Constants.getDomainWithUrl(this, "/mobile-api/venue-detail"), request);
        } else {
            //not connection
            showLoading();
            getStoredVenueDetails(getApplicationContext(), getDatasource(), id);
        }


    }

    /**
     * Returns null when the response is not valid JSON or has no "venue" key; a venue without
     * "cards", "carousel" or "offers" gets an empty list for it. The local mVenue shadows the
     * field, so this method never changes the activity's venue.
     */
    public Venue getVenueDetails(String responseString) {
        String venues_response = null, cards_response = null, offers_response = null, carousel_response = null;
        Venue mVenue = null;
        try {
            JSONObject jsonResponse = new JSONObject(responseString);
            LogUtils.LOGD("getVenueDetails", jsonResponse.toString());
            // getString throws when "venue" is missing; the empty catch then leaves
            // venues_response null, and the method returns null.
            venues_response = jsonResponse.getString("venue");
            JSONObject response = new JSONObject(venues_response);
            // Defaults of "[]" make Gson yield empty arrays, so Arrays.asList below gets a
            // zero-length array for a missing key.
            cards_response = response.optString("cards", "[]");
            carousel_response = response.optString("carousel", "[]");
            offers_response = response.optString("offers", "[]");
        } catch (final JSONException e) {
        }
        Gson gson = new Gson();
        if (venues_response != null) {

            CarouselImage[] imagescarousel = gson.fromJson(carousel_response, CarouselImage[].class);
            Card[] cards = gson.fromJson(cards_response, Card[].class);
            Card[] offers = gson.fromJson(offers_response, Card[].class);
            // The venue is parsed from the whole "venue" object, and its cards, offers and
            // carousel are then replaced by the separately parsed arrays, wrapped in new
            // ArrayLists that can grow.
            mVenue = gson.fromJson(venues_response, Venue.class);

            //setCards and Offers
            mVenue.setVenue_cards(new ArrayList<Card>(Arrays.asList(cards)));
            mVenue.setVenue_offers(new ArrayList<Card>(Arrays.asList(offers)));
            mVenue.setCarousel(imagescarousel);
        }
        return mVenue;
    }

    public void callServiceGetVenues(String url, final VenuesRequest request) {

        // The id and language travel as query parameters, for example
        // "...?venueId=42&language=en". The session token goes in the Authorization header
        // instead.
        String url_param = url + "?venueId=" + request.getVenueID()+"&language="+VolleyRequest.getLocaleParameter();
        LogUtils.LOGD("url", url_param);
        JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.GET,
                url_param, null,
                getVenueDetailSuccessListener(),
                getVenueDetailErrorListener()
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The header value is the word "token", a space, then the session token taken from
                // the request object.
                headers.put("Authorization", "token " + request.getToken());
                LogUtils.LOGD("ADDING headers ADDING", headers.keySet().toString());
                return headers;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "request_get_venue_details");

    }

    /**
     * A reply that getVenueDetails cannot parse is routed to the error listener with a null error,
     * which shows the generic error message.
     */
    private Response.Listener<String> getVenueDetailSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                LogUtils.LOGD("success", response);
                mVenue = getVenueDetails(response);
                if (mVenue == null) {
                    getVenueDetailErrorListener().onErrorResponse(null);
                    return;
                }
                // The title comes from the server's name, overriding the one from the intent.
                // Details are shown before the venue is stored, so the database write does not
                // delay the display.
                title_venue.setText(mVenue.getName());
                prepopulateDetails();
                storeVenueDetails(mVenue);
            }
        };
    }

    /**
     * Dismisses loading first. A server error message from VolleyUtils is preferred; a null error
     * or unparsable error falls back to the generic title and text.
     */
    private Response.ErrorListener getVenueDetailErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                if (error != null) {

                    LogUtils.LOGD("onErrorResponse", error.toString());
                    ErrorMessage error_message = VolleyUtils.getErrorMessageResponse(error, getApplicationContext());
                    if (error_message != null) {
                        showMessage(error_message.getTitle(), error_message.getMessage());
                    } else {
                        showMessage(getResources().getString(R.string.error_title), getResources().getString(R.string.main_general_error));
                    }
                } else {
                    showMessage(getResources().getString(R.string.error_title), getResources().getString(R.string.main_general_error));
                }
            }
        };
    }

    /**
     * Posts the favourite state with pos; a listener receives -1 when the screen was opened
     * without an index.
     */
    public void updateList(boolean fav){
        EventBus.getDefault().post(new UpdateVenueEventBus(pos, fav, true));
    }

    public void gotoReport(){


    }

    /**
     * Marks the request as a venue-details update so StoreDataUtils overwrites the stored copy of
     * this venue.
     */
    public void storeVenueDetails(Venue newVenue){
        StoreRequest storeRequest = new StoreRequest();
        storeRequest.setUpdateDetailsVenues(true);
        storeRequest.setVenueToUpdate(newVenue);
        StoreDataUtils.updateDatabase(storeRequest, getApplicationContext(), getDatasource());
    }

    public Venue getmVenue() {
        return mVenue;
    }

    public void setmVenue(Venue mVenue) {
        this.mVenue = mVenue;
    }

    /*get stored venue detail*/
    public void getStoredVenueDetails(Context _ctx, DataSource _dataSource, String venueId) {
        // A new task per call, since an AsyncTask instance can be executed only once.
        GetStoredVenueDetailsTask getVenueDetailsTask = new GetStoredVenueDetailsTask(_ctx, _dataSource);
        getVenueDetailsTask.execute(venueId);
    }

    /**
     * Runs the database reads off the main thread. It rebuilds the venue with carousel,
     * recommending users and cards; offers are not loaded here, unlike on the network path.
     */
    private class GetStoredVenueDetailsTask extends AsyncTask<String, Void, Venue> {

        Context ctx;
        DataSource dataSource;

        public GetStoredVenueDetailsTask(Context _ctx, DataSource _dataSource) {
            ctx = _ctx;
            dataSource = _dataSource;
        }

        @Override
        protected Venue doInBackground(String... strings) {

            // Only the first argument is read; getStoredVenueDetails always passes exactly one id.
            String venueId = strings[0];
            Venue venue = dataSource.getVenue(ctx, venueId);

            // venue not stored locally: leave it null so onPostExecute shows the no-connection message
            if (venue != null) {
                venue.setCarousel(dataSource.getVenuesCarousel(venueId));
                venue.setUsers_liked(dataSource.getVenuesUserRecommended(venueId));
                venue.setVenue_cards(dataSource.getCardsVenue(ctx, venueId));
            }

            return venue;
        }

        @Override
        protected void onPostExecute(Venue venue) {
            super.onPostExecute(venue);
            if (venue != null) {
                // Runs on the main thread, so setting the field and updating the fragment here is
                // ordered after the reads.
                mVenue = venue;
                prepopulateDetails();
            }
            else{
                // No stored copy and no connection: the spinner is cleared and the no-connection
                // message is shown instead of details.
                dismissLoading();
                showMessage(ctx.getResources().getString( R.string.no_connection_title),ctx.getResources().getString( R.string.no_connection_mesage));

            }
        }
    }


    /**
     * Opens FeedbackActivity only when a medal was earned and at least one medal is listed;
     * otherwise it does nothing.
     */
    public void showFeedback(ParserActionUtils.ResponseAction responseAction){
        if(responseAction != null && responseAction.isMedalEarned() &&
                responseAction.getMedals() != null &&
                responseAction.getMedals().size() > 0) {
            Intent intent = new Intent(VenueDetailsActivity.this, FeedbackActivity.class);
            intent.putExtra(KEY_ACTIONS_FEEDBACK, responseAction);
            startActivity(intent);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with the pause call in onPause, so lifecycle data is collected only while this
        // screen is in the foreground.
        Config.collectLifecycleData(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
