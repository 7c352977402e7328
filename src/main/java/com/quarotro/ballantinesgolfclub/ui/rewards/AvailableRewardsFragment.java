/*
 * Shows a paged list of rewards the user can collect, plus the user's yard total, with
 * pull-to-refresh and more pages loaded on scroll. onCreateView builds the adapter over
 * rewards_list and starts a page-0 request through RewardsUtil. The success and error callbacks
 * change rewards_list and the paging fields, then queue messages on mHandler, and handleMessage
 * redraws the list, yards and progress. Redeeming a row calls back into OnRedeemRewardSuccess,
 * which marks the row collected and either posts a CollectRewardEventBus or, for a digital video,
 * starts a download. That download is tracked by reward_downloading and the downloadingReward
 * flag. EventBus registration spans onCreate to onDetach, and onEvent marks or removes collected
 * rows unless a download is running.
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
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.bus.CollectRewardEventBus;
import com.quarotro.ballantinesgolfclub.common.ListCommons;
import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.Reward;
import com.quarotro.ballantinesgolfclub.model.request.LoadRequest;
import com.quarotro.ballantinesgolfclub.model.request.RewardRequest;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.ui.listeners.ListTipsFragmentCommunicator;
import com.quarotro.ballantinesgolfclub.ui.rewards.util.RewardsUtil;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.TestJsonUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusBoldCondensed;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusLight;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as the listener for adapter row actions, the test JSON loader and every RewardsUtil request
 * it makes. Callbacks that need a view update mostly change state and then send a message to
 * mHandler instead of touching views directly.
 */
