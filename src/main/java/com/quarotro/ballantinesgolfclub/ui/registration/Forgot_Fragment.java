/*
 * Walks the user through a three-step password reset against the mobile API. Step 1 posts the
 * email to forgotten-password, step 2 posts the email and the emailed code to upgrade-code and
 * keeps the returned reset_token, and step 3 posts the new password twice with that token to
 * reset-password, then stores the returned user as the session and opens the dashboard.
 * current_step records where the user is: the click handlers set it before each request, the
 * gotoStep methods set it when the screen changes, and goback reads it to step back. The validate
 * methods mark invalid fields and set valid_fields false so that clearValidation can undo the
 * marks.
 */
package com.quarotro.ballantinesgolfclub.ui.registration;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.User;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.utils.VolleyUtils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlus;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Forgot_Fragment extends Fragment {
    /**
     * The cast in onCreateView requires a ForgotActivity host.
     */
    ForgotActivity activity;
    EditText email, password, confirm_pass, code;
    RelativeLayout send_code, save_pass, reset, have_code;

    TextViewPlus support, validation, info;
    ImageView back;

    /**
     * False only while an error is on screen; clearValidation restores the fields only in that
     * case.
     */
    boolean valid_fields = true;

    final int step1_forgot_pass = 1;
    final int step2_check_code = 2;
    final int step3_reset_pass = 3;

    /**
     * Starts at step 1; goback closes the activity from that step.
     */
    int current_step = 1;

    /**
     * The reset_token from step 2, sent as reset_token in step 3; null until step 2 succeeds.
     */
    String token = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment survives activity recreation, so current_step and token are kept, while
        // onCreateView builds new views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Taken with each view: the retained instance outlives the activity it was created in.
        activity = (ForgotActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_forgot, container, false);

        email = (EditText) rootView.findViewById(R.id.email_forgot);
        password = (EditText) rootView.findViewById(R.id.password_forgot);
        confirm_pass = (EditText) rootView.findViewById(R.id.confirm_password_forgot);
        code = (EditText) rootView.findViewById(R.id.code_forgot);

        have_code = (RelativeLayout) rootView.findViewById(R.id.have_code_button);
        send_code = (RelativeLayout) rootView.findViewById(R.id.forgot_send_button);
        save_pass = (RelativeLayout) rootView.findViewById(R.id.forgot_save_button);
        reset = (RelativeLayout) rootView.findViewById(R.id.forgot_reset_button);

        validation = (TextViewPlus) rootView.findViewById(R.id.forgot_validation);
        info = (TextViewPlus) rootView.findViewById(R.id.forgot_info);
        support = (TextViewPlus) rootView.findViewById(R.id.link_support_forgot);
        // OR-ing the flag underlines the link without dropping the view's other paint flags.
        support.setPaintFlags(support.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        applyListenersUI();
        return rootView;
    }


    public void applyListenersUI() {
        // Shows the code field for a user who already has a code, skipping the email request;
        // current_step stays at 1, so goback from here closes the activity.
        have_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearValidation();
                code.setVisibility(View.VISIBLE);
                have_code.setVisibility(View.GONE);
                reset.setVisibility(View.GONE);
                send_code.setVisibility(View.VISIBLE);

            }
        });

        send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearValidation();
                // The email must pass too, since upgrade-code is sent both the email and the code.
                valid_fields = validateCode(email.getText().toString(), code.getText().toString());
                // On failure the message text set by validateCode is made visible here; the
                // validate methods only set its text.
                if (valid_fields) {
                    // A request is sent only when activity.checkInternet_message() returns true;
                    // otherwise the step is left unchanged.
                    if (activity.checkInternet_message()) {
                        // Set before the request goes out, so goback during or after a failed call
                        // returns to step 1.
                        current_step = step2_check_code;
                        callServiceReset(current_step, Constants.getDomainWithUrl(activity, "/mobile-api/reset-password/upgrade-code"),
                                email.getText().toString(), null, null,
                                code.getText().toString(), null, VolleyRequest.TAG_REQUEST_CHECK_CODE);
                    }
                } else validation.setVisibility(View.VISIBLE);

            }
        });

        save_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearValidation();
                valid_fields = validatePasswords(password.getText().toString(), confirm_pass.getText().toString());
                if (valid_fields) {
                    if (activity.checkInternet_message()) {
                        current_step = step3_reset_pass;
                        // The request carries the token kept from the step 2 reply.
                        callServiceReset(current_step, Constants.getDomainWithUrl(activity, "/mobile-api/reset-password"),
                                null, password.getText().toString(), confirm_pass.getText().toString(),
                                null, token, VolleyRequest.TAG_REQUEST_RESET_PASS);

                    }
                } else validation.setVisibility(View.VISIBLE);


            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearValidation();
                // Step 1 needs only a valid email; no code or password is sent.
                valid_fields = validateEmail(email.getText().toString());
                if (valid_fields) {
                    if (activity.checkInternet_message()) {
                        current_step = step1_forgot_pass;
                        callServiceReset(current_step, Constants.getDomainWithUrl(activity, "/mobile-api/forgotten-password"),
                                email.getText().toString(), null, null,
                                null, null, VolleyRequest.TAG_REQUEST_FORGOT_PASS);

                    }
                } else validation.setVisibility(View.VISIBLE);


            }
        });

        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSupport();
            }
        });
        // Each watcher clears the error marks before an edit, so a marked field returns to normal
        // as soon as the user types.
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                clearValidation();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                clearValidation();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirm_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                clearValidation();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                clearValidation();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Going back from step 3 calls gotoStep2, which also clears the token and shows the email-sent
     * message again; from step 2 the email field returns with the send and have-code buttons.
     */
    public void goback() {
        if (current_step == step1_forgot_pass)
            activity.close();
        else if (current_step == step2_check_code)
            gotoStep1();
        else if (current_step == step3_reset_pass)
            gotoStep2();


    }

    /**
     * Resets the message and all four fields to the normal line background and white text,
     * whichever of them was marked.
     */
    public void clearValidation() {
        if (!valid_fields) {
            valid_fields = true;
            validation.setVisibility(View.INVISIBLE);
            email.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));
            password.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));
            confirm_pass.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));
            code.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));


            email.setTextColor(activity.getResources().getColor(R.color.white));
            password.setTextColor(activity.getResources().getColor(R.color.white));
            confirm_pass.setTextColor(activity.getResources().getColor(R.color.white));
            code.setTextColor(activity.getResources().getColor(R.color.white));

        }
    }

    /**
     * When the input is blank and also fails isEmailValid, incorrect_email is set last and is the
     * message shown.
     */
    public boolean validateEmail(String _email) {
        boolean valid = false;
        if (!TextUtils.isEmpty(_email.trim()) && Utils.isEmailValid(_email)) {
            valid = true;
        } else {
            if (TextUtils.isEmpty(_email.trim()))
                validation.setText(activity.getResources().getString(R.string.mandatory_fields));
            if (!Utils.isEmailValid(_email))
                validation.setText(activity.getResources().getString(R.string.incorrect_email));

            // Only the email field is marked; the message stays hidden until the caller makes it
            // visible.
            email.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
        }

        return valid;

    }

    /**
     * The email is checked first; the code is only checked, and only marked, once the email
     * passes.
     */
    public boolean validateCode(String _email, String _code) {
        boolean valid = false;
        if (!TextUtils.isEmpty(_email.trim()) && Utils.isEmailValid(_email)) {
            if (TextUtils.isEmpty(_code.trim())) {
                validation.setText(activity.getResources().getString(R.string.mandatory_fields));
                code.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
            } else
                valid = true;
        } else {
            if (TextUtils.isEmpty(_email.trim()))
                validation.setText(activity.getResources().getString(R.string.mandatory_fields));
            if (!Utils.isEmailValid(_email))
                validation.setText(activity.getResources().getString(R.string.incorrect_email));

            email.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
        }

        return valid;

    }

    /**
     * Rules are tried in order and the first one that fails sets the message: blank first field,
     * blank second field, mismatch, then length under 6. For example "abc" typed twice passes the
     * first three and fails on length, marking only the confirmation field.
     */
    public boolean validatePasswords(String pass1, String pass2) {
        boolean valid = false;


        // Blankness is judged on trimmed text, but equality and length use the text as typed.
        if (TextUtils.isEmpty(pass1.trim())) {
            validation.setText(activity.getResources().getString(R.string.mandatory_fields));
            password.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
        } else if (TextUtils.isEmpty(pass2.trim())) {
            validation.setText(activity.getResources().getString(R.string.mandatory_fields));
            confirm_pass.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
        } else if (!TextUtils.equals(pass1, pass2)) {
            validation.setText(activity.getResources().getString(R.string.password_no_match));
            password.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
            confirm_pass.setBackground(activity.getResources().getDrawable(R.drawable.field_error));

        } else if (pass1.length() < 6) {
            validation.setText(activity.getResources().getString(R.string.password_short));
            confirm_pass.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
        } else valid = true;


        return valid;


    }

    /**
     * Builds the POST form from the non-null arguments, so each step sends only its own fields,
     * plus the language parameter on every call. For step 2 that is email, code and language.
     */
    public void callServiceReset(int step, String url, String _email, String _pass1, String _pass2,
                                 String _code, String token, String tag) {
        // The loading indicator shown here is dismissed by both the success and the error
        // listener.
        activity.showLoading();

        Utils.hideKeyboard(activity, email.getWindowToken());


        Map<String, String> params = new HashMap<String, String>();
        if (_email != null)
            params.put("email", _email);
        if (_pass1 != null)
            params.put("password", _pass1);
        if (_pass2 != null)
            params.put("password_confirm", _pass2);
        if (_code != null)
            params.put("code", _code);
        if (token != null)
            params.put("reset_token", token);

        params.put("language", VolleyRequest.getLocaleParameter());

        // Only the parameter names are logged, the values may hold passwords and codes
        LogUtils.LOGD("params", params.keySet().toString());

        // The listeners capture step, so a reply is handled for the step that sent it even if
        // current_step has changed since.
        JsonUTF8Request forgotReq = new JsonUTF8Request(Request.Method.POST, url, params, forgotSuccessListener(step), forgotErrorListener(step));


        // Not cached, since each call carries one-off data such as a code or a new password.
        forgotReq.setShouldCache(false);
        // Queued under the step's tag.
        AppController.getInstance().addToRequestQueue(forgotReq, tag);
    }

    private Response.Listener<String> forgotSuccessListener(final int step) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                activity.dismissLoading();
                LogUtils.LOGD("success", "step " + step);
                // Step 1 advances only when status equals success; any other status leaves the
                // screen unchanged with no message.
                if (step == step1_forgot_pass) {
                    if (TextUtils.equals(GetField(response, "status"), "success")) {
                        gotoStep2();
                    }
                } else if (step == step2_check_code) {
                    // Step 2 advances only with a reset_token; without one (absent, JSON null, or
                    // a body that does not parse) the screen stays on step 2.
                    token = GetField(response, "reset_token");
                    if (token != null) {
                        gotoStep3();
                    }
                } else if (step == step3_reset_pass) {
                    // The whole step 3 response is read as a User. It is stored as the session,
                    // as a sign-in stores it, before the dashboard opens.
                    User user = getUserDetails(response);
                    SignActivity.saveUserSession(activity, user, null);
                    activity.goToDashboard(user);
                }

            }
        }

        ;
    }

    /**
     * Also clears any error marks and sets current_step to 1, so the next goback closes the
     * activity.
     */
    public void gotoStep1() {
        clearValidation();
        current_step = step1_forgot_pass;
        info.setText(activity.getResources().getString(R.string.enter_your_email_below));
        code.setVisibility(View.GONE);
        email.setVisibility(View.VISIBLE);
        have_code.setVisibility(View.VISIBLE);
        reset.setVisibility(View.VISIBLE);
        send_code.setVisibility(View.GONE);
        save_pass.setVisibility(View.GONE);

    }

    /**
     * Clearing the token here makes step 3 need a fresh code check. The email-sent message appears
     * on every call, including the step back from step 3.
     */
    public void gotoStep2() {
        clearValidation();
        current_step = step2_check_code;
        info.setText(activity.getResources().getString(R.string.please_enter_emailcode));
        code.setVisibility(View.VISIBLE);
        password.setVisibility(View.GONE);
        confirm_pass.setVisibility(View.GONE);
        have_code.setVisibility(View.GONE);
        reset.setVisibility(View.GONE);
        send_code.setVisibility(View.VISIBLE);
        save_pass.setVisibility(View.GONE);
        token = null;
        activity.showMessage(activity.getResources().getString(R.string.info),
                activity.getResources().getString(R.string.email_sent));
    }

    /**
     * Only reached with a non-null token, from the step 2 reply.
     */
    public void gotoStep3() {
        clearValidation();
        current_step = step3_reset_pass;
        info.setText(activity.getResources().getString(R.string.please_enter_password));
        code.setVisibility(View.GONE);
        email.setVisibility(View.GONE);
        password.setVisibility(View.VISIBLE);
        confirm_pass.setVisibility(View.VISIBLE);
        have_code.setVisibility(View.GONE);
        reset.setVisibility(View.GONE);
        send_code.setVisibility(View.GONE);
        save_pass.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the server's error title and message when VolleyUtils can extract them, otherwise a
     * general error; current_step keeps the value set when the request was sent.
     */
    private Response.ErrorListener forgotErrorListener(final int step) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.dismissLoading();
                clearValidation();
                // A null error still dismisses loading and gets the general error message.
                if (error != null) {
                    LogUtils.LOGD("onErrorResponse", error.toString());
                    ErrorMessage error_message = VolleyUtils.getErrorMessageResponse(error,
                            activity.getApplicationContext());

                    if (error_message != null)
                        activity.showMessage(error_message.getTitle(), error_message.getMessage());
                    else
                        activity.showMessage(getResources().getString(R.string.error_title),
                                getResources().getString(R.string.main_general_error));

                } else
                    activity.showMessage(getResources().getString(R.string.error_title),
                            getResources().getString(R.string.main_general_error));

            }
        };
    }


    /**
     * Gson fills a User from the matching JSON field names of the whole body.
     */
    public User getUserDetails(String response) {

        Gson gson = new Gson();
        User user = gson.fromJson(response, User.class);


        return user;
    }

    /**
     * Returns the field as text, or null when the body does not parse, the field is absent or it
     * is JSON null; org.json getString turns numbers and booleans into their text.
     */
    public String GetField(String response, String field) {
        try {
            JSONObject responseObj = new JSONObject(response);
            if (!responseObj.isNull(field)) {
                return responseObj.getString(field);
            }

        } catch (JSONException e) {
        }
        return null;
    }


    /**
     * Support is opened by the host activity.
     */
    public void openSupport() {
        activity.openSupport();
    }
}
