/*
 * Screen for inviting friends, by email on pager page 0 or by Weibo on page 1, which sends the
 * chosen addresses or ids to the invite service. add_remove_friend fills the shared InvitedFriends
 * maps. Select-all flips a flag per page and posts a SelectAllEventBus carrying that page's
 * network name. inviteFriends builds an InviteRequest and hands it to InviteFriendsUtil. Its
 * success and error callbacks post codes to mHandler, so all UI updates run through handleMessage
 * in the order they were sent. The Weibo sign-in and fetch callbacks hide or restore the
 * select-all section and invite button, and post the friend list on the bus.
 */
package com.quarotro.ballantinesgolfclub.ui.invite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adobe.mobile.Config;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.viewpager.ViewPagerFriendsAdapter;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.bus.ConnectionEventBus;
import com.quarotro.ballantinesgolfclub.bus.SelectAllEventBus;
import com.quarotro.ballantinesgolfclub.bus.UserFriendsEventBus;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.FriendUser;
import com.quarotro.ballantinesgolfclub.model.InvitedFriends;
import com.quarotro.ballantinesgolfclub.model.request.InviteRequest;
import com.quarotro.ballantinesgolfclub.ui.feedback.FeedbackActivity;
import com.quarotro.ballantinesgolfclub.ui.invite.util.InviteFriendsUtil;
import com.quarotro.ballantinesgolfclub.ui.main.MainActivity;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.ParserActionUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.util.WeiboUtils;
import com.sina.weibo.sdk.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class InviteFriendActivity extends MainActivity implements View.OnClickListener, WeiboUtils.WeiboFriendsListener, WeiboUtils.WeiboAuthListener, InviteFriendsUtil.InviteFriendListener {

    /**
     * Extra key under which showFeedback passes the response action to FeedbackActivity; the
     * receiving screen must read the same key.
     */
    String KEY_ACTIONS_FEEDBACK = "actions_feedback";

    /**
     * These names are sent as the InviteRequest type, put in SelectAllEventBus and matched by
     * add_remove_friend, so a change must agree in all three.
     */
    public final static String NETWORK_NAME_EMAIL = "email";
    public final static String NETWORK_NAME_WEIBO = "weibo";

    LinearLayout option_email, option_weibo, button_select_all, no_internet;
    RelativeLayout invite_button;
    FrameLayout select_all_section;
    ViewPager pager;
    /**
     * Set true when the pager becomes idle and false while it is dragging or settling.
     */
    boolean swiping = false;
    /**
     * Holds both pages' selections; the add, remove and clear helpers call its maps directly, so
     * they assume getEmail() and getWeibo_ids() are non-null.
     */
    private InvitedFriends mInviteFriends = null;
    /**
     * 0 is the email page and 1 the Weibo page; any other value falls through every page branch
     * below.
     */
    int current_page = 0;
    /**
     * Per-page select-all state, both false at start; only the page shown when the invite finishes
     * is reset in updateAfterInvite.
     */
    boolean email_all_selected, weibo_all_selected = false;
    boolean logged = true;
    /**
     * Message codes for handleMessage, beside CHECK_CONNECTION for the connection state. Every
     * message is also passed on to super.handleMessage, so these codes share that handler.
     */
    final int UPDATE_AFTER_INVITE = 9;
    final int SHOW_FEEDBACK = 10;
    final int SHOW_MESSAGE = 11;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        DbiAnalytics.sendScreenView("Invite A Friend");
        mInviteFriends = new InvitedFriends();

        no_internet = (LinearLayout) findViewById(R.id.actionbar_no_internet);
        no_internet.setVisibility(View.GONE);
        // The banner reflects connectivity only at creation; later changes arrive as CHECK_CONNECTION.
        if (!checkInternet())
            no_internet.setVisibility(View.VISIBLE);

        option_email = (LinearLayout) findViewById(R.id.button_invite_email);
        option_weibo = (LinearLayout) findViewById(R.id.button_invite_weibo);
        button_select_all = (LinearLayout) findViewById(R.id.button_select_all);
        select_all_section = (FrameLayout) findViewById(R.id.select_all_section);
        invite_button = (RelativeLayout) findViewById(R.id.invite_button);
        pager = (ViewPager) findViewById(R.id.pager_friends);
        // The adapter receives this activity along with the support fragment manager.
        pager.setAdapter(buildAdapter());

        TextViewPlusRegularCondensed title = (TextViewPlusRegularCondensed) findViewById(R.id.venue_title_actionbar);
        title.setText(getResources().getString(R.string.invite_title));
        title.setVisibility(View.VISIBLE);

        // Keeps current_page in step with swipes and restores the select-all button from that
        // page's flag; e.g. swiping to page 1 with weibo_all_selected true shows the button
        // selected.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                current_page = pos;
                selectPage(current_page);

                if (isEmail_all_selected() && current_page == 0)
                    button_select_all.setSelected(true);
                else if (isWeibo_all_selected() && current_page == 1)
                    button_select_all.setSelected(true);
                else
                    button_select_all.setSelected(false);


            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any state other than idle, that is dragging or settling, clears the flag.
                if (state == ViewPager.SCROLL_STATE_IDLE)
                    swiping = true;
                else
                    swiping = false;
            }
        });

        // Setting the listener does not report the starting page, so page 0's tab and options are
        // set up here.
        selectPage(current_page);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;

            case R.id.button_invite_email:
                // setCurrentItem reports onPageSelected only when the page actually changes, so
                // selectPage is also called directly for a tap on the current tab.
                pager.setCurrentItem(0);
                selectPage(0);
                break;

            case R.id.button_invite_weibo:
                pager.setCurrentItem(1);
                selectPage(1);
                break;

            case R.id.button_select_all:
                // isOptionAllSelected flips the current page's flag and returns the new value;
                // e.g. page 0 with the flag false gives true, marks the button and posts
                // select-all for "email".
                boolean result = isOptionAllSelected();
                v.setSelected(result);
                selectAll(current_page, result);
                break;


            case R.id.invite_button:
                // With no connection the tap is dropped without a message; the banner shows the
                // state instead.
                if(checkInternet())
                    inviteFriends();

                break;


        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_MESSAGE:
                showMessage(getResources().getString(R.string.info), getResources().getString(R.string.invite_friends_success));
                break;
            case UPDATE_AFTER_INVITE:

                updateAfterInvite();

                break;

            case SHOW_FEEDBACK:

                // obj is the ResponseAction placed by onInviteFriendsSuccess; any other type here
                // would fail the cast.
                showFeedback((ParserActionUtils.ResponseAction) msg.obj);

                break;

            // connection state changed
            case CHECK_CONNECTION:

                // Unboxes the Boolean put in msg.obj by onEvent.
                boolean connection = (Boolean) msg.obj;
                if (connection) {
                    no_internet.setVisibility(View.GONE);
                } else
                    no_internet.setVisibility(View.VISIBLE);


                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Uses the page shown when the message is handled, and clears only that page's selection; the
     * other page keeps its own. The select-all button and that page's all-selected flag are reset
     * and a deselect-all is posted for that page.
     */
    public void updateAfterInvite() {
        // Closes the loading shown by inviteFriends, which runs on both success and error.
        dismissLoading();
        if (current_page == 0) {
            clearEmails();
            setEmail_all_selected(false);
        } else if (current_page == 1) {
            clearWeiboIds();
            setWeibo_all_selected(false);
        }

        button_select_all.setSelected(false);
        // Posts deselect-all for the page so its list can uncheck its rows, matching the cleared
        // map.
        selectAll(current_page, false);

    }

    /**
     * Page 0 always restores the options; page 1 goes through isLogged, which hides them when no
     * Weibo token is present; other values change nothing.
     */
    public void selectPage(int pos) {
        if (pos == 0) {
            option_email.setSelected(true);
            option_weibo.setSelected(false);
            removeShowOptions(false);
        } else if (pos == 1) {
            option_weibo.setSelected(true);
            option_email.setSelected(false);
            isLogged();
        }


    }

    /**
     * Toggles rather than reads: each call inverts the current page's flag and returns the new
     * value, and off pages 0 and 1 it returns false.
     */
    public boolean isOptionAllSelected() {
        boolean allSelected = false;

        if (current_page == 0) {
            if (isEmail_all_selected()) {
                setEmail_all_selected(false);
            } else
                setEmail_all_selected(true);

            allSelected = isEmail_all_selected();
        } else if (current_page == 1)

        {
            if (isWeibo_all_selected()) {
                setWeibo_all_selected(false);
            } else
                setWeibo_all_selected(true);

            allSelected = isWeibo_all_selected();
        }


        return allSelected;
    }

    /**
     * Hides the select-all section and invite button only on page 1 without a Weibo token; every
     * other case shows them and returns true.
     */
    public boolean isLogged() {
        if (current_page == 1 && !WeiboUtils.checkToken(this)) {
            removeShowOptions(true);
            return false;
        } else {
            removeShowOptions(false);
            return true;
        }
    }

    private PagerAdapter buildAdapter() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return new ViewPagerFriendsAdapter(this, fragmentManager);
    }

    /**
     * The parameter shadows the current_page field; a page other than 0 or 1 posts nothing.
     */
    public void selectAll(int current_page, boolean result) {

        LogUtils.LOGD("0000", "result:" + result);

        if (current_page == 0) {
            EventBus.getDefault().post(new SelectAllEventBus(current_page, result, NETWORK_NAME_EMAIL));
        } else if (current_page == 1) {
            EventBus.getDefault().post(new SelectAllEventBus(current_page, result, NETWORK_NAME_WEIBO));
        }


    }

    /**
     * This activity is passed as the listener, so the outcome returns through the Weibo callbacks
     * below, with SSO results routed by onActivityResult.
     */
    public void loginWeibo() {
        LogUtils.LOGD("trying ", "login");
        WeiboUtils.signinWithWeibo(this, this);
    }

    /**
     * Loading is shown before the fetch starts; the return value tells whether a fetch is under
     * way.
     */
    public boolean getFriends() {
        showLoading();
        boolean started = WeiboUtils.fetchWeiboFriends(this, this);
        if (!started) // the fetch did not start, so nothing to wait for
            dismissLoading();
        return started;
    }

    public void inviteFriends() {

        // A null or empty map for the current page shows the "none selected" message and sends no
        // request.
        if (current_page == 0 && (mInviteFriends.getEmail() == null || mInviteFriends.getEmail().size() == 0)) {
            String message = getResources().getString(R.string.invite_friends_no_selected);
            showMessage(getResources().getString(R.string.info), message);
        } else if (current_page == 1 && (mInviteFriends.getWeibo_ids() == null || mInviteFriends.getWeibo_ids().size() == 0)) {
            String message = getResources().getString(R.string.invite_friends_no_selected);
            showMessage(getResources().getString(R.string.info), message);
        } else {
            showLoading();

            InviteRequest inviteRequest = new InviteRequest();
            inviteRequest.setToken(SharedPreferenceUtils.getActiveTokenSession(getApplicationContext()));
            // The whole InvitedFriends object goes out, with both maps; the type set below marks
            // which network the server should use.
            inviteRequest.setInvitedFriends(mInviteFriends);
            HashMap<String, Object> contextData = new HashMap<String, Object>();

            if (current_page == 0) {
                inviteRequest.setType(NETWORK_NAME_EMAIL);
                contextData.put("ballantinesapp.InviteType", "Email");
            } else if (current_page == 1) {
                inviteRequest.setType(NETWORK_NAME_WEIBO);
                contextData.put("ballantinesapp.InviteType", "weibo");
            }
            DbiAnalytics.trackAction("InviteAFriendClicked", contextData);

            // The endpoint path is appended to the configured domain; the result returns through
            // onInviteFriendsSuccess or onInviteFriendsError.
            InviteFriendsUtil.callServiceInviteFriends(Constants.getDomainWithUrl(this, "/mobile-api/user-invites"), inviteRequest, this);
        }

    }


    public InvitedFriends getmInviteFriends() {
        return mInviteFriends;
    }

    public void setmInviteFriends(InvitedFriends mInvitedFriends) {
        this.mInviteFriends = mInvitedFriends;
    }

    /**
     * TextUtils.equals accepts null, so a null or unknown network name is ignored; address is an
     * email or a Weibo id depending on the network.
     */
    public void add_remove_friend(String network, boolean add, String address) {
        if (TextUtils.equals(network, NETWORK_NAME_EMAIL)) {
            if (add)
                addEmail(address);
            else
                removeEmail(address);
        } else if (TextUtils.equals(network, NETWORK_NAME_WEIBO)) {
            if (add)
                addWeiboId(address);
            else
                removeWeiboId(address);

        }

    }


    /**
     * Each address is both key and value, so adding it twice keeps a single entry, and removing an
     * absent one changes nothing.
     */
    public void addEmail(String email) {
        mInviteFriends.getEmail().put(email, email);
    }

    public void addWeiboId(String wb_id) {
        mInviteFriends.getWeibo_ids().put(wb_id, wb_id);
    }

    public void removeEmail(String email) {
        mInviteFriends.getEmail().remove(email);
    }

    public void removeWeiboId(String wb_id) {
        mInviteFriends.getWeibo_ids().remove(wb_id);
    }

    public void clearEmails() {
        mInviteFriends.getEmail().clear();
    }

    public void clearWeiboIds() {
        mInviteFriends.getWeibo_ids().clear();
    }

    /**
     * Whether the select-all section and invite button are shown; removeShowOptions checks it, so
     * repeating a call with the same argument starts no new animation.
     */
    boolean optionsVisibles = true;
    /**
     * Animation length in milliseconds.
     */
    long durationAnimation = 500;


    /**
     * Hiding squashes the select-all section to zero height and slides the invite button down 200
     * px; showing reverses both. setFillAfter keeps each end state after the animation finishes.
     */
    public void removeShowOptions(boolean removeView) {

        LogUtils.LOGD("more position", "" + removeView);

        TranslateAnimation anim;

        if (removeView && optionsVisibles) {
            optionsVisibles = false;
            anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, -200);


            // X scale stays 1 while Y goes from 1 to 0 about the default top-left pivot, so the
            // section collapses upward.
            ScaleAnimation anim2 = new ScaleAnimation(1, 1, 1, 0);
            anim2.setDuration(durationAnimation);
            anim2.setFillAfter(true);


            // ABSOLUTE values are pixels: the button moves from its own position to 200 px below
            // it.
            TranslateAnimation anim3 = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 200);

            anim3.setDuration(durationAnimation);
            anim3.setFillAfter(true);

            invite_button.startAnimation(anim3);
            select_all_section.startAnimation(anim2);


        } else if (!removeView && !optionsVisibles) {
            optionsVisibles = true;
            TranslateAnimation anim3;

            ScaleAnimation anim2 = new ScaleAnimation(1, 1, 0, 1);
            anim2.setDuration(durationAnimation);
            anim2.setFillAfter(true);
            select_all_section.startAnimation(anim2);

            // Starts 200 px down, where the hide left the button, and returns it to 0.
            anim3 = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 200,
                    Animation.ABSOLUTE, 0);

            anim3.setDuration(durationAnimation);
            anim3.setFillAfter(true);
            invite_button.startAnimation(anim3);

        }


    }


    /**
     * A null action opens nothing.
     */
    public void showFeedback(ParserActionUtils.ResponseAction feedbackData) {
        if (feedbackData != null) {
            Intent intent = new Intent(this, FeedbackActivity.class);
            intent.putExtra(KEY_ACTIONS_FEEDBACK, feedbackData);
            startActivity(intent);

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so connection events reach onEvent only
        // while this screen is in the foreground.
        EventBus.getDefault().register(this);
        Config.collectLifecycleData(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        Config.pauseCollectingLifecycleData();
    }

    /**
     * The bus may call this off the main thread, so the view change is posted to mHandler as
     * CHECK_CONNECTION.
     */
    public void onEvent(ConnectionEventBus event) {
        // The Boolean connection state travels in obj and is read by the CHECK_CONNECTION case in
        // handleMessage.
        Message msg = new Message();
        msg.obj = event.isConnection();
        msg.what = CHECK_CONNECTION;
        mHandler.sendMessage(msg);
    }

    public void setEmail_all_selected(boolean email_all_selected) {
        this.email_all_selected = email_all_selected;
    }


    public void setWeibo_all_selected(boolean weibo_all_selected) {
        this.weibo_all_selected = weibo_all_selected;
    }

    public boolean isWeibo_all_selected() {
        return weibo_all_selected;
    }

    public boolean isEmail_all_selected() {
        return email_all_selected;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        WeiboUtils.ssoCallBack(requestCode, resultCode, data, this);

    }

    ///////////////////IMPLEMENT INTERFACES FROM WEIBO UTILS///////////////
    @Override
    public void onFetchWeiboFriends(List<FriendUser> weiboFriends) {
        // Logs each friend only; the list passes on unchanged below.
        for (FriendUser user : weiboFriends) {
            LogUtil.i("FriendUser", "user id = " + user.idstr + "/n" + "user nick name = " + user.name + "/n" + "user profile image = " + user.profile_image_url + "/n");
        }
        // Friends have arrived, so the options hidden for a missing token are shown again.
        removeShowOptions(false);
        // The list is posted on the bus for any registered subscriber, such as the Weibo page.
        EventBus.getDefault().post(new UserFriendsEventBus(weiboFriends));

    }

    @Override
    public void onFetchWeiboUserInfo(FriendUser weiboUser) {
        LogUtil.i("FriendUser", "weibo user id= " + weiboUser.idstr + "profile image = " + weiboUser.profile_image_url);
        // Once the signed-in user's info arrives, the friends fetch starts, which leads to
        // onFetchWeiboFriends.
        getFriends();
    }

    @Override
    public void onWeiboAuthCancel() {
    }

    @Override
    public void onWeiboException(WeiboException e) {
        // A failed sign-in or friends fetch sends no other callback, so the spinner ends here.
        dismissLoading();
    }

    @Override
    public void onInviteFriendsSuccess(ParserActionUtils.ResponseAction actionFeedback) {

        // Posted first so the selection is cleared and loading dismissed before the feedback
        // screen or message is handled; e.g. 0 yards earned gives SHOW_MESSAGE, 5 opens
        // FeedbackActivity.
        mHandler.sendEmptyMessage(UPDATE_AFTER_INVITE);

        if (actionFeedback != null && actionFeedback.getYards_earned() > 0) {
            Message msg = new Message();
            msg.what = SHOW_FEEDBACK;
            msg.obj = actionFeedback;
            mHandler.sendMessage(msg);
        } else
            mHandler.sendEmptyMessage(SHOW_MESSAGE);

    }

    @Override
    public void onInviteFriendsError() {
        // On failure the current page's selection is cleared just as on success, but no message is
        // shown.
        mHandler.sendEmptyMessage(UPDATE_AFTER_INVITE);
    }

}