public class AvailableRewardsFragment extends Fragment implements Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        RewardAdapterDelegate,
        ListTipsFragmentCommunicator,
        TestJsonUtils.JsonRewardsUtilsListener,
        RewardsUtil.RedeemRewardListener,
        RewardsUtil.GetAvailablesRewardListener,
        RewardsUtil.DownloadFileRewardListener {


    /**
     * Message codes that handleMessage switches on; only UPDATE_PROGESS_BAR carries data, the
     * progress in arg1.
     */
    static final int REFRESH_LIST = 0;
    static final int UPDATE_LIST = 1;
    static final int UPDATE_YARDS = 2;
    static final int UPDATE_PROGESS_BAR = 3;
    static final int FINISH_PROGESS_BAR = 4;
    
    /**
     * Scroll metrics recomputed on every onScrolled call. didScrolled becomes true at the first
     * scroll state change, so onScrolled calls that arrive before the user has scrolled, such as
     * after layout, cannot start paging.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    boolean didScrolled = false;

    /**
     * Set when a page returns fewer than 10 rewards; stops loadmore and switches the scroll
     * listener to the more-button branch.
     */
    private boolean endOfList = false;

    /**
     * True from the scroll listener's loadmore call until its success or error callback. It blocks
     * a second page request and tells the error callback to roll back the offset. refresh never
     * sets it.
     */
    private boolean loading = false;

    private RecyclerView mListView;
    LinearLayoutManager mLayoutManager;
    RewardsAdapter adapter;
    SwipeRefreshLayout swipeLayout;
    private ArrayList<Reward> rewards_list;
    DashboardActivity activity;
    Handler mHandler;
    RelativeLayout info_rewards;
    TextViewPlusBoldCondensed num_yards;
    /**
     * Computed by checkHideIntro and passed to the adapter, so checkHideIntro must run before the
     * adapter is built.
     */
    int marginRewardsAvailableAdapter;
    /**
     * Raised on every view creation and consumed once by onResume to scroll the list back to the
     * top.
     */
    boolean resetView = false;
    /**
     * Offset of the last page requested; 0 after a refresh.
     */
    private int offset_rewards = 0;
    TextViewPlusLight intro_available;


    /**
     * While true, onEvent ignores every collect event. Set before a video download starts and on
     * each progress report, cleared by any download result callback.
     */
    private boolean downloadingReward = false;
    /** The reward whose video is downloading; a refresh meanwhile may move or drop its row. */
    private Reward reward_downloading;

    /**
     * Yard total from the last successful list response; 0 until the first one arrives, then shown
     * through UPDATE_YARDS.
     */
    private int total_yards = 0;


    /**
     * position is not used and no arguments are stored on the fragment.
     */
    public static AvailableRewardsFragment newInstance(int position) {

        AvailableRewardsFragment frag = new AvailableRewardsFragment();

        return frag;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDetach; onEvent is the handler method that this EventBus
        // delivers CollectRewardEventBus posts to.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_available_rewards, container, false);
        // The host must be a DashboardActivity, otherwise this cast throws ClassCastException.
        activity = (DashboardActivity) getActivity();

        resetView = true;

        // Created without a looper argument, so it binds to the thread running onCreateView, the
        // main thread, and handleMessage runs there.
        mHandler = new Handler(this);

        intro_available = (TextViewPlusLight) rootView.findViewById(R.id.intro_available);
        info_rewards = (RelativeLayout) rootView.findViewById(R.id.info_rewards);
        num_yards = (TextViewPlusBoldCondensed) rootView.findViewById(R.id.av_rewards_num_yards);


        // Needs intro_available already found, since it may hide it, and must run before the
        // adapter gets marginRewardsAvailableAdapter.
        checkHideIntro();

        // Shows 0 on first creation, or the last total if the view is being recreated.
        num_yards.setText(activity.getResources().getString(R.string.current_yards, total_yards));

        mListView = (RecyclerView) rootView.findViewById(R.id.list_rewards);

        mListView.setHasFixedSize(true);

        Log.d("on create","on create");

        // The same list instance is given to the new adapter and later changed in place by the
        // callbacks before adapter.refresh(); clearing it drops rows from an earlier view.
        if (rewards_list == null) {
            rewards_list = new ArrayList<Reward>();
        } else {
            rewards_list.clear();
        }

        adapter = new RewardsAdapter(activity.getApplicationContext(), rewards_list, this,
                true, marginRewardsAvailableAdapter);

        mLayoutManager = new LinearLayoutManager(activity);


        mListView.setAdapter(adapter);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setOnClickListener(this);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container_rewards);
        swipeLayout.setOnRefreshListener(this);
        // The refresh spinner starts 20dp down and travels to 110dp, converted to pixels for this
        // screen.
        swipeLayout.setProgressViewOffset(true, (int)Utils.convertDIPtoPixels(getActivity(), 20),
                (int)Utils.convertDIPtoPixels(getActivity(), 110));

        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                didScrolled = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: 5 children visible, the first at position 6, and 11 items in total
                // gives 6 + 5 >= 11, so the next page is requested.
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (!loading) {

                    // Paging needs a connection, did-scroll, not at end and not already loading;
                    // checkInternet is checked again on the line below.
                    if (!endOfList && didScrolled && Utils.isConnected(getActivity().getApplicationContext())) {

                        // Reached the bottom of the list: request the next page
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && activity.checkInternet()) {

                            loading = true;
                            LogUtils.LOGD("more", "available rewards load more CALL service");
                            loadmore();

                        }

                    } else if (endOfList && (visibleItemCount + pastVisiblesItems) >= totalItemCount && totalItemCount >= 1) {

                        // At the end of the list the more button is removed only when the last row
                        // is fully visible, or when the only row is first visible. Example: 7
                        // items with position 6 fully visible gives true.
                        if (mLayoutManager.findLastCompletelyVisibleItemPosition() == totalItemCount - 1 ||
                                (totalItemCount == 1 && mLayoutManager.findFirstVisibleItemPosition() == 0))
                            moveMoreButton(true);
                        else
                            moveMoreButton(false);

                    } else {
                        moveMoreButton(false);
                    }


                }

                // Lets the info header follow the first child while position 0 is the first
                // visible row.
                ListCommons.moveInfo(mLayoutManager.getChildAt(0), info_rewards, mLayoutManager.findFirstVisibleItemPosition() == 0 ? true : false);

            }
        });


        // Each view creation reloads page 0 when online.
        callServiceGetAvailableRewards();

        return rootView;
    }

    /**
     * Counts visits in the preference "rewards_times_checked". If the resource limit were 3,
     * visits one to three would show the intro and raise the count to 3, and from the fourth visit
     * on the intro is hidden and the list margin shrinks by 80dp.
     */
    public void checkHideIntro() {

        int times = activity.getResources().getInteger(R.integer.times_to_hide_intro);
        int timesChecked = SharedPreferenceUtils.getIntFromSharedPreference(activity.getApplicationContext(), "rewards_times_checked", 0);
        this.marginRewardsAvailableAdapter = (int) activity.getResources().getDimension(R.dimen.margin_top_available_rewards_list);

        if (timesChecked < times) {
            timesChecked = timesChecked + 1;
            SharedPreferenceUtils.saveToSharedPreference(activity.getApplicationContext(), "rewards_times_checked", timesChecked);
        } else {
            marginRewardsAvailableAdapter = (int) (marginRewardsAvailableAdapter - Utils.convertDIPtoPixels(activity, 80));
            this.intro_available.setVisibility(View.GONE);
        }
    }

    /**
     * Get the available rewards from rewards.json
     */
    public void getAvailableRewards() {

        activity.showLoading();
        // Reads the rewards from a local file named rewards.json through RewardsUtil, not from the
        // server.
        RewardsUtil.getRewards(activity.getApplicationContext(), "rewards.json", this);
    }

    /**
     * Get the available rewards from web
     */
    public void callServiceGetAvailableRewards() {

        // Offline, no request is made: only the yard total saved under "total_user_yards" is
        // shown, and the list keeps whatever rows it has, none after a fresh view creation.
        if (activity.checkInternet_message()) {
            activity.showLoading();
            refresh();
        }else{
            int total = SharedPreferenceUtils.getIntFromSharedPreference(activity, "total_user_yards", 0);
            num_yards.setText(activity.getResources().getString(R.string.current_yards, total));
        }

    }

    public void loadmore() {

        LogUtils.LOGD(getTag(), "Loading more rewards");

        // The offset advances by the page size before the request is sent, so the first load-more
        // after a refresh asks for offset 10, then 20. onGetAvailablesRewardError moves it back if
        // the request fails.
        offset_rewards = offset_rewards + 10;

        LoadRequest loadRequest = new LoadRequest();
        // The limit of 10 matches the size check in onGetAvailablesRewardSuccess that decides
        // endOfList.
        loadRequest.setLimit(10);
        loadRequest.setOffset(offset_rewards);
        String token = SharedPreferenceUtils.getActiveTokenSession(activity.getApplicationContext());
        loadRequest.setToken(token);

        RewardsUtil.getAvailableRewards(activity.getApplicationContext(), loadRequest, this);

    }

    public void refresh() {
        LogUtils.LOGD(getTag(), "Loading refreshed rewards");

        // Always page 0 with the refresh flag set. The success callback's isRefresh argument
        // decides whether the list is replaced, and because loading stays false a failed refresh
        // does not change the offset.
        LoadRequest loadRequest = new LoadRequest();
        loadRequest.setLimit(10);
        loadRequest.setOffset(0);
        loadRequest.setRefresh(true);
        String token = SharedPreferenceUtils.getActiveTokenSession(activity.getApplicationContext());
        loadRequest.setToken(token);
        RewardsUtil.getAvailableRewards(activity.getApplicationContext(), loadRequest, this);

    }

    public void moveMoreButton(boolean remove) {
        // Delegates to the activity, which owns the more button.
        activity.moveMoreButton(remove);
    }


    @Override
    public boolean handleMessage(Message msg) {

        // Returning false lets the Handler also run its own handleMessage, which here has no
        // override.
        switch (msg.what) {

            case REFRESH_LIST:
                break;
            case UPDATE_LIST:
                // Hides any loading indicator and redraws the rows from rewards_list.
                activity.dismissLoading();
                adapter.refresh();
                break;

            case UPDATE_YARDS:
                num_yards.setText(activity.getResources().getString(R.string.current_yards, total_yards));
                break;

            case UPDATE_PROGESS_BAR:


                // arg1 carries the progress of reward_downloading. No row position is sent, as the
                // list may have been refreshed since the download started.
                int progress = msg.arg1;
                // reward_downloading is set in OnRedeemRewardSuccess before downloadVideo, so it
                // is not null when progress arrives for that download.
                reward_downloading.setDownloading(true);
                reward_downloading.setProgress(progress);
                adapter.notifyDataSetChanged();
                break;

            case FINISH_PROGESS_BAR:

                // Marks the downloaded reward finished, queues a redraw and posts it as collected.
                // This fragment's own onEvent gets a non-null reward, so it does not mark a row by
                // position again.
                reward_downloading.setCollected(true);
                reward_downloading.setDownloading(false);
                reward_downloading.setFinishdownloaded(true);
                adapter.notifyDataSetChanged();
                mHandler.sendEmptyMessage(UPDATE_LIST);

                EventBus.getDefault().post(new CollectRewardEventBus(reward_downloading));

                break;

        }


        return false;
    }

    @Override
    public void passFilteredTipsToFragment(ArrayList<Card> _tips, String filter) {


    }

    @Override
    public void onClick(View v) {


    }

    @Override
    public void onRefresh() {

        // Runs on the main thread after 2000 ms: stops the spinner and reloads page 0 if online,
        // without showing the loading indicator.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                swipeLayout.setRefreshing(false);

                if(activity.checkInternet())
                   refresh();

            }
        }, 2000);
    }

    @Override
    public void onCollectRewardSelected(int position) {

        if (activity.checkInternet_message()) {

            // reward_type 0 opens the redeem form in the activity. Type 1 sends the redeem request
            // at once with terms accepted, and its result returns to OnRedeemRewardSuccess or
            // OnRedeemRewardError with the same position. Any other type does nothing.
            if (rewards_list.get(position).getReward_type() == 0) {
                activity.gotoReedemFormReward(position, rewards_list.get(position).getId(), rewards_list.get(position).getTitle(), 0);

            } else if (rewards_list.get(position).getReward_type() == 1) {

                activity.showLoading();
                RewardRequest rewardRequest = new RewardRequest();
                // The id string must be numeric, otherwise Integer.parseInt throws
                // NumberFormatException.
                rewardRequest.setReward_id(Integer.parseInt(rewards_list.get(position).getId()));
                rewardRequest.setReward_type(1);
                rewardRequest.setDigital_type(rewards_list.get(position).getDigital_type());
                rewardRequest.setTerms(true);
                String token = SharedPreferenceUtils.getActiveTokenSession(activity.getApplicationContext());
                rewardRequest.setToken(token);

                RewardsUtil.redeemReward(activity.getApplicationContext(), position, this, rewardRequest);
            }

        }

    }

    @Override
    public void onReportRewardSelected(int position) {

        goToReportRewardNotReceived(position);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolls to the top only on the first resume after onCreateView; mLayoutManager is null
        // if no view was built.
        if (resetView) {
            resetView = false;

            if (mLayoutManager != null) {

                mLayoutManager.scrollToPositionWithOffset(0,0);
              }

        }

    }

    /**
     * Drops every collected reward. Removing through the iterator avoids a
     * ConcurrentModificationException, and nothing is redrawn if no row was collected.
     */
    public void updateCollected() {

        boolean needToUpdate = false;
        Iterator<Reward> i = rewards_list.iterator();
        while (i.hasNext()) {
            Reward reward = i.next(); // must be called before you can call i.remove()
            if (reward.isCollected()) {
                i.remove();
                needToUpdate = true;
            }
        }

        if (needToUpdate) {
            adapter.refresh();

            // With zero or one row left, the info header is reset and the list scrolled to the
            // top.
            if (rewards_list.size() <= 1) {
                ListCommons.moveText(info_rewards, 0);
                mLayoutManager.scrollToPositionWithOffset(0,0);
                Log.d("scroll", "scroll");
            }
        }

    }

    /**
     * FUNCIONS TO DOWNLOAD IMAGES AND VIDEOS AND SHOW THEM
     */

    public void downloadVideo(int pos, String url_relative, String filename) {

        int type = 0;

        // Video URLs are relative and get the host prefix here. downloadImage uses its url as
        // given. The type passed to downloadFile is 0 for video and 1 for image.
        String url = activity.getResources().getString(R.string.host) + url_relative;

        // Progress and the result come back through this fragment's DownloadFileRewardListener
        // methods.
        RewardsUtil.downloadFile(activity, pos, url, filename, type, this);

    }


    public void playVideo(String nameFile) {
        activity.gotoPlayerVideo(nameFile);
    }

    public void viewImage(String url_relative, String name) {
        // Images are shown from host plus relative url, the same prefixing that downloadVideo
        // applies.
        String host = activity.getResources().getString(R.string.host);
        activity.gotoImageView(host + url_relative, name);
    }

    public void downloadImage(int pos, String url, String filename) {

        int type = 1;

        // url is passed without the host prefix, and type 1 marks an image.
        RewardsUtil.downloadFile(activity, pos, url, filename, type, this);

    }

    public void goToReportRewardNotReceived(int position) {

        // Passes the row's id, title and user email to ReportRewardActivity under the keys read
        // there.
        Intent i = new Intent(activity, ReportRewardActivity.class);
        i.putExtra("rewardId", rewards_list.get(position).getId());
        i.putExtra("reward_title", rewards_list.get(position).getTitle());
        i.putExtra("reward_email", rewards_list.get(position).getEmail_user());
        startActivity(i);

    }

    @Override
    public void onViewRewardSelected(int position) {

        // Only digital rewards (type 1) can be viewed: digital type 1 opens the image viewer from
        // the url, and digital type 0 plays the stored file by name.
        if (rewards_list.get(position).getReward_type() == 1) {

            if (rewards_list.get(position).getDigital_type() == 1) {
                viewImage(rewards_list.get(position).getUrl(), rewards_list.get(position).getFileName());
            } else if (rewards_list.get(position).getDigital_type() == 0) {

                playVideo(rewards_list.get(position).getFileName());
            }


        }
    }


    // Call from TEST JSONUtils

    @Override
    public void OnJsonRewardsUtilsListener(ArrayList<Reward> rewards) {

        // Appends without clearing the list; UPDATE_LIST then dismisses the loading indicator
        // again and redraws.
        rewards_list.addAll(rewards);
        activity.dismissLoading();
        mHandler.sendEmptyMessage(UPDATE_LIST);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering here, not in onDestroyView, keeps events arriving while the view is gone
        // but the fragment is attached.
        EventBus.getDefault().unregister(this);
    }


    public void onEvent(CollectRewardEventBus event) {

        // Every collect event is dropped while a video download runs.
        if (!isDownloadingReward()){

            // An event with a position but no reward marks that row collected and copies any email
            // to it. It is then posted again carrying the reward object. When that post comes back
            // here the reward is set, so this branch is not repeated. A refresh event removes all
            // collected rows.
            if (event.getReward() == null && event.getPos() != null) {

                if (event.getPos() != null && event.getEmail() != null)
                    rewards_list.get(event.getPos()).setEmail_user(event.getEmail());

                rewards_list.get(event.getPos()).setCollected(true);

                EventBus.getDefault().post(new CollectRewardEventBus(rewards_list.get(event.getPos())));

                mHandler.sendEmptyMessage(UPDATE_LIST);

            } else if (event.isRefresh()) {
                updateCollected();
            }

        }



    }


    // REDEEM REWARD CALLBACK

    @Override
    public void OnRedeemRewardSuccess(int position, String email) {

        // Successfully redeemed reward

        if (email != null)
            rewards_list.get(position).setEmail_user(email);


        // Marking the row collected and queuing UPDATE_LIST also dismisses the loading shown when
        // the request was sent.
        rewards_list.get(position).setCollected(true);

        mHandler.sendEmptyMessage(UPDATE_LIST);

        // Analytics label: "Physical Reward" for type 0, "Digital Reward" for every other type.
        String reward_redeem = "Digital Reward";

        if (rewards_list.get(position).getReward_type() == 0) {
            reward_redeem = "Physical Reward";
            // Physical and image rewards are announced as collected now; a video is announced only
            // when FINISH_PROGESS_BAR is handled.
            EventBus.getDefault().post(new CollectRewardEventBus(rewards_list.get(position)));
        } else if (rewards_list.get(position).getReward_type() == 1 &&
                rewards_list.get(position).getDigital_type() == 1) {

            EventBus.getDefault().post(new CollectRewardEventBus(rewards_list.get(position)));

        } else if (rewards_list.get(position).getReward_type() == 1 &&
                rewards_list.get(position).getDigital_type() == 0) {
            // A digital video is downloaded once it is redeemed. The flag set here suppresses
            // collect events until a download callback clears it.
            setDownloadingReward(true);
            reward_downloading = rewards_list.get(position);
            downloadVideo(position, rewards_list.get(position).getUrl(), rewards_list.get(position).getFileName());
        }


        // Tracked for every successful redeem, whatever its type.
        DbiAnalytics.trackRedeemReward(reward_redeem, rewards_list.get(position).getTitle());


    }

    @Override
    public void OnRedeemRewardError(ErrorMessage error_message) {

        // Hides the loading shown when the request was sent, then shows the server's message or a
        // general error.
        activity.dismissLoading();

        if (error_message != null)
            activity.showMessage(error_message.getTitle(), error_message.getMessage());
        else {
            activity.showMessage(getResources().getString(R.string.error_title), getResources().getString(R.string.main_general_error));
            activity.dismissLoading();
        }

    }

    // GET AVAILABLE REWARDS FROM WEB

    @Override
    public void onGetAvailablesRewardSuccess(ArrayList<Reward> rewards, boolean isRefresh, int total) {

        // The yard total is updated even when the page is empty.
        total_yards = total;
        mHandler.sendEmptyMessage(UPDATE_YARDS);

        // A refresh replaces the list; a next page is added after it.
        if (isRefresh) {
            offset_rewards = 0;
            endOfList = false;
            rewards_list.clear();
        }

        // Example: a page of 7 rewards sets endOfList. A page of exactly 10 does not, so the next
        // page is requested, and if it comes back empty endOfList is then set.
        if (rewards.size() < 10)
            endOfList = true;
        else
            endOfList = false;

        rewards_list.addAll(rewards);

        mHandler.sendEmptyMessage(UPDATE_LIST);
        // Cleared after the redraw is queued, so a new scroll may request the next page.
        loading = false;

    }

    @Override
    public void onGetAvailablesRewardError(ErrorMessage error_message) {

        // A failed next page is asked for again by a later scroll.
        if (loading)
            offset_rewards = offset_rewards - 10;
        loading = false;
        activity.dismissLoading();

        if (error_message != null)
            activity.showMessage(error_message.getTitle(), error_message.getMessage());
        else
            activity.showMessage(getResources().getString(R.string.error_title), getResources().getString(R.string.main_general_error));

    }


    // DOWNLOAD FILE REWARD HANDLER


    @Override
    public void onDownloadVideoRewardSuccess(int pos, String url, int type) {

        // The flag is cleared before FINISH_PROGESS_BAR is queued, so the collect event posted
        // while handling it is not ignored by onEvent.
        setDownloadingReward(false);

        Message msg=new Message();
        msg.what = FINISH_PROGESS_BAR;

        mHandler.sendMessage(msg);

    }


    @Override
    public void onDownloadVideoRewardError() {

        // Only the flag is cleared: the row stays collected from OnRedeemRewardSuccess and keeps
        // the downloading and progress values from the last UPDATE_PROGESS_BAR.
        setDownloadingReward(false);

    }

    @Override
    public void onDownloadImageRewardSuccess(String name, int type) {

        // Image downloads only clear the flag; the row is not changed.
        setDownloadingReward(false);

    }

    @Override
    public void onDownloadImageRewardError() {

        setDownloadingReward(false);

    }


    @Override
    public void onDownloadProgress(int position, int progress) {
        LogUtils.LOGD("PROGRESS", "PROGRESS :" + progress);

        // Set again on every report so collect events stay suppressed until a result callback
        // arrives; position is not used.
        setDownloadingReward(true);

        Message msg = new Message();
        msg.what = UPDATE_PROGESS_BAR;
        msg.arg1 = progress;

        // Passes progress in arg1 so the row update runs on mHandler's thread.
        mHandler.sendMessage(msg);

    }

    public boolean isDownloadingReward() {
        // Read by onEvent to decide whether to ignore collect events.
        return downloadingReward;
    }

    public void setDownloadingReward(boolean downloadingReward) {
        this.downloadingReward = downloadingReward;
    }
}
