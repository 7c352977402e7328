/*
 * Runs the member dashboard. A drawer menu swaps fragments in one container, while currentScreen
 * and previousScreen record which screen is shown, and the action bar switches between a plain
 * title and a venue or tip filter selector. Data comes from two Volley GET requests, one for club
 * details (cards plus nearby venues) and one for venue pages of ten per filter, or offline from
 * the stored database through the OfflineDashboardUtils callbacks. Venue and tip lists are kept
 * per filter name, with venues_list mirroring the current venue filter, and UpdateFilterEventBus
 * is posted after venue list changes. EventBus events for favourites, new tips, notifications,
 * connection and location feed back into these shared lists.
 */
package com.quarotro.ballantinesgolfclub.ui.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.adobe.mobile.Config;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.location.LocationService;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.AMapLocationEvent;
import com.quarotro.ballantinesgolfclub.bus.CollectRewardEventBus;
import com.quarotro.ballantinesgolfclub.bus.ConnectionEventBus;
import com.quarotro.ballantinesgolfclub.bus.FeedbackBus;
import com.quarotro.ballantinesgolfclub.bus.NotificationEventBus;
import com.quarotro.ballantinesgolfclub.bus.RefreshTipsDashboardBus;
import com.quarotro.ballantinesgolfclub.bus.UpdateCardEventBus;
import com.quarotro.ballantinesgolfclub.bus.UpdateFilterEventBus;
import com.quarotro.ballantinesgolfclub.bus.UpdateVenueEventBus;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.model.DashboardData;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.DAO.VenueDAO;
import com.quarotro.ballantinesgolfclub.model.Venue;
import com.quarotro.ballantinesgolfclub.model.request.StoreRequest;
import com.quarotro.ballantinesgolfclub.model.request.VenuesRequest;
import com.quarotro.ballantinesgolfclub.notifications.NotificationUtils;
import com.quarotro.ballantinesgolfclub.receivers.GpsLocationReceiver;
import com.quarotro.ballantinesgolfclub.sql.StoreDataUtils;
import com.quarotro.ballantinesgolfclub.ui.club.ClubFragment;
import com.quarotro.ballantinesgolfclub.ui.dashboard.utils.OfflineDashboardUtils;
import com.quarotro.ballantinesgolfclub.ui.feedback.FeedbackActivity;
import com.quarotro.ballantinesgolfclub.ui.invite.InviteFriendActivity;
import com.quarotro.ballantinesgolfclub.ui.listeners.ListTipsFragmentCommunicator;
import com.quarotro.ballantinesgolfclub.ui.main.ConnectionActivity;
import com.quarotro.ballantinesgolfclub.ui.membership_details.MembershipDetailsFragment;
import com.quarotro.ballantinesgolfclub.ui.menu.AboutFragment;
import com.quarotro.ballantinesgolfclub.ui.menu.PrivacyPolicyFragment;
import com.quarotro.ballantinesgolfclub.ui.menu.TermsConditionsFragment;
import com.quarotro.ballantinesgolfclub.ui.more.MoreFragment;
import com.quarotro.ballantinesgolfclub.ui.player.VideoPlayerActivity;
import com.quarotro.ballantinesgolfclub.ui.rewards.ImageViewerrActivity;
import com.quarotro.ballantinesgolfclub.ui.rewards.RedeemRewardActivity;
import com.quarotro.ballantinesgolfclub.ui.rewards.RewardsFragment;
import com.quarotro.ballantinesgolfclub.ui.scorecard.ScoreCardFragment;
import com.quarotro.ballantinesgolfclub.ui.settings.SettingsFragment;
import com.quarotro.ballantinesgolfclub.ui.tip.TipsListFragment;
import com.quarotro.ballantinesgolfclub.ui.tip.WriteTipActivity;
import com.quarotro.ballantinesgolfclub.ui.tutorial.TutorialActivity;
import com.quarotro.ballantinesgolfclub.ui.venues.VenueDetailsActivity;
import com.quarotro.ballantinesgolfclub.ui.venues.VenuesListFragment;
import com.quarotro.ballantinesgolfclub.ui.venues.VenuesMapFragment;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.ParserActionUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.TestJsonUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.utils.VolleyUtils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlus;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusLightCondensed;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the menu, filter and more-overlay views in one switch on the view id. It
 * receives offline query results through the two OfflineDashboardUtils listener interfaces, which
 * are called with stored venues and stored dashboard cards.
 */
