/*
 * Shows the user's medals in a two-column grid that fills in pages of ten from ScoreBoardUtil.
 * When the view is created it asks for the first page through refresh() if online, or for the
 * stored medals from the activity's datasource if offline. Both replies go through
 * updateMedalsReceived, which replaces or extends mMedalsList, caches service results and posts
 * UPDATE_LIST and UPDATE_MEDALS so the grid and counter redraw. Reaching the end of the grid asks
 * for the next page, while the loading flag blocks requests from overlapping and endOfList stops
 * paging. Tapping a medal opens MedalDetailsActivity, with a shared image transition only for
 * achieved medals.
 */
package com.quarotro.ballantinesgolfclub.ui.scorecard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.MedalAdapterDelegate;
import com.quarotro.ballantinesgolfclub.adapter.grid.MedalsAdapter;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.common.ListCommons;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.Medal;
import com.quarotro.ballantinesgolfclub.model.UserMedals;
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

/**
 * Acts as its own Handler.Callback, so list and counter updates posted from the ScoreBoardUtil
 * callbacks run on the thread that built mHandler in onCreateView.
 */
public class MyMedalsFragment extends Fragment implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener, MedalAdapterDelegate, TestJsonUtils.JsonMedalsUtilsListener, ScoreBoardUtil.CollectMedalsListener, ScoreBoardUtil.CollectStoredMedalsListener
{

    DashboardActivity activity;
    private RecyclerView mListView;
    private ArrayList<Medal> mMedalsList;
    /**
     * Achieved count from the latest response, shown through the R.string.medals format; stays 0
     * until the first reply.
     */
    private int total_medals = 0;
    /**
     * Set by checkHideIntro and handed to MedalsAdapter, so it must be computed before the adapter
     * is built.
     */
    int marginTop;
    /**
     * onScrolled can also fire after a layout pass, so paging waits until the user has actually
     * changed the scroll state.
     */
    boolean didScrolled = false;
    /**
     * True once a page held fewer than ten medals; it stops loadmore and lets the end-of-list
     * button logic run instead.
     */
    private boolean endOfList = false;
    /**
     * Set before loadmore and cleared by updateMedalsReceived or OnCollectMedalsError, so only one
     * page request is outstanding.
     */
    private boolean loading = false;
    /**
     * Offset of the last requested page, in steps of ten; refresh and a refreshing success reset
     * it to 0.
     */
    private int offset_medals = 0;
    /**
     * Set for each newly created view and consumed once in onResume, so a new view starts scrolled
     * to the top.
     */
    boolean resetView = false;
    static final int REFRESH_LIST = 0;
    /**
     * Message codes for mHandler; handleMessage acts on UPDATE_LIST and UPDATE_MEDALS.
     */
    static final int UPDATE_LIST = 1;
    static final int UPDATE_MEDALS = 2;
    Handler mHandler;
    SwipeRefreshLayout swipeLayout;
    MedalsAdapter adapter;
    TextViewPlusLight intro_medals;
    FrameLayout intro_medals_divider;
    LinearLayout info_medals;
    /**
     * Static, so it is shared by every instance and outlives the view; it holds the running offset
     * that ListCommons.moveInfo returns for the info header.
     */
    static int offsetCalculated = 0;
    TextViewPlusBoldCondensed number_medals;

    GridLayoutManager mLayoutManager;

