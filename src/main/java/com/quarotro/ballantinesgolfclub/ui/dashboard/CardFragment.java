/*
 * Shows one dashboard card, picking a layout from the card's type and a venue-details flag and
 * then filling it through one of three builders: welcome, tip, or offer/announcement/reward. The
 * card and the flag are fields set in onCreate and written back in onSaveInstanceState. Tip cards
 * carry a like toggle that changes the card's favourite flag in place and then runs likeTip.
 * likeTip posts to the server when connected, writes the change to the local database for both
 * tips and cards, and posts an UpdateCardEventBus event. Offer-style cards send their button to a
 * browser, the rewards screen or a venue page.
 */
package com.quarotro.ballantinesgolfclub.ui.dashboard;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.FeedbackBus;
import com.quarotro.ballantinesgolfclub.bus.UpdateCardEventBus;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.model.request.StoreRequest;
import com.quarotro.ballantinesgolfclub.model.request.TipRequest;
import com.quarotro.ballantinesgolfclub.sql.StoreDataUtils;
import com.quarotro.ballantinesgolfclub.ui.main.MainActivity;
import com.quarotro.ballantinesgolfclub.ui.tip.ReportTipActivity;
import com.quarotro.ballantinesgolfclub.ui.venues.VenueDetailsActivity;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.ParserActionUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlus;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusLightCondensed;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegular;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment showing a single dashboard card.
 */
public class CardFragment extends Fragment {
    /**
     * One key serves both the arguments bundle and the saved-state bundle, so onCreate can compare
     * the two copies of the card directly.
     */
    private static final String CARD_KEY = "card_key";
    private static final String VENUEDETAILS_KEY = "venuedetails_key";
    private Card card;
    /**
     * Chooses the tip layout and repositions the report button in createViewTip; it is fixed at
     * creation and saved with the card.
     */
    private boolean onVenueDetails= false;

    /**
     * The card travels as a Serializable in the arguments, which the framework keeps when it
     * re-creates the fragment, so onCreate can always read it back.
     */
    public static CardFragment newInstance(Card card,boolean onVenue) {
        CardFragment frag = new CardFragment();
        Bundle args = new Bundle();
        args.putSerializable(CARD_KEY, card);
        args.putBoolean(VENUEDETAILS_KEY, onVenue);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments when it holds the same card, because the like
        // button changes this card's favourite flag after creation, and only the saved copy keeps
        // that change. A pager rebuilt with other cards hands a page the state of the card that
        // stood there before: then the arguments win.
        Card saved = savedInstanceState != null ? (Card) savedInstanceState.getSerializable(CARD_KEY) : null;
        Card given = (Card) getArguments().getSerializable(CARD_KEY);
        if(saved != null && saved.getType_id() == given.getType_id() && saved.getCard_id() == given.getCard_id()) {
            card = saved;
            onVenueDetails = savedInstanceState.getBoolean(VENUEDETAILS_KEY);
        }
        else{
            card = given;
            onVenueDetails = getArguments().getBoolean(VENUEDETAILS_KEY);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(CARD_KEY,card);
        outState.putBoolean(VENUEDETAILS_KEY,onVenueDetails);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView;
        // Every non-welcome type gets one of the two tip layouts, so createViewOfferAnnouncement
        // depends on the same view ids that createViewTip uses. A true flag selects
        // fragment_card_tip; false selects fragment_card_venuetip.
        if (card.getType_id()!= Card.CARD_TYPE_WELCOME)
        {
            if (onVenueDetails) {
                rootView  = inflater.inflate(R.layout.fragment_card_tip, container, false);
            }
            else{
                rootView = inflater.inflate(R.layout.fragment_card_venuetip, container, false);
            }
        }
        else
        {
            rootView = inflater.inflate(R.layout.fragment_card_welcome, container, false);

        }



        // Venue tips and plain tips share one builder. Call to action, announcement, venue offer
        // and reward share the offer builder, and any unlisted type also falls back to it.
        if(card.getType_id() == Card.CARD_TYPE_VENUE_TIP){
            createViewTip(rootView, card);


        }else if(card.getType_id() == Card.CARD_TYPE_TIPS){
            createViewTip(rootView, card);


        }  else if ((card.getType_id()==Card.CARD_TYPE_CALL_TO_ACTION) ||
                (card.getType_id()==Card.CARD_TYPE_ANNOUCEMENT) ||
                (card.getType_id()==Card.CARD_TYPE_VENUE_OFFER)||
                (card.getType_id()==Card.CARD_TYPE_REWARD))
        {

            createViewOfferAnnouncement(rootView, card);

        }
        else if(card.getType_id() == Card.CARD_TYPE_WELCOME){
            // welcome card
            createViewWelcome(rootView, card);

        }

        else{
            createViewOfferAnnouncement(rootView, card);

        }

        return rootView;
    }

    /**
     * Fills the welcome layout. The title is the welcome_name string formatted with the card's
     * welcome name. The badge name and badge id come from shared preferences and default to an
     * empty string and "BGC" when nothing is stored.
     */
    private View createViewWelcome(View rootView, Card mCard) {
        final TextViewPlus text_title_welcome = (TextViewPlus) rootView.findViewById(R.id.text_title_welcome);
        TextViewPlus text_message_welcome = (TextViewPlus) rootView.findViewById(R.id.text_message_welcome);
        TextViewPlus text_subtitle_welcome= (TextViewPlus) rootView.findViewById(R.id.text_subtitle_welcome);
        TextViewPlusRegular badge_name_card = (TextViewPlusRegular) rootView.findViewById(R.id.badge_name_card);
        TextViewPlusRegularCondensed badge_id  = (TextViewPlusRegularCondensed) rootView.findViewById(R.id.badge_id);

        text_title_welcome.setText(getActivity().getResources().getString(R.string.welcome_name, card.getName_welcome()));
        badge_name_card.setText(SharedPreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(),"badge_name",""));
        badge_id.setText(SharedPreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(),"badge_id","BGC"));


