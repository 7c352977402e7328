/*
 * Runs a nine-step guided tutorial over a six-page pager of tutorial fragments, moving a text
 * pop-up, an overlay and a more-button view switcher as the user steps forward with the next
 * button or back with the back key. go() is the one place the step changes: it maps the step to a
 * pager page through tutorialCurrentPageStepIndex and applies the step's immediate view changes.
 * It then sends a delayed handler message, which handleMessage turns into the per-step action bar
 * and pop-up placement. The step and page counters are the shared state, saved across recreation.
 * start() ends the tutorial: it marks it seen locally, may tell the server, and either opens the
 * dashboard or returns a result.
 */
package com.quarotro.ballantinesgolfclub.ui.tutorial;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.AnimationTutorialBus;
import com.quarotro.ballantinesgolfclub.bus.ScrollTutorialEventBus;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.notifications.NotificationUtils;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.ui.main.MainActivity;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.quarotro.ballantinesgolfclub.widgets.NonSwipeableViewPager;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegular;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class TutorialActivity extends MainActivity implements View.OnClickListener {

    /**
     * Page count reported by the adapter; the step table maps every step onto one of these pages,
     * 0 to 5.
     */
    private static final int NUM_PAGES = 6;
    Context mContext;
    /**
     * Launch options read from intent extras in onCreate; each keeps this default when its extra
     * is absent, which matters for isFirstIntroTutorial since its default is true.
     */
    boolean isFirstIntroTutorial = true;
    boolean isAccessFromMenu = false;
    boolean startFromLogin = false;
    /**
     * Pop-up offsets. The first three are pixel values that get 80dp added when steps 1 to 3 place
     * the pop-up from the top; margin_tutorial4 and margin_tutorial7 are treated as dp and
     * converted to pixels for bottom margins in steps 4 and 7.
     */
    int margin_tutorial1 = 0;
    int margin_tutorial2 = 0;
    int margin_tutorial3 = 0;
    int margin_tutorial4 = 55;
    int margin_tutorial7 = 100;
    /**
     * Current tutorial step, used as a row index into tutorialCurrentPageStepIndex, and the pager
     * page that row names; go() is the only method that changes them after onCreate.
     */
    int step = 0;
    int mCurrentPage = 0;

    FrameLayout action_bar_tutorial;
    FrameLayout action_button_tutorial;

    RelativeLayout button_next_tutorial;

    LinearLayout pop_up_tutorial;

    FrameLayout overlay_tutorial;

    ViewSwitcher more_button_bg_switcher;

    FrameLayout tutorial_more_fragment;

    /**
     * Holds the fragment most recently built by the adapter's getItem.
     */
    Fragment fragment;

    TextViewPlusRegular pop_up_text;

    NonSwipeableViewPager mPager;

    private PagerAdapter mPagerAdapter;

    // {pager page, tutorial step}
    int [][] tutorialCurrentPageStepIndex = {
            {0,0},
            {1,1},
            {2,2},
            {3,3},
            {3,4},
            {4,5},
            {4,6},
            {4,7},
            {5,8}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the counters lets the next go() call compare against the saved step and page
        // rather than zero.
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt("current_step");
            mCurrentPage = savedInstanceState.getInt("current_page");
        }
        setContentView(R.layout.activity_tutorial);
        mContext = this;
        // Each extra is read only when present, so a missing key leaves the field's default
        // instead of getBoolean's false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().get("isFirstIntroTutorial") != null) {
                isFirstIntroTutorial = getIntent().getExtras().getBoolean("isFirstIntroTutorial");
            }
            if (getIntent().getExtras().get("isAccessFromMenu") != null) {
                isAccessFromMenu = getIntent().getExtras().getBoolean("isAccessFromMenu");
            }
            if (getIntent().getExtras().get("start_login") != null) {
                startFromLogin = getIntent().getExtras().getBoolean("start_login");
            }
        }
        action_bar_tutorial = (FrameLayout) findViewById(R.id.action_bar_tutorial);
        ImageView menu_button = (ImageView)action_bar_tutorial.findViewById(R.id.menu_button);
        // Replaces the menu button's click handler with null, so taps on it run no handler during
        // the tutorial.
        menu_button.setOnClickListener(null);
        action_button_tutorial = (FrameLayout) findViewById(R.id.action_button_tutorial);


        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        pop_up_tutorial = (LinearLayout)findViewById(R.id.pop_up_tutorial);
        button_next_tutorial = (RelativeLayout)findViewById(R.id.button_next_tutorial);
        overlay_tutorial = (FrameLayout)findViewById(R.id.overlay_tutorial);
        more_button_bg_switcher = (ViewSwitcher)findViewById(R.id.more_button_bg_switcher);
        // Same for the more-button switcher, whose displayed child go() flips at step 6.
        more_button_bg_switcher.setOnClickListener(null);
        tutorial_more_fragment = (FrameLayout)findViewById(R.id.tutorial_more_fragment);
        pop_up_text = (TextViewPlusRegular)findViewById(R.id.action_bubble_tutorial_text);

        mPager = (NonSwipeableViewPager) findViewById(R.id.pager_tutorial);
        mPager.setAdapter(mPagerAdapter);
        // Keeps one page on each side of the current one alive; steps only move to neighbouring
        // pages, so the target page is normally already built.
        mPager.setOffscreenPageLimit(1);

        // The next button advances exactly one step through go().
        button_next_tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go(step+1);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the two counters are saved; the view states they imply are not rebuilt from them
        // here.
        outState.putInt("current_step", step);
        outState.putInt("current_page", mCurrentPage);
    }

    /**
     * go to prev tutorial step.
     */
    @Override
    public void onBackPressed() {
        // From step 0 this calls go(-1); -1 differs from the current step, so the pass runs, is
        // clamped to 0, re-posts the step 0 message and leaves the activity open.
        go(step - 1);
    }

    public void nextPage(){
        go(step+1);
    }

    /**
     * Message id sent by go() and consumed by handleMessage.
     */
    private static final int WHAT_TUTORIAL_PAGE_UPDATE = 0x299;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_TUTORIAL_PAGE_UPDATE: {
                // msg.obj carries the tutorial step, not the pager page, so these cases are step
                // numbers; steps 6 and 8 fall to default and leave the action bar as it was.
                int position = (Integer) msg.obj;
                LogUtils.LOGD("PagerAdapter", "msg "+position);
                switch (position) {
                    case 0 :
                        showActions(false);
                        movePopUp(false, 0);
                        break;
                    case 1:
                        showActions(true);
                        updateText(mContext.getResources().getString(R.string.tutorial_text1));

                        // Steps 1 to 3 place the pop-up from the top at that card's margin plus
                        // 80dp; for example, with margin_tutorial1 at 200 px and a density of 2,
                        // the top margin is 200 + 160 = 360 px.
                        movePopUp(true, margin_tutorial1 + (int) Utils.convertDIPtoPixels(mContext, 80));
                        break;
                    case 2:
                        showActions(true);
                        updateText(mContext.getResources().getString(R.string.tutorial_text2));
                        movePopUp(true, margin_tutorial2 + (int) Utils.convertDIPtoPixels(mContext, 80));
                        break;
                    case 3:
                        showActions(true);
                        updateText(mContext.getResources().getString(R.string.tutorial_text3));
                        movePopUp(true, margin_tutorial3 + (int) Utils.convertDIPtoPixels(mContext, 80));
                        break;
                    case 4:
                        showActions(true);
                        // Step 4 posts an animation event on the default bus for its subscribers;
                        // step 8 posts the same event type with the flags reversed.
                        EventBus.getDefault().post(new AnimationTutorialBus(true, false));
                        break;

                    case 5:
                        showActions(false);

                        break;
                    case 7:
                        showActions(false);
                        break;
                    default:
                        break;
                }
            }
            break;
        }
        // Every message, including this one after handling, is still passed on to the parent
        // activity's handleMessage.
        return super.handleMessage(msg);
    }

    private void updateText(String s){
        pop_up_text.setText(s);
    }

    /*
    * starts the Dashboard activity.
    */
    public void start(boolean hasUserSeenTutorial) {
        // check if the user has completed the tutorial
        if(hasUserSeenTutorial && !SharedPreferenceUtils.isFirstTimeTutorial(this.getApplicationContext()) &&
                Utils.isConnected(this.getApplicationContext())){
            // The server is told only when the caller reports the tutorial as seen, the stored
            // first-time flag is false and a connection is present. The flag is then set to true
            // on every call, so a later call skips the request.
            callServiceTutorialComplete(Constants.getDomainWithUrl(getApplicationContext(), "/mobile-api/tutorial-complete"), SharedPreferenceUtils.getActiveTokenSession(getApplicationContext()));
        }

        SharedPreferenceUtils.setFirstTimeTutorial(this.getApplicationContext(), true);

        // As a first intro, the dashboard is started with the login flag passed through. Otherwise
        // RESULT_OK is returned to the caller. The activity finishes in both cases.
        if (isFirstIntroTutorial) {
            Intent intent_tutorial = new Intent(TutorialActivity.this, DashboardActivity.class);
            intent_tutorial.putExtra("start_login", startFromLogin);
            startActivity(intent_tutorial);
        } else {
            // return to previous activities
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Shows or hides the tutorial action bar and action button together.
     */
    public void showActions(boolean show) {
        if (show) {
            action_bar_tutorial.setVisibility(View.VISIBLE);
            action_button_tutorial.setVisibility(View.VISIBLE);
        } else {
            action_bar_tutorial.setVisibility(View.GONE);
            action_button_tutorial.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the pop-up's background with the drawable resource id given.
     */
    public void updateBackground(int drawable) {
        pop_up_tutorial.setBackground(getResources().getDrawable(drawable));
    }

    /**
     * Places the pop-up relative to the parent's top: full width minus 40dp on each side,
     * horizontally centred, with pos pixels of top margin. Passing false only hides it and ignores
     * pos.
     */
    public void movePopUp(boolean show, int pos) {
        if (show) {
            pop_up_tutorial.setVisibility(View.VISIBLE);
            int margin = (int) Utils.convertDIPtoPixels(this, 40);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.setMargins(margin, pos, margin, 0);
            pop_up_tutorial.setGravity(Gravity.CENTER);
            pop_up_tutorial.setLayoutParams(params);
        } else {
            pop_up_tutorial.setVisibility(View.GONE);
        }
    }

    /**
     * Counterpart of movePopUp that anchors the pop-up to the parent's bottom, using pos pixels as
     * the bottom margin instead of the top one.
     */
    public void movePopBottom(boolean show, int pos) {
        if (show) {
            pop_up_tutorial.setVisibility(View.VISIBLE);
            int margin = (int) Utils.convertDIPtoPixels(this, 40);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.setMargins(margin, 0, margin, pos);
            pop_up_tutorial.setGravity(Gravity.CENTER);
            pop_up_tutorial.setLayoutParams(params);
        } else {
            pop_up_tutorial.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the tutorial to nextStep, doing nothing when it equals the current step. The pager
     * moves only when the table row names a different page: step 3 to 4 stays on page 3, while
     * step 4 to 5 moves to page 4. View changes for the step happen immediately, and the rest is
     * deferred 300 ms through WHAT_TUTORIAL_PAGE_UPDATE.
     */
    public void go(int nextStep){
        if(nextStep!=step) {
            // Negative steps become 0, which is where back on the first step lands.
            if (nextStep < 0)
                nextStep = 0;
            LogUtils.LOGD("PagerAdapter", "currentStep:"+step+", currentPage:"+mCurrentPage+", nextStep:"+nextStep+", nextPage:"+tutorialCurrentPageStepIndex[nextStep][0]);

            if (mCurrentPage != tutorialCurrentPageStepIndex[nextStep][0]) {
                mCurrentPage = tutorialCurrentPageStepIndex[nextStep][0];
                mPager.setCurrentItem(mCurrentPage);
            }

            // Each case undoes what its neighbours set. The overlay is shown at 4 and hidden at 3
            // (from 4), 5 and 7. The more fragment and switcher change at 6 and revert when
            // leaving 6 for 5 or 7. The notification posted at 5 is cancelled at 4 and 6. Dropping
            // one of these leaves the previous step's state on screen.
            switch (nextStep) {
                case 1:
                    updateBackground(R.drawable.profile_progress_box_white);
                    break;
                case 3:
                    // The overlay is hidden only when stepping back from 4, the step that shows
                    // it.
                    if(step==4){
                        overlay_tutorial.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    // Going back from step 5, which posts a tutorial notification, cancels that
                    // notification. Step 6 cancels the same id when going forward.
                    if(step==5){
                        NotificationUtils.cancelLocalNotification(getApplicationContext(), NotificationUtils.ID_TUTORIAL_NOTIFICATIONS);
                    }
                    overlay_tutorial.setVisibility(View.VISIBLE);
                    updateText(mContext.getResources().getString(R.string.tutorial_text4));
                    movePopBottom(true, (int) Utils.convertDIPtoPixels(mContext, margin_tutorial4));
                    updateBackground(R.drawable.profile_progress_box_white);
                    break;
                case 5:
                    // Coming back from step 6 reverses its showNext() and hides the more fragment,
                    // so the switcher returns to the child it showed before.
                    if(step==6){
                        tutorial_more_fragment.setVisibility(View.GONE);
                        more_button_bg_switcher.showPrevious();
                    }
                    EventBus.getDefault().post(new ScrollTutorialEventBus(true, true));
                    overlay_tutorial.setVisibility(View.GONE);
                    updateText(mContext.getResources().getString(R.string.tutorial_text5));

                    // Platform version 21 and above get a different pop-up drawable and a 100dp
                    // top offset; older versions use 10dp.
                    if(Build.VERSION.SDK_INT >= 21) {
                        updateBackground(R.drawable.tutorial_box_white_up);
                        movePopUp(true, (int) Utils.convertDIPtoPixels(mContext, 100));
                    }else{
                        updateBackground(R.drawable.box_white_left_up);
                        movePopUp(true, (int) Utils.convertDIPtoPixels(mContext, 10));
                    }

                    // Posts a local tutorial notification, which stepping on to 6 or back to 4
                    // cancels.
                    NotificationUtils.generateTutorialNotification(getApplicationContext(),
                            R.drawable.notification_icon_logo, getResources().getString(R.string.driving_range),
                            getResources().getString(R.string.check_venue_notification_tutorial));
                    break;
                case 6:
                    updateBackground(R.drawable.tutorial_white);
                    NotificationUtils.cancelLocalNotification(getApplicationContext(), NotificationUtils.ID_TUTORIAL_NOTIFICATIONS);
                    updateText(mContext.getResources().getString(R.string.tutorial_text6));
                    // Step 6 anchors the pop-up 330dp above the bottom.
                    movePopBottom(true, (int) Utils.convertDIPtoPixels(mContext, 330));

                    more_button_bg_switcher.showNext();
                    tutorial_more_fragment.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    overlay_tutorial.setVisibility(View.GONE);
                    updateBackground(R.drawable.profile_progress_box_white);
                    updateText(mContext.getResources().getString(R.string.tutorial_text7));
                    movePopBottom(true, (int) Utils.convertDIPtoPixels(mContext, margin_tutorial7));
                    // Only coming from step 6 undoes its showNext(); back from step 8 leaves it.
                    if(step==6){
                        more_button_bg_switcher.showPrevious();
                    }
                    tutorial_more_fragment.setVisibility(View.GONE);
                    break;
                case 8:
                    // Step 8 hides the pop-up and fires the animation event with the flags
                    // reversed from step 4.
                    movePopUp(false, 0);
                    EventBus.getDefault().post(new AnimationTutorialBus(false, true));
                    break;
            }

            // The deferred part is posted on the parent's handler with the step as payload. step
            // is updated right after posting, so when handleMessage runs the field already holds
            // nextStep.
            Message msg = new Message();
            msg.what = WHAT_TUTORIAL_PAGE_UPDATE;
            msg.obj = nextStep;
            mHandler.sendMessageDelayed(msg, 300);

            step = nextStep;

            LogUtils.LOGD("PagerAdapter", "pos " + mCurrentPage + " and the step:" + step);
        }
    }

    /**
     * Setters for the pop-up offsets: go() reads margin_tutorial4 as dp, while handleMessage reads
     * margins 1 to 3 as pixels.
     */
    public void setMargin_tutorial4(int margin_tutorial4) {
        this.margin_tutorial4 = margin_tutorial4;
    }

    public void setMargin_tutorial3(int margin_tutorial3) {
        this.margin_tutorial3 = margin_tutorial3;
    }

    public void setMargin_tutorial2(int margin_tutorial2) {
        this.margin_tutorial2 = margin_tutorial2;
    }

    public void setMargin_tutorial1(int margin_tutorial1) {
        this.margin_tutorial1 = margin_tutorial1;
    }

    public boolean isAccessFromMenu() {
        return isAccessFromMenu;
    }

    public void setAccessFromMenu(boolean isAccessFromMenu) {
        this.isAccessFromMenu = isAccessFromMenu;
    }

    /**
     * Builds the pager's fragments lazily by position: page 0 is Tutorial1Fragment, pages 1 to 3
     * are CardTutorialFragment with indices 0 to 2, page 4 is TutorialFeedbackFragment and page 5
     * is Tutorial2Fragment. As a FragmentStatePagerAdapter, it destroys pages beyond the offscreen
     * limit, keeping their saved state, and calls getItem again when they are revisited.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            LogUtils.LOGD("PagerAdapter", "create " + position);
            switch (position) {
                case 0:
                    fragment = Tutorial1Fragment.newInstance();
                    break;
                case 1:
                    fragment = CardTutorialFragment.newInstance(0);
                    break;
                case 2:
                    fragment = CardTutorialFragment.newInstance(1);
                    break;
                case 3:
                    fragment = CardTutorialFragment.newInstance(2);
                    break;
                case 4:
                    fragment = TutorialFeedbackFragment.newInstance();
                    break;
                case 5:
                    fragment = Tutorial2Fragment.newInstance();
                    break;
            }
            // The result is also kept in the activity's fragment field; positions run from 0 to
            // getCount() - 1, so each call matches one case.
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Logs the position before the standard removal, which saves the fragment's state.
            LogUtils.LOGD("PagerAdapter", "Destroy " + position);
            super.destroyItem(container, position, view);
        }
    }

    /*
    * notifies the server that the user already see the tutorial and pass
    */
    private void callServiceTutorialComplete(String url, final String token) {
        // Sends a POST with the locale as the language parameter and the session token in an
        // Authorization header of the form "token " followed by the value.
        LogUtils.LOGD("url", url);

        Map<String, String> params = new HashMap<>();
        params.put("language", VolleyRequest.getLocaleParameter());

        JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.POST,
                url, params, getTutorialCompleteSuccessListener(), getTutorialCompleteErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "token " + token);
                return headers;
            }
        };
        // Caching is off so each completion request goes to the network; the tag groups it in the
        // application's request queue.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, VolleyRequest.TAG_REQUEST_TUTORIAL_COMPLETED);
    }

    private Response.Listener<String> getTutorialCompleteSuccessListener() {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A successful call only logs the response body.
                LogUtils.LOGD("success", response);
            }
        };
    }

    private Response.ErrorListener getTutorialCompleteErrorListener() {
        // The error listener does nothing; start() has already set the local first-time flag and
        // finished without waiting for this request.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

}