    /**
     * Scroll metrics rewritten on every onScrolled call and used only there.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;

    public static MyMedalsFragment newInstance(int sectionNumber)
    {
        MyMedalsFragment fragment = new MyMedalsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_my_medals, container, false);

        // The hosting activity must be a DashboardActivity, or this cast throws a
        // ClassCastException.
        activity = (DashboardActivity) getActivity();
        resetView = true;
        mHandler = new Handler(this);

        intro_medals_divider = (FrameLayout) rootView.findViewById(R.id.intro_medals_divider);
        intro_medals = (TextViewPlusLight) rootView.findViewById(R.id.intro_medals);
        info_medals = (LinearLayout) rootView.findViewById(R.id.info_medals);

        number_medals = (TextViewPlusBoldCondensed) rootView.findViewById(R.id.number_medals);

        TextViewPlusRegular badge_name_medals = (TextViewPlusRegular) rootView.findViewById(R.id.badge_name_medals);
        // Badge name and id come from shared preferences, with "" and "BGC" as defaults when
        // nothing is stored.
        badge_name_medals.setText(SharedPreferenceUtils.getStringFromSharedPreference(activity.getApplicationContext(), "badge_name", ""));
        TextViewPlusRegularCondensed badge_id_medals = (TextViewPlusRegularCondensed) rootView.findViewById(R.id.badge_id_medals);
        badge_id_medals.setText(SharedPreferenceUtils.getStringFromSharedPreference(activity.getApplicationContext(), "badge_id", "BGC"));

        // Must run after the intro views are found, because it may hide them, and before the
        // adapter is built, because it sets marginTop.
        checkHideIntro();
        number_medals.setText(activity.getResources().getString(R.string.medals, total_medals));
        mListView = (RecyclerView) rootView.findViewById(R.id.list_medals);
        mListView.setHasFixedSize(true);

        // The list object lives as long as the fragment, not the view, so it is cleared here and
        // the new adapter starts empty until a reply refills it.
        if (mMedalsList == null)
        {
            mMedalsList = new ArrayList<Medal>();
        }else{
            mMedalsList.clear();
        }

        adapter = new MedalsAdapter(activity.getApplicationContext(), mMedalsList, this, marginTop);
        mLayoutManager = new GridLayoutManager(activity, 2);

        mListView.setAdapter(adapter);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setItemAnimator(new DefaultItemAnimator());

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container_medals);
        swipeLayout.setOnRefreshListener(this);
        // The refresh spinner's start and end positions are given in dp and converted to pixels.
        swipeLayout.setProgressViewOffset(true, (int) Utils.convertDIPtoPixels(getActivity(), 20), (int) Utils.convertDIPtoPixels(getActivity(), 110));

        mListView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                didScrolled = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (!loading) {
                    // Both a connectivity check and the activity's own internet check must pass
                    // before a page is requested.
                    if (!endOfList && didScrolled && Utils.isConnected(getActivity().getApplicationContext())) {
                        // Example: 10 items loaded, the first visible at position 6 and 4 children
                        // shown gives 6 + 4 >= 10, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            if (activity.checkInternet()) {
                                loading = true;
                                LogUtils.LOGD("more", "load more medals CALL service");
                                loadmore();
                            }
                        }
                    } else if (endOfList && (visibleItemCount + pastVisiblesItems) >= totalItemCount && totalItemCount >= 1) {
                        if ((mLayoutManager.findLastCompletelyVisibleItemPosition() == (totalItemCount - 1)) || (totalItemCount == 1 && mLayoutManager.findFirstVisibleItemPosition() == 0)) {
                            moveMoreButton(true);
                        } else {
                            moveMoreButton(false);
                        }
                    } else {
                        moveMoreButton(false);
                    }
                }

                // Runs on every scroll, even while a page is loading, so the info header keeps
                // following dy.
                offsetCalculated = ListCommons.moveInfo(dy, info_medals, offsetCalculated);

            }
        });

        callServiceGetMedals();

        return rootView;
    }

    /**
     * Counts how often the view was opened. Example: if times_to_hide_intro is 3, the first three
     * openings raise the stored count 0 to 1, 1 to 2 and 2 to 3 and keep the intro; from the
     * fourth the count is not below 3, so the intro and divider are hidden and the list margin
     * shrinks by 80dp.
     */
    public void checkHideIntro()
    {
        //Count how many times the view was opened to decide whether to hide the intro message
        int times = activity.getResources().getInteger(R.integer.times_to_hide_intro);
        int timesChecked = SharedPreferenceUtils.getIntFromSharedPreference(activity.getApplicationContext(), "medals_times_checked", 0);
        marginTop = (int) activity.getResources().getDimension(R.dimen.margin_top_medals_list);

        LogUtils.LOGD("--->", "times:" + times + " and timesChecked:" + timesChecked);

        if (timesChecked < times)
        {
            timesChecked++;
            SharedPreferenceUtils.saveToSharedPreference(activity.getApplicationContext(), "medals_times_checked", timesChecked);
        } else
        {
            marginTop = (int) (marginTop - Utils.convertDIPtoPixels(activity, 80));
            intro_medals.setVisibility(View.GONE);
            intro_medals_divider.setVisibility(View.GONE);
        }
    }

