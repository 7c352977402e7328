package com.quarotro.ballantinesgolfclub.ui.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ScrollView;

import com.amap.location.LocationService;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.UserEventBus;
import com.quarotro.ballantinesgolfclub.bus.UserRegistrationEventBus;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.FriendUser;
import com.quarotro.ballantinesgolfclub.model.User;
import com.quarotro.ballantinesgolfclub.model.request.UserRequest;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.ui.main.ConnectionActivity;
import com.quarotro.ballantinesgolfclub.ui.menu.TermsConditionsActivity;
import com.quarotro.ballantinesgolfclub.ui.tutorial.TutorialActivity;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.VolleyUtils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.util.WeiboTokenHelper;
import com.sina.weibo.sdk.util.WeiboUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in and sign-up screen. It hosts LoginFragment (action_type 20) or RegistrationFragment
 * (action_type 21), sends the sign request the fragments hand over through doSign, stores the
 * session and goes on to the tutorial or the dashboard.
 */
public class SignActivity extends ConnectionActivity implements View.OnClickListener,
        WeiboUtils.WeiboAuthListener {

    private static final String TAG = LogUtils
            .makeLogTag(SignActivity.class);

    static final String LOGIN_FRAGMENT_TAG = "login_fragment";
    static final String REGISTRATION_FRAGMENT_TAG = "registration_fragment";

    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        scrollView = (ScrollView) findViewById(R.id.scroll_sign);

        // Without the extra the login form is shown.
        TYPE_ACTION = getIntent().getIntExtra("action_type", TYPE_LOGIN);

        FragmentManager fm = getSupportFragmentManager();

        // A fragment restored by tag is reused, so recreation does not add a second form.
        if (fm.findFragmentByTag(LOGIN_FRAGMENT_TAG) == null
                && fm.findFragmentByTag(REGISTRATION_FRAGMENT_TAG) == null) {
            showSignFragment(TYPE_ACTION);
        }
    }

    /**
     * Puts the login form for TYPE_LOGIN, otherwise the registration form, into the container.
     */
    public void showSignFragment(int type) {
        Fragment fragment;
        String tag;
        if (type == TYPE_LOGIN) {
            fragment = new LoginFragment();
            tag = LOGIN_FRAGMENT_TAG;
        } else {
            fragment = new RegistrationFragment();
            tag = REGISTRATION_FRAGMENT_TAG;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container_sign, fragment, tag).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // ConnectionActivity.onPause unregisters every pause, so the sign requests are heard
        // only while this screen is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Weibo SSO callback: the Activity that starts the SSO sign-in must pass the result on.
        WeiboUtils.ssoCallBack(requestCode, resultCode, data, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weibo_sign_button:
                if (checkInternet_message()) {
                    WeiboUtils.signinWithWeibo(this, this);
                }
                break;

            default:
                break;
        }
    }

    public void login(UserRequest userRequest) {
        TYPE_ACTION = TYPE_LOGIN;
        doSign(userRequest);
    }

    /**
     * @param fromSocial true when the request comes from a social account pre-fill (Weibo)
     */
    public void register(UserRequest userRequest, boolean fromSocial) {
        LogUtils.LOGD(TAG, "register, social: " + fromSocial);
        TYPE_ACTION = TYPE_REGISTRATION;
        doSign(userRequest);
    }

    public void gotoForgot() {
        Intent intent = new Intent(this, ForgotActivity.class);
        startActivity(intent);
    }

    public void openTermsConditions() {
        Intent termsconditions_intent = new Intent(this, TermsConditionsActivity.class);
        startActivity(termsconditions_intent);
    }

    /**
     * Moves the form to the given y, e.g. to the first field that failed validation.
     */
    public void scroll(int y) {
        scrollView.smoothScrollTo(0, y);
    }

    /**
     * Sign requests posted by doSign. The request type picks login or registration.
     */
    public void onEvent(UserEventBus event) {

        UserRequest request = event.getResquest();

        if (checkInternet_message()) {
            if (request.getType_request() == UserRequest.type_registration) {
                callServiceRegister(Constants.getDomainWithUrl(getApplicationContext(), "/mobile-api/register"), request);
            } else {
                callServiceLogin(Constants.getDomainWithUrl(getApplicationContext(), "/mobile-api/login"), request);
            }
        }
    }

    // volley_requests-----------------------------------------------

    /**
     * Email and password, or the Weibo id and token for a Weibo sign-in.
     */
    public void callServiceLogin(String url, UserRequest request) {
        showLoading();

        Map<String, String> params = new HashMap<String, String>();
        if (request.getWeiboId() != null) {
            params.put("weibo_id", request.getWeiboId());
            if (request.getWeibo_token() != null)
                params.put("weibo_token", request.getWeibo_token());
        } else {
            params.put("email", request.getEmail());
            params.put("password", request.getPassword());
        }
        params.put("language", VolleyRequest.getLocaleParameter());

        // Only the parameter names are logged, the values hold the password
        LogUtils.LOGD("params", params.keySet().toString());

        JsonUTF8Request loginReq = new JsonUTF8Request(Request.Method.POST, url, params,
                signSuccessListener(request), signErrorListener(request));

        loginReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(loginReq, VolleyRequest.TAG_REQUEST_LOGIN);
    }

    /**
     * Null fields are left out of the body; gender is sent as its number in text.
     */
    public void callServiceRegister(String url, UserRequest request) {
        showLoading();

        Map<String, String> params = new HashMap<String, String>();
        if (request.getName() != null)
            params.put("first_name", request.getName());
        if (request.getMiddlename() != null)
            params.put("middle_name", request.getMiddlename());
        if (request.getLastname() != null)
            params.put("last_name", request.getLastname());
        if (request.getEmail() != null)
            params.put("email", request.getEmail());
        if (request.getPassword() != null)
            params.put("password", request.getPassword());
        if (request.getDob_d() != null)
            params.put("dob_d", request.getDob_d());
        if (request.getDob_m() != null)
            params.put("dob_m", request.getDob_m());
        if (request.getDob_y() != null)
            params.put("dob_y", request.getDob_y());
        if (request.getCountry_code() != null)
            params.put("country", request.getCountry_code());
        params.put("gender", request.getGender() + "");

        if (request.getWeiboId() != null) {
            params.put("weibo_id", request.getWeiboId());
            if (request.getWeibo_token() != null)
                params.put("weibo_token", request.getWeibo_token());
            if (request.getWeibo_expire_date() != null)
                params.put("weibo_expire_date", request.getWeibo_expire_date() + "");
        }

        params.put("language", VolleyRequest.getLocaleParameter());

        LogUtils.LOGD("params", params.keySet().toString());

        JsonUTF8Request registerReq = new JsonUTF8Request(Request.Method.POST, url, params,
                signSuccessListener(request), signErrorListener(request));

        registerReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(registerReq, VolleyRequest.TAG_REQUEST_REGISTER);
    }

    private Response.Listener<String> signSuccessListener(final UserRequest request) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD("success", "sign");
                dismissLoading();

                User user = new Gson().fromJson(response, User.class);

                String socialNetwork = request.getWeiboId() != null ? DbiAnalytics.WEIBO_NAME : null;

                saveUserSession(SignActivity.this, user, socialNetwork);

                if (request.getType_request() == UserRequest.type_registration) {
                    DbiAnalytics.sendRegisterInteraction(user, socialNetwork);
                } else {
                    DbiAnalytics.sendLoginInteraction(user, socialNetwork);
                }

                gotoHomePage();
            }
        };
    }

    private Response.ErrorListener signErrorListener(final UserRequest request) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();

                ErrorMessage error_message = VolleyUtils.getErrorMessageResponse(error,
                        getApplicationContext());

                // A Weibo account that is not registered yet goes to the registration form,
                // which pre-fills itself from the request and registers.
                if (error_message.getStatus() == 102 && request.getWeiboId() != null) {
                    gotoSocialRegistration(request);
                } else {
                    showMessage(error_message.getTitle(), error_message.getMessage());
                }
            }
        };
    }

    /**
     * Stores the session token and the member's name, badge and id that the other screens read,
     * then starts the location service (it starts only when location notifications are on and
     * geofences are supported). The password reset signs in through here too.
     */
    public static void saveUserSession(Context context, User user, String socialNetwork) {
        Context appContext = context.getApplicationContext();
        SharedPreferenceUtils.setActiveTokenSession(appContext, user.getToken());

        SharedPreferenceUtils.saveStringToSharedPreference(appContext, SharedPreferenceUtils.SP_KEY_USER_NAME, user.getName());
        SharedPreferenceUtils.saveStringToSharedPreference(appContext, SharedPreferenceUtils.SP_KEY_BADGE, user.getBadge_name());
        SharedPreferenceUtils.saveStringToSharedPreference(appContext, SharedPreferenceUtils.SP_KEY_BADGE_ID, user.getBadge_id());
        SharedPreferenceUtils.saveStringToSharedPreference(appContext, SharedPreferenceUtils.SP_KEY_USER_ID, user.getId());

        if (socialNetwork != null) {
            SharedPreferenceUtils.setLoggedNetworkName(appContext, SharedPreferenceUtils.LOGGED_ACCOUNT_WEIBO);
        }

        LocationService.startService(appContext,
                appContext.getResources().getBoolean(R.bool.geofence_support));
    }

    /**
     * The tutorial the first time, otherwise the dashboard; both get start_login so the dashboard
     * shows the welcome card.
     */
    public void gotoHomePage() {
        Intent intent;
        if (!checkIfTutorialFirstTime()) {
            intent = new Intent(this, TutorialActivity.class);
        } else {
            intent = new Intent(this, DashboardActivity.class);
        }
        intent.putExtra("start_login", true);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the registration form at once, so it is resumed and subscribed when the request is
     * posted to it.
     */
    public void gotoSocialRegistration(UserRequest request) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(REGISTRATION_FRAGMENT_TAG) == null) {
            showSignFragment(TYPE_REGISTRATION);
            fm.executePendingTransactions();
        }
        EventBus.getDefault().post(new UserRegistrationEventBus(request));
    }

    ///////////////////IMPLEMENT INTERFACES FROM WEIBO UTILS///////////////

    /**
     * Signs in with the Weibo account; an account that is not registered yet gets the 102 answer
     * and goes on to the registration form.
     */
    @Override
    public void onFetchWeiboUserInfo(FriendUser weiboUser) {
        Oauth2AccessToken accessToken = WeiboTokenHelper.getAccessToken();

        UserRequest request = new UserRequest();
        request.setWeiboId(weiboUser.idstr);
        request.setName(weiboUser.name);
        request.setWeibo_token(accessToken.getToken());
        request.setWeibo_expire_date(accessToken.getExpiresTime());

        login(request);
    }

    @Override
    public void onWeiboException(WeiboException e) {
        showMessage(getResources().getString(R.string.error_title),
                getResources().getString(R.string.main_general_error));
    }

    @Override
    public void onWeiboAuthCancel() {
    }
}