        return rootView;
    }

    /**
     * Builds every card that is not a tip or welcome card. The text comes from the card, while the
     * button art and the card background depend on the type. The like button is reused as a "VIEW
     * NOW" button, and its click is routed by the same type.
     */
    private View createViewOfferAnnouncement(View rootView, Card mCard) {
        TextViewPlus venue_tip_badge_user_name = (TextViewPlus) rootView.findViewById(R.id.venue_tip_badge_user_name);
        TextViewPlus text_title_tip_venue = (TextViewPlus) rootView.findViewById(R.id.text_title_tip_venue);
        TextViewPlus text_message_tip_venue = (TextViewPlus) rootView.findViewById(R.id.text_message_tip_venue);
        TextViewPlusLightCondensed text_like_tip = (TextViewPlusLightCondensed) rootView.findViewById(R.id.text_like_tip);
        LinearLayout button_view_challenge = (LinearLayout) rootView.findViewById(R.id.button_like_tip);
        final ImageView image_like_tip = (ImageView) rootView.findViewById(R.id.image_like_tip);
        FrameLayout report_tip = (FrameLayout) rootView.findViewById(R.id.report_tip);
        RelativeLayout badckground_card = (RelativeLayout) rootView.findViewById(R.id.badckground_card);

        text_title_tip_venue.setText(mCard.getTitle());

        // Rewards always show the description. Other types show the message, falling back to the
        // description only when the message is null. For example, description "x" with message
        // null shows "x", and if both are null the text is set to null.
        if(card.getType_id()!= Card.CARD_TYPE_REWARD) {
            if ((mCard.getDescription() != null) && (mCard.getMessage() == null))
                text_message_tip_venue.setText(mCard.getDescription());
            else
                text_message_tip_venue.setText(mCard.getMessage());
        }
        else
            text_message_tip_venue.setText(mCard.getDescription());

        text_like_tip.setText("VIEW NOW");
        // Clears the layout's default button background so only the type-specific image is drawn.
        // Types outside the three branches below keep only this cleared background and the
        // layout's default card background.
        image_like_tip.setBackground(null);
        if((card.getType_id() ==Card.CARD_TYPE_ANNOUCEMENT ) || (card.getType_id() ==Card.CARD_TYPE_CALL_TO_ACTION )){
            image_like_tip.setPadding(5,20,5,20);
            image_like_tip.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.eye_button));
            badckground_card.setBackground(getActivity().getResources().getDrawable(R.drawable.bgc_intro_bg));
        }else if (card.getType_id() ==Card.CARD_TYPE_VENUE_OFFER ){
            image_like_tip.setPadding(5,20,5,20);
            image_like_tip.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.eye_button));
            badckground_card.setBackground(getActivity().getResources().getDrawable(R.drawable.dashboard_offer_bg));

        }else if(card.getType_id() == Card.CARD_TYPE_REWARD){
            image_like_tip.setPadding(20,20,20,20);
            image_like_tip.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.gift_button));
            badckground_card.setBackground(getActivity().getResources().getDrawable(R.drawable.dashboard_prize_bg));


        }

        // Offer-style cards can't be reported and carry no user badge, so both elements are hidden
        // or blanked.
        report_tip.setVisibility(View.GONE);
        venue_tip_badge_user_name.setText("");


        button_view_challenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announcements and calls to action do nothing when they have no CTA URL. Rewards
                // and venue offers cast the host to DashboardActivity, so these two branches only
                // work inside that activity.
                if((card.getType_id() ==Card.CARD_TYPE_ANNOUCEMENT ) || (card.getType_id() ==Card.CARD_TYPE_CALL_TO_ACTION )){
                    if(card.getCta_url()!= null){
                        openBrowser();
                    }
                }else if(card.getType_id() == Card.CARD_TYPE_REWARD){
                    ((DashboardActivity)getActivity()).gotoRewards();
                }else if (card.getType_id() ==Card.CARD_TYPE_VENUE_OFFER){
                    //gotoVenue
                    ((DashboardActivity)getActivity()) .gotoClubVenueDetails(""+card.getVenueId(),null,-1);

                }

            }
        });


        return rootView;
    }

    /**
     * When the host is a DashboardActivity or a VenueDetailsActivity, the page opens only if that
     * activity's checkInternet_message returns true. Any other host opens it straight away.
     */
    public void openBrowser(){
        if(getActivity() instanceof DashboardActivity){
            if(((DashboardActivity)getActivity()).checkInternet_message())
                openBrowser(card.getCta_url());


        }else if (getActivity() instanceof VenueDetailsActivity) {

            if(((VenueDetailsActivity)getActivity()).checkInternet_message())
                openBrowser(card.getCta_url());

        }
        else{
            openBrowser(card.getCta_url());

        }
    }


    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it; the URL is parsed as is, with no
     * checks.
     */
    public void openBrowser(String url){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }



    /**
     * Fills a tip card and wires its like and report buttons. mCard is the same object as the card
     * field, so setFavourite here changes the state that onSaveInstanceState saves.
     */
    private View createViewTip(View rootView, final Card mCard) {
        TextViewPlus venue_tip_badge_user_name = (TextViewPlus) rootView.findViewById(R.id.venue_tip_badge_user_name);
        final TextViewPlus text_title_tip_venue = (TextViewPlus) rootView.findViewById(R.id.text_title_tip_venue);
        final TextViewPlus text_message_tip_venue = (TextViewPlus) rootView.findViewById(R.id.text_message_tip_venue);
        final TextViewPlusLightCondensed text_like_tip = (TextViewPlusLightCondensed) rootView.findViewById(R.id.text_like_tip);
        LinearLayout button_view_challenge = (LinearLayout) rootView.findViewById(R.id.button_like_tip);
        final ImageView image_like_tip = (ImageView) rootView.findViewById(R.id.image_like_tip);
        FrameLayout report_tip = (FrameLayout) rootView.findViewById(R.id.report_tip);
        // A venue name replaces the title only on venue tips whose venue name and venue id are
        // both present. Without a badge, the badge view is blanked and keeps its layout
        // background.
        if(mCard.getBadge() != null){
            if((mCard.getVenueName() != null) && (mCard.getVenueId() != null)&&(mCard.getType_id() == Card.CARD_TYPE_VENUE_TIP)){
                text_title_tip_venue.setText(mCard.getVenueName());
            }
            venue_tip_badge_user_name.setText(mCard.getBadge());
            venue_tip_badge_user_name.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_tip_users_card));
        }else{
            venue_tip_badge_user_name.setText("");
        }
        // On the venue-details layout the report button becomes a fixed 50dp square. It is aligned
        // to the right edge, with a 10-pixel right margin.
        if(onVenueDetails) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) Utils.convertDIPtoPixels(getActivity(),50),
                    (int) Utils.convertDIPtoPixels(getActivity(),50));
            params.setMargins(0,0,10,0);

            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            report_tip.setLayoutParams(params);

        }

        // Wraps the message in quotes after a leading space, so "Great" shows as  "Great". A null
        // message is shown as the word null, because that is how string concatenation renders it.
        text_message_tip_venue.setText(" \"" +  mCard.getMessage() + "\"");


        // A liked tip shows a still drawable and no background. An unliked tip shows no image and
        // the animation_cheers drawable as its background, which loadAnimation later starts.
        if(mCard.getFavourite() == 1){
            text_like_tip.setText(getActivity().getResources().getString(R.string.liked));
            image_like_tip.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.clink_120_00065));
            image_like_tip.setBackground(null);

        }else{
            text_like_tip.setText(getActivity().getResources().getString(R.string.like_this_tip));
            image_like_tip.setImageDrawable(null);
            image_like_tip.setBackground(getActivity().getResources().getDrawable(R.drawable.animation_cheers));

        }

        button_view_challenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking starts the animation before the flag changes, so the background is still
                // the unliked one that loadAnimation casts. Unliking restores that background, so
                // the next like can animate again.
                if (mCard.getFavourite() == 0) {


                    loadAnimation(image_like_tip);
                    mCard.setFavourite(1);
                    text_like_tip.setText(getActivity().getResources().getString(R.string.liked));

                    likeTip(mCard,true);



                } else {
                    mCard.setFavourite(0);
                    text_like_tip.setText(getActivity().getResources().getString(R.string.like_this_tip));
                    image_like_tip.setImageDrawable(null);
                    image_like_tip.setBackground(getActivity().getResources().getDrawable(R.drawable.animation_cheers));
                    likeTip(mCard,false);
                }
            }
        });

        report_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoReportTip(mCard.getCard_id());
            }
        });


        return rootView;
    }

    /**
     * The cast requires the view's background to be an AnimationDrawable, otherwise it throws a
     * ClassCastException. It is only called while the unliked background set in createViewTip is
     * in place.
     */
    public void loadAnimation(View image){
        AnimationDrawable cheersAnimation =
                (AnimationDrawable) image.getBackground();
        cheersAnimation.start();

    }

    /**
     * When connected, the bus event is posted only from the success listener, after the server
     * answers. When offline, it is posted at once. In both cases the local database is updated
     * right away, first for the tips store and then for the dashboard cards store.
     */
    public void likeTip(Card card, boolean islike){

        if (Utils.isConnected(getActivity().getApplicationContext())) {
            TipRequest request = new TipRequest();
            request.setTipSelected(card);
            request.setTipID(card.getCard_id());
            request.setFavourites(islike);
            request.setToken(SharedPreferenceUtils.getActiveTokenSession(getActivity()));
            callServiceLikeTip(Constants.getDomainWithUrl(getActivity(), "/mobile-api/favourite-tip"), request);
        }else{
            updateTipCard(islike,card);
        }
        updateFavTips(card, islike, false);
        updateFavTips(card, islike, true);
    }

    /**
     * For example, un-liking tip 42 posts tipId "42" and action "delete" with the request tag
     * "request_unlike_tip". Liking the same tip sends "add" under "request_like_tip". The session
     * token goes in the Authorization header, and caching is turned off so every toggle reaches
     * the server.
     */
    public void callServiceLikeTip(String url, final TipRequest request) {

        String action = "add";
        if (!request.isFavourites())
            action = "delete";

        LogUtils.LOGD("url", url);
        // Post params to be sent to the server
        Map<String, String> params = new HashMap<String, String>();

        params.put("tipId", ""+request.getTipID());
        params.put("action", action);
        params.put("language",VolleyRequest.getLocaleParameter() );


        LogUtils.LOGD("params", params.toString());
        JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.POST,
                url, (params), likeTipSuccessListener(request.isFavourites(),request.getTipSelected()), likeTipErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "token " + request.getToken());
                LogUtils.LOGD(" headers ", headers.toString());
                return headers;
            }
        };
        String tag = "request_like_tip";
        if (!request.isFavourites())
            tag = "request_unlike_tip";
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, tag);
    }

    /**
     * The outcome of the like is captured when the request is built, so the response is applied to
     * the card that was clicked even if the fragment's card changes later.
     */
    private Response.Listener<String> likeTipSuccessListener(final boolean add, final Card tipSelected) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD("success", response);
                if(add) {
                    String badge = null;
                    String earnings = null;
                    // The "earnings" field holds a JSON string, which is parsed again to read
                    // user_id as the badge. If either parse fails, the badge stays null and is
                    // still passed to analytics.
                    try {
                        earnings = new JSONObject(response).getString("earnings");
                        badge = new JSONObject(earnings).getString("user_id");
                    } catch (JSONException e) {
                    }

                    DbiAnalytics.trackLikeTip(String.valueOf(tipSelected.getVenueType()),tipSelected.getVenueName(),badge);
                }

                updateTipCard(add,tipSelected);

                // Feedback is shown only when the response reports an earned medal and lists at
                // least one medal.
                ParserActionUtils.ResponseAction action = ParserActionUtils.parseAction(response);
                if (action.isMedalEarned()) {
                    if (action.getMedals() != null && action.getMedals().size() > 0) {
                        showFeedback(action);
                    }
                }

            }
        };
    }

    /**
     * Only logs the error body, decoded as UTF-8 JSON. Decoding or parsing failures are swallowed,
     * and no bus event or database change follows, so the database keeps the change that likeTip
     * already wrote.
     */
    private Response.ErrorListener likeTipErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    LogUtils.LOGD("onErrorResponse", error.toString());
                    // errors such as timeouts carry no response
                    if (error.networkResponse != null) {
                        String responseBody = new String(error.networkResponse.data, "utf-8" );
                        JSONObject json= new JSONObject( responseBody );
                        LogUtils.LOGD("onErrorResponse",json.toString());
                    }
                }catch (UnsupportedEncodingException | JSONException e){

                }
            }
        };
    }

    /**
     * A null tip is ignored. The favourite value is stored as 1 or 0, and the card id is stored as
     * a string. The flag picks the cards store or the tips store. The host is cast to MainActivity
     * to reach its datasource, so this only runs inside that activity.
     */
    public void updateFavTips(Card tip, boolean islike, boolean isDashboardcard) {
        LogUtils.LOGD("updating", "updating tip");

        if(tip != null) {
            StoreRequest request = new StoreRequest();
            // Offline the change waits in the database for the sync on reconnect.
            request.setNeedToUpdate(Utils.isConnected(getActivity().getApplicationContext()) ? 0 : 1);
            if (islike)
                request.setUpdateFAvourite(1);
            else
                request.setUpdateFAvourite(0);

            request.setCardID("" + tip.getCard_id());

            if(isDashboardcard)
                request.setUpdateCards(true);
            else
                request.setUpdateTips(true);

            StoreDataUtils.updateDatabase(request, getActivity().getApplicationContext(), ((MainActivity) getActivity()).getDatasource());
        }
    }

    /**
     * Opens the report screen for the tip, passing its id as the "tipId" extra.
     */
    public void gotoReportTip(int tipId){
        Intent intent = new Intent(getActivity(), ReportTipActivity.class);
        intent.putExtra("tipId",tipId);
        startActivity(intent);
    }

    // BUS
        public void updateTipCard(boolean fav,Card tipUpdated){
            // Sends the card id, the new favourite state and the card itself on the default bus,
            // so other screens can update their copies of the card.
            EventBus.getDefault().post(new UpdateCardEventBus(tipUpdated.getCard_id(),fav,tipUpdated));
        }

    /**
     * Forwards the parsed medal response on the default bus for whichever screen shows the
     * feedback.
     */
    public void showFeedback(ParserActionUtils.ResponseAction action){
        EventBus.getDefault().post(new FeedbackBus(action));
    }
}