    /**
     * Asks ScoreBoardUtil for medals by the file name medals.json rather than by a LoadRequest,
     * with the loading indicator shown first.
     */
    public void getMedals()
    {
        activity.showLoading();
        ScoreBoardUtil.getMedals(activity.getApplicationContext(), "medals.json", this);
    }

    /**
     * Online, this fetches the first page from the service; offline, it reads stored medals, whose
     * reply comes back through OnCollectStoredMedalsSuccess or OnCollectStoredMedalsError.
     */
    public void callServiceGetMedals()
    {
        if (activity.checkInternet_message())
        {
            activity.showLoading();
            refresh();
        }else{ //If fails, load cached data
            activity.showLoading();
            ScoreBoardUtil.getStoredMedals(activity.getApplicationContext(), this, activity.getDatasource());
        }
    }

    public void loadmore()
    {
        // The offset is advanced before the request, so pages go 0, 10, 20 and so on, matching the
        // limit of 10 and the page size check in updateMedalsReceived. OnCollectMedalsError moves it
        // back if the request fails.
        offset_medals = offset_medals + 10;
        final LoadRequest request = new LoadRequest();
        request.setLimit(10);
        request.setOffset(offset_medals);
        request.setToken(SharedPreferenceUtils.getActiveTokenSession(activity.getApplicationContext()));
        ScoreBoardUtil.getMedals(activity.getApplicationContext(), request, this);
    }

    /**
     * Requests the first page of ten with the refresh flag; a success reported as a refresh clears
     * the list and resets offset_medals and endOfList.
     */
    public void refresh()
    {
        final LoadRequest request = new LoadRequest();
        request.setLimit(10);
        request.setOffset(0);
        request.setRefresh(true);
        request.setToken(SharedPreferenceUtils.getActiveTokenSession(activity.getApplicationContext()));
        ScoreBoardUtil.getMedals(activity.getApplicationContext(), request, this);
    }

    public void moveMoreButton(boolean remove)
    {
        activity.moveMoreButton(remove);
    }

