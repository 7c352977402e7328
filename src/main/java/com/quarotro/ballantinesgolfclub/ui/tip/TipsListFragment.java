/*
 * Shows the user's tip cards in a paged, swipe-refreshable RecyclerView inside DashboardActivity.
 * Pages come from the tips endpoint over Volley with a token header, or from the local store
 * through OfflineTipsUtils when there is no connection. Both paths fill the one shared tips_list
 * and then call updatelist, which rebinds the adapter and clears the loading guard. Scrolling to
 * the bottom asks for the page after the last card's id until a short page sets endOfList.
 * Favourite toggles update the card, the server or the local rows, and post UpdateCardEventBus so
 * matching dashboard cards stay in step.
 */
package com.quarotro.ballantinesgolfclub.ui.tip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.TipAdapterDelegate;
import com.quarotro.ballantinesgolfclub.adapter.list.TipAdapter;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.FeedbackBus;
import com.quarotro.ballantinesgolfclub.bus.UpdateCardEventBus;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.request.StoreRequest;
import com.quarotro.ballantinesgolfclub.model.request.TipRequest;
import com.quarotro.ballantinesgolfclub.sql.StoreDataUtils;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.ui.listeners.ListTipsFragmentCommunicator;
import com.quarotro.ballantinesgolfclub.ui.tip.utils.OfflineTipsUtils;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.ParserActionUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.utils.VolleyUtils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own refresh, click, adapter-row, activity-filter and stored-tips listener, so
 * every callback reads and writes the same fields below.
 */
