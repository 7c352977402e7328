/*
 * Shows the user's yard total and a paged list of yard actions, fetched 10 at a time through
 * ScoreBoardUtil, or read from the activity's datasource when checkInternet_message fails.
 * onCreateView builds the list and its scroll listener and then starts the first load. Results
 * come back through the CollectYards and CollectStoredYards callbacks. Those callbacks change
 * total_yards and yards_list and then post UPDATE_YARDS and UPDATE_LIST to mHandler, whose
 * handleMessage updates the counter, saves the total and redraws the adapter. The loading and
 * endOfList flags and offset_yards decide when scrolling may ask for another page. A tapped item
 * fills and places the action bubble, and any scroll or swipe refresh hides it again.
 */
package com.quarotro.ballantinesgolfclub.ui.scorecard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.YardActionsAdapterDelegate;
import com.quarotro.ballantinesgolfclub.adapter.list.YardActionsAdapter;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.common.ListCommons;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.UserYardActions;
import com.quarotro.ballantinesgolfclub.model.YardActions;
import com.quarotro.ballantinesgolfclub.model.request.LoadRequest;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.ui.scorecard.util.ScoreBoardUtil;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.TestJsonUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusBoldCondensed;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusLight;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegular;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;

import java.util.ArrayList;

public class MyYardsFragment extends Fragment implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, YardActionsAdapterDelegate, TestJsonUtils.JsonYardsUtilsListener,
        ScoreBoardUtil.CollectYardsListener, ScoreBoardUtil.CollectStoredYardsListener {


    /**
     * The adapter is given this same list instance, so every change to it must be followed by an
     * UPDATE_LIST message to redraw the rows.
     */
    private ArrayList<YardActions> yards_list;
    YardActionsAdapter adapter;
    private RecyclerView mListView;
    TextViewPlusRegular action_bubble_text;
    TextViewPlusBoldCondensed number_yards;
    Handler mHandler;
    DashboardActivity activity;
    /**
     * What codes mHandler's messages carry, handled in handleMessage.
     */
    static final int REFRESH_LIST = 0;
    static final int UPDATE_LIST = 1;
    static final int UPDATE_YARDS = 2;
    private int total_yards = 0;
    SwipeRefreshLayout swipeLayout;
    LinearLayout info_yards;
    LinearLayoutManager mLayoutManager;
    /**
     * Stays false until the first scroll state change, so onScrolled calls made only by layout
     * cannot trigger loadmore.
     */
    boolean didScrolled = false;
    /**
     * Set when a page returns fewer than 10 actions, and cleared by a refresh or by loading stored
     * actions; while true, scrolling asks for no more pages.
     */
    private boolean endOfList = false;
    /**
     * True from the moment loadmore is called until a success, error or stored result arrives, so
     * repeated onScrolled events do not send the same request twice.
     */
    private boolean loading = false;
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    int offsetMarginActionBubble;
    /**
     * Static, so its value is shared by every instance of this fragment and outlives the view;
     * onResume resets it after a new view is built.
     */
    static int offsetCalculated = 0;
    /**
     * Offset of the last page requested: 0 after a refresh, and moved up by 10 for each loadmore.
     */
    private int offset_yards = 0;
    /**
     * Set by onCreateView and consumed by the next onResume, so the scroll reset happens once per
     * new view and not on every resume.
     */
    boolean resetView=false;
    RelativeLayout container_my_yards;
    /**
     * Top margin handed to the adapter; checkHideIntro fills it, so it must run before the adapter
     * is built.
     */
    int marginYArdsAdapter;
    TextViewPlusLight intro_my_yards;

    /**
     * The position argument is not used; every call returns a fresh fragment with no arguments.
     */
    public static MyYardsFragment newInstance(int position) {
        MyYardsFragment frag = new MyYardsFragment();


        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_yard, container, false);

        // Asks onResume to scroll to the top and reset the shared offset for this new view.
        resetView=true;

        activity = (DashboardActivity) getActivity();


        mHandler = new Handler(this);

        offsetMarginActionBubble = (int) activity.getResources().getDimension(R.dimen.size_action_yards);

        number_yards = (TextViewPlusBoldCondensed) rootView.findViewById(R.id.number_yards);

        action_bubble_text = (TextViewPlusRegular) rootView.findViewById(R.id.action_bubble_text);

        container_my_yards=(RelativeLayout) rootView.findViewById(R.id.container_my_yards);

        info_yards=(LinearLayout) rootView.findViewById(R.id.info_yards);

       intro_my_yards=(TextViewPlusLight) rootView.findViewById(R.id.intro_my_yards);


        TextViewPlusRegular badge_name_yards=(TextViewPlusRegular) rootView.findViewById(R.id.badge_name_yards);

        badge_name_yards.setText(SharedPreferenceUtils.getStringFromSharedPreference(activity.getApplicationContext(),
                "badge_name", ""));


        TextViewPlusRegularCondensed badge_id_yards=(TextViewPlusRegularCondensed) rootView.findViewById(R.id.badge_id_yards);

        badge_id_yards.setText(SharedPreferenceUtils.getStringFromSharedPreference(activity.getApplicationContext(),
                "badge_id", "BGC"));


        checkHideIntro();

        // Shows 0 on a new instance; when the fragment instance outlives its view, it shows the
        // last known total until fresh data arrives.
        number_yards.setText(Integer.toString(total_yards));

        mListView = (RecyclerView) rootView.findViewById(R.id.list_yards);

        mListView.setHasFixedSize(true);

        Log.d("on create", "on create");


        // The list survives view recreation when the fragment instance does, so it is emptied to
        // keep the reload from appending to old rows.
        if (yards_list == null) {
            yards_list = new ArrayList<YardActions>();

        } else {
            yards_list.clear();
        }


        adapter = new YardActionsAdapter(activity.getApplicationContext(), yards_list,this, marginYArdsAdapter);

        mLayoutManager = new LinearLayoutManager(activity);

        mListView.setAdapter(adapter);

        mListView.setLayoutManager(mLayoutManager);

        mListView.setItemAnimator(new DefaultItemAnimator());

        mListView.setOnClickListener(this);


        // SwipeRefreshLayout
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container_yards);
        swipeLayout.setOnRefreshListener(this);



        // Moves the refresh spinner between 20dp and 110dp from the top, converted to pixels.
        swipeLayout.setProgressViewOffset(true, (int) Utils.convertDIPtoPixels(getActivity(), 20),
                (int)  Utils.convertDIPtoPixels(getActivity(), 110));


        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                didScrolled = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 5 rows visible, the first visible row at position 15 and 20 items
                // in the adapter, 5 + 15 >= 20, so the last row is on screen and a next page is
                // requested.
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                // Both Utils.isConnected and activity.checkInternet must pass before a page is
                // requested.
                if (!loading && !endOfList && didScrolled && Utils.isConnected(getActivity().getApplicationContext())) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                        if (activity.checkInternet()) {
                            // Cleared again by OnCollectYardsSuccess, OnCollectYardsError or
                            // loadStoredActions.
                            loading = true;

                            LogUtils.LOGD("more", "load more yards CALL service");
                            loadmore();

                        }
                    }
                }

                // ListCommons.moveInfo gets the scroll delta, the info header and the current
                // offset, and its result is kept as the new shared offset.
                offsetCalculated=ListCommons.moveInfo(dy,info_yards,offsetCalculated);

                // Any scroll hides an open bubble, because its position was computed for the row
                // before it moved.
                hideActionInfo();

            }
        });


        // The first load runs on every view creation: a refresh when online, stored actions when
        // not.
        callServiceGetActionYards();


        return rootView;
    }

    /**
     * Counts how many times the intro has been shown, in shared preferences. For example, if
     * times_to_hide_intro is 3, the first three calls save 1, 2 and 3 and leave the intro visible.
     * From the fourth call on, the intro is hidden and the list's top margin shrinks by 60dp to
     * take its place.
     */
    public void checkHideIntro() {

        int times = activity.getResources().getInteger(R.integer.times_to_hide_intro);

        int timesChecked = SharedPreferenceUtils.getIntFromSharedPreference(activity.getApplicationContext(),
                "my_yards_times_checked", 0);

        marginYArdsAdapter = (int) activity.getResources().getDimension(R.dimen.margin_top_yards_list);

        if (timesChecked < times) {
            timesChecked++;

            SharedPreferenceUtils.saveToSharedPreference(activity.getApplicationContext(),
                    "my_yards_times_checked", timesChecked);


        } else {

            LogUtils.LOGD("bottom","height burro"+intro_my_yards.getMeasuredHeight());


            marginYArdsAdapter = (int) (marginYArdsAdapter - Utils.convertDIPtoPixels(activity,60));

            intro_my_yards.setVisibility(View.GONE);


        }
    }


    /**
     * Loads actions from the bundled "yards.json" file instead of the service; the result arrives
     * in OnJsonYardsUtilsListener.
     */
    public void getYards() {


        activity.showLoading();


        //Testing call
        ScoreBoardUtil.getYards(activity.getApplicationContext(), "yards.json", this);

    }

    /**
     * Both branches show the loading indicator; it is dismissed by UPDATE_LIST or by the error
     * callbacks.
     */
    public void callServiceGetActionYards() {


        if (activity.checkInternet_message()) {

            activity.showLoading();

            refresh();

        } else {

            activity.showLoading();

            Log.d("on getting stores", "on stored");
            ScoreBoardUtil.getStoredUserActions(activity.getApplicationContext(), this,
                    activity.getDatasource());


        }


    }

    /**
     * The offset moves on before the request is sent. The first page is always the refresh at 0,
     * so the first loadmore asks for offset 10, the next for 20. OnCollectYardsError moves it back if
     * the request fails.
     */
    public void loadmore() {

        offset_yards = offset_yards + 10;

        LoadRequest request = new LoadRequest();
        request.setLimit(10);
        request.setOffset(offset_yards);
        request.setToken(SharedPreferenceUtils.getActiveTokenSession(activity.getApplicationContext()));


        ScoreBoardUtil.collectYards(activity.getApplicationContext(), request, this);


    }

    /**
     * Requests the first page of 10 with the refresh flag. When the success callback receives
     * refresh true, it resets offset_yards and endOfList, replaces the list and stores the page.
     */
    public void refresh() {

        //refresh
        LoadRequest request = new LoadRequest();
        request.setLimit(10);
        request.setOffset(0);
        request.setRefresh(true);
        request.setToken(SharedPreferenceUtils.getActiveTokenSession(activity.getApplicationContext()));


        ScoreBoardUtil.collectYards(activity.getApplicationContext(), request, this);

    }


    /**
     * Replaces the list with stored actions and clears endOfList and loading, so a later scroll,
     * once online, can request more pages.
     */
    public void loadStoredActions(UserYardActions actions) {

        Log.d("on getting stores", "on stored 6");

        LogUtils.LOGD("on getting stores", "total:" + actions.getTotal_yards());

        total_yards = actions.getTotal_yards();

        // The message is handled later on the handler's thread, after total_yards has already been
        // set here.
        mHandler.sendEmptyMessage(UPDATE_YARDS);


        yards_list.clear();

        endOfList = false;

        LogUtils.LOGD("on getting stores", "size:" + actions.getYards_actions().size());


        yards_list.addAll(actions.getYards_actions());


        mHandler.sendEmptyMessage(UPDATE_LIST);

        loading = false;

    }


    /**
     * Picks the bubble text by the action id of the item at pos. For venue and tip actions it
     * prefers the name from the server context, then the venue name or badge saved on a stored
     * item of the matching type, and otherwise a generic string. An action id not matched here
     * leaves the bubble with its previous text.
     */
    private void showActionInfo(int pos, int offset) {


        if (yards_list.get(pos).getActionId() == YardActions.RECOMMEND_VENUE_ID) {


            if (yards_list.get(pos).getContext() != null && yards_list.get(pos).getContext().getVenue() != null) {

                action_bubble_text.setText(
                        activity.getResources().getString(R.string.action_recommend_venue,
                                yards_list.get(pos).getContext().getVenue().getName()));


            } else if (yards_list.get(pos).isStored() && yards_list.get(pos).getVenue_name() != null &&
                    yards_list.get(pos).isActionTypeVenue()) {

                action_bubble_text.setText(
                        activity.getResources().getString(R.string.action_recommend_venue,
                                yards_list.get(pos).getVenue_name()));

            } else {

                action_bubble_text.setText(
                        activity.getResources().getString(R.string.action_recommend_venue_no_name));


            }

        } else if (yards_list.get(pos).getActionId() == YardActions.LIKE_TIP_ID) {

            if (yards_list.get(pos).getContext() != null && yards_list.get(pos).getContext().getVenue() != null) {

                action_bubble_text.setText(
                        activity.getResources().getString(R.string.action_like_user_tip,
                                yards_list.get(pos).getContext().getVenue().getName()));


            } else if (yards_list.get(pos).isStored() && yards_list.get(pos).getVenue_name() != null &&
                    yards_list.get(pos).isActionTypeVenue()) {

                action_bubble_text.setText(
                        activity.getResources().getString(R.string.action_like_user_tip,
                                yards_list.get(pos).getVenue_name()));

            } else {

                action_bubble_text.setText(
                        activity.getResources().getString(R.string.action_like_user_tip_no_name));


            }


        } else if (yards_list.get(pos).getActionId() == YardActions.USER_TIP_LIKED_ID) {

            if (yards_list.get(pos).getContext() != null && yards_list.get(pos).getContext().getTip() != null) {


                action_bubble_text.setText(
                        activity.getResources().getString(R.string.action_like_user_tip,
                                yards_list.get(pos).getContext().getTip().getBadge()));


            } else if (yards_list.get(pos).isStored() && yards_list.get(pos).getUser_badge() != null &&
                    yards_list.get(pos).isActionTypeUser()) {

                action_bubble_text.setText(
                        activity.getResources().getString(R.string.action_like_user_tip,
                                yards_list.get(pos).getUser_badge()));

            } else {

                action_bubble_text.setText(
                        activity.getResources().getString(R.string.action_like_user_tip_no_name));


            }

        } else if (yards_list.get(pos).getActionId() == YardActions.INVITE_FRIEND_ID) {

            action_bubble_text.setText(
                    activity.getResources().getString(R.string.action_invite_friend));

        } else if (yards_list.get(pos).getActionId() == YardActions.FRIEND_JOINED_ID) {
            action_bubble_text.setText(
                    activity.getResources().getString(R.string.action_friend_joined));
        } else if (yards_list.get(pos).getActionId() == YardActions.USER_JOINED_FROM_INVITE_ID) {
            action_bubble_text.setText(
                    activity.getResources().getString(R.string.action_friend_joined));
        } else if (yards_list.get(pos).getActionId() == YardActions.TUTORIAL_COMPLETE_ID) {
            action_bubble_text.setText(
                    activity.getResources().getString(R.string.action_tutorial_completed));
        } else if (yards_list.get(pos).getActionId() == YardActions.CHECKIN_ID) {

            if (yards_list.get(pos).getContext() != null && yards_list.get(pos).getContext().getVenue() != null) {

                action_bubble_text.setText(
                        activity.getResources().getString(R.string.action_check_venue,
                                yards_list.get(pos).getContext().getVenue().getName()));


            } else if (yards_list.get(pos).isStored() && yards_list.get(pos).getVenue_name() != null &&
                    yards_list.get(pos).isActionTypeVenue()) {

                action_bubble_text.setText(
                        activity.getResources().getString(R.string.action_check_venue,
                                yards_list.get(pos).getVenue_name()));

            } else {

                action_bubble_text.setText(
                        activity.getResources().getString(R.string.action_check_venue_no_name));


            }


        } else if (yards_list.get(pos).getActionId() == YardActions.AUTHOR_TIP_ID) {

            // Author tips try four sources in turn: the tip badge from context, the venue name
            // from context, the stored user badge, and then the stored venue name.
            if (yards_list.get(pos).getContext() != null && yards_list.get(pos).getContext().getTip() != null) {


                action_bubble_text.setText(
                        activity.getResources().getString(R.string.action_like_user_tip,
                                yards_list.get(pos).getContext().getTip().getBadge()));


            } else if (yards_list.get(pos).getContext() != null && yards_list.get(pos).getContext().getVenue() != null) {


                action_bubble_text.setText(
                        activity.getResources().getString(R.string.action_added_tip_venue,
                                yards_list.get(pos).getContext().getVenue().getName()));


            } else if (yards_list.get(pos).isStored() && yards_list.get(pos).getUser_badge() != null
                    && yards_list.get(pos).isActionTypeUser()) {

                action_bubble_text.setText(
                        activity.getResources().getString(R.string.action_like_user_tip,
                                yards_list.get(pos).getUser_badge()));

            } else if (yards_list.get(pos).isStored() && yards_list.get(pos).getVenue_name() != null &&
                    yards_list.get(pos).isActionTypeVenue()) {

                action_bubble_text.setText(
                        activity.getResources().getString(R.string.action_added_tip_venue,
                                yards_list.get(pos).getVenue_name()));

            } else {

                action_bubble_text.setText(
                        activity.getResources().getString(R.string.action_added_tip_venue_no_name));


            }

        }


        action_bubble_text.setVisibility(View.VISIBLE);


        // Measuring with unspecified specs gives a measured height before layout, which the margin
        // below relies on.
        action_bubble_text.measure(0, 0);

        // The top margin becomes offset minus this value. For example, with a measured height of
        // 120 and a conversion result of 20, margin is 100, and a row offset of 300 places the
        // bubble 200 from the top.
        int margin = action_bubble_text.getMeasuredHeight() - (int) Utils.convertPixelstoDIP(activity, 40);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        // The side margins of 20 are raw pixels, not dp.
        params.setMargins(20, offset - margin, 20, 0);

        action_bubble_text.setGravity(Gravity.CENTER);

        action_bubble_text.setLayoutParams(params);

        action_bubble_text.setAllCaps(true);


    }

    /**
     * Acts only while the bubble is visible, so the scroll events that call this do not redraw the
     * adapter each time.
     */
    private void hideActionInfo() {
        if (action_bubble_text.getVisibility() == View.VISIBLE) {
            action_bubble_text.setVisibility(View.GONE);

            adapter.setSelected(false);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case REFRESH_LIST:


                break;
            case UPDATE_LIST:


                activity.dismissLoading();

                adapter.notifyDataSetChanged();


                break;

            case UPDATE_YARDS:

                number_yards.setText(Integer.toString(total_yards));

                // Saves the total under "total_user_yards" each time the counter is updated.
                SharedPreferenceUtils.saveToSharedPreference(activity.getApplicationContext(),
                        "total_user_yards", total_yards);

                break;

            default:
                activity.dismissLoading();
                break;
        }
        return false;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {


        // The spinner and the request wait two seconds after the pull. The request goes out only
        // if the connection check passes then, and it does not set loading.
        hideActionInfo();

        //trigger service and refresh adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                swipeLayout.setRefreshing(false);

                if (activity.checkInternet())
                    refresh();
            }
        }, 2*1000);


    }

    public void setEndOfList(boolean endOfList) {
        this.endOfList = endOfList;
    }

    public void resetOffsetCalculated(){
        offsetCalculated=0;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only on the first resume after onCreateView, so coming back to an existing view
        // keeps its scroll position.
        if (resetView) {
            resetView=false;

            resetOffsetCalculated();

            if (mLayoutManager!=null) {
                mLayoutManager.scrollToPositionWithOffset(0, 0);

            }

        }


    }

    /**
     * Called by the adapter when a row is tapped; position indexes yards_list and topOffset
     * becomes the bubble's top position.
     */
    @Override
    public void onYardActionsSelected(int position, int topOffset) {

        DbiAnalytics.trackAction("ballantinesapp.YardIconClicked");

        showActionInfo(position, topOffset);

    }


    @Override
    public void OnJsonYardsUtilsListener(ArrayList<YardActions> yards) {

        // Adds the file's actions after any rows already in the list, without clearing it. The
        // total is re-shown unchanged.
        mHandler.sendEmptyMessage(UPDATE_YARDS);


        yards_list.addAll(yards);

        activity.dismissLoading();

        mHandler.sendEmptyMessage(UPDATE_LIST);

    }

    @Override
    public void OnCollectYardsSuccess(UserYardActions actions, boolean refresh) {



        // Example: a refresh returning 10 actions leaves endOfList false; a loadmore at offset 10
        // returning 4 sets it true, and scrolling asks for no more pages.
        total_yards=actions.getTotal_yards();

        mHandler.sendEmptyMessage(UPDATE_YARDS);


        if (refresh) {

            offset_yards=0;
            endOfList = false;
            yards_list.clear();

            //Store Yards
            ScoreBoardUtil.storeActions(activity.getApplicationContext(),
                    activity.getDatasource(), actions);

        }

        if (actions.getYards_actions().size()<10) {

            endOfList=true;
        } else {

            endOfList=false;
        }

       //Add yards to list
        yards_list.addAll(actions.getYards_actions());

        mHandler.sendEmptyMessage(UPDATE_LIST);

        loading = false;

    }

    @Override
    public void OnCollectYardsError(ErrorMessage error_message) {
        // Clearing this lets the next scroll to the end try again, with the same page if a next page
        // failed.
        if (loading) {
            // Only a pending loadmore moved the offset, so only then is it rolled back; a failed
            // refresh leaves it unchanged.
            offset_yards = offset_yards - 10;
        }
        loading = false;

        activity.dismissLoading();

        // A null error falls back to the generic error title and message.
        if (error_message!=null) {
            activity.showMessage(error_message.getTitle(), error_message.getMessage());
        } else {
            activity.showMessage(getResources().getString(R.string.error_title),
                    getResources().getString(R.string.main_general_error));
        }
    }

    @Override
    public void OnCollectStoredYardsSuccess(UserYardActions actions,boolean refresh) {

        Log.d("on getting stores", "on stored 5");

        loadStoredActions(actions);
    }

    @Override
    public void OnCollectStoredYardsError() {
        // Leaves the list and total as they were and only ends the loading indicator.
        activity.dismissLoading();
    }
}