public class DashboardActivity extends ConnectionActivity implements View.OnClickListener,
        OfflineDashboardUtils.GetStoredVenuesListener, OfflineDashboardUtils.GetStoredCardsListener {

    public static final int RESULT_BACK = 666;

    // TITLES
    @Bind(R.id.title_actionbar)
    TextViewPlusRegularCondensed title;
    /**
     * Shows the chosen filter's label. It is visible, in place of title, only while
     * filter_selection is shown.
     */
    @Bind(R.id.filter_title)
    TextViewPlusRegularCondensed title_filter;
    /**
     * These three names are the keys of mTipListsByFilter and lastTipByFilter. loadFilterTipsLists
     * creates an empty list for each one, so getFilterTips must only be given one of them.
     */
    public static final String NAME_FILTER_ALL_TIPS = "all_tips";
    public static final String NAME_FILTER_MY_TIPS = "my_tips";
    public static final String NAME_FILTER_MYFAVOURITE_TIPS = "my_favourites_tips";


    // MENU
    @Bind(R.id.scroll_menu)
    ScrollView scroll_menu;

    TextViewPlus rate_menu_text;

    @Bind(R.id.about_ballatines_menu_text)
    TextViewPlus about_ballatines_menu_text;
    @Bind(R.id.privacy_menu_text)
    TextViewPlus privacy_menu_text;
    @Bind(R.id.tandc_menu_text)
    TextViewPlus tandc_menu_text;
    @Bind(R.id.help_tutorial_menu_text)
    TextViewPlus help_tutorial_menu_text;
    @Bind(R.id.report_menu_text)
    TextViewPlus report_menu_text;
    @Bind(R.id.all_venues_menu_text)
    TextViewPlusLightCondensed all_venues_menu_text;
    /**
     * Bound to the scorecard menu entry. applyGlow lights it for MY_SCORECARD_SCREEN and clears it
     * when that screen is left.
     */
    @Bind(R.id.my_scoreboard_menu_text)
    TextViewPlusLightCondensed my_membership_menu_text;
    @Bind(R.id.member_rewards_menu_text)
    TextViewPlusLightCondensed member_rewards_menu_text;
    @Bind(R.id.all_tips_menu_text)
    TextViewPlusLightCondensed all_tips_menu_text;
    @Bind(R.id.member_details_menu_text)
    TextViewPlusLightCondensed member_details_menu_text;
    @Bind(R.id.settings_menu_text)
    TextViewPlusLightCondensed settings_menu_text;
    /**
     * Flips between the up and down arrow as the about submenu opens and closes in the
     * about_club_menu click.
     */
    @Bind(R.id.about_club_arrow_menu)
    ImageView about_club_arrow_menu;
    @Bind(R.id.club_dashboard_menu_text)
    TextViewPlusLightCondensed today_club_menu_text;

    // menus background
    @Bind(R.id.about_ballatines_menu)
    LinearLayout about_ballatines_menu;
    @Bind(R.id.privacy_menu)
    LinearLayout privacy_menu;
    @Bind(R.id.tandc_menu)
    LinearLayout tandc_menu;
    @Bind(R.id.report_menu)
    LinearLayout report_menu;
    @Bind(R.id.all_tips_menu)
    LinearLayout all_tips_menu;

    @Bind(R.id.all_venues_menu)
    LinearLayout all_venues_menu;
    @Bind(R.id.my_scoreboard_menu)
    LinearLayout my_membership_menu;
    @Bind(R.id.member_rewards_menu)
    LinearLayout member_rewards_menu;
    @Bind(R.id.member_details_menu)
    LinearLayout member_details_menu;
    @Bind(R.id.settings_menu)
    LinearLayout settings_menu;
    @Bind(R.id.submenu_about)
    LinearLayout submenu_about;
    @Bind(R.id.help_tutorial_menu)
    LinearLayout help_tutorial_menu;

    @Bind(R.id.club_dashboard_menu)
    LinearLayout today_club_menu;


    // actionBar
    @Bind(R.id.actionbar_no_internet)
    LinearLayout no_internet;

    /**
     * Locked closed in onCreate, so it opens only through the menu button. Its slide drives the
     * rotation of main_container.
     */
    @Bind(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @Bind(R.id.arrow_filter)
    ImageView arrow_filter;
    /**
     * Shows child 0 while the more overlay is closed and child 1 while it is open. Every showNext
     * or showPrevious call must pair with an open_close_moreButton call, or the icon and the
     * overlay drift apart.
     */
    @Bind(R.id.more_button_bg_switcher)
    ViewSwitcher more_button_bg_switcher;

    /**
     * The screen size in pixels, read once in onCreate. applyRotateSliding multiplies width by the
     * drawer offset to slide the main container.
     */
    int width;
    int height;
    // FILTER
    @Bind(R.id.filter_selection)
    LinearLayout filter_selection;
    @Bind(R.id.filter_box)
    LinearLayout filter_box;
    @Bind(R.id.filter_box_options_tips)
    LinearLayout filter_box_option_tips;
    @Bind(R.id.filter_box_options_venues)
    LinearLayout filter_box_option_venues;


    @Bind(R.id.frame_right_options)
    FrameLayout right_options;

    @Bind(R.id.action_map_option)
    ImageView action_map_venues;
    @Bind(R.id.action_list_option)
    ImageView action_list_venues;

    // all venues
    @Bind(R.id.all_venues_option)
    TextViewPlusLightCondensed all_venues_option;
    @Bind(R.id.venues_been_option)
    TextViewPlusLightCondensed venues_been_option;
    @Bind(R.id.golf_courses_option)
    TextViewPlusLightCondensed golf_courses_option;
    @Bind(R.id.driving_range_option)
    TextViewPlusLightCondensed driving_range_option;
    @Bind(R.id.simulators_option)
    TextViewPlusLightCondensed simulators_option;
    @Bind(R.id.bars_option)
    TextViewPlusLightCondensed bars_option;


    // TIP
    @Bind(R.id.all_tips_option)
    TextViewPlusLightCondensed all_tips_option;

    @Bind(R.id.my_tips_option)
    TextViewPlusLightCondensed my_tips_option;
    @Bind(R.id.my_favourites_tips_option)
    TextViewPlusLightCondensed my_favourite_tips_option;

    @Bind(R.id.more_button)
    FrameLayout more_button;
    @Bind(R.id.more_button_content_close)
    ImageView more_button_content_close;
    @Bind(R.id.more_button_content_open)
    ImageView more_button_content_open;

    /**
     * The support fragment manager behind every screen swap, the more overlay and each back stack
     * pop in this class.
     */
    private FragmentManager manager;

    // VENUES
    public final String NAME_FILTER_VENUESBEENTO = "been_venues";
    public final String NAME_FILTER_BARS = "bars_venues";
    public final String NAME_FILTER_DRIVING_RANGES = "driving_range_venues";
    public final String NAME_FILTER_SIMULATORS = "simulators_venues";
    public final String NAME_FILTER_GOLF_COURSES = "golf_courses";

    /**
     * Request codes for startActivityForResult. onActivityResult only reacts to REQUEST_WRITE_TIP
     * and REQUEST_REDEEM_REWARD; the other codes only tag the launched activity.
     */
    public final int REQUEST_VENUE_DETAIL = 201;
    public final int REQUEST_WRITE_TIP = 202;
    public final int REQUEST_INVITE_FRIENDP = 203;
    public final int REQUEST_TUTORIAL = 204;
    /**
     * Key of the from-login flag. It is read from the intent extras on a fresh start and from the
     * saved state after the activity is recreated.
     */
    public final String START_L = "start_login";
    public final int REQUEST_REPORT_PROBLEM = 205;
    public final int REQUEST_VIDEO_PLAYER = 206;
    public final int REQUEST_REDEEM_REWARD = 207;
    Fragment mapFragment;
    Fragment listFragment;
    /**
     * Holds one list per venue filter name. loadFiltersVenueLists creates them empty and
     * manageVenues grows them a page at a time. An empty list means that filter has not been
     * loaded, which is how getFilterVenues decides whether to fetch.
     */
    private HashMap<String, ArrayList<Venue>> venueListsByFilter = new HashMap<String, ArrayList<Venue>>();
    /**
     * Holds one list per tip filter name. Each change puts a new list object under the key rather
     * than editing the old one. The Card objects inside are shared, though, so a setFavourite call
     * shows in every list holding that card.
     */
    private HashMap<String, ArrayList<Card>> mTipListsByFilter = new HashMap<String, ArrayList<Card>>();
    /**
     * Stays false for a tip filter until a refresh brings at least one tip for it. While it is
     * false for favourites, getFilterTips hands the fragment an empty list.
     */
    private HashMap<String, Boolean> lastTipByFilter = new HashMap<String, Boolean>();
    /**
     * Not assigned in this class. getFilterTips passes filtered tips only while it is non-null.
     */
    public ListTipsFragmentCommunicator fragmentCommunicator;
    /**
     * Holds the venues of current_filter. It is rebuilt from venueListsByFilter on each filter
     * change and appended to as pages arrive. Map marker titles and list positions are read as
     * indexes into it, so its order must not change under them.
     */
    private ArrayList<Venue> venues_list = new ArrayList<>();
    /**
     * Message that refreshes the dashboard with the loaded data.
     */
    protected final int UPDATE_DASHBOARD = 710;


    /**
     * Names the venue filter whose venues are in venues_list. It stays null until a first load, a
     * stored list or a cached filter sets it.
     */
    public String current_filter;


    /**
     * Screen IDs.
     */


    final int CLUB_SCREEN = 0;
    final int REWARDS_SCREEN = 1;
    final int MORE_ACTIONS_SCREEN = 2;
    final int VENUES_LIST_SCREEN = 3;
    final int VENUES_MAP_SCREEN = 4;
    final int MY_SCORECARD_SCREEN = 5;
    final int TERMS_CONDITIONS_SCREEN = 6;
    final int ABOUT_QUAROTRO_SCREEN = 7;
    final int PRIVACY_POLICY = 8;
    final int EXPLORE_TIPS_SCREEN = 9;
    final int MY_MEMBERSHIP_DETAILS = 11;
    final int SETTINGS = 12;
    final int REPORT = 13;

    /**
     * Extra key that carries the FeedbackBus action into FeedbackActivity.
     */
    String KEY_ACTIONS_FEEDBACK = "actions_feedback";

    /**
     * The previous displayed screen ID.
     */
    int previousScreen = 0;

    int currentScreen = 0;
    /**
     * When true, the next first-time club load puts a welcome card at the front.
     * checkIfAddWelcomeCard then clears it, so the card appears once.
     */
    boolean startFromLogin = false;
    /**
     * -1 means no pending notification. checkIfComingFromNotification resets it to -1 after acting
     * on a type.
     */
    int coming_from_notification_type = -1;
    /**
     * A written or newly posted tip card waits here together with thereIsTipPending. onResume puts
     * it on top of the club cards and then clears both fields.
     */
    Card tipAded = null;
    boolean thereIsTipPending = false;

    public void initUI_venuesFilter() {
        arrow_filter = (ImageView) findViewById(R.id.arrow_filter);

        filter_selection = (LinearLayout) findViewById(R.id.filter_selection);
        filter_box = (LinearLayout) findViewById(R.id.filter_box);
        filter_box_option_tips = (LinearLayout) findViewById(R.id.filter_box_options_tips);

        filter_box_option_venues = (LinearLayout) findViewById(R.id.filter_box_options_venues);
        all_venues_option = (TextViewPlusLightCondensed) findViewById(R.id.all_venues_option);
        bars_option = (TextViewPlusLightCondensed) findViewById(R.id.bars_option);
        venues_been_option = (TextViewPlusLightCondensed) findViewById(R.id.venues_been_option);
        driving_range_option = (TextViewPlusLightCondensed) findViewById(R.id.driving_range_option);
        simulators_option = (TextViewPlusLightCondensed) findViewById(R.id.simulators_option);
        golf_courses_option = (TextViewPlusLightCondensed) findViewById(R.id.golf_courses_option);

        all_tips_option = (TextViewPlusLightCondensed) findViewById(R.id.all_tips_option);
        my_tips_option = (TextViewPlusLightCondensed) findViewById(R.id.my_tips_option);
        my_favourite_tips_option = (TextViewPlusLightCondensed) findViewById(R.id.my_favourites_tips_option);


    }

    public void initUI_actionBar() {
        more_button_bg_switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing while more_visible is false. The switcher flips only when
                // open_close_moreButton accepted the click, so during the 500 ms click lock the
                // icon does not change without the overlay.
                boolean actionEnabled = true;
                if (more_visible) {
                    ViewSwitcher switcher = (ViewSwitcher) v;
                    if (switcher.getDisplayedChild() == 0) {
                        actionEnabled = open_close_moreButton(true);
                        if (actionEnabled)
                            switcher.showNext();
                    } else {
                        actionEnabled = open_close_moreButton(false);
                        if (actionEnabled)
                            switcher.showPrevious();
                    }
                }
            }
        });

    }

    /**
     * The rewards notification opens rewards. The tips and friend-joined notifications open the
     * scorecard unless it is already shown. Other values do nothing. The type is always reset to
     * -1 so a notification is handled once.
     */
    public void checkIfComingFromNotification(int type_notification) {
        if (type_notification == NotificationUtils.ID_REWARDS_NOTIFICATIONS) {
            gotoRewards();
        } else if (type_notification == NotificationUtils.ID_TIPS_NOTIFICATIONS || type_notification == NotificationUtils.ID_FRIEND_JOINED_NOTIFICATIONS) {
            if (currentScreen != MY_SCORECARD_SCREEN) {
                hideFilterActionbar();
                title.setText(getResources().getString(R.string.my_scorecard));
                applyGlow(my_membership_menu_text, my_membership_menu);
                previousScreen = currentScreen;
                currentScreen = MY_SCORECARD_SCREEN;
                addDelayClose();
                replaceFragment(ScoreCardFragment.newInstance());
                showMoreButton();
            }
        }
        // Cleared on every path, including the case where the scorecard is already shown.
        coming_from_notification_type = -1;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment manager is taken right after super.onCreate so it is ready before any
        // screen swap.
        super.onCreate(savedInstanceState);
        manager = getSupportFragmentManager();
        // After recreation the saved state wins over the intent. A notification that was already
        // handled was saved as -1, so it is not handled again.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(START_L, false))
                this.startFromLogin = savedInstanceState.getBoolean(START_L, false);
            coming_from_notification_type = savedInstanceState.getInt("key_push_notifications", -1);
        } else {
            // Each extra is read only when present; otherwise the defaults false and -1 stay.
            if (getIntent() != null && getIntent().getExtras() != null) {
                if (getIntent().getExtras().get(START_L) != null)
                    this.startFromLogin = getIntent().getExtras().getBoolean(START_L);
                if (getIntent().getExtras().get("key_push_notifications") != null)
                    this.coming_from_notification_type = getIntent().getExtras().getInt("key_push_notifications");

            }
        }
        // The layout must be set before ButterKnife.bind fills the @Bind fields. Every later view
        // access in this class depends on that binding.
        setContentView(R.layout.activity_dashboard);
        ButterKnife.bind(this);
        DbiAnalytics.initScreenTrack(this);
        DbiAnalytics.sendScreenView("Club Dashboard");

        // Registered for the whole life of the activity and unregistered in onDestroy. The onEvent
        // and onEventMainThread methods below receive events from here on.
        EventBus.getDefault().register(this);
        width = Utils.getScreenWidth(this);
        height = Utils.getScreenHeight(this);
        initUI_actionBar();
        mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.material_deep_teal_200));
        // Locked closed so a swipe cannot open the drawer. The menu button still opens it with
        // openDrawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // With a transparent scrim the content is not dimmed. Instead, myDrawerListener rotates
        // and slides main_container as the drawer moves.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerLayout.setDrawerListener(myDrawerListener);
        // currentScreen is still CLUB_SCREEN (0) here, so applyGlow only clears and then lights
        // the club entry.
        applyGlow(today_club_menu_text, today_club_menu);
        // This spinner is dismissed when the stored cards arrive through UPDATE_DASHBOARD, or when
        // the club details response succeeds.
        showLoading();
        // The venue filters can be opened before the first load, which waits for a fix.
        loadFiltersVenueLists();
        // The first load runs here only when a location fix already exists, or the member turned
        // location off, and only once (see loadVenuesStart and offset_venues); otherwise the first
        // fix starts it.
        if (app.getAMapLocation() != null || !SharedPreferenceUtils.getBooleanFromSharedPreference(getApplicationContext(), SharedPreferenceUtils.SP_KEY_LOCATION_NOTIFICATIONS, true)) {
            if (offset_venues == 0 && loadVenuesStart)
                loadFirstTime();
        }
        // Creates the three empty tip lists and sets every lastTipByFilter entry to false.
        loadFilterTipsLists();

    }

    /**
     * Only slide events are used. slideOffset goes from 0 when closed to 1 when open and is passed
     * as both arguments, first inverted. For example, a half-open drawer (0.5) gives a rotation of
     * -15 degrees.
     */
    DrawerLayout.DrawerListener myDrawerListener = new DrawerLayout.DrawerListener() {

        @Override
        public void onDrawerSlide(View drawerView, final float slideOffset) {
            applyRotateSliding(1 - slideOffset, slideOffset);
        }

        @Override
        public void onDrawerClosed(View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {

        }
    };




    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both flags so that recreation keeps them; onCreate reads them back before falling
        // back to the intent.
        outState.putBoolean(START_L, startFromLogin);
        outState.putInt("key_push_notifications", coming_from_notification_type);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WRITE_TIP) {
            if (resultCode == RESULT_OK) {

                // The written tip comes back as the serializable "lastCard". It is only stored
                // here and is shown in onResume, once the dashboard is in front again.
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().get("lastCard") != null) {
                        tipAded = (Card) data.getExtras().getSerializable("lastCard");
                        thereIsTipPending = true;

                    }

                }
            }
        } else if (requestCode == REQUEST_REDEEM_REWARD) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    // The reward's list position and the confirmation email go out together on
                    // CollectRewardEventBus, so that its receiver knows which reward the result is
                    // for.
                    int pos = data.getExtras().getInt("position");
                    String email = data.getExtras().getString("email_confirmation");
                    LogUtils.LOGD("---------", "RESULT_OK is the pos" + pos);

                    EventBus.getDefault().post(new CollectRewardEventBus(Integer.valueOf(pos), email));
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancel with extras means a failed redemption. The returned title and message
                // are shown when both exist, otherwise a general error is shown. A cancel without
                // extras shows nothing.
                if (data != null && data.getExtras() != null) {
                    int pos = data.getExtras().getInt("position");
                    LogUtils.LOGD("---------", "RESULT_CANCELED is the pos" + pos);
                    if (data.getExtras().get("error_title") != null && data.getExtras().get("error_message") != null) {
                        showMessage(data.getExtras().getString("error_title"), data.getExtras().getString("error_message"));
                    } else {
                        //Any error
                        showMessage(getResources().getString(R.string.error_title), getResources().getString(R.string.main_general_error));

                    }
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets up the club action bar and menu state first. It then puts the card at the front of
        // the cards and rebuilds the club view. Both fields are cleared afterwards, so the card is
        // added once.
        if (thereIsTipPending) {
            if (tipAded != null) {
                setScreenDashboard();
                showLoading();
                refreshClubAddedCard(tipAded);
                thereIsTipPending = false;
                tipAded = null;
            }

        }
        // Starts lifecycle data collection for the analytics Config; this pairs with
        // pauseCollectingLifecycleData in onPause.
        Config.collectLifecycleData(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // ConnectionActivity.onPause unregisters every pause; the dashboard listens until onDestroy().
        EventBus.getDefault().register(this);
        Config.pauseCollectingLifecycleData();
    }

    /**
     * Makes the button visible and slides it back in when it was moved out. It also puts the
     * switcher back on its closed child when the more overlay is the current screen but the open
     * child is showing.
     */
    public void showMoreButton() {
        more_button.setVisibility(View.VISIBLE);
        moveMoreButton(false);
        if (currentScreen == MORE_ACTIONS_SCREEN && more_button_bg_switcher.getDisplayedChild() != 0) {

            more_button_bg_switcher.showPrevious();
        }
    }

    public void hideMoreButton() {
        more_button.setVisibility(View.GONE);
    }


    /**
     * Kept between screen changes, so that returning to the club reuses the same fragment
     * instance.
     */
    ClubFragment clubFragment;

    /**
     * Reuses clubFragment when it is set. The pending notification type is then handed on, so a
     * launch from a notification reaches its target screen after the club view is in place.
     */
    public void addClubView() {
        if (clubFragment == null)
            clubFragment = ClubFragment.newInstance();
        replaceFragment(clubFragment);
        if (coming_from_notification_type != 1)
            checkIfComingFromNotification(coming_from_notification_type);

    }

    /**
     * Prefers the fragment the manager holds under ClubFragment.TAG over the field. It swaps that
     * fragment in and then asks it to rebuild its article adapter. This is the path for refreshes
     * and newly added cards.
     */
    public void createClubView() {
        moveMoreButton(false);
        clubFragment = (ClubFragment) manager.findFragmentByTag(ClubFragment.TAG);
        if (clubFragment == null)
            clubFragment = ClubFragment.newInstance();
        replaceFragment(clubFragment);
        clubFragment.refreshAdapterArticles();
    }

    /**
     * Used after a load-more response. It refreshes the existing fragment in place, or creates one
     * when no club view exists yet.
     */
    public void refreshClubCards() {
        moveMoreButton(false);
        if (clubFragment != null) {
            clubFragment.refreshAdapterArticles();
        } else {
            createClubView();
        }
    }

    /**
     * Builds the welcome card from the user name, badge name and badge id stored in shared
     * preferences. It expects dataDashboard to be set, which the club success listener does just
     * before calling it. Both branches put the card at index 0, since adding to an empty list also
     * lands there.
     */
    public void checkIfAddWelcomeCard() {

        if (startFromLogin) {
            Card cardW = new Card();
            cardW.setName_welcome(SharedPreferenceUtils.getStringFromSharedPreference(getApplicationContext(), "user_name", ""));
            cardW.setBadge_welcome(SharedPreferenceUtils.getStringFromSharedPreference(getApplicationContext(), "badge_name", ""));
            cardW.setBadge_id_welcome(SharedPreferenceUtils.getStringFromSharedPreference(getApplicationContext(), "badge_id", "BGC"));
            cardW.setType_id(Card.CARD_TYPE_WELCOME);
            if (dataDashboard.getCards().size() < 1)
                dataDashboard.getCards().add(cardW);
            else
                dataDashboard.getCards().add(0, cardW);
            startFromLogin = false;
        }
    }


    /**
     * The last rotation angle and the offset computed for it in applyRotateSliding.
     */
    private float mTrans;
    private float mRot;

    /**
     * Marks loading and recreates all six filter lists empty, so that pages from an earlier load
     * are dropped, then starts at all_venues. When online, it asks for the first venue page and
     * the club details. When offline, it reads stored venues; the stored cards follow through the
     * listener chain.
     */
    private void loadFirstTime() {
        loading = true;
        venues_list.clear();
        loadFiltersVenueLists();
        venues_list.addAll(venueListsByFilter.get("all_venues"));
        current_filter = "all_venues";

        if (checkInternet()) {
            loadVenues(0, "all_venues");
            loadClubDetails(false, false, null, null);
        } else {
            loadStoredClub();
        }
    }

    /**
     * Uses the card at the given position as a cursor, clamped to the last card. For example, with
     * 12 cards and position 15 it reads index 11. That card's id and type id go out with loadMore
     * set, so the response is appended to the cards.
     */
    public void loadMoreCards(int position) {
        if (getDataDashboard().getCards().size() <= position)
            position = getDataDashboard().getCards().size() - 1;


        Integer lastObjectId = getDataDashboard().getCards().get(position).getCard_id();
        Integer lastTypeId = getDataDashboard().getCards().get(position).getType_id();
        loadClubDetails(false, true, lastObjectId, lastTypeId);
    }


    /**
     * A null filter tells ongetStoredVenuesSuccess to take the club path (manageStoredClub)
     * instead of filling one filter list. Type 0 means no type restriction is passed.
     */
    public void loadStoredClub() {
        OfflineDashboardUtils.getStoredVenues(getApplicationContext(), this, getDatasource(), null, 0);
    }

    /**
     * Passes the venues just loaded along with the query. The result arrives in
     * ongetStoredCardsSuccess, which posts UPDATE_DASHBOARD.
     */
    public void loadStoredCardsClub(ArrayList<Venue> venues) {
        OfflineDashboardUtils.getStoredCards(getApplicationContext(), this, getDatasource(), venues);
    }

    /**
     * This is the second step of the offline chain. The stored venues become the all_venues list
     * and are appended to venues_list, listeners are told through UpdateFilterEventBus, and then
     * the stored cards are read.
     */
    public void manageStoredClub(ArrayList<Venue> venues) {

        venueListsByFilter.put("all_venues", venues);
        venues_list.addAll(venues);
        current_filter = "all_venues";

        EventBus.getDefault().post(new UpdateFilterEventBus());
        loadStoredCardsClub(venues);
    }

    /**
     * Puts the card first in the dashboard cards and rebuilds the club view. If dataDashboard has
     * not loaded yet, the card is not kept, but the view is still rebuilt. Loading is dismissed on
     * every path.
     */
    public void refreshClubAddedCard(Card lastcard) {
        if (lastcard != null) {
            if (dataDashboard != null && dataDashboard.getCards() != null) {
                if (dataDashboard.getCards().size() > 0)
                    dataDashboard.getCards().add(0, lastcard);
                else
                    dataDashboard.getCards().add(lastcard);
            }
            createClubView();
            dismissLoading();
        } else {
            dismissLoading();
        }

    }

    /**
     * Resets the retry counter, so that a user refresh gets two retries of its own. It then asks
     * for club details with refresh set, which rebuilds the club view instead of adding it.
     */
    public void refreshClub() {
        failClubRequest = 0;
        loadClubDetails(true, false, null, null);
    }


    /**
     * With true, the action bar switches to venue mode: the filter selector replaces the title and
     * the map button shows, because the list opens first. With false, the title comes back and
     * both toggles are hidden. The filter box is collapsed and the right options are shown in both
     * cases.
     */
    public void showMapVenuesOptions(boolean show) {
        filter_box.setVisibility(View.GONE);
        arrow_filter.setImageDrawable(getResources().getDrawable(R.drawable.menu_icon_arrow_down));
        if (show) {
            applyGlow(all_venues_menu_text, all_venues_menu);
            filter_selection.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            showMapOption(true);
        } else {

            filter_selection.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            action_map_venues.setVisibility(View.GONE);
            action_list_venues.setVisibility(View.GONE);
        }
        right_options.setVisibility(View.VISIBLE);
    }

    /**
     * The button shown always leads to the other view. True shows the map button while the list is
     * on screen, and false shows the list button while the map is on screen.
     */
    public void showMapOption(boolean showmap_button) {
        if (showmap_button) {
            action_list_venues.setVisibility(View.GONE);
            action_map_venues.setVisibility(View.VISIBLE);
        } else {
            action_list_venues.setVisibility(View.VISIBLE);
            action_map_venues.setVisibility(View.GONE);
        }


    }

    public void hideActionsMap() {
        action_map_venues.setVisibility(View.GONE);
        action_list_venues.setVisibility(View.GONE);
    }


    /**
     * positionOffset runs from 1 (closed) to 0 (open), so mRot runs from 0 to -30 degrees about
     * the container's centre. Up to an xOffset of 0.75 the container rotates and ends up moved
     * right by width * xOffset. Past that point it stays at 0.75 of the width. For example, width
     * 1080 and xOffset 0.5 give -15 degrees and 540 px.
     */
    public void applyRotateSliding(float positionOffset, float xOffset) {
        findViewById(R.id.main_container).setTranslationX(0);
        mRot = -30 * (1 - positionOffset);
        mTrans = getOffsetXForRotation(mRot, findViewById(R.id.main_container).getMeasuredWidth(), findViewById(R.id.main_container).getMeasuredHeight());
        findViewById(R.id.main_container).setPivotX(findViewById(R.id.main_container).getMeasuredWidth() * 0.5f);
        findViewById(R.id.main_container).setPivotY(findViewById(R.id.main_container).getMeasuredHeight() * 0.5f);
        if (xOffset < 0.75f) {
            findViewById(R.id.main_container).setTranslationX(mTrans);
            findViewById(R.id.main_container).setRotationY(mRot);
            findViewById(R.id.main_container).setTranslationX(width * xOffset);
        } else
            findViewById(R.id.main_container).setTranslationX(width * .75f);
    }

    /**
     * Reused for every slide event instead of being allocated per call, so getOffsetXForRotation
     * must only run on the main thread.
     */
    private Matrix mMatrix = new Matrix();
    private float[] mTempFloat2 = new float[2];

    /**
     * Maps the corner point (width, height) through mMatrix, which holds the two half-size
     * translations. It returns how far that point's x moved, made negative for angles of zero or
     * less.
     */
    protected float getOffsetXForRotation(float degrees, int width, int height) {
        mMatrix.reset();
        mMatrix.preTranslate(-width * 0.5f, -height * 0.5f);
        mMatrix.postTranslate(width * 0.5f, height * 0.5f);
        mTempFloat2[0] = width;
        mTempFloat2[1] = height;
        mMatrix.mapPoints(mTempFloat2);
        return (width - mTempFloat2[0]) * (degrees > 0.0f ? 1.0f : -1.0f);
    }


    /**
     * Clears the highlight of the entry that belongs to currentScreen, then lights the given
     * entry. Callers must therefore run it before they change currentScreen. Screens without a
     * menu entry, such as the more overlay, clear nothing.
     */
    public void applyGlow(TextView text, LinearLayout layout) {
        if (currentScreen == CLUB_SCREEN) {
            today_club_menu_text.setShadowLayer(0, 0, 0, Color.WHITE);
            today_club_menu.setSelected(false);

        } else if (currentScreen == MY_SCORECARD_SCREEN) {
            my_membership_menu_text.setShadowLayer(0, 0, 0, Color.WHITE);
            my_membership_menu.setSelected(false);

        } else if (currentScreen == VENUES_LIST_SCREEN || currentScreen == VENUES_MAP_SCREEN) {
            all_venues_menu_text.setShadowLayer(0, 0, 0, Color.WHITE);
            all_venues_menu.setSelected(false);

        } else if (currentScreen == PRIVACY_POLICY) {
            privacy_menu_text.setShadowLayer(0, 0, 0, Color.WHITE);
            privacy_menu.setSelected(false);

        } else if (currentScreen == ABOUT_QUAROTRO_SCREEN) {
            about_ballatines_menu_text.setShadowLayer(0, 0, 0, Color.WHITE);
            about_ballatines_menu.setSelected(false);

        } else if (currentScreen == TERMS_CONDITIONS_SCREEN) {
            tandc_menu_text.setShadowLayer(0, 0, 0, Color.WHITE);
            tandc_menu.setSelected(false);

        } else if (currentScreen == EXPLORE_TIPS_SCREEN) {
            all_tips_menu_text.setShadowLayer(0, 0, 0, Color.WHITE);
            all_tips_menu.setSelected(false);

        } else if (currentScreen == MY_MEMBERSHIP_DETAILS) {
            member_details_menu_text.setShadowLayer(0, 0, 0, Color.WHITE);
            member_details_menu.setSelected(false);

        } else if (currentScreen == REWARDS_SCREEN) {
            member_rewards_menu_text.setShadowLayer(0, 0, 0, Color.WHITE);
            member_rewards_menu.setSelected(false);

        } else if (currentScreen == SETTINGS) {
            settings_menu_text.setShadowLayer(0, 0, 0, Color.WHITE);
            settings_menu.setSelected(false);

        }


        text.setShadowLayer(25, 0, 0, Color.WHITE);
        layout.setSelected(true);


    }


    /**
     * Deselects all nine options, both venue and tip, so that only the option a caller then
     * selects appears chosen.
     */
    public void clearFilters() {
        venues_been_option.setSelected(false);
        bars_option.setSelected(false);
        driving_range_option.setSelected(false);
        golf_courses_option.setSelected(false);
        all_venues_option.setSelected(false);
        simulators_option.setSelected(false);

        all_tips_option.setSelected(false);
        my_tips_option.setSelected(false);
        my_favourite_tips_option.setSelected(false);

    }

    /**
     * Puts the title, menu glow, screen ids, action bar and more button into the club state
     * without swapping the fragment. onResume follows it with refreshClubAddedCard, which rebuilds
     * the view.
     */
    public void setScreenDashboard() {
        title.setText(getResources().getString(R.string.the_club));
        applyGlow(today_club_menu_text, today_club_menu);
        previousScreen = currentScreen;
        currentScreen = CLUB_SCREEN;
        showMapVenuesOptions(false);
        showMoreButton();
    }


    public void gotoPlayerVideo(String filename) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("video_name", filename);

        startActivityForResult(intent, REQUEST_VIDEO_PLAYER);
    }

    /**
     * Shares REQUEST_VIDEO_PLAYER with the video player; onActivityResult ignores both.
     */
    public void gotoImageView(String url, String filename) {
        Intent intent = new Intent(this, ImageViewerrActivity.class);
        intent.putExtra("image_url", url);
        intent.putExtra("image_name", filename);
        startActivityForResult(intent, REQUEST_VIDEO_PLAYER);
    }

    /**
     * The position travels through RedeemRewardActivity and comes back in the result.
     * onActivityResult can then say which reward the success or failure belongs to.
     */
    public void gotoReedemFormReward(int position, String id, String title, int type) {
        Intent intent = new Intent(this, RedeemRewardActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("rewardId", id);
        intent.putExtra("reward_title", title);
        intent.putExtra("reward_type", type);
        startActivityForResult(intent, REQUEST_REDEEM_REWARD);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.menu_button:
                // Acts as a toggle, because the locked drawer ignores swipes.
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }

                break;

            case R.id.filter_selection:
                // false means toggle, so a tap on the selector opens a collapsed filter box and
                // closes an open one.
                open_closeFilter(false);
                break;
            // The list and map toggles swap only the venues fragment. The filter and venues_list
            // stay the same, and a tap on the view already shown does nothing.
            case R.id.action_list_option:
                if (currentScreen != VENUES_LIST_SCREEN) {
                    showMapOption(true);
                    showAllVenuesList();
                }
                break;
            case R.id.action_map_option:
                if (currentScreen != VENUES_MAP_SCREEN) {
                    showMapOption(false);
                    showAllVenuesMap();
                }

                break;
            // Every venue option follows the same steps: clear the selection, select this option,
            // set the label, then call getFilterVenues, which shows cached pages or starts a load.
            case R.id.all_venues_option:
                clearFilters();
                all_venues_option.setSelected(true);
                title_filter.setText(getResources().getString(R.string.all_venues));
                getFilterVenues(NAME_FILTER_ALLVENUES);
                break;
            case R.id.venues_been_option:
                select_filterVenuesBeenTo();
                break;
            case R.id.bars_option:
                clearFilters();
                bars_option.setSelected(true);
                title_filter.setText(getResources().getString(R.string.bars));
                getFilterVenues(NAME_FILTER_BARS);
                break;
            case R.id.driving_range_option:
                clearFilters();
                driving_range_option.setSelected(true);
                title_filter.setText(getResources().getString(R.string.driving_ranges));
                getFilterVenues(NAME_FILTER_DRIVING_RANGES);
                break;
            case R.id.simulators_option:

                clearFilters();
                simulators_option.setSelected(true);
                title_filter.setText(getResources().getString(R.string.simulators));
                getFilterVenues(NAME_FILTER_SIMULATORS);

                break;
            case R.id.golf_courses_option:
                clearFilters();
                golf_courses_option.setSelected(true);
                title_filter.setText(getResources().getString(R.string.golf_courses));
                getFilterVenues(NAME_FILTER_GOLF_COURSES);


                break;


            // The tip options only have an effect on the tips screen; getFilterTips checks for
            // that screen itself.
            case R.id.all_tips_option:
                clearFilters();
                all_tips_option.setSelected(true);
                title_filter.setText(getResources().getString(R.string.all_tips));
                getFilterTips(NAME_FILTER_ALL_TIPS);
                break;
            case R.id.my_tips_option:
                clearFilters();
                my_tips_option.setSelected(true);
                title_filter.setText(getResources().getString(R.string.my_tips));
                getFilterTips(NAME_FILTER_MY_TIPS);
                break;
            case R.id.my_favourites_tips_option:
                clearFilters();
                my_favourite_tips_option.setSelected(true);
                title_filter.setText(getResources().getString(R.string.my_favourites));
                getFilterTips(NAME_FILTER_MYFAVOURITE_TIPS);
                break;

            // The current location, when known, goes along as the tip's position. If the map is
            // shown with a selected marker, the marker title is read as an index into venues_list,
            // and that venue's name, type and id are added. The overlay then closes and the screen
            // before it becomes current again.
            case R.id.leave_tip_button:
                DbiAnalytics.trackMenuAction("NavigateToLeaveATip", "PlusPopupMenuOption");
                Intent intent = new Intent(this, WriteTipActivity.class);
                if (app.getAMapLocation() != null) {
                    intent.putExtra("venueLat", app.getAMapLocation().getLatitude());
                    intent.putExtra("venueLong", app.getAMapLocation().getLongitude());
                }
                if (findViewById(R.id.mapview) != null) {
                    VenuesMapFragment f = (VenuesMapFragment) manager.findFragmentByTag(VenuesMapFragment.class.getSimpleName());

                    if (f != null && f.getCurrentSelectedMarker() != null) {
                        int position = Integer.parseInt(f.getCurrentSelectedMarker().getTitle());
                        intent.putExtra("venueName", venues_list.get(position).getName());
                        intent.putExtra("venueType", venues_list.get(position).getType());
                        intent.putExtra("venueId", venues_list.get(position).getId_venue());
                    }
                }
                startActivityForResult(intent, REQUEST_WRITE_TIP);
                open_close_moreButton(false);
                more_button_bg_switcher.showPrevious();
                currentScreen = previousScreen;

                break;
            case R.id.invite_friend_button:
                DbiAnalytics.trackMenuAction("NavigateToInviteAFriend", "PlusPopupMenuOption");
                goToInviteFriend(manager);
                break;
            // The overlay is closed before goToRecommendVenue runs, because that method expects it
            // closed.
            case R.id.recommend_venue_button:
                DbiAnalytics.trackMenuAction("NavigateToRecommendAVenue", "PlusPopupMenuOption");
                open_close_moreButton(false);
                more_button_bg_switcher.showPrevious();
                goToRecommendVenue(manager);
                break;
            // Only shows an explanatory message; no screen changes.
            case R.id.visit_venue_button:
                DbiAnalytics.trackMenuAction("NavigateToFindAVenue", "PlusPopupMenuOption");

                showMessage(getResources().getString(R.string.visit_venue_message_title), getResources().getString(R.string.visit_venue_message_message));

                break;


            // The order matters here. applyGlow runs while currentScreen still names the old
            // screen, then the ids change, then the drawer closes 250 ms later while the club
            // fragment is swapped in. Choosing the screen already shown only closes the drawer.
            case R.id.club_dashboard_menu:
                if (currentScreen != CLUB_SCREEN) {

                    hideFilterActionbar();

                    title.setText(getResources().getString(R.string.the_club));
                    applyGlow(today_club_menu_text, today_club_menu);
                    previousScreen = currentScreen;
                    currentScreen = CLUB_SCREEN;
                    addDelayClose();
                    showMapVenuesOptions(false);
                    addClubView();
                    showMoreButton();

                } else {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }

                break;
            // Opens the list view with the all-venues filter. The list is filtered again only when
            // another filter was active, so cached all-venue pages are reused without a request.
            case R.id.all_venues_menu:
                if (currentScreen != VENUES_MAP_SCREEN && currentScreen != VENUES_LIST_SCREEN) {
                    DbiAnalytics.sendScreenView("All Venues");
                    DbiAnalytics.trackMenuAction("NavigateToFindAVenue", "ClubMenuNavigate");
                    showFilterVenuesOrTips(true);
                    all_venues_option.setSelected(true);
                    title_filter.setText(getResources().getString(R.string.all_venues));
                    applyGlow(all_venues_menu_text, all_venues_menu);
                    addDelayClose();
                    showMapVenuesOptions(true);
                    showAllVenuesList();
                    if(!TextUtils.equals(current_filter,NAME_FILTER_ALLVENUES)){
                        getFilterVenues(NAME_FILTER_ALLVENUES);
                    }
                    showMoreButton();

                } else {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
                break;
            case R.id.my_scoreboard_menu:
                if (currentScreen != MY_SCORECARD_SCREEN) {
                    DbiAnalytics.sendScreenView("My Scorecard");
                    DbiAnalytics.trackMenuAction("NavigateToMyScoreCard", "ClubMenuNavigate");
                    hideFilterActionbar();

                    title.setText(getResources().getString(R.string.my_scorecard));
                    applyGlow(my_membership_menu_text, my_membership_menu);
                    previousScreen = currentScreen;
                    currentScreen = MY_SCORECARD_SCREEN;
                    addDelayClose();
                    replaceFragment(ScoreCardFragment.newInstance());
                    showMoreButton();

                } else {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
                break;

            case R.id.member_rewards_menu:
                gotoRewards();
                break;
            // The tip options are made visible before SelectOptionMenu sets up the tips screen and
            // selects all tips.
            case R.id.all_tips_menu:
                if (currentScreen != EXPLORE_TIPS_SCREEN) {
                    DbiAnalytics.trackMenuAction("NavigateToExploreTips", "ClubMenuNavigate");
                    DbiAnalytics.sendScreenView("Explore Tips");
                    showFilterVenuesOrTips(false);
                    SelectOptionMenu(EXPLORE_TIPS_SCREEN, manager);
                } else {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }

                break;
            case R.id.member_details_menu:
                if (currentScreen != MY_MEMBERSHIP_DETAILS) {

                    DbiAnalytics.trackMenuAction("NavigateToMyMembershipDetails", "ClubMenuNavigate");
                    DbiAnalytics.sendScreenView("My Membership Details");
                    SelectOptionMenu(MY_MEMBERSHIP_DETAILS, manager);
                } else {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
                break;

            case R.id.settings_menu:
                DbiAnalytics.trackMenuAction("NavigateToAppSettings", "ClubMenuNavigate");
                DbiAnalytics.sendScreenView("App Settings");
                SelectOptionMenu(SETTINGS, manager);

                break;



            // Toggles the about submenu. When it opens, the scroll is posted, so it runs after
            // layout has measured the newly visible entries and can reach the real bottom.
            case R.id.about_club_menu:
                if (submenu_about.getVisibility() == View.GONE) {
                    DbiAnalytics.trackMenuAction("NavigateToAboutTheClub", "ClubMenuNavigate");
                    submenu_about.setVisibility(View.VISIBLE);
                    about_club_arrow_menu.setImageDrawable(getResources().getDrawable(R.drawable.menu_icon_arrow_up));

                    scroll_menu.post(new Runnable() {
                        @Override
                        public void run() {
                            scroll_menu.smoothScrollTo(0, scroll_menu.getBottom());
                        }
                    });
                } else {
                    submenu_about.setVisibility(View.GONE);
                    about_club_arrow_menu.setImageDrawable(getResources().getDrawable(R.drawable.menu_icon_arrow_down));
                }

                break;
            case R.id.tandc_menu:
                if (currentScreen != TERMS_CONDITIONS_SCREEN) {
                    SelectOptionMenu(TERMS_CONDITIONS_SCREEN, manager);
                } else {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
                break;

            case R.id.about_ballatines_menu:
                if (currentScreen != ABOUT_QUAROTRO_SCREEN) {
                    SelectOptionMenu(ABOUT_QUAROTRO_SCREEN, manager);
                } else {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
                break;

            case R.id.privacy_menu:
                if (currentScreen != PRIVACY_POLICY) {
                    SelectOptionMenu(PRIVACY_POLICY, manager);
                } else {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
                break;

            // These extras mark a launch from the menu rather than the first-run introduction.
            case R.id.help_tutorial_menu:
                Intent intent_tutorial = new Intent(this, TutorialActivity.class);
                intent_tutorial.putExtra("isFirstIntroTutorial", false);
                intent_tutorial.putExtra("isAccessFromMenu", true);
                startActivityForResult(intent_tutorial, REQUEST_TUTORIAL);

                break;
            case R.id.report_menu:
                openReport();
                break;
            default:
                break;


        }
    }

    /**
     * Closes the drawer 250 ms later, after the new screen has started to load. It also folds the
     * about submenu, so the drawer opens next time with it closed.
     */
    public void addDelayClose() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                submenu_about.setVisibility(View.GONE);
            }
        }, 250);
    }


    /**
     * A click lock for the more button. open_close_moreButton clears it, and mMyRunnable sets it
     * back 500 ms later, so further taps within that time do nothing.
     */
    boolean enable_click = true;

    private Runnable mMyRunnable = new Runnable() {
        @Override
        public void run() {
            enable_click = true;
        }
    };

    /**
     * The direction follows currentScreen. When the overlay is not the current screen,
     * MoreFragment is added over the current screen and the ids are saved; otherwise the overlay
     * is popped and the previous screen restored. It returns true only when the click lock allowed
     * the action, and the switcher click relies on that result.
     */
    public boolean open_close_moreButton(boolean open) {
        boolean actionEnabled = false;
        if (enable_click) {
            // A new Handler bound to the calling thread's looper, which is the main thread for
            // click and back handling.
            Handler myHandler = new Handler();
            if (currentScreen != MORE_ACTIONS_SCREEN) {
                previousScreen = currentScreen;
                currentScreen = MORE_ACTIONS_SCREEN;
                addMoreFragment(MoreFragment.newInstance());
                moreButtonAniamtion(true);
            } else {
                // The overlay was added with addToBackStack, so this pop removes it and leaves the
                // screen beneath in place.
                manager.popBackStack();
                currentScreen = previousScreen;
                moreButtonAniamtion(false);

            }
            enable_click = false;
            myHandler.postDelayed(mMyRunnable, 500);
            actionEnabled = true;
        }
        return actionEnabled;

    }

    /**
     * Plays the open or the close animation on both icons, loading a separate instance for each
     * view.
     */
    public void moreButtonAniamtion(boolean open) {
        Animation anim, anim2;
        if (open) {
            anim = AnimationUtils.loadAnimation(this, R.anim.open_more_anim);
            anim2 = AnimationUtils.loadAnimation(this, R.anim.open_more_anim);
        } else {
            anim = AnimationUtils.loadAnimation(this, R.anim.close_more_anim);
            anim2 = AnimationUtils.loadAnimation(this, R.anim.close_more_anim);
        }
        more_button_content_open.startAnimation(anim);
        more_button_content_close.startAnimation(anim2);
    }

    /**
     * True while the more button is on screen. Only moveMoreButton changes it, and the switcher
     * click ignores taps while it is false.
     */
    boolean more_visible = true;

    /**
     * Removing slides the button 200 px down over 300 ms, and it becomes GONE at 320 ms, just
     * after the animation ends. Showing makes it visible first and slides it up from 200 px. A
     * request for the state already held does nothing.
     */
    public void moveMoreButton(boolean remove) {
        if (remove && more_visible) {
            more_visible = false;
            TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 200f);
            anim.setDuration(300);
            anim.setFillAfter(true);
            more_button.startAnimation(anim);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    more_button.setVisibility(View.GONE);
                }
            }, 320);
        } else if (!remove && !more_visible) {
            more_button.setVisibility(View.VISIBLE);
            more_visible = true;
            TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 200f, Animation.ABSOLUTE, 0f);
            anim.setDuration(300);
            anim.setFillAfter(true);
            more_button.startAnimation(anim);
        }
    }

    /**
     * Sets the action bar, glow, title and fragment for the chosen menu screen. It then records
     * the screen ids, closes the drawer after a delay, and swaps the fragment only when one was
     * chosen. An option without a case only changes the ids. The more button is shown only on the
     * tips screen.
     */
    public void SelectOptionMenu(int option, FragmentManager fragmentManager) {
        Fragment fragmentSelected = null;
        String name = null;

        switch (option) {

            case TERMS_CONDITIONS_SCREEN:
                hideFilterActionbar();
                applyGlow(tandc_menu_text, tandc_menu);
                title.setText(getResources().getString(R.string.tandc));
                fragmentSelected = TermsConditionsFragment.newInstance(1);
                name = TermsConditionsFragment.class.getSimpleName();
                break;

            case ABOUT_QUAROTRO_SCREEN:
                hideFilterActionbar();
                applyGlow(about_ballatines_menu_text, about_ballatines_menu);
                title.setText(getResources().getString(R.string.about_quarotro));
                fragmentSelected = AboutFragment.newInstance(1);
                name = AboutFragment.class.getSimpleName();
                break;

            case PRIVACY_POLICY:
                hideFilterActionbar();
                applyGlow(privacy_menu_text, privacy_menu);
                title.setText(getResources().getString(R.string.privacy_policy));
                fragmentSelected = PrivacyPolicyFragment.newInstance(1);
                name = PrivacyPolicyFragment.class.getSimpleName();
                break;

            // The tips screen shows the filter selector with the box collapsed but no map or list
            // toggle, unlike the venue screens.
            case EXPLORE_TIPS_SCREEN:
                applyGlow(all_tips_menu_text, all_tips_menu);
                all_tips_option.setSelected(true);
                title_filter.setText(getResources().getString(R.string.all_tips));
                fragmentSelected = TipsListFragment.newInstance();
                name = TipsListFragment.class.getSimpleName();
                filter_box.setVisibility(View.GONE);
                arrow_filter.setImageDrawable(getResources().getDrawable(R.drawable.menu_icon_arrow_down));

                filter_selection.setVisibility(View.VISIBLE);
                title.setVisibility(View.GONE);
                right_options.setVisibility(View.VISIBLE);
                hideActionsMap();
                break;

            case MY_MEMBERSHIP_DETAILS:
                applyGlow(member_details_menu_text, member_details_menu);
                hideFilterActionbar();
                title.setText(getResources().getString(R.string.my_membership));
                fragmentSelected = MembershipDetailsFragment.newInstance(1);
                name = MembershipDetailsFragment.class.getSimpleName();
                break;
            case SETTINGS:
                hideFilterActionbar();
                applyGlow(settings_menu_text, settings_menu);
                title.setText(getResources().getString(R.string.settings));
                fragmentSelected = SettingsFragment.newInstance(1);
                name = TermsConditionsFragment.class.getSimpleName();
                break;

        }
        // This runs after every case's applyGlow, so the glow cleared there was the old screen's.
        previousScreen = currentScreen;
        currentScreen = option;

        addDelayClose();

        if (fragmentSelected != null && name != null) {
            replaceFragment(fragmentSelected);
        }
        if (option != EXPLORE_TIPS_SCREEN)
            hideMoreButton();
        else
            showMoreButton();
    }

    /**
     * Returns the action bar to the plain title state. The filter box and selector are hidden, the
     * title is visible, and both venue toggles are hidden.
     */
    public void hideFilterActionbar() {
        filter_box.setVisibility(View.GONE);
        arrow_filter.setImageDrawable(getResources().getDrawable(R.drawable.menu_icon_arrow_down));

        filter_selection.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        right_options.setVisibility(View.VISIBLE);
        action_map_venues.setVisibility(View.GONE);
        action_list_venues.setVisibility(View.GONE);
    }


    /**
     * The caller has already closed the more overlay. From any other screen the venues list opens
     * with the "been to" filter. On the venues screens, only the filter switches, and only when it
     * differs.
     */
    public void goToRecommendVenue(FragmentManager fragmentManager) {
        LogUtils.LOGD("current filter", "filter-->" + current_filter);
        if (currentScreen != VENUES_LIST_SCREEN && currentScreen != VENUES_MAP_SCREEN) {
            showFilterVenuesOrTips(true);
            applyGlow(all_venues_menu_text, all_venues_menu);
            showMapVenuesOptions(true);
            showMapOption(true);

            showAllVenuesList();
            select_filterVenuesBeenTo();
        } else {
            if (!TextUtils.equals(current_filter, NAME_FILTER_VENUESBEENTO)) {
                LogUtils.LOGD("ha filter", "NAME_FILTER_VENUESBEENTO");
                select_filterVenuesBeenTo();
            }


        }
    }

    /**
     * Shows the venues the member has checked in to. getFilterVenues loads them when no page is
     * cached.
     */
    public void select_filterVenuesBeenTo() {
        clearFilters();
        venues_been_option.setSelected(true);
        title_filter.setText(getResources().getString(R.string.venues_been_to));
        getFilterVenues(NAME_FILTER_VENUESBEENTO);
    }


    /**
     * Unlike recommend, the overlay is closed here after the launch, and currentScreen returns to
     * the screen under the overlay.
     */
    public void goToInviteFriend(FragmentManager fragmentManager) {
        Intent intent = new Intent(this, InviteFriendActivity.class);
        startActivityForResult(intent, REQUEST_INVITE_FRIENDP);
        open_close_moreButton(false);
        more_button_bg_switcher.showPrevious();
        currentScreen = previousScreen;
    }


    /**
     * Makes a new fragment each time. replaceFragment reuses an instance that is still on the back
     * stack under the same class name, and then this new one is dropped.
     */
    public Fragment createVenuesFragments(Boolean map) {
        Fragment f = null;
        if (map) {
            f = VenuesMapFragment.newInstance();
        } else {
            f = VenuesListFragment.newInstance(0);
        }
        return f;

    }

    /**
     * Switches to the map only when the map is not already shown, saving the old screen id first.
     */
    public void showAllVenuesMap() {

        if (currentScreen != VENUES_MAP_SCREEN) {
            previousScreen = currentScreen;
            currentScreen = VENUES_MAP_SCREEN;
            replaceFragment(createVenuesFragments(true));

        }

    }

    public void showAllVenuesList() {
        if (currentScreen != VENUES_LIST_SCREEN) {
            previousScreen = currentScreen;
            currentScreen = VENUES_LIST_SCREEN;
            replaceFragment(createVenuesFragments(false));
        }
    }

    /**
     * Follows the same steps as the other menu screens. showMoreButton runs on both paths, so the
     * button comes back even when rewards is already shown.
     */
    public void gotoRewards() {
        if (currentScreen != REWARDS_SCREEN) {
            DbiAnalytics.trackMenuAction("NavigateToMemberRewards", "ClubMenuNavigate");

            hideFilterActionbar();

            title.setText(getResources().getString(R.string.member_rewards));
            applyGlow(member_rewards_menu_text, member_rewards_menu);
            previousScreen = currentScreen;
            currentScreen = REWARDS_SCREEN;
            addDelayClose();
            replaceFragment(RewardsFragment.newInstance());
            showMoreButton();
        } else {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        showMoreButton();

    }

    /**
     * Clears every option first. It then shows only the venue or only the tip option group in the
     * filter box.
     */
    public void showFilterVenuesOrTips(boolean isVenues) {
        clearFilters();
        if (isVenues) {
            filter_box_option_venues.setVisibility(View.VISIBLE);
            filter_box_option_tips.setVisibility(View.GONE);
        } else {
            filter_box_option_venues.setVisibility(View.GONE);
            filter_box_option_tips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With close set to true the box always collapses. Otherwise it toggles, and the arrow is
     * updated to match in every case.
     */
    public void open_closeFilter(boolean close) {
        if (close) {
            filter_box.setVisibility(View.GONE);
            arrow_filter.setImageDrawable(getResources().getDrawable(R.drawable.menu_icon_arrow_down));
        } else {
            if (filter_box.getVisibility() == View.GONE) {
                filter_box.setVisibility(View.VISIBLE);
                arrow_filter.setImageDrawable(getResources().getDrawable(R.drawable.menu_icon_arrow_up));
            } else {
                filter_box.setVisibility(View.GONE);
                arrow_filter.setImageDrawable(getResources().getDrawable(R.drawable.menu_icon_arrow_down));

            }
        }
    }
    /**
     * Must stay equal to the literal "all_venues" used in loadFirstTime and manageStoredClub,
     * which read the same list.
     */
    public final String NAME_FILTER_ALLVENUES = "all_venues";

    /**
     * The filter must be a key created by loadFiltersVenueLists. When its cached list has venues,
     * they are shown at once. An empty list starts a fetch of the first page when online, or a
     * stored read when offline. On the fetch path, current_filter changes only when manageVenues
     * receives the page.
     */
    public void getFilterVenues(String filter) {
        venues_list.clear();
        venues_list.addAll(venueListsByFilter.get(filter));
        open_closeFilter(true);

        LogUtils.LOGD("--->", " filter " + filter + "with venues_list.size():" + venues_list.size());
        if (venues_list.size() == 0) {
            offset_venues = 0;
            if (checkInternet()) {
                loading = true;
                showLoading();
                loadVenues(0, filter);
            } else {
                loadStoredFilterVenues(filter);
            }
        } else {
            current_filter = filter;
            // Venue pages are fetched 10 at a time and loadVenues adds the page size itself, so
            // offset_venues holds the offset of the last page held. For example, 23 cached venues
            // give 20, and 20 cached venues give 10.
            offset_venues = ((venues_list.size() - 1) / 10) * 10;
            EventBus.getDefault().post(new UpdateFilterEventBus());
        }
    }

    /**
     * Maps the filter name to the VenueDAO type id; all_venues and any other name keep 0. The
     * result comes back through ongetStoredVenuesSuccess with this filter, and manageVenues then
     * fills the list without storing it again.
     */
    public void loadStoredFilterVenues(String filter) {
        int type_id = 0;
        if (TextUtils.equals(filter,NAME_FILTER_BARS))
            type_id = VenueDAO.TYOE_ID_BAR;
        else if (TextUtils.equals(filter,NAME_FILTER_DRIVING_RANGES))
            type_id = VenueDAO.TYOE_ID_GOLF_DRIVING_RANGE;
        else if (TextUtils.equals(filter,NAME_FILTER_GOLF_COURSES))
            type_id = VenueDAO.TYOE_ID_GOLF_COURSE;
        else if (TextUtils.equals(filter,NAME_FILTER_SIMULATORS))
            type_id = VenueDAO.TYOE_ID_GOLF_SIMULATOR;
        else if (TextUtils.equals(filter,NAME_FILTER_VENUESBEENTO))
            type_id = VenueDAO.TYPE_CHECKED_IN;
        OfflineDashboardUtils.getStoredVenues(getApplicationContext(), this, getDatasource(), filter, type_id);

    }

    /**
     * Acts only on the tips screen and only with a communicator set. Favourites go out as an empty
     * list until a refresh has brought some; the other filters always pass their current list. The
     * log line reads the list size, so the filter must be one of the three keys.
     */
    public void getFilterTips(String filter) {
        if (currentScreen == EXPLORE_TIPS_SCREEN) {
            open_closeFilter(true);
            if (fragmentCommunicator != null) {

                LogUtils.LOGD("---> tips", "tips size " + mTipListsByFilter.get(filter).size());
                if (TextUtils.equals(filter, NAME_FILTER_MYFAVOURITE_TIPS)) {
                    if (lastTipByFilter.get(filter) == false) {
                        fragmentCommunicator.passFilteredTipsToFragment(new ArrayList<Card>(), filter);

                    } else {
                        fragmentCommunicator.passFilteredTipsToFragment(mTipListsByFilter.get(filter), filter);

                    }
                } else {
                    fragmentCommunicator.passFilteredTipsToFragment(mTipListsByFilter.get(filter), filter);
                }

            }
        }


    }


    /**
     * Replaces all six lists with new empty ones, so any cached pages are dropped. Index 0 to 5
     * gives all, been-to, bars, driving ranges, simulators and golf courses.
     */
    public void loadFiltersVenueLists() {
        for (int i = 0; i < 6; i++) {
            String name = NAME_FILTER_ALLVENUES;
            if (i == 1)
                name = NAME_FILTER_VENUESBEENTO;
            else if (i == 2)
                name = NAME_FILTER_BARS;
            else if (i == 3)
                name = NAME_FILTER_DRIVING_RANGES;
            else if (i == 4)
                name = NAME_FILTER_SIMULATORS;
            else if (i == 5)
                name = NAME_FILTER_GOLF_COURSES;
            ArrayList<Venue> venues_filter = new ArrayList<>();
            venueListsByFilter.put(name, venues_filter);

        }
    }

    /**
     * Index 0 to 2 gives all, mine and favourites. Each list starts empty and each lastTipByFilter
     * entry starts false.
     */
    public void loadFilterTipsLists() {
        for (int i = 0; i < 3; i++) {
            String name = NAME_FILTER_ALL_TIPS;
            if (i == 1)
                name = NAME_FILTER_MY_TIPS;
            else if (i == 2)
                name = NAME_FILTER_MYFAVOURITE_TIPS;
            ArrayList<Card> tips_filter = new ArrayList<>();
            mTipListsByFilter.put(name, tips_filter);
            lastTipByFilter.put(name, false);

        }
    }

    /**
     * Builds a new list. Without refresh the tips are appended to the held list; with refresh they
     * replace it. For example, 5 held and 3 new give 8 or 3. A refresh with at least one tip sets
     * lastTipByFilter to true, and this method never sets it back.
     */
    public void updateFiltersTips(ArrayList<Card> tips, String filter, boolean refresh) {
        ArrayList<Card> list_selected_previously = new ArrayList<>();
        if (refresh == false)
            list_selected_previously.addAll(mTipListsByFilter.get(filter));
        list_selected_previously.addAll(tips);
        mTipListsByFilter.put(filter, list_selected_previously);

        if (refresh && list_selected_previously.size() > 0)
            lastTipByFilter.put(filter, true);

    }

    /**
     * Pops at once, so the fragment below is current when the call returns.
     */
    public void closeFragment() {
        manager.popBackStackImmediate();
    }

    /**
     * The fragment is added to container_more on top of the current screen, so the screen below
     * stays. The back-stack entry lets open_close_moreButton pop it again. commitAllowingStateLoss
     * lets the commit go through even after the state was saved.
     */
    public void addMoreFragment(Fragment fragment) {
        DbiAnalytics.trackMenuAction("PlusPopupMenuClicked", "PlusPopupMenuClicked");
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(R.id.container_more, fragment);
        ft.addToBackStack(fragment.getClass().getName());
        ft.commitAllowingStateLoss();
    }


    /**
     * The back stack name is the fragment's simple class name. When an entry with that name
     * exists, the stack pops back to it (flag 0 keeps the entry) and the fragment there is reused.
     * Otherwise the new fragment replaces the container. Either way a new entry with that name is
     * pushed, so going club, rewards, club pops back to the club entry.
     */
    private void replaceFragment(Fragment fragment) {

        String fragmentName = fragment.getClass().getSimpleName();
        boolean fragmentPopped = manager.popBackStackImmediate(fragmentName, 0);
        LogUtils.LOGD("replace", fragmentName + "-->" + fragmentPopped);
        FragmentTransaction ft = manager.beginTransaction();
        if (!fragmentPopped) {
            ft.replace(R.id.container, fragment,fragmentName);
        }
        ft.addToBackStack(fragmentName);
        ft.commit();
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to email apps. The subject and body come
     * from string resources.
     */
    public void openReport() {

        String mailTo = "support@club-feedback.example";

        Intent email_intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mailTo, null));
        email_intent.putExtra(Intent.EXTRA_SUBJECT, getResources()
                .getString(R.string.feedback_club));
        email_intent.putExtra(Intent.EXTRA_TEXT, getResources()
                .getString(R.string.feedback_club_message));
        startActivityForResult(Intent.createChooser(email_intent, getResources()
                .getString(R.string.send_email)), REQUEST_REPORT_PROBLEM);

    }


    @Override
    public boolean handleMessage(Message msg) {
        // UPDATE_DASHBOARD comes from ongetStoredCardsSuccess once stored cards are in
        // dataDashboard. It shows the club view and ends loading.
        switch (msg.what) {
            case UPDATE_DASHBOARD:
                addClubView();
                dismissLoading();
                loading = false;
                break;
            // Sent by onEvent(ConnectionEventBus). On a true value it calls syncStoredData for the
            // stored favourite and non-favourite tips and venues; a false value does nothing here.
            case CHECK_CONNECTION:
                boolean connected = (boolean) msg.obj;
                if (connected) //try to insert
                {
                    StoreDataUtils.syncStoredData(getApplicationContext(), getDatasource(), true, StoreDataUtils.TYPE_FAV_TIPS);
                    StoreDataUtils.syncStoredData(getApplicationContext(), getDatasource(), false, StoreDataUtils.TYPE_NO_FAV_TIPS);
                    StoreDataUtils.syncStoredData(getApplicationContext(), getDatasource(), true, StoreDataUtils.TYPE_FAV_VENUES);
                    StoreDataUtils.syncStoredData(getApplicationContext(), getDatasource(), false, StoreDataUtils.TYPE_NO_FAV_VENUES);
                }


        }
        // Both cases then fall through to the parent's handling of the message.
        return super.handleMessage(msg);
    }


    /**
     * An open drawer closes first. The club screen finishes the activity, and an open more overlay
     * is closed. Any other screen goes back to the club screen, showing the kept ClubFragment again.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {

            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (currentScreen == CLUB_SCREEN) {
                finish();
            } else if (currentScreen == MORE_ACTIONS_SCREEN) {
                open_close_moreButton(false);
                more_button_bg_switcher.showPrevious();
            } else {

                showMoreButton();
                applyGlow(today_club_menu_text, today_club_menu);
                previousScreen = currentScreen;
                currentScreen = CLUB_SCREEN;
                showMapVenuesOptions(false);
                title.setText(getResources().getString(R.string.the_club));
                addClubView();
            }
        }
    }

    /**
     * A connection status event. False shows the no-internet banner and true hides it.
     */
    public void onEventMainThread(Boolean status) {
        if (status == false) {
            no_internet.setVisibility(View.VISIBLE);

        } else {
            no_internet.setVisibility(View.GONE);

        }
    }


    /**
     * Reuses the no-internet banner with a location text when GPS is off.
     */
    public void onEventMainThread(GpsLocationReceiver.GpsLocationReceiverEvent gpsReceiverEvent) {
        if (!gpsReceiverEvent.isStatus()) {
            no_internet.setVisibility(View.VISIBLE);
            ((TextViewPlusRegularCondensed) no_internet.findViewById(R.id.title_actionbar)).setText("Location Services not enabled");
        } else {
            no_internet.setVisibility(View.GONE);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The alarm is set only while a session token exists.
        if (SharedPreferenceUtils.hasTokenSession(getApplicationContext()))
            NotificationUtils.setAlarm(getApplicationContext());

    }


    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * True while a first load or a venue page request is in flight. It is cleared by
     * UPDATE_DASHBOARD, manageVenues and the venue error listener, and the AMap event checks it
     * before starting a first load.
     */
    private boolean loading = false;


    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    /**
     * Counts club request errors for the retry rule in getClubDetailsErrorListener; refreshClub
     * resets it.
     */
    private int failClubRequest = 0;
    /**
     * Null until the first club response or the stored cards arrive. It then holds the club
     * screen's cards and nearby venues, and several methods here read it without a null check.
     */
    private DashboardData dataDashboard = null;


    /**
     * Load the club dashboard venues and cards
     */

    private void loadClubDetails(boolean refresh, boolean loadMore, Integer lastObjectId, Integer lastTypeId) {
        VenuesRequest request = new VenuesRequest();
        if (app.getAMapLocation() != null) {
            request.setLoocation_lat(app.getAMapLocation().getLatitude());
            request.setLoocation_long(app.getAMapLocation().getLongitude());

        }
        request.setToken(SharedPreferenceUtils.getActiveTokenSession(this));
        request.setRefresh(refresh);
        if (lastObjectId != null && lastTypeId != null) {
            request.setLastObject_id(lastObjectId);
            request.setLastType_id(lastTypeId);
        }

        callServiceGetClubDetails(Constants.getDomainWithUrl(this, "/mobile-api/club-dash"), request, loadMore);

    }


    /**
     * True until the first venue request goes out. onCreate and the location event both check it,
     * so the first load starts once.
     */
    private boolean loadVenuesStart = true;
    /**
     * The offset of the venue page last requested or held for the current filter. Pages are 10
     * long, so it moves in steps of 10.
     */
    private int offset_venues = 0;

    /**
     * _offset is added to offset_venues instead of replacing it. A first page passes 0 after
     * offset_venues was reset, and a later page passes the step. For example, offset_venues 20
     * plus 10 asks for offset 30 with limit 10.
     */
    public void loadVenues(int _offset, String filter) {
        loadVenuesStart = false;
        offset_venues += _offset;

        VenuesRequest request = new VenuesRequest();
        if (app.getAMapLocation() != null) {
            request.setLoocation_lat(app.getAMapLocation().getLatitude());
            request.setLoocation_long(app.getAMapLocation().getLongitude());

        }
        request.setFavourites(0);
        request.setOffset(offset_venues);
        request.setLimit(10);
        request.setToken(SharedPreferenceUtils.getActiveTokenSession(this));
        request.setFilter_selected(filter);
        callServiceGetVenues(Constants.getDomainWithUrl(this, "/mobile-api/venues"), request);
    }


    /**
     * Adds the filter's parameter to the URL: bars give venue_type=1, simulators 2, driving ranges
     * 3, golf courses 4, and been-to gives checked_in=1; all_venues adds none. The filter and
     * offset are captured into both listeners, so a late response goes to the list it was asked
     * for.
     */
    public void callServiceGetVenues(String url, final VenuesRequest request) {
        String s = url + "?locationLat=" + request.getLoocation_lat() + "&locationLong=" + request.getLoocation_long()
                + "&limit=" + request.getLimit() + "&offset=" + request.getOffset() + "&language=" + VolleyRequest.getLocaleParameter();

        if (!TextUtils.equals(request.getFilter_selected(), NAME_FILTER_ALLVENUES)) {
            if (TextUtils.equals(request.getFilter_selected(), NAME_FILTER_BARS))
                s += "&venue_type=1";
            else if (TextUtils.equals(request.getFilter_selected(), NAME_FILTER_DRIVING_RANGES))
                s += "&venue_type=3";
            else if (TextUtils.equals(request.getFilter_selected(), NAME_FILTER_GOLF_COURSES))
                s += "&venue_type=4";
            else if (TextUtils.equals(request.getFilter_selected(), NAME_FILTER_SIMULATORS))
                s += "&venue_type=2";
            else if (TextUtils.equals(request.getFilter_selected(), NAME_FILTER_VENUESBEENTO))
                s += "&checked_in=1";

        }
        LogUtils.LOGD("url", s);


        JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.GET, s, null, getGeoVenuesSuccessListener(request.getFilter_selected(), request.getOffset()), getGeoVenuesErrorListener(request.getFilter_selected(), request.getOffset())) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The session token goes in the Authorization header as "token " plus the token,
                // not in the URL.
                headers.put("Authorization", "token " + request.getToken());
                LogUtils.LOGD("headers", headers.toString());
                return headers;
            }
        };

        // Caching is off, so each filter change or page asks the server again.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq,
                "request_get_venues");

    }


    private Response.Listener<String> getGeoVenuesSuccessListener(final String filter, final int offset) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD("success", response);


                try {
                    // The "venues" field is read as a JSON array string and mapped with Gson into
                    // Venue objects. The page then goes to manageVenues with storing turned on.
                    JSONObject jsonObject = new JSONObject(response);
                    String array_venues = jsonObject.getString("venues");
                    Gson gson = new Gson();
                    Venue[] venues = gson.fromJson(array_venues, Venue[].class);

                    manageVenues(filter, new ArrayList<Venue>(Arrays.asList(venues)), offset, true);

                } catch (JSONException e) {
                    // JSON error
                }

            }
        };
    }

    /**
     * Any venue request error ends loading and shows the server's message, or a general error when
     * none can be read. The lists may then ask for the failed page again, from the same offset.
     */
    private Response.ErrorListener getGeoVenuesErrorListener(final String filter, final int offset) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Steps back one page, so that the next request of 10 asks for the failed offset
                // again. For example, a failed page at 30 leaves offset_venues at 20.
                if (offset > 0)
                    offset_venues = offset - 10;
                loading = false;
                EventBus.getDefault().post(new UpdateFilterEventBus());
                dismissLoading();
                if (error != null) {
                    LogUtils.LOGD("onErrorResponse", error.toString());
                    ErrorMessage error_message = VolleyUtils.getErrorMessageResponse(error, getApplicationContext());
                    if (error_message != null)
                        showMessage(error_message.getTitle(), error_message.getMessage());
                    else
                        showMessage(getResources().getString(R.string.error_title), getResources().getString(R.string.main_general_error));
                } else {

                    showMessage(getResources().getString(R.string.error_title), getResources().getString(R.string.main_general_error));
                }


            }
        };
    }


    /**
     * Appends the page to the filter's list and also to venues_list, so venues_list must already
     * hold that filter's venues. Stored reads pass storeData false, so they are not written back.
     */
    public void manageVenues(String filter, ArrayList<Venue> venues, int offset, boolean storeData) {
        ArrayList<Venue> list_selected_preicously = venueListsByFilter.get(filter);
        // update the filter list
        list_selected_preicously.addAll(venues);
        venueListsByFilter.put(filter, list_selected_preicously);
        // update the main list
        venues_list.addAll(venues);
        current_filter = filter;

        // storeVenues receives the whole venues_list, but it writes only for all_venues at offset
        // 0, which is the first page of a fresh load.
        if (storeData) {
            storeVenues(venues_list, filter, offset);
        }

        EventBus.getDefault().post(new UpdateFilterEventBus());


        // During a first load the spinner stays until the club details arrive as well, because
        // dataDashboard is still null then.
        if (dataDashboard != null)
            dismissLoading();
        loading = false;
    }


    /**
     * Writes to the database only for the first all-venues page, so the offline club path later
     * reads that page.
     */
    public void storeVenues(ArrayList<Venue> venues, String filter, int offset) {
        LogUtils.LOGD("storing", "storing venues sze:" + venues.size() + " filter" + filter + "offset" + offset);

        if (venues != null && TextUtils.equals(filter, NAME_FILTER_ALLVENUES) && offset == 0) {

            StoreRequest request = new StoreRequest();
            request.setVenues(venues);
            request.setStoreVenues(true);
            StoreDataUtils.storeDatabase(request, getApplicationContext(), getDatasource());
        }
    }


    /**
     * The cursor parameters are appended only for a load-more request that has both ids. The
     * listeners capture refresh and loadMore to choose their path.
     */
    private void callServiceGetClubDetails(String url, final VenuesRequest request, final boolean loadMore) {
        String s = url + "?locationLat=" + request.getLoocation_lat() + "&locationLong=" + request.getLoocation_long() + "&language=" + VolleyRequest.getLocaleParameter();

        if (loadMore && request.getLastObject_id() != null && request.getLastType_id() != null)
            s += "&object_id=" + request.getLastObject_id() + "&type_id=" + request.getLastType_id();
        LogUtils.LOGD("url", s);
        JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.GET, s, null, getClubDetailsSuccessListener(request.isRefresh(), loadMore), getClubDetailsErrorListener(loadMore)) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "token " + request.getToken());
                LogUtils.LOGD("headers", headers.toString());
                return headers;
            }
        };

        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq,
                "request_get_clubdetails");

    }


    /**
     * The response has three paths. A first load builds a new dashboard, adds the welcome card,
     * checks the location setting and adds the club view. A refresh builds a new dashboard and
     * rebuilds the view. A load-more response appends its cards to the existing ones.
     */
    private Response.Listener<String> getClubDetailsSuccessListener(final boolean refresh, final boolean loadMore) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD("success", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String array_venues = jsonObject.getString("venues");
                    Gson gson = new Gson();
                    Venue[] venues = gson.fromJson(array_venues, Venue[].class);

                    String array_cards = jsonObject.getString("cards");
                    Card[] cards = gson.fromJson(array_cards, Card[].class);

                    // Only cards from a response that is not load-more are stored, so the stored
                    // set holds the first page.
                    if (!loadMore)
                        storeCards(new ArrayList<Card>(Arrays.asList(cards)), 0);

                    ArrayList<Card> cardslist = new ArrayList<Card>(Arrays.asList(cards));

                    if (!loadMore) {
                        dataDashboard = new DashboardData(cardslist, new ArrayList<Venue>(Arrays.asList(venues)));
                        if (refresh == false) {
                            checkIfAddWelcomeCard();
                            checkIfLocationOn();
                            addClubView();
                        } else
                            createClubView();

                    } else {
                        dataDashboard.getCards().addAll(cardslist);
                        refreshClubCards();
                    }
                    dismissLoading();
                } catch (JSONException e) {
                    // JSON error
                }

            }
        };
    }

    /**
     * After an error the request is retried while the counter is 0 or 1. At 2 the error is shown
     * and the counter reset, and then it is raised to 1. For example: first error retries (0 to
     * 1), second retries (1 to 2), third shows the message (2 to 0 to 1).
     */
    private Response.ErrorListener getClubDetailsErrorListener(final boolean loadMore) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (failClubRequest > 1) {
                    dismissLoading();
                    LogUtils.LOGD("onErrorResponse", error.toString());
                    if (error != null) {
                        LogUtils.LOGD("onErrorResponse", error.toString());
                        ErrorMessage error_message = VolleyUtils.getErrorMessageResponse(error, getApplicationContext());
                        if (error_message != null)
                            showMessage(error_message.getTitle(), error_message.getMessage());
                        else
                            showMessage(getResources().getString(R.string.error_title), getResources().getString(R.string.main_general_error));
                    } else {

                        showMessage(getResources().getString(R.string.error_title), getResources().getString(R.string.main_general_error));
                    }

                    failClubRequest = 0;
                } else {
                    // The retry always asks with refresh set and without a cursor, so its response
                    // takes the refresh path in the success listener.
                    loadClubDetails(true, false, null, null);
                }


                failClubRequest++;

            }
        };
    }


    /**
     * The offset is only logged, and every card given is stored.
     */
    public void storeCards(ArrayList<Card> cards, int offset) {
        LogUtils.LOGD("storing", "storing cards sze:" + cards.size() + "offset" + offset);

        if (cards != null) {
            StoreRequest request = new StoreRequest();
            request.setCards(cards);
            request.setStoreCards(true);
            StoreDataUtils.storeDatabase(request, getApplicationContext(), getDatasource());
        }
    }



    /**
     * Returns the live list, so callers see and share every later change to it.
     */
    public ArrayList<Venue> getVenues_list() {
        return venues_list;
    }

    public DashboardData getDataDashboard() {
        return dataDashboard;
    }


    /**
     * The position indexes the nearby venues on the club screen, venues_list elsewhere. The
     * activity result comes back with REQUEST_VENUE_DETAIL.
     */
    public void gotoVenueDetails(int position) {
        ArrayList<Venue> venues_list = currentScreen == CLUB_SCREEN ? getDataDashboard().getVenues() : this.venues_list;
        DbiAnalytics.trackVenueSelected(venues_list.get(position).getType(), venues_list.get(position).getName());

        Intent intent = new Intent(this, VenueDetailsActivity.class);
        intent.putExtra("venueId", venues_list.get(position).getId_venue());
        intent.putExtra("venueName", venues_list.get(position).getName());
        intent.putExtra("venuePosition", position);
        // false marks a venue from a list, unlike gotoClubVenueDetails, which sends true.
        intent.putExtra("club_venue", false);
        startActivityForResult(intent, REQUEST_VENUE_DETAIL);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * The caller supplies id and name directly, and the position is passed on unchanged.
     */
    public void gotoClubVenueDetails(String id, String name, int position) {

        Intent intent = new Intent(this, VenueDetailsActivity.class);
        intent.putExtra("venueId", id);
        intent.putExtra("venueName", name);
        intent.putExtra("club_venue", true);
        intent.putExtra("venuePosition", position);
        startActivityForResult(intent, REQUEST_VENUE_DETAIL);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }


    public void updateList_fromFav(int pos, int fav, boolean updateDetailsList, boolean updateDetailsClubDashboard) {
        // pos indexes the list the venue was chosen from (the nearby venues on the club screen);
        // each list updates its own entry for that venue, found by id, if it has one.
        String id = (currentScreen == CLUB_SCREEN ? getDataDashboard().getVenues() : venues_list).get(pos).getId_venue();
        // Found by id, so the club's copy of the venue is updated even when the venue was chosen
        // from venues_list.
        int clubPos = getDataDashboard() != null ? positionOfVenue(getDataDashboard().getVenues(), id) : -1;
        pos = positionOfVenue(venues_list, id);
        // update list
        if (venues_list != null && pos >= 0) {
            venues_list.get(pos).setFavourite(fav);
            // Removing a favourite lowers the like count by one, but not below 0, so 0 stays 0.
            // Adding a favourite raises it by one, for example from 4 to 5.
            if (fav == 0) {
                int total = venues_list.get(pos).getTotalLikes();
                if (total > 0)
                    total--;
                venues_list.get(pos).setTotalLikes(total);
            } else {
                int total = venues_list.get(pos).getTotalLikes();
                total++;
                venues_list.get(pos).setTotalLikes(total);
            }


        }
        // The list screen is told to refresh after 2500 ms for a new favourite, and at once for a
        // removed one.
        if (updateDetailsList && currentScreen == VENUES_LIST_SCREEN) {
            final int wait;
            if (fav == 1)
                wait = 2500;
            else
                wait = 0;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new UpdateFilterEventBus());
                }
            }, wait);
        }


        if (updateDetailsClubDashboard && clubPos >= 0) {
            LogUtils.LOGD("update club", "yes");
            updateVenuesDasbboard(clubPos, fav);
        }

    }

    /**
     * The index of the venue with this id in the list, or -1.
     */
    private int positionOfVenue(ArrayList<Venue> venues, String id) {
        for (int i = 0; venues != null && i < venues.size(); i++) {
            if (TextUtils.equals(venues.get(i).getId_venue(), id))
                return i;
        }
        return -1;
    }

    public void updateList_Tips(){



    }

    /**
     * pos must be a valid index into the dashboard venues; the same like-count rule as
     * updateList_fromFav applies.
     */
    public void updateVenuesDasbboard(int pos, int fav) {
        // update list

        if (getDataDashboard() != null && getDataDashboard().getVenues() != null) {
            getDataDashboard().getVenues().get(pos).setFavourite(fav);
            if (fav == 0) {
                int total = getDataDashboard().getVenues().get(pos).getTotalLikes();
                if (total > 0)
                    total--;
                getDataDashboard().getVenues().get(pos).setTotalLikes(total);
            } else {
                int total = getDataDashboard().getVenues().get(pos).getTotalLikes();
                total++;
                getDataDashboard().getVenues().get(pos).setTotalLikes(total);
            }


        }


    }


    /**
     * Hands the card id and the favourite flag to an UpdateTips task, which applies them in the
     * background.
     */
    public void updateCardDashboard(int id, int fav, Card cardUpdated) {
        UpdateTips updateTip = new UpdateTips(cardUpdated);
        updateTip.execute(id, fav);

    }

    @Override
    public void ongetStoredVenuesSuccess(final ArrayList<Venue> _venues, final String filter) {
        // Posted to mHandler, so the list changes run on the handler's thread. A null filter is
        // the club path from loadStoredClub; any other filter fills that one list at offset 0
        // without storing it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (filter == null)
                    manageStoredClub(_venues);
                else {
                    manageVenues(filter, _venues, 0, false);

                }
            }
        });
    }

    @Override
    public void ongetStoredVenuesError() {

    }

    @Override
    public void ongetStoredCardsSuccess(DashboardData dashboardData) {
        // The dashboard is set before the message is sent, so handleMessage finds it when it adds
        // the club view.
        dataDashboard = dashboardData;
        mHandler.sendEmptyMessage(UPDATE_DASHBOARD);


    }

    @Override
    public void ongetStoredCardsError() {

    }

    /**
     * Applies one favourite change to the dashboard cards and to the tip lists. The first card
     * with the id gets the new flag. The favourites list gains the card for 1 and drops it for 0,
     * the all-tips list updates the flag, and the my-tips list does so only for the member's own
     * tip.
     */
    public class UpdateTips extends AsyncTask<Integer, Void, Void> {
        Card cardUpdated;

        public UpdateTips(Card cardUpdated) {
            this.cardUpdated = cardUpdated;
        }

        @Override
        protected Void doInBackground(Integer... data) {
            // Reads the arguments in the order updateCardDashboard passes them: id first, then the
            // flag.
            int id_tip = data[0];
            int fav = data[1];

            if (dataDashboard != null && dataDashboard.getCards() != null) {
                for (int i = 0; i < dataDashboard.getCards().size(); i++) {
                    if (dataDashboard.getCards().get(i).getCard_id() == id_tip) {
                        dataDashboard.getCards().get(i).setFavourite(fav);
                        break;
                    }
                }
            }

            if (mTipListsByFilter != null) {
                if (fav == 1)
                    addFavouriteTipList(cardUpdated);
                else
                    checkListAndUpdate(fav, NAME_FILTER_MYFAVOURITE_TIPS, id_tip);
                checkListAndUpdate(fav, NAME_FILTER_ALL_TIPS, id_tip);
                if (cardUpdated != null && cardUpdated.getMyTip() == 1)
                    checkListAndUpdate(fav, NAME_FILTER_MY_TIPS, id_tip);

            }


            return null;
        }
    }

    /**
     * Works on a copy and puts it back only when a card with the id was found; only the first
     * match changes. In the favourites list a 0 removes the card, and everywhere else the flag is
     * set. Because the Card objects are shared, that flag also changes in the old list.
     */
    public void checkListAndUpdate(int favourite, String filter, int id_tip) {
        boolean update = false;
        ArrayList<Card> list_selected_previously = new ArrayList<>();
        list_selected_previously.addAll(mTipListsByFilter.get(filter));
        for (int i = 0; i < list_selected_previously.size(); i++) {
            if (list_selected_previously.get(i).getCard_id() == id_tip) {
                if (favourite == 0 && TextUtils.equals(filter, NAME_FILTER_MYFAVOURITE_TIPS)) {
                    list_selected_previously.remove(i);
                    update = true;
                } else {
                    list_selected_previously.get(i).setFavourite(favourite);
                    update = true;
                }
                break;
            }
        }

        if (update) {
            mTipListsByFilter.put(filter, list_selected_previously);

        }

    }

    /**
     * Sets the card's flag to 1 and appends it at the end of a new copy of the favourites list; a
     * null card changes nothing.
     */
    public void addFavouriteTipList(Card cardUpdated) {
        if (cardUpdated != null) {
            ArrayList<Card> list_selected_previously = new ArrayList<>();
            list_selected_previously.addAll(mTipListsByFilter.get(NAME_FILTER_MYFAVOURITE_TIPS));
            cardUpdated.setFavourite(1);
            list_selected_previously.add(cardUpdated);
            mTipListsByFilter.put(NAME_FILTER_MYFAVOURITE_TIPS, list_selected_previously);
        }
    }


    /**
     * Runs on the posting thread. The event position indexes the list the venue was chosen from. A
     * club card's venue comes with -1, at no position of the lists, and changes neither.
     */
    public void onEvent(UpdateVenueEventBus event) {
        LogUtils.LOGD("udpate club", "------ EVENT RECEIVED");
        if (event.getPosition() < 0)
            return;
        // The club's venue list is always asked to update from here; updateList_fromFav still
        // changes it only when the venue is found there.
        updateList_fromFav(event.getPosition(), event.isFavourite() == true ? 1 : 0, event.isUpdateDetailsList(), true);
    }

    public void onEvent(UpdateCardEventBus event) {
        // Starts the background update for the card's id and new flag.
        updateCardDashboard(event.getId(), event.isFavourite() == true ? 1 : 0, event.getCardUpdated());
    }

    /**
     * onEvent runs on the posting thread with EventBus, so the connection state is handed to
     * mHandler as CHECK_CONNECTION instead of touching views here.
     */
    public void onEvent(ConnectionEventBus event) {
        Message msg = new Message();
        msg.obj = event.isConnection();
        msg.what = CHECK_CONNECTION;
        mHandler.sendMessage(msg);
    }

    /**
     * Opens FeedbackActivity with the event's action. It then marks as checked in the club venue
     * whose id matches the saved checked-in id. With no saved id, equals gets null and no venue
     * matches. dataDashboard must be loaded, and the club fragment then resets its venue list.
     */
    public void onEventMainThread(FeedbackBus event) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        intent.putExtra(KEY_ACTIONS_FEEDBACK, event.getAction());
        startActivity(intent);

        for (Venue venue : getDataDashboard().getVenues()) {
            if (venue.getId_venue().equals(SharedPreferenceUtils.getStringFromSharedPreference(this, "venue_currently_checkedIn", null))) {
                venue.setChecked(1);
            }

        }
        if (clubFragment != null)
            clubFragment.resetListOfVenues();


    }

    /**
     * A newly added tip arrives while another screen is in front: like a tip written from here, it
     * goes on top of the club cards in onResume().
     */
    public void onEvent(RefreshTipsDashboardBus event) {
        if (event.getCardAdded() != null) {
            tipAded = event.getCardAdded();
            thereIsTipPending = true;
        }

    }

    public void onEvent(NotificationEventBus event) {
        LogUtils.LOGD("NOTIFICATION", "hey11");

        // -1 stands for no type; any other value goes to checkIfComingFromNotification.
        if (event.getNotificationType() != -1) {
            LogUtils.LOGD("NOTIFICATION", "hey12");

            checkIfComingFromNotification(event.getNotificationType());
        }
    }

    public void testMEdalEarned() {
        // test helper: posts a feedback event built from a bundled JSON asset
        ParserActionUtils.ResponseAction action = ParserActionUtils.parseAction(TestJsonUtils.loadJSONFromAsset(this, "medal_earned.json"));
        if (action != null) {
            EventBus.getDefault().post(new FeedbackBus(action));
        }
    }

    private void checkIfLocationOn() {
        // The location prompt is skipped on a launch from a notification, so that it does not
        // cover the screen the notification opens.
        if (coming_from_notification_type == -1) {


            LogUtils.LOGD("location first", "" + SharedPreferenceUtils.getBooleanFromSharedPreference(getApplicationContext(), "location_notifications_enabled", true));

            // Prompts only when the stored preference is false; a missing value counts as true.
            if (SharedPreferenceUtils.getBooleanFromSharedPreference(getApplicationContext(), "location_notifications_enabled", true) == false) {
                showLocationSettingsMessageOptionsDialog(getResources().getString(R.string.disable_location_title_notification), getResources().getString(R.string.enable_location_message_notification));
            }
        }
    }

    @Override
    public void showLocationSettingsMessageOptionsDialog(String title, String message) {
        // The isMessageShowing flag allows only one message dialog at a time; each button clears
        // it again.
        if (isMessageShowing() == false) {
            setMessageShowing(true);
            AlertDialog.Builder alert =
                    new AlertDialog.Builder(this)
                            .setTitle(title)
                            .setMessage(message)
                            .setNegativeButton(getResources().getString(R.string.disable_location_option_dismiss_notification), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    setMessageShowing(false);
                                    // Dismissing stops the location service and stores the
                                    // preference as false.
                                    LocationService.stopService(getApplicationContext());
                                    SharedPreferenceUtils.saveToSharedPreference(getApplicationContext(), "location_notifications_enabled", Boolean.valueOf(false));

                                }

                            }).setPositiveButton(getResources().getString(R.string.disable_location_option_turn_on_notification), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setMessageShowing(false);
                                    // Turning on opens the settings screen, where the member can
                                    // change the setting.
                                    SelectOptionMenu(SETTINGS, manager);
                                }
                            });
            alert.show();

        }

    }

    public void onEvent(AMapLocationEvent event) {
        // With no fix at onCreate nothing has loaded yet: the first fix starts the first load, once.
        if (loadVenuesStart && dataDashboard == null && !loading && event.getAmapLocation() != null)
            loadFirstTime();
        ArrayList<Venue> venues = getVenues_list();

        if (venues != null && venues.size() != 0) {
            // Distances are recomputed for venues_list, all six filter lists and the club venues,
            // and only when venues_list has venues. A venue in several lists is updated in each of
            // them.
            LatLng currentLatLng = new LatLng(event.getAmapLocation().getLatitude(), event.getAmapLocation().getLongitude());
            for (Venue venue : venues) {
                updateVenueDistance(currentLatLng, venue);
            }

            for (int i = 0; i < 6; i++) {
                String name = NAME_FILTER_ALLVENUES;
                if (i == 1)
                    name = NAME_FILTER_VENUESBEENTO;
                else if (i == 2)
                    name = NAME_FILTER_BARS;
                else if (i == 3)
                    name = NAME_FILTER_DRIVING_RANGES;
                else if (i == 4)
                    name = NAME_FILTER_SIMULATORS;
                else if (i == 5)
                    name = NAME_FILTER_GOLF_COURSES;
                // This local list shadows the venues_list field and holds one filter's list.
                ArrayList<Venue> venues_list = venueListsByFilter.get(name);

                for (Venue venue : venues_list) {
                    updateVenueDistance(currentLatLng, venue);
                }
            }


            // The club's venues come with its details, which may not have arrived yet.
            if (dataDashboard != null) {
                for (Venue venue : dataDashboard.getVenues()) {
                    updateVenueDistance(currentLatLng, venue);
                }
            }
        }
    }

    /**
     * AMapUtils.calculateLineDistance gives the straight-line distance in metres, which is divided
     * by 1000 and stored as kilometres. For example, 2500 m is stored as 2.5.
     */
    private void updateVenueDistance(LatLng currentLatLng, Venue venue) {
        LatLng venueLatLng = new LatLng(venue.getLatitude(), venue.getLongitude());
        // ------ update distance
        float distanceTo = (AMapUtils.calculateLineDistance(venueLatLng, currentLatLng));
        distanceTo = distanceTo / 1000;
        venue.setDistance(distanceTo);
    }

}