    /**
     * Returning false reports the message as unhandled to the Handler, though each case has
     * already done its work.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case UPDATE_LIST:
                activity.dismissLoading();
                adapter.notifyDataSetChanged();
                break;

            case UPDATE_MEDALS:
                number_medals.setText(activity.getResources().getString(R.string.medals, total_medals));
                break;

        }
        return false;
    }

    @Override
    public void onRefresh()
    {
        // The spinner is stopped after a fixed three seconds, whether or not the reply has
        // arrived.
        if (activity.checkInternet())
        {
            refresh();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    swipeLayout.setRefreshing(false);
                }
            }, 3000);
        }else{
            swipeLayout.setRefreshing(false);
        }
    }

    public void resetOffsetCalculated()
    {
        offsetCalculated = 0;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Resets the shared header offset along with the scroll position so the header and list
        // both start at the top.
        if (resetView)
        {
            resetView = false;
            resetOffsetCalculated();

            if (mLayoutManager != null)
            {
                // Scroll back to the top of the list
                mLayoutManager.scrollToPositionWithOffset(0, 0);
            }
        }
    }

    /**
     * position indexes mMedalsList, the same list the adapter shows, and the Intent extras copy
     * that medal's fields.
     */
    public void gotoDetails(View view, int position, long id)
    {
        DbiAnalytics.trackAction("ballantinesapp.ViewMedalClicked");

        Intent intent = new Intent(activity,MedalDetailsActivity.class);
        intent.putExtra(MedalDetailsActivity.EXTRA_PARAM_NAME, mMedalsList.get(position).getName());
        intent.putExtra(MedalDetailsActivity.EXTRA_PARAM_SUBTITLE, mMedalsList.get(position).getSubtitle());
        intent.putExtra(MedalDetailsActivity.EXTRA_PARAM_DESCRIPTION, mMedalsList.get(position).getDescription());
        intent.putExtra(MedalDetailsActivity.EXTRA_PARAM_IMAGE, mMedalsList.get(position).getImage());

        // Only achieved medals request the shared transition, which pairs the item's image view
        // with MedalDetailsActivity.VIEW_IMAGE.
        if (mMedalsList.get(position).isAchieved())
        {
            intent.putExtra(MedalDetailsActivity.EXTRA_PARAM_TRANSITION, true);

            // Shared element transition of the medal image to the details screen
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, new Pair<View, String>(view.findViewById(R.id.item_image_medal), MedalDetailsActivity.VIEW_IMAGE));
            ActivityCompat.startActivity(activity, intent, activityOptions.toBundle());

        }else{
            // Without the transition flag, MedalDetailsActivity does not set a transition name or
            // load the image.
            intent.putExtra(MedalDetailsActivity.EXTRA_PARAM_TRANSITION, false);
            startActivity(intent);
        }
    }

    @Override
    public void onMedalSelected(View view, int position, long id)
    {
        LogUtils.LOGD("click", "click");

        gotoDetails(view, position, id);
    }

    /**
     * Appends the parsed medals without clearing, then marks the list as ended so scrolling never
     * asks for more.
     */
    @Override
    public void OnJsonMedalsUtilsListener(ArrayList<Medal> medals)
    {
        mMedalsList.addAll(medals);
        activity.dismissLoading();
        mHandler.sendEmptyMessage(UPDATE_LIST);

        endOfList = true;
    }

    @Override
    public void OnCollectMedalsSuccess(UserMedals medals, boolean isRefresh)
    {
        updateMedalsReceived(medals, isRefresh, true);
    }

    /**
     * Example: a page of 7 medals sets endOfList to true, and a page of 10 leaves it false so the
     * next scroll fetches offset + 10. On a refresh the list is cleared before the new page is
     * added.
     */
    public void updateMedalsReceived(UserMedals medals, boolean isRefresh, boolean storeDB)
    {
        total_medals = medals.getAchieved_count();
        mHandler.sendEmptyMessage(UPDATE_MEDALS);

        //Cache the medals only when they came from the service, not from the local DB
        if (storeDB)
        {
            // storeDB is true only for service replies, so medals read from the datasource are not
            // written back to it.
            ScoreBoardUtil.storeMedals(activity.getApplicationContext(), activity.getDatasource(), medals);
        }

        if (isRefresh)
        {
            offset_medals = 0;
            endOfList = false;
            mMedalsList.clear();
        }

        if (medals.getMedals().size() < 10)
        {
            endOfList = true;
        } else
        {
            endOfList = false;
        }

        mMedalsList.addAll(medals.getMedals());
        mHandler.sendEmptyMessage(UPDATE_LIST);

        // Cleared last, after the list update is posted, so a scroll can start the next page only
        // after this page is added.
        loading = false;
    }

    @Override
    public void OnCollectMedalsError(ErrorMessage error_message)
    {
        // Cleared so a later scroll can request again, the same page if a next page failed.
        if (loading)
        {
            offset_medals = offset_medals - 10;
        }
        loading = false;
        activity.dismissLoading();

        // Without an error message from the service, a general error title and text are shown
        // instead.
        if (error_message != null)
        {
            activity.showMessage(error_message.getTitle(), error_message.getMessage());
        } else
        {
            activity.showMessage(getResources().getString(R.string.error_title), getResources().getString(R.string.main_general_error));
        }
    }

    /**
     * Stored medals always replace the whole list, as on a refresh, and are not cached again.
     */
    @Override
    public void OnCollectStoredMedalsSuccess(UserMedals medals, boolean refresh)
    {
        updateMedalsReceived(medals, true, false);
    }

    /**
     * Only stops the loading indicator and shows the general error; the list keeps whatever it
     * already holds.
     */
    @Override
    public void OnCollectStoredMedalsError()
    {
        activity.dismissLoading();
        activity.showMessage(getResources().getString(R.string.error_title), getResources().getString(R.string.main_general_error));
    }
}