public class TipsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TipAdapterDelegate, ListTipsFragmentCommunicator, OfflineTipsUtils.GetStoredTipsListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final String tag = "TipsListFragment";
    /**
     * Set by casting getActivity() in onCreateView, so nearly every method here needs onCreateView
     * to have run first.
     */
    DashboardActivity activity;

    private String mParam1;
    private String mParam2;
    SwipeRefreshLayout swipeLayout;
    private RecyclerView mListView;
    TipAdapter adapter;
    /**
     * The list the adapter holds; it is only cleared and refilled in place after creation, so the
     * adapter keeps seeing the same object.
     */
    private ArrayList<Card> tips_list;
    LinearLayoutManager mLayoutManager;
    FrameLayout container_view;
    /**
     * One of "all_tips", "my_tips" or "my_favourites_tips"; it picks the request flags, the
     * empty-list message and the filter that refresh and load-more reuse.
     */
    private String current_filter_tips = "all_tips";
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Stays false until the first scroll state change, so onScrolled calls that happen before the
     * user scrolls cannot start a load-more.
     */
    boolean didScrolled = false;


    /**
     * True once a server page holds fewer than 10 cards; a filter change or the next response sets
     * it again.
     */
    private boolean endOfList = false;
    private boolean loading = false;

    public TipsListFragment() {
    }

    /**
     * Creates the fragment with no arguments, so the argument branch in onCreate finds nothing to
     * read.
     */
    public static TipsListFragment newInstance() {
        TipsListFragment fragment = new TipsListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tips_list, container, false);

        activity = (DashboardActivity) getActivity();

        container_view = (FrameLayout) view.findViewById(R.id.container_view);
        mListView = (RecyclerView) view.findViewById(R.id.list_tips);
        mListView.setHasFixedSize(true);

        // Keeps an existing list when the view is rebuilt for the same fragment instance, so cards
        // already loaded are not thrown away.
        if (tips_list == null) {
            tips_list = new ArrayList<Card>();
        }

        // Runs before the adapter exists, but Volley delivers its response later on the main
        // thread and the stored-tips result is posted through the activity handler, so both reach
        // updatelist after the adapter below is attached.
        loadTips();
        adapter = new TipAdapter(activity.getApplicationContext(), tips_list, this);

        mLayoutManager = new LinearLayoutManager(activity);

        mListView.setAdapter(adapter);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setOnClickListener(this);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container_tips);
        swipeLayout.setOnRefreshListener(this);
        // Places the refresh spinner between 20dp and 70dp from the top, converted to pixels for
        // this screen.
        swipeLayout.setProgressViewOffset(true, (int) Utils.convertDIPtoPixels(getActivity(), 20), (int) Utils.convertDIPtoPixels(getActivity(), 70));

        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change counts as a user scroll and also asks the activity to
                // run open_closeFilter(true).
                didScrolled = true;
                activity.open_closeFilter(true);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                // With an empty list findFirstVisibleItemPosition returns -1, so the sum below is
                // -1 against a total of 0 and no load-more starts; loadmore relies on this because
                // it reads the last card.
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                // loading blocks a second page request while one is in flight. updatelist() resets
                // it when the page arrives, and the listeners when it fails.
                if (!loading) {
                    if (!endOfList && didScrolled && Utils.isConnected(getActivity().getApplicationContext())) {
                        // Bottom reached when visible plus first position covers the total, e.g. 3
                        // visible starting at position 7 of 10 gives 10 >= 10 and one page request
                        // starts.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && activity.checkInternet()) {
                            //End of list
                            loading = true;
                            LogUtils.LOGD("more", "load more tips CALL service");
                            loadmore();
                        }
                    } else if (endOfList && (visibleItemCount + pastVisiblesItems) >= totalItemCount && totalItemCount >= 3) {
                        if (mLayoutManager.findLastCompletelyVisibleItemPosition() == totalItemCount - 1)
                            moveMoreButton(true);
                        else
                            moveMoreButton(false);
                    } else {
                        // Any other case, including offline scrolling before the end, moves the
                        // button back.
                        moveMoreButton(false);
                    }
                }
            }

        });

        return view;
    }

    /**
     * Online it asks the server for the first all_tips page as a refresh; offline it reads every
     * stored tip, because a null type means no filter.
     */
    public void loadTips() {
        if (activity.checkInternet()) {
            activity.showLoading();
            callLoadtips("all_tips", null, true);
        } else {
            activity.showLoading();
            OfflineTipsUtils.getStoredTips(activity.getApplicationContext(), this, activity.getDatasource(), null);
        }
    }


    /**
     * An empty list shows an overlay whose message matches the current filter; a non-empty one
     * removes the overlay.
     */
    public void checkTipsItems() {
        if (tips_list != null) {
            if (tips_list.size() == 0) {
                String message = activity.getResources().getString(R.string.no_tips_filter_all_tips);
                if (TextUtils.equals(current_filter_tips, "my_tips"))
                    message = activity.getResources().getString(R.string.no_tips_filter_my_tips);
                else if (TextUtils.equals(current_filter_tips, "my_favourites_tips"))
                    message = activity.getResources().getString(R.string.no_tips_filter_fav_tips);
                activity.addNoVenuesOrTips(activity, container_view, message);
            } else {
                activity.removeNoVenuesOrTips(activity, container_view);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is cleared after a fixed 5 seconds whatever the request does, and at once
        // when there is no connection.
        if (activity.checkInternet()) {
            refreshTips();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(false);

                }
            }, 5000);

        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Called after every page or stored read; clearing loading here is what lets the next scroll
     * request another page.
     */
    public void updatelist(boolean moveTop) {
        loading = false;
        if (adapter == null) {
            adapter = new TipAdapter(activity.getApplicationContext(), tips_list, this);
            mListView.setAdapter(adapter);
        } else {
            if (moveTop)
                clearScroll();
            adapter.notifyDataSetChanged();
        }
        // The empty-filter overlay is only checked online; offline empty results are shown by
        // manageStoredTips through addNoInternet instead.
        if (activity.checkInternet())
            checkTipsItems();
    }

    /**
     * Receives the activity's cached cards for a filter and swaps them into tips_list, hiding the
     * more button and resetting endOfList since the paging state belongs to the old filter.
     */
    public void setCurrentFilterList(ArrayList<Card> tips, String filter) {
        moveMoreButton(false);
        endOfList = false;
        current_filter_tips = filter;
        tips_list.clear();
        Log.d("filter tips", "tips to add size" + tips.size());
        tips_list.addAll(tips);
        Log.d("filter tips", "tips size" + tips_list.size());
        // An empty cache means this filter has not been loaded yet, so it is fetched from the
        // server or, offline, read from the store.
        if (tips_list.size() == 0) {
            if (activity.checkInternet()) {
                activity.removeNoInternet(activity, container_view);
                activity.showLoading();
                callLoadtips(filter, null, true);
            } else {
                loadStoredFiltererTips(filter);
            }
        } else {
            activity.removeNoInternet(activity, container_view);
            updatelist(true);
        }


    }

    /**
     * Maps filter names to stored types: "my_tips" to "my_tip", "my_favourites_tips" to
     * "favourite", and any other name to null, which reads every stored tip.
     */
    public void loadStoredFiltererTips(String filter) {
        activity.showLoading();
        String type = null;
        if (TextUtils.equals(filter, "my_tips"))
            type = "my_tip";
        else if (TextUtils.equals(filter, "my_favourites_tips"))
            type = "favourite";

        if (type == null)
            OfflineTipsUtils.getStoredTips(activity.getApplicationContext(), this, activity.getDatasource(), null);
        else
            OfflineTipsUtils.getStoredTips(activity.getApplicationContext(), this, activity.getDatasource(), type);
    }

    /**
     * Reloads the current filter's first page as a refresh, which replaces tips_list when it
     * arrives; offline it does nothing.
     */
    public void refreshTips() {
        if (activity.checkInternet()) {
            activity.removeNoInternet(activity, container_view);
            callLoadtips(current_filter_tips, null, true);
        }
    }

    public void loadmore() {
        // Uses the last card's id as the paging offset, so the server returns the cards after it;
        // tips_list must not be empty here.
        int lastId = tips_list.get(tips_list.size() - 1).getCard_id();
        callLoadtips(current_filter_tips, lastId, false);
    }

    public void clearScroll() {
        if (mListView != null)
            mListView.smoothScrollToPosition(0);
    }

    public void setEndOfList(boolean endOfList_) {
        this.endOfList = endOfList_;
    }

    @Override
    public void onAttach(Activity activity) {
        // Registers this fragment with the activity so filter changes arrive through
        // passFilteredTipsToFragment; onDetach clears the link.
        super.onAttach(activity);
        ((DashboardActivity) activity).fragmentCommunicator = this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses the activity field saved in onCreateView rather than getActivity(), which can
        // already return null during detach.
        activity.fragmentCommunicator = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row from tips_list when the fragment comes back to the front.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onTipSelected(int position) {
        activity.gotoVenueDetails(position);
    }

    @Override
    public void onTipReport(int position) {
        // The adapter reports a position; the card id at that position is what the report screen
        // receives.
        gotoReportTip(tips_list.get(position).getCard_id());
    }

    @Override
    public void onTipFavourite(int position, boolean favourite) {
        // The card's favourite flag is changed in place as 1 or 0 before likeTip runs, so the row
        // shows the new state the next time it is bound.
        if (favourite) {
            tips_list.get(position).setFavourite(1);
            likeTip(tips_list.get(position), true);
        } else {
            tips_list.get(position).setFavourite(0);
            likeTip(tips_list.get(position), false);
        }

    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void passFilteredTipsToFragment(ArrayList<Card> _tips, String filter) {
        setCurrentFilterList(_tips, filter);
    }

    public void gotoReportTip(int id) {
        // Opens ReportTipActivity with the tip id under the "tipId" extra.
        Intent report_tip = new Intent(getActivity(), ReportTipActivity.class);
        report_tip.putExtra("tipId", id);
        startActivity(report_tip);
    }

    /**
     * Online the change is posted to the favourite-tip endpoint and the dashboard event waits for
     * success; offline the event is posted at once and needtoUpdate becomes 1 for the stored rows.
     */
    public void likeTip(Card card, boolean islike) {
        int needtoUpdate = 0;
        if (activity.checkInternet()) {
            TipRequest request = new TipRequest();
            request.setTipSelected(card);
            request.setTipID(card.getCard_id());
            request.setFavourites(islike);
            request.setToken(SharedPreferenceUtils.getActiveTokenSession(getActivity()));
            callServiceLikeTip(Constants.getDomainWithUrl(activity, "/mobile-api/favourite-tip"), request);
        } else {
            needtoUpdate = 1;
            updateTipCardonDashboard(islike, card);
        }
        //update tip card on the same view
        updateFavTips(card, islike, false, needtoUpdate);
        //update tip card on the dashboard
        updateFavTips(card, islike, true, needtoUpdate);
    }

    public void updateTipCard(boolean fav) {
        Log.d("update", "update1");
    }

    //Service methods

    public void callLoadtips(String filter, Integer lastId, boolean refresh) {
        TipRequest request = new TipRequest();
        request.setToken(SharedPreferenceUtils.getActiveTokenSession(activity));
        request.setRefresh(refresh);
        request.setFilter(filter);

        if (lastId != null) {
            request.setOffset_lastId(lastId);
        }
        // "all_tips" sets neither flag, so the server receives no filter parameter for it.
        if (!TextUtils.equals(filter, "all_tips")) {
            if (TextUtils.equals(filter, "my_tips"))
                request.setMyTip(true);
            else if (TextUtils.equals(filter, "my_favourites_tips"))
                request.setFavourites(true);
        }

        callServiceGetTipsDetails(Constants.getDomainWithUrl(activity, "/mobile-api/tips"), request);
    }

    public void showFeedback(ParserActionUtils.ResponseAction action) {
        EventBus.getDefault().post(new FeedbackBus(action));
    }


    /**
     * Builds the query string, e.g. filter "my_tips" with lastId 42 gives
     * url?language=<locale>&myTip=1&last_id=42; if both flags were set, favourite would win.
     */
    public void callServiceGetTipsDetails(final String url, final TipRequest request) {

        String parameter = url + "?language=" + VolleyRequest.getLocaleParameter();

        if (request.isFavourites())
            parameter += "&favourite=1";
        else if (request.isMyTip())
            parameter += "&myTip=1";

        if (request.getOffset_lastId() != null) {
            if (!request.isFavourites() && !request.isMyTip())
                parameter += "&last_id=" + request.getOffset_lastId();
            else
                parameter += "&last_id=" + request.getOffset_lastId();
        }

        LogUtils.LOGD("url", parameter);

        // The listeners capture refresh and filter as they were at call time, so a late response
        // is applied under the filter it was requested for.
        JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.GET, parameter, null,
                getTipsSuccessListener(request.isRefresh(), request.getFilter()), getTipsErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The server expects the scheme word "token" followed by the session token.
                headers.put("Authorization", "token " + request.getToken());
                // the token itself is kept out of the log
                LogUtils.LOGD("headers", headers.keySet().toString());
                return headers;
            }

        };
        // Caching is turned off so every refresh and page reaches the network.
        strReq.setShouldCache(false);
        // Tags the request "request_get_tip" on the shared app queue.
        AppController.getInstance().addToRequestQueue(strReq, "request_get_tip");
    }

    /**
     * Method parses the results, stores them into db on refresh and updates the list
     *
     * @return Response listener for the request
     */
    private Response.Listener<String> getTipsSuccessListener(final boolean refresh, final String filter) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //success
                LogUtils.LOGD("success", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Parsing json
                    Gson gson = new Gson();
                    // The body must hold a "tips" field with a JSON array of cards; a missing
                    // field throws JSONException and takes the catch branch.
                    String array_tips = jsonObject.getString("tips");
                    Card[] cards = gson.fromJson(array_tips, Card[].class);

                    // fewer than a full page means there is nothing more to load
                    if (cards.length < 10)
                        endOfList = true;
                    else
                        endOfList = false;
                    // Storing the tips in the ArrayList
                    if (refresh) {
                        storeTips(new ArrayList<>(Arrays.asList(cards)), filter);
                        tips_list.clear();
                    }
                    tips_list.addAll(new ArrayList<Card>(Arrays.asList(cards)));
                    updatelist(refresh);
                    // The activity gets only this page plus the refresh flag, so it can replace or
                    // extend its own cached list for the filter.
                    activity.updateFiltersTips(new ArrayList<Card>(Arrays.asList(cards)), filter, refresh);
                    activity.dismissLoading();
                } catch (final JSONException e) {
                    // Resetting loading on a parse failure lets the next scroll try the same page
                    // again.
                    loading = false;
                    activity.dismissLoading();
                    activity.showMessage(getResources().getString(R.string.error_title), getResources().getString(R.string.main_general_error));
                }
            }
        };
    }

    /**
     * Method responds to the errors thrown by the api call
     *
     * @return Response error listener for the request
     */
    private Response.ErrorListener getTipsErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The page never came, so the next scroll may ask for it again.
                loading = false;
                activity.dismissLoading();
                LogUtils.LOGD("onErrorResponse", error.toString());
                if (error != null) {
                    LogUtils.LOGD("onErrorResponse", error.toString());
                    // VolleyUtils turns the error into a title and message; when it yields null
                    // the generic error strings are shown.
                    ErrorMessage error_message = VolleyUtils.getErrorMessageResponse(error, activity.getApplicationContext());
                    if (error_message != null)
                        activity.showMessage(error_message.getTitle(), error_message.getMessage());
                    else
                        activity.showMessage(getResources().getString(R.string.error_title), getResources().getString(R.string.main_general_error));

                } else
                    activity.showMessage(getResources().getString(R.string.error_title), getResources().getString(R.string.main_general_error));
            }
        };
    }

    public void callServiceLikeTip(final String url, final TipRequest request) {


        // isFavourites true sends "add", false sends "delete"; tipId, action and language travel
        // as POST parameters.
        String action = "add";
        if (!request.isFavourites())
            action = "delete";


        Map<String, String> params = new HashMap<String, String>();
        params.put("tipId", "" + request.getTipID());
        params.put("action", action);
        params.put("language", VolleyRequest.getLocaleParameter());


        LogUtils.LOGD("params", params.toString());


        JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.POST, url, params,
                likeTipSuccessListener(request.isFavourites(), request.getTipSelected()), likeTipErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "token " + request.getToken());
                // the token itself is kept out of the log
                LogUtils.LOGD("headers", headers.keySet().toString());
                return headers;
            }

        };
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "request_favourite");
    }

    /**
     * Method tracks the like, updates the dashboard card and shows earned medals
     *
     * @return Response listener for the request
     */
    private Response.Listener<String> likeTipSuccessListener(final boolean add, final Card tipSelected) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //success
                LogUtils.LOGD("likeTipSuccessListener", response.toString());

                //tracking event
                if (add) {
                    // userId stays null when the response lacks "earnings" or its "user_id", and
                    // the like is still tracked with that null.
                    String userId = null;
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        String earnings = jsonResponse.getString("earnings");

                        JSONObject jsonEarnings = new JSONObject(earnings);
                        userId = jsonEarnings.getString("user_id");
                    } catch (JSONException e) {

                    }
                    // Only adds are tracked, using the card's venue type as text, its venue name
                    // and the user id.
                    DbiAnalytics.trackLikeTip(String.valueOf(tipSelected.getVenueType()), tipSelected.getVenueName(), userId);
                }


                // On the online path the dashboard card is told about the change only here, after
                // the server accepts it.
                updateTipCardonDashboard(add, tipSelected);

                // Medal feedback is posted only when the action is flagged as earned and carries
                // at least one medal.
                ParserActionUtils.ResponseAction action = ParserActionUtils.parseAction(response);

                // if we get medals, event bus will take care of that
                if (action.isMedalEarned()) {
                    if (action.getMedals() != null && action.getMedals().size() > 0) {
                        showFeedback(action);
                    }
                }
            }
        };
    }

    /**
     * Method responds to the errors thrown by the api call
     *
     * @return Response error listener for the request
     */
    private Response.ErrorListener likeTipErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only logged; the card keeps the flag set in onTipFavourite and the
                // local rows already updated by likeTip.
                if (error != null) {
                    LogUtils.LOGD("onErrorResponse", error.toString());
                }
            }
        };
    }


    // ---- Communication with activity
    public void updateTipCardonDashboard(boolean fav, Card tipUpdated) {
        // Carries the card id, the new favourite state and the card itself to whichever
        // subscribers listen on the default bus.
        EventBus.getDefault().post(new UpdateCardEventBus(tipUpdated.getCard_id(), fav, tipUpdated));
    }

    public void moveMoreButton(boolean remove) {
        // Moving the more button is done by the activity, which owns it.
        activity.moveMoreButton(remove);
    }
