/*
 * Shows the user's collected rewards in a paged list with pull-to-refresh. onCreateView builds the
 * list and asks RewardsUtil.getCollectedRewards for the first page of ten. Scrolling to the end
 * asks for the next page. Results come back through onGetCollectedRewardSuccess or
 * onGetCollectedRewardError, which change the shared rewards_list and post UPDATE_LIST to mHandler
 * so the adapter redraws. The loading flag stops the scroll listener from starting a second page
 * request while one is pending, and endOfList stops paging after a short page. Rewards collected
 * elsewhere arrive as EventBus events and are appended, and tapping a reward opens its image, its
 * video or a report screen through the hosting DashboardActivity.
 */
package com.quarotro.ballantinesgolfclub.ui.rewards;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.RewardAdapterDelegate;
import com.quarotro.ballantinesgolfclub.adapter.list.RewardsAdapter;
import com.quarotro.ballantinesgolfclub.bus.CollectRewardEventBus;
import com.quarotro.ballantinesgolfclub.common.ListCommons;
import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.Reward;
import com.quarotro.ballantinesgolfclub.model.request.LoadRequest;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.ui.listeners.ListTipsFragmentCommunicator;
import com.quarotro.ballantinesgolfclub.ui.rewards.util.RewardsUtil;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.TestJsonUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CollectedRewardsFragment extends Fragment implements android.os.Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RewardAdapterDelegate,
        ListTipsFragmentCommunicator, TestJsonUtils.JsonRewardsUtilsListener, RewardsUtil.GetCollectedRewardListener {

    /**
     * Message codes for mHandler; handleMessage acts only on UPDATE_LIST.
     */
    final static int REFRESH_LIST = 0, UPDATE_LIST = 1;
    /**
     * Layout metrics read again on every scroll callback to decide whether the last row has been
     * reached.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    LinearLayoutManager mLayoutManager;
    RewardsAdapter adapter;
    DashboardActivity activity;
    Handler mHandler;
    /**
     * Top margin in pixels handed to the adapter. checkHideIntro sets it before the adapter is
     * built, 50dp smaller once the intro panel is hidden.
     */
    int marginRewardsCollectedAdapter;
    SwipeRefreshLayout swipeLayout;
    RelativeLayout info_rewards;
    /**
     * didScrolled holds back paging until a scroll state change has happened, since onScrolled can
     * also fire after a layout pass. resetView makes onResume jump back to the top once after a
     * new view is built.
     */
    boolean didScrolled = false, resetView = false;
    /**
     * endOfList is set after a page with fewer than ten items, and loading is true while a
     * next-page request is pending; the response callbacks reset both.
     */
    private boolean endOfList = false, loading = false;
    /**
     * Offset of the last page asked for; a refresh response resets it to 0.
     */
    private int offset_rewards = 0;
    private RecyclerView mListView;
    /**
     * Backing list shared with the adapter. It is cleared and appended in place rather than
     * replaced, so the adapter keeps seeing the same object.
     */
    private ArrayList<Reward> rewards_list;

    public static CollectedRewardsFragment newInstance(int position) {
        CollectedRewardsFragment frag = new CollectedRewardsFragment();
        Bundle args = new Bundle();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_collected_rewards, container, false);
        // The cast requires the host to be DashboardActivity; the loading, messaging, media and
        // more-button calls in this class all go through it.
        activity = (DashboardActivity) getActivity();
        resetView = true;
        mHandler = new Handler(this);
        info_rewards = (RelativeLayout) rootView.findViewById(R.id.info_rewards);
        // Must run before the adapter is created, because it sets marginRewardsCollectedAdapter.
        checkHideIntro();
        mListView = (RecyclerView) rootView.findViewById(R.id.list_rewards);
        mListView.setHasFixedSize(true);
        Log.d("on create", "on create");
        // When the view is rebuilt, the same list object is kept and emptied, so rows from the old
        // view are gone before page one reloads.
        if (rewards_list == null) {
            rewards_list = new ArrayList<>();
        } else {
            rewards_list.clear();
        }
        adapter = new RewardsAdapter(activity.getApplicationContext(), rewards_list, this, false, marginRewardsCollectedAdapter);
        mLayoutManager = new LinearLayoutManager(activity);
        mListView.setAdapter(adapter);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setOnClickListener(this);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container_rewards);
        swipeLayout.setOnRefreshListener(this);
        // Places the refresh spinner so it travels from 20dp to 110dp, converted to pixels for the
        // screen density.
        swipeLayout.setProgressViewOffset(true, (int) Utils.convertDIPtoPixels(getActivity(), 20), (int) Utils.convertDIPtoPixels(getActivity(), 110));

        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state change, such as the user starting a drag, enables paging.
                didScrolled = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                // With no page pending: if more pages may exist, the user has scrolled and the
                // network is up, reaching the end loads the next page. Otherwise the activity's
                // more button is toggled by whether the last row is fully visible. Example: 10
                // rows with 4 visible from position 6 gives 4 + 6 >= 10, so the end is reached.
                if (!loading) {
                    if (!endOfList && didScrolled && Utils.isConnected(getActivity().getApplicationContext())) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            if (activity.checkInternet()) {
                                loading = true;
                                LogUtils.LOGD("more", "collected rewards Last item is fully visible.");
                                loadmore();
                            }
                        }
                    } else {
                        // totalItemCount >= 1 keeps an empty list from counting as scrolled to its
                        // end.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && totalItemCount >= 1) {
                            if (mLayoutManager.findLastCompletelyVisibleItemPosition() == totalItemCount - 1) {
                                moveMoreButton(true);
                            } else {
                                moveMoreButton(false);
                            }
                        } else {
                            moveMoreButton(false);
                        }
                    }
                }
                // Runs on every scroll even while loading, so the intro panel follows the position
                // of the first row.
                boolean isFirstItemVisible = false;
                if (mLayoutManager.findFirstVisibleItemPosition() == 0) {
                    isFirstItemVisible = true;
                }
                ListCommons.moveInfo(mLayoutManager.getChildAt(0), info_rewards, isFirstItemVisible);
            }
        });

        // First load; it is skipped when activity.checkInternet_message() returns false.
        callServiceGetCollectedRewards();

        return rootView;
    }

    public void playVideo(String filename) {
        activity.gotoPlayerVideo(filename);
    }

    public void viewImage(String url, String filename) {
        LogUtils.LOGD("------", "-----" + url);
        // The reward URL is prefixed with the host string resource to form the address that is
        // opened.
        activity.gotoImageView(activity.getResources().getString(R.string.host) + url, filename);
    }

    /**
     * Counts visits in shared preferences under collected_rewards_times_checked. Below the
     * times_to_hide_intro limit, the count goes up and the intro stays; after that the panel is
     * hidden and the margin shrinks by 50dp. Example: with a limit of 3, visits one to three show
     * it and the fourth hides it.
     */
    public void checkHideIntro() {
        int times = activity.getResources().getInteger(R.integer.times_to_hide_intro);
        int timesChecked = SharedPreferenceUtils.getIntFromSharedPreference(activity.getApplicationContext(), "collected_rewards_times_checked", 0);
        marginRewardsCollectedAdapter = (int) activity.getResources().getDimension(R.dimen.margin_top_collected_rewards_list);
        if (timesChecked < times) {
            timesChecked++;
            SharedPreferenceUtils.saveToSharedPreference(activity.getApplicationContext(), "collected_rewards_times_checked", timesChecked);
        } else {
            marginRewardsCollectedAdapter = (int) (marginRewardsCollectedAdapter - Utils.convertDIPtoPixels(activity, 50));
            info_rewards.setVisibility(View.GONE);
        }
    }

    /**
     * Appends at the end without changing offset_rewards.
     */
    public void addCollectedRewardList(Reward reward) {
        LogUtils.LOGD("adding", "adding reward");
        rewards_list.add(reward);
        updateList();
    }

    public void updateList() {
        // Posting to the current thread's looper runs the redraw after the caller returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Loads rewards from the named local JSON file; results come back through
     * OnJsonRewardsUtilsListener rather than the paging callbacks.
     */
    public void getCollectedRewards() {
        activity.showLoading();
        RewardsUtil.getRewards(activity.getApplicationContext(), "collected_rewards.json", this);
    }

    public void callServiceGetCollectedRewards() {
        if (activity.checkInternet_message()) {
            activity.showLoading();
            refresh();
        }
    }

    /**
     * Fetches the next page of ten. Offsets run 10, 20, 30 and so on, and the counter moves before
     * the response arrives; a failed page moves it back.
     */
    public void loadmore() {
        offset_rewards += 10;
        LoadRequest request = new LoadRequest();
        request.setLimit(10);
        request.setOffset(offset_rewards);
        request.setToken(SharedPreferenceUtils.getActiveTokenSession(activity.getApplicationContext()));

        RewardsUtil.getCollectedRewards(activity.getApplicationContext(), request, this);
    }

    /**
     * Asks for offset 0 with the refresh flag set. A success reported with isRefresh true clears
     * the rows and paging state before adding the new page.
     */
    public void refresh() {
        LoadRequest request = new LoadRequest();
        request.setLimit(10);
        request.setOffset(0);
        request.setRefresh(true);
        request.setToken(SharedPreferenceUtils.getActiveTokenSession(activity.getApplicationContext()));
        RewardsUtil.getCollectedRewards(activity.getApplicationContext(), request, this);
    }

    public void moveMoreButton(boolean remove) {
        activity.moveMoreButton(remove);
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh() {
        // Waits two seconds, stops the spinner, then reloads page one only if
        // activity.checkInternet() passes. The spinner is not shown while the request itself runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
                if (activity.checkInternet()) {
                    refresh();
                }
            }
        }, 2000);
    }

    @Override
    public void passFilteredTipsToFragment(ArrayList<Card> _tips, String filter) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after onCreateView scrolls to the top; later resumes keep the
        // scroll position.
        if (resetView) {
            resetView = false;
            if (mLayoutManager != null) {
                mLayoutManager.scrollToPositionWithOffset(0, 0);
            }
        }
    }

    @Override
    public void onCollectRewardSelected(int position) {

    }

    @Override
    public void onViewRewardSelected(int position) {
        // Only reward_type 1 opens content: digital_type 1 shows the image, 0 plays the video, and
        // any other value does nothing.
        if (rewards_list.get(position).getReward_type() == 1) {
            if (rewards_list.get(position).getDigital_type() == 1) {
                viewImage(rewards_list.get(position).getUrl(), rewards_list.get(position).getFileName());
            } else if (rewards_list.get(position).getDigital_type() == 0) {
                playVideo(rewards_list.get(position).getFileName());
            }
        }
    }

    @Override
    public void onReportRewardSelected(int position) {
        goToReportRewardNotReceived(position);
    }

    public void goToReportRewardNotReceived(int position) {
        // Passes the reward's id, title and user email to ReportRewardActivity as extras.
        Intent intent = new Intent(activity, ReportRewardActivity.class);
        intent.putExtra("rewardId", rewards_list.get(position).getId());
        intent.putExtra("reward_title", rewards_list.get(position).getTitle());
        intent.putExtra("reward_email", rewards_list.get(position).getEmail_user());
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onCreate, so events stop reaching the fragment once it is
        // detached.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler go on to its own handleMessage; any code other than
        // UPDATE_LIST is ignored.
        switch (msg.what) {
            case UPDATE_LIST:
                activity.dismissLoading();
                adapter.notifyDataSetChanged();
                break;
        }
        return false;
    }

    @Override
    public void OnJsonRewardsUtilsListener(ArrayList<Reward> rewards) {
        rewards_list.addAll(rewards);
        activity.dismissLoading();
        mHandler.sendEmptyMessage(UPDATE_LIST);
    }

    public void onEvent(CollectRewardEventBus event) {
        // Only events that are not refreshes and that carry a reward add a row; the rest are
        // ignored.
        if (!event.isRefresh()) {
            if (event.getReward() != null)
                addCollectedRewardList(event.getReward());
        }
    }

    @Override
    public void onGetCollectedRewardSuccess(ArrayList<Reward> rewards, boolean isRefresh) {
        // A refresh replaces the content: offset, end flag and rows are reset before the new page
        // is added.
        if (isRefresh) {
            offset_rewards = 0;
            endOfList = false;
            rewards_list.clear();
        }
        // A short page marks the end. Example: 7 items set endOfList, while 10 items keep paging.
        // A total that is an exact multiple of ten needs one more request, which comes back empty.
        if (rewards.size()<10) {
            endOfList = true;
        } else {
            endOfList = false;
        }
        rewards_list.addAll(rewards);
        mHandler.sendEmptyMessage(UPDATE_LIST);
        // Cleared after the update is posted, so a later scroll can ask for another page.
        loading = false;
    }


    @Override
    public void onGetCollectedRewardError(ErrorMessage error_message) {
        // A failed next page is asked for again by a later scroll. Generic error text is shown when
        // the error is null.
        if (loading)
            offset_rewards -= 10;
        loading = false;
        activity.dismissLoading();
        if (error_message != null) {
            activity.showMessage(error_message.getTitle(), error_message.getMessage());
        } else {
            activity.showMessage(getResources().getString(R.string.error_title), getResources().getString(R.string.main_general_error));
        }
    }
}
