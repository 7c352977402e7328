/*
 * Shows a two-field sign-in form, checks it when the sign-in button is tapped, and passes an email
 * and password request to the host SignActivity only when every check passes. A failed check marks
 * one field, sets the message text and style, and sets valid_fields to false. clearValidation
 * restores the normal look on the next tap or edit in either field. The forgot link hands control
 * to the host activity.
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
import android.widget.RelativeLayout;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.model.request.UserRequest;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlus;

public class LoginFragment  extends Fragment{


    EditText email;
    EditText password;

    TextViewPlus forgot;
    RelativeLayout signin;
    /**
     * Starts true, so clearValidation does nothing until a validate has failed. It is false only
     * between a failed validate and the next clearValidation.
     */
    boolean valid_fields=true;
    TextViewPlus login_validation;

    SignActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance outlives configuration changes, so its fields stay while the views are
        // rebuilt in onCreateView.
        setRetainInstance(true);

        // Sent from onCreate, which a retained instance does not run again on a configuration
        // change, so a rotation sends no second screen view.
        DbiAnalytics.sendScreenView("Membership Sign-in");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Taken with each view, as the retained instance outlives its activity. The host must be a
        // SignActivity; any other host throws ClassCastException here.
        activity = (SignActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);


        initUI(rootView);


        return rootView;
    }

    /**
     * Must run on every onCreateView, because the retained fields would otherwise still point at
     * views of the previous layout.
     */
    public void initUI(View rootView){
        email= (EditText) rootView.findViewById(R.id.email_login);
        password= (EditText) rootView.findViewById(R.id.password_login);
        signin  = (RelativeLayout) rootView.findViewById(R.id.button_signin);
        forgot = (TextViewPlus) rootView.findViewById(R.id.link_forgot);
        login_validation = (TextViewPlus) rootView.findViewById(R.id.login_validation);

        //underline
        forgot.setPaintFlags(forgot.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Undoes any marks from an earlier failure before validate marks at most one field
                // again.
                clearValidation();
                valid_fields=validate();

                if(valid_fields){
                    // Focus is cleared and the keyboard hidden before the request is sent. The
                    // window token is taken from the email field, which shares the window of both
                    // fields.
                    removefocus();
                    Utils.hideKeyboard(activity,email.getWindowToken());

                    // The request carries the fields' text as typed. The trimming in validate
                    // affects only the checks, not the values sent.
                    activity.login(new UserRequest(email.getText().toString(),password.getText().toString()));

                }
            }
        });

        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.gotoForgot();

                }

        });


        email.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

                // Fires before every edit, so typing removes the error look at once. After the
                // first call it is cheap, because clearValidation returns early while valid_fields
                // is true.
                clearValidation();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


       password.addTextChangedListener(new TextWatcher() {

           @Override
           public void onTextChanged(CharSequence s, int start, int before,
                                     int count) {

           }

           @Override
           public void beforeTextChanged(CharSequence s, int start,
                                         int count, int after) {

               clearValidation();

           }

           @Override
           public void afterTextChanged(Editable s) {

           }});
    }

    public void removefocus(){

        email.clearFocus();
        password.clearFocus();
    }

    /**
     * Acts only after a failed validate. It resets the message style and both fields' background
     * and text colour, but leaves the message text as it was.
     */
    public void clearValidation(){

        if(!valid_fields) {
            valid_fields=true;
            login_validation.setTextAppearance(activity, R.style.style_textInfo);
            email.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));
            password.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));
            email.setTextColor(activity.getResources().getColor(R.color.white));
            password.setTextColor(activity.getResources().getColor(R.color.white));


        }
    }

    /**
     * Runs its checks in a fixed order and stops at the first failure: empty email, empty
     * password, malformed email, then a password under six characters. Each failure sets the
     * message text, puts the error background on one field and applies the validation style. For
     * example, an email that passes Utils.isEmailValid with password "12345" fails only the length
     * check, so only the password field is marked.
     */
    public boolean validate(){

        boolean valid= false;

        if(TextUtils.isEmpty(email.getText().toString().trim())){

            login_validation.setText(activity.getResources().getString(R.string.mandatory_fields));
            email.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
            login_validation.setTextAppearance(activity, R.style.style_textValidations);


        }else{
            if(TextUtils.isEmpty(password.getText().toString().trim())){

                login_validation.setText(activity.getResources().getString(R.string.mandatory_fields));
                password.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
                login_validation.setTextAppearance(activity, R.style.style_textValidations);

            }else{
                if(!Utils.isEmailValid(email.getText().toString().trim())){

                    login_validation.setText(activity.getResources().getString(R.string.incorrect_email));
                    email.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
                    login_validation.setTextAppearance(activity, R.style.style_textValidations);

                }else{

                    // The length counts untrimmed text, so spaces count toward the six. A password
                    // made only of spaces has already failed the trimmed emptiness check.
                    if(password.getText().toString().length()<6){

                        login_validation.setText(activity.getResources().getString(R.string.password_short));
                        password.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
                        login_validation.setTextAppearance(activity, R.style.style_textValidations);

                    }else{

                        valid=true;
                    }
                }
            }
        }

        return valid;
    }


}