//-------- Db operations

    public void storeTips(ArrayList<Card> tips, String filter) {
        LogUtils.LOGD("storing", "storing tips sze:" + tips.size() + " filter" + filter);
        // Only "all_tips" pages are saved, as a StoreRequest with cards and the storeTips flag;
        // filtered pages are kept only in memory.
        if (tips != null && TextUtils.equals(filter, "all_tips")) {
            StoreRequest request = new StoreRequest();
            request.setCards(tips);
            request.setStoreTips(true);
            StoreDataUtils.storeDatabase(request, activity.getApplicationContext(), activity.getDatasource());
        }

    }

    /**
     * Sends one update for a card id with favourite 1 or 0; isDashboardCard chooses the dashboard
     * card rows over the tips rows, so likeTip calls it once for each.
     */
    public void updateFavTips(Card tip, boolean islike, boolean isDashboardCard, int needToUpdate) {
        LogUtils.LOGD("updating", "updating tip");
        if (tip != null) {
            StoreRequest request = new StoreRequest();
            request.setNeedToUpdate(needToUpdate);
            if (islike)
                request.setUpdateFAvourite(1);
            else
                request.setUpdateFAvourite(0);
            request.setCardID("" + tip.getCard_id());

            if (isDashboardCard) {
                request.setUpdateCards(true);
            } else {
                request.setUpdateTips(true);
            }

            StoreDataUtils.updateDatabase(request, activity.getApplicationContext(), activity.getDatasource());
        }
    }

    @Override
    public void ongetStoredTipsSuccess(final ArrayList<Card> _tips, final String filter_type) {
        // Runs manageStoredTips through the activity's handler rather than on the thread that
        // delivered the stored result.
        activity.mHandler.post(new Runnable() {
            @Override
            public void run() {
                manageStoredTips(_tips, filter_type);
            }
        });
    }

    public void manageStoredTips(ArrayList<Card> tips, String filter_type) {
        // A null type means every stored tip was read, so tips_list is replaced, and an empty
        // result shows the no-connection overlay.
        if (filter_type == null) {
            tips_list.clear();
            tips_list.addAll(tips);
            activity.dismissLoading();
            if (tips_list != null && tips_list.size() != 0) {
                updatelist(true);
                activity.updateFiltersTips(tips_list, "all_tips", true);
            } else {
                activity.addNoInternet(activity, container_view);
            }
        } else {
            // For a filtered read setCurrentFilterList has already cleared tips_list, so the
            // stored cards are appended to an empty list.
            if (tips != null && tips.size() != 0) {
                tips_list.addAll(tips);
                // filter_type is the stored column; the activity keeps its lists by filter name.
                activity.updateFiltersTips(tips, current_filter_tips, true);
            } else {
                activity.addNoInternet(activity, container_view);
            }

            updatelist(true);
            activity.dismissLoading();
        }
    }

    @Override
    public void ongetStoredTipsError() {

    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String text);
    }

}
