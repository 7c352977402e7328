/*
 * Lets the user write a tip, optionally tied to a venue, and posts it to the tips endpoint. The
 * venue id, name, type and coordinates come from saved state or the launching intent, can be
 * replaced by the result of SelectVenueWriteTipActivity, and are saved again with the instance
 * state. Submitting validates the text, builds a TipRequest and sends it through Volley. The
 * success listener parses the returned card, records analytics and finishes with the card as
 * result, while the error listener shows a dialog. Connection events from EventBus, received only
 * between onResume and onPause, reach handleMessage through mHandler to toggle the offline banner.
 */
package com.quarotro.ballantinesgolfclub.ui.tip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adobe.mobile.Config;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.ConnectionEventBus;
import com.quarotro.ballantinesgolfclub.bus.FeedbackBus;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.request.TipRequest;
import com.quarotro.ballantinesgolfclub.ui.feedback.FeedbackActivity;
import com.quarotro.ballantinesgolfclub.ui.main.MainActivity;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.ParserActionUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.utils.VolleyUtils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlus;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteTipActivity extends MainActivity implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult to recognise the venue picker's result.
     */
    private final int REQUEST_SELECT_VENUES =301;

    EditText add_tip_edit;
    /**
     * Coordinates of the current venue; 0 means not known, since getDouble falls back to 0 and
     * onClick forwards them only when both are non-zero.
     */
    double longitude;
    double latitude;

    LinearLayout no_internet;
    TextViewPlus venue_selected;

    /**
     * Extra key under which the parsed response action is handed to FeedbackActivity.
     */
    String KEY_ACTIONS_FEEDBACK= "actions_feedback";
    /**
     * Venue chosen for the tip; all three stay null when no venue was passed in or picked, and a
     * null id leaves the venue parameter out of the request.
     */
    String venueIdSelected = null;
    String venueNameSelected=null;
    String venueTypeSelected=null;

    /**
     * Extra key for the venue type, shared by the intent and the saved state; onSaveInstanceState
     * writes the literal "venueType", which has the same value.
     */
    public static final String VENUE_TYPE= "venueType";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent, so a venue picked before the activity was recreated is
        // not replaced by the one the screen was opened with.
        if(savedInstanceState != null){
            this.longitude = savedInstanceState.getDouble("venueLong");
            this.latitude = savedInstanceState.getDouble("venueLat");
            this.venueNameSelected = savedInstanceState.getString("venueName");
            this.venueTypeSelected = savedInstanceState.getString(VENUE_TYPE);
            this.venueIdSelected = savedInstanceState.getString("venueId");
        } else if(getIntent() != null && getIntent().getExtras() != null){
            this.longitude = getIntent().getExtras().getDouble("venueLong",0);
            this.latitude = getIntent().getExtras().getDouble("venueLat",0);
            this.venueNameSelected = getIntent().getExtras().getString("venueName");
            this.venueTypeSelected = getIntent().getExtras().getString(VENUE_TYPE);
            // The id is copied only when the extra exists, so the field otherwise keeps its null
            // default.
            if(getIntent().getExtras().get("venueId") != null) {
                this.venueIdSelected = getIntent().getExtras().getString("venueId");
            }
        }
        // The layout must be set before init_actionbar and init_views look up their views.
        setContentView(R.layout.activity_write_tip);
        DbiAnalytics.sendScreenView("Leave A Tip");
        init_actionbar();
        init_views();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("venueLat",latitude);
        outState.putDouble("venueLong",longitude);
        outState.putString("venueName",venueNameSelected);
        outState.putString("venueType",venueTypeSelected);
        outState.putString("venueId",venueIdSelected);
    }

    private void init_actionbar(){

        TextViewPlusRegularCondensed venue_title = (TextViewPlusRegularCondensed) findViewById(R.id.venue_title_actionbar);
        venue_title.setText(getResources().getString(R.string.leave_a_tip));
        venue_title.setVisibility(View.VISIBLE);

        ImageView close_button = (ImageView) findViewById(R.id.back_button);
        close_button.setVisibility(View.VISIBLE);

        // The banner starts hidden and is shown only when checkInternet reports no connection;
        // later changes arrive through handleMessage.
        no_internet =  (LinearLayout) findViewById(R.id.actionbar_no_internet);
        no_internet.setVisibility(View.GONE);

        if(!checkInternet()){
            no_internet.setVisibility(View.VISIBLE);
        }

        ImageView action_close = (ImageView) findViewById(R.id.action_close);
        action_close.setVisibility(View.GONE);

        // The tick in the action bar is the submit control and shares its branch in onClick with
        // button_add_tip.
        ImageView action_tick = (ImageView) findViewById(R.id.action_tick);
        action_tick.setVisibility(View.VISIBLE);
        action_tick.setOnClickListener(this);

    }

    private void init_views(){
        add_tip_edit = (EditText) findViewById(R.id.add_tip_edit);
        venue_selected = (TextViewPlus) findViewById(R.id.venue_selected);

        // The venue label may be absent from the layout; a null name leaves it blank.
        if(venue_selected != null) {
            venue_selected.setText(venueNameSelected);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId() ){
            case R.id.back_button:
                finish();
                break;
            case R.id.action_tick:
            case R.id.button_add_tip:
                // Validation runs before the connection check, so the empty-text dialog appears
                // even offline; with no connection the request is never built.
                if(validate() && checkInternet()){
                    TipRequest tipSend = new TipRequest();
                    tipSend.setMessage(add_tip_edit.getText().toString());
                    tipSend.setToken(SharedPreferenceUtils.getActiveTokenSession(this));
                    // The venue id is attached only when the venue label exists, so a layout
                    // without it always posts a tip without a venue.
                    if(venue_selected != null){
                        tipSend.setVenueID(venueIdSelected);
                    }
                    // The loading indicator is dismissed by either the success or the error
                    // listener.
                    showLoading();
                    this.callServiceAddTip(Constants.getDomainWithUrl(this,"/mobile-api/tips"), tipSend);
                }
                break;
            case R.id.select_venue_button:
                Intent intent = new Intent(this,SelectVenueWriteTipActivity.class);

                // Both must be non-zero; for example, latitude 0 with longitude 10 forwards
                // neither, and the picker gets no coordinates.
                if (longitude != 0 && latitude != 0) {
                	intent.putExtra("venueLat",latitude);
                    intent.putExtra("venueLong",longitude);
                }

                startActivityForResult(intent, REQUEST_SELECT_VENUES);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_SELECT_VENUES)
        {
            if(resultCode == RESULT_OK)
            {
            	// The picker's result is applied only when both name and id are present; the type
            	// may still be null, in which case analytics falls back to the card's type.
            	if (data.getExtras() != null &&  data.getExtras().get("name_selected") != null && data.getExtras().get("id_selected") != null) {
            		venueIdSelected = data.getStringExtra("id_selected");
            		venueNameSelected = data.getStringExtra("name_selected");
            		venueTypeSelected = data.getStringExtra("type_selected");
                    venue_selected.setText(venueNameSelected);
            	}
            }
        }
        
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // CHECK_CONNECTION is the code onEvent uses; obj carries the connection state as a Boolean.
            case CHECK_CONNECTION:
                boolean connected = (Boolean) msg.obj;
                if(connected) {
                    no_internet.setVisibility(View.GONE);
                }else{
                    no_internet.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

        // The base class still receives every message, including CHECK_CONNECTION.
        return super.handleMessage(msg);
    }

    public boolean validate(){

        // The keyboard is hidden on every submit attempt, whether or not the text passes.
        Utils.hideKeyboard(this, add_tip_edit.getWindowToken());

        // The check uses the raw text; trimming is applied only when callServiceAddTip builds the
        // parameters.
        if(TextUtils.isEmpty(add_tip_edit.getText().toString())) {
            showMessage(getResources().getString(R.string.error_title),getResources().getString(R.string.please_add_tip));
            return false;
        }

        return true;
    }

    /**
     * Sends the tip as a POST with the form parameters message (trimmed) and language, plus venue
     * when an id is set. Volley delivers the outcome to the listeners built by
     * addTipSuccessListener and addTipErrorListener.
     */
    public void callServiceAddTip(String url, final TipRequest tipRequest){

        Map<String, String> params = new HashMap<String, String>();
        if(tipRequest.getVenueID() != null){
            params.put("venue",tipRequest.getVenueID());
        }

        params.put("message",tipRequest.getMessage().trim());
        params.put("language", VolleyRequest.getLocaleParameter());

        LogUtils.LOGD("params",params.toString());

        // The anonymous subclass overrides getHeaders so the Authorization header, of the form
        // "token " followed by the session token, is added whenever Volley asks for the request
        // headers.
        JsonUTF8Request addTip = new JsonUTF8Request(Request.Method.POST, url, params, addTipSuccessListener() , addTipErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "token " + tipRequest.getToken());
                // Only header names are logged, the token stays out of the log
                LogUtils.LOGD("headers", headers.keySet().toString());
                return headers;
            }
        };

        // Caching is switched off so a response to this request is never served from Volley's
        // cache.
        addTip.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(addTip, "request_add_tip");

    }

    /**
     * If the server returned an action, FeedbackActivity is started to show it before this screen
     * closes. Either way the caller gets RESULT_OK with the new card, which may be null, under
     * "lastCard".
     */
    public void finishAndRefresh(final ParserActionUtils.ResponseAction action, Card card_added){
        if(action != null){

            Intent feedback = new Intent(this,FeedbackActivity.class);
            feedback.putExtra(KEY_ACTIONS_FEEDBACK,action);
            startActivity(feedback);
        }
        Intent mIntent = new Intent();
        mIntent.putExtra("lastCard", card_added);
        // The result must be set before finish for the caller's onActivityResult to receive it.
        setResult(RESULT_OK, mIntent);
        finish();
    }

    private Response.Listener<String> addTipSuccessListener(){
        return new Response.Listener<String>(){

            @Override
            public void onResponse(String response) {

                LogUtils.LOGD("success",response.toString());
                LogUtils.LOGD("success",response);
                dismissLoading();
                // The action is parsed from the raw body separately from the card, so it is passed
                // on even when no card can be read.
                final ParserActionUtils.ResponseAction action = ParserActionUtils.parseAction(response);
                Card card_added = null;

                // A JSONException is swallowed, leaving card_added null; the screen still records
                // analytics and closes normally.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(!jsonObject.isNull("object")){
                        String object_string   = jsonObject.getString("object");
                        Gson gson = new Gson();
                        card_added = gson.fromJson(object_string, Card.class);
                    }
                } catch (JSONException e) {
                }
                String venueType;
                // Analytics values prefer what this screen knows, then the returned card, then
                // "N/A". For example, with no type selected and a card whose type is empty, "N/A"
                // is sent.
                if (TextUtils.isEmpty(venueTypeSelected)) {
                    venueType = card_added == null || TextUtils.isEmpty(card_added.getVenueType())? "N/A" : card_added.getVenueType();
                } else {
                	venueType = venueTypeSelected;
                }

                String venueName;
                if (TextUtils.isEmpty(venueNameSelected)) {
                    venueName = card_added == null || TextUtils.isEmpty(card_added.getVenueName())? "N/A" : card_added.getVenueName();
                } else {
                	venueName = venueNameSelected;
                }
                String tipAuthorId = SharedPreferenceUtils.getStringFromSharedPreference(WriteTipActivity.this, "user_id","N/A");
                // Without a card, the tip id is also reported as "N/A".
                String tipId = card_added != null ? String.valueOf(card_added.getCard_id()) : "N/A";
                DbiAnalytics.trackLeaveATip(venueType, venueName, tipId, tipAuthorId);
                finishAndRefresh(action,card_added);
            }
        };
    }

    /**
     * Posts the action on the default EventBus wrapped in a FeedbackBus for any subscriber of that
     * event.
     */
    public void showFeedback(ParserActionUtils.ResponseAction action){
        EventBus.getDefault().post(new FeedbackBus(action));
    }

    private Response.ErrorListener addTipErrorListener(){
        return new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                // A server-supplied title and message are preferred. A null error, or one
                // VolleyUtils cannot turn into a message, falls back to the generic error text.
                if (error != null) {
                    LogUtils.LOGD("onErrorResponse",error.toString());
                    ErrorMessage error_message = VolleyUtils.getErrorMessageResponse(error,getApplicationContext());
                    if(error_message != null){
                        showMessage(error_message.getTitle(),error_message.getMessage());
                    }else {
                        showMessage(getResources().getString(R.string.error_title),getResources().getString(R.string.main_general_error));
                    }
                } else{
                    showMessage(getResources().getString(R.string.error_title),getResources().getString(R.string.main_general_error));
                }
            }
        };
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registration is paired with unregister in onPause, so connection events arrive only
        // while the screen is in the foreground.
        EventBus.getDefault().register(this);
        // Adobe Mobile lifecycle collection starts here and is paused in onPause, keeping the two
        // calls balanced.
        Config.collectLifecycleData(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        EventBus.getDefault().unregister(this);
        Config.pauseCollectingLifecycleData();
    }

    /**
     * The connection state is relayed through mHandler as CHECK_CONNECTION, so handleMessage is what
     * toggles the banner.
     */
    public void onEvent(final ConnectionEventBus event){
        // A new Message is built for each event; obj boxes the Boolean that handleMessage casts
        // back.
        Message msg = new Message();
        msg.obj = event.isConnection();
        msg.what = CHECK_CONNECTION;
        mHandler.sendMessage(msg);
    }
}
