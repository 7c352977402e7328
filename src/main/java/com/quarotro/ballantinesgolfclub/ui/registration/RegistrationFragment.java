/*
 * Shows the sign-up form, checks all of its fields in one pass and hands a UserRequest built from
 * them to the host SignActivity. The date of birth comes from the nested DatePickerFragment, which
 * writes the shared static day, month and year and returns display text through onActivityResult.
 * The country list is loaded once through TestJsonUtils, cached and shown in a dialog. While
 * resumed, the fragment listens on the default EventBus; a UserRegistrationEventBus event fills
 * the form from a social request and registers at once. Failed checks mark fields and scroll the
 * host to the topmost one, and clearValidation removes the marks on the next interaction.
 */
package com.quarotro.ballantinesgolfclub.ui.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.bus.UserRegistrationEventBus;
import com.quarotro.ballantinesgolfclub.model.CountryAndCode;
import com.quarotro.ballantinesgolfclub.model.request.UserRequest;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.TestJsonUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

public class RegistrationFragment extends Fragment implements TestJsonUtils.JsonUtilsListener, Handler.Callback {

    /**
     * Ties the picker's result to onActivityResult. EXTRA_DOB is the key of the formatted date in
     * that result Intent.
     */
    static final int DOB_REQUEST_CODE = 1;
    static final String EXTRA_DOB = "EXTRA_DOB";
    /**
     * Smallest y among the fields marked during the current validate, with 0 meaning none yet.
     * validate resets it at its start.
     */
    private int firstErrorPosition;

    EditText email;
    EditText password;
    EditText confirm_password;
    EditText name;
    EditText middlename;
    EditText lastname;
    RelativeLayout register;
    TextViewPlus mDob;
    TextViewPlus country;
    RelativeLayout dob_button;
    RelativeLayout country_button;
    TextViewPlus support;
    TextViewPlus terms;
    RadioButton male;
    RadioButton female;

    /**
     * Filled together with countryNames by OnJsonUtilsListener. While either one is null, a
     * country tap reloads the JSON.
     */
    ArrayList<CountryAndCode> countries = null;
    /**
     * Stays null until a dialog row is tapped. validate requires it, and createUserRequest sends
     * its country code.
     */
    CountryAndCode countryAndCodeSelected;

    String[] countryNames = null;

    /**
     * False only after a failed validate. It lets clearValidation skip the restyling when nothing
     * is marked.
     */
    boolean valid_fields = true;

    //Weibo
    boolean weibo_registration = false;
    /**
     * Set only by prepopulateFields from a request with a Weibo id. createUserRequest copies it,
     * together with the expiry and the id, into the outgoing request.
     */
    String token_weibo = null;

    Long expire_token_weibo = null;
    String id_weibo = null;

    /**
     * Set by prepopulateFields. Like weibo_registration, either flag makes validate skip all
     * password checks.
     */
    boolean facebook_registration;
    boolean google_registration;

    //helper dates
    static Integer day = null;
    /**
     * These three fields are static so the static nested DatePickerFragment can write them. All
     * instances share them, and they outlive any one fragment.
     */
    static Integer month = null;
    static Integer year = null;


    SignActivity activity;
    /**
     * Created in onCreate, so it is bound to that thread's looper. OnJsonUtilsListener posts the
     * dialog work there.
     */
    Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DbiAnalytics.sendScreenView("Membership Sign-up");
        // Taken once, since onCreate runs once per instance. A host that is not a SignActivity
        // throws ClassCastException here.
        activity = (SignActivity) getActivity();
        mHandler = new Handler(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registration, container, false);


        email = (EditText) rootView.findViewById(R.id.email_registration);
        password = (EditText) rootView.findViewById(R.id.password_registration);
        confirm_password = (EditText) rootView.findViewById(R.id.confirm_password_registration);
        name = (EditText) rootView.findViewById(R.id.name_registration);
        middlename = (EditText) rootView.findViewById(R.id.middlename_registration);
        lastname = (EditText) rootView.findViewById(R.id.lastname_registration);
        register = (RelativeLayout) rootView.findViewById(R.id.register_button);
        mDob = (TextViewPlus) rootView.findViewById(R.id.dob_registration);
        country = (TextViewPlus) rootView.findViewById(R.id.country_registration);
        dob_button = (RelativeLayout) rootView.findViewById(R.id.dob_registration_button);
        country_button = (RelativeLayout) rootView.findViewById(R.id.country_registration_button);
        support = (TextViewPlus) rootView.findViewById(R.id.link_support_registration);
        terms = (TextViewPlus) rootView.findViewById(R.id.link_terms_registration);
        support.setPaintFlags(support.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        male = (RadioButton) rootView.findViewById(R.id.male_option);
        female = (RadioButton) rootView.findViewById(R.id.female_option);


        applyListenersUI();

        return rootView;
    }

    /**
     * Wires every control of the current layout and must run after all the views are looked up.
     * Almost every input calls clearValidation on its first interaction, so marks from a failed
     * submit disappear as soon as the user touches a field.
     */
    public void applyListenersUI(){


        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearValidation();
                valid_fields = validate();


                if (valid_fields) {

                    // The keyboard is hidden through the email field's window token, which every
                    // field in the form shares.
                    Utils.hideKeyboard(activity, email.getWindowToken());

                    // Passes false here; prepopulateFields passes true on its automatic
                    // registration.
                    activity.register(createUserRequest(), false);
                }
            }
        });


        dob_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearValidation();
                // A new picker is made on each tap. A picked date goes into the static fields and,
                // through the target fragment set next, into mDob.
                DialogFragment newFragment = new DatePickerFragment();

                //set target fragment to receive the picked date
                newFragment.setTargetFragment(RegistrationFragment.this, DOB_REQUEST_CODE);

                newFragment.show(activity.getSupportFragmentManager(), "datePicker");
            }
        });

        country_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the first tap loads the country list; createListCountries reuses the cached
                // arrays after that.
                clearValidation();
                //if countries !=null list

                //else => get from json
                createListCountries();


            }
        });

        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.openSupport();
            }
        });

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.openTermsConditions();
            }
        });

        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearValidation();
            }
        });

        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearValidation();
            }
        });

        name.addTextChangedListener(new TextWatcher() {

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

            }
        });

        middlename.addTextChangedListener(new TextWatcher() {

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

            }
        });

        lastname.addTextChangedListener(new TextWatcher() {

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

            }
        });

        confirm_password.addTextChangedListener(new TextWatcher() {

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

                clearValidation();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * On first use it loads the list asynchronously and the dialog is shown later from
     * OnJsonUtilsListener. Later taps reuse the cached arrays and show the dialog at once.
     */
    public void createListCountries(){

        //get from json
        if(countries==null || countryNames==null) {

            // The fragment itself is the listener, so the result comes back through
            // OnJsonUtilsListener.
            TestJsonUtils.getCountries(activity.getApplicationContext(), "golf_countries.json", this);

        } else {

            //get from Listener
            createBuilder(countries,countryNames);
        }

    }



    /**
     * The labels in countryNames are listed in dialog order, and the tapped index is looked up in
     * countries. Both must have the same order and length.
     */
    public void createBuilder(final ArrayList<CountryAndCode> countries, String[] countryNames) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.country_residence)
                .setItems(countryNames, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // which is the tapped row index, valid in countries because both arrays
                        // share one order. Each choice replaces the previous one and shows its
                        // country name.
                        countryAndCodeSelected = countries.get(which);

                        country.setText(countryAndCodeSelected.getCountry());

                    }
                });

        builder.show();
    }


    /**
     * Fills the form from a request received through the event bus, then registers at once with
     * the true flag. Only non-null text values overwrite fields, so a null keeps what the user
     * typed. The password fields are hidden and all three social flags are reset. At most one flag
     * is then set, by priority: Weibo, then Facebook, then Google.
     */
    public void prepopulateFields(UserRequest request){

        LogUtils.LOGD("","prepopulateFields");
        //Prepopulate fields with request
        if(request.getEmail()!=null){
            email.setText(request.getEmail());
        }

        if(request.getName()!=null){
            name.setText(request.getName());
        }

        if(request.getMiddlename()!=null){
            middlename.setText(request.getMiddlename());
        }

        if(request.getLastname()!=null){
            lastname.setText(request.getLastname());
        }

        //Hide password fields
            password.setVisibility(View.GONE);
            confirm_password.setVisibility(View.GONE);

        weibo_registration = false;
         facebook_registration = false;
         google_registration = false;
        //Gender

        if(request.getGender()==0){
            // A gender of 0 checks male and 1 checks female; any other value leaves both radios as
            // they were.
            male.setChecked(true);
        }else{
            if(request.getGender()==1){
                female.setChecked(true);
            }
        }

        //set some flags => true
        if(request.getWeiboId()!=null){

            weibo_registration = true;
            token_weibo = request.getWeibo_token();
            expire_token_weibo= request.getWeibo_expire_date();
            id_weibo = request.getWeiboId();
        }else{
           if(request.getFacebookId()!=null){
                facebook_registration = true;
            }else{
               if(request.getGoogleId()!=null){
                   google_registration = true;

               }

           }
        }

        //register with the prepopulated request
        LogUtils.LOGD("---->","go to register");
        // This path does not call validate, so no field is marked and no message is shown before
        // registering.
        activity.register(createUserRequest(),true);
    }
    /**
     * Builds a request from the current view state. Text is copied untrimmed, including from
     * hidden password fields, which keep whatever they held. setGender is called only when a radio
     * is checked, and country code and date only when they have been chosen.
     */
    public UserRequest createUserRequest(){


        UserRequest request = new UserRequest();

        request.setEmail(email.getText().toString());

        request.setPassword(password.getText().toString());

        request.setName(name.getText().toString());

        request.setMiddlename(middlename.getText().toString());

        request.setLastname(lastname.getText().toString());

        //1 Male, 2 Female
        if(male.isChecked()){
            request.setGender(1);
        }else {
            if (female.isChecked()) {
                request.setGender(2);
            }
        }


        if(countryAndCodeSelected!=null){

            request.setCountry_code(countryAndCodeSelected.getCountryCode());
        }

            // Worked example: picking 5 March 1990 stores day 5, month 2 and year 1990, sent as
            // "5", "3" and "1990" without the zero padding used in the displayed date.
            if (day != null && month != null && year != null) {
                //Month runs from 0-11, so we need to add 1

                request.setDob_d("" + day);
                request.setDob_m("" + (month + 1));
                request.setDob_y("" + year);
            }

        // Only Weibo data is copied. The Facebook and Google flags are read only by validate.
        if(weibo_registration){

            request.setWeiboId(id_weibo);
            request.setWeibo_token(token_weibo);
            request.setWeibo_expire_date(expire_token_weibo);
        }

        return request;
    }

    /**
     * Unlike the login form, it runs every check and marks every failing field, so several can be
     * marked at once. Each failure also calls activity.showMessage, so one pass can request
     * several messages. The middle name is never checked. The order is: name, last name, country,
     * date, email, gender, then passwords. It ends by scrolling to the topmost marked field.
     */
    public boolean validate(){


        boolean valid=true;
        firstErrorPosition = 0;

        if(name.getText().toString().trim().equals("")){

            activity.showMessage(activity.getResources().getString(R.string.validation_error_title), activity.getResources().getString(R.string.mandatory_fields));
            setFieldToErrorState(name);
            valid=false;

        }
        if(lastname.getText().toString().trim().equals("")){

            activity.showMessage(activity.getResources().getString(R.string.validation_error_title),activity.getResources().getString(R.string.mandatory_fields));
            setFieldToErrorState(lastname);
            valid=false;

        }

        if(countryAndCodeSelected==null){

                activity.showMessage(activity.getResources().getString(R.string.validation_error_title), activity.getResources().getString(R.string.mandatory_fields));
                setFieldToErrorState(country_button);
                valid=false;

        }

        // The fields are static, so they may hold a date picked in an earlier form. The
        // placeholder text check catches a date that was never picked in this one.
        if((day==null || month==null || year==null)||mDob.getText().toString().equals(activity.getResources().getString(R.string.dob_mandatory))){

            activity.showMessage(activity.getResources().getString(R.string.validation_error_title), activity.getResources().getString(R.string.mandatory_fields));
            setFieldToErrorState(dob_button);
            valid=false;

        }

        // An empty email and a malformed one give different messages but the same field mark.
        if(!email.getText().toString().trim().equals("")) {

            if(!Utils.isEmailValid(email.getText().toString().trim())){

                activity.showMessage(activity.getResources().getString(R.string.validation_error_title), activity.getResources().getString(R.string.incorrect_email));
                setFieldToErrorState(email);
                valid=false;


            }

        }else{

            activity.showMessage(activity.getResources().getString(R.string.validation_error_title), activity.getResources().getString(R.string.mandatory_fields));
            setFieldToErrorState(email);
            valid=false;

        }

        if(!male.isChecked() && !female.isChecked()) {

            activity.showMessage(activity.getResources().getString(R.string.validation_error_title), activity.getResources().getString(R.string.mandatory_fields));
            // Radio marks do not update firstErrorPosition, so if only gender fails, the scroll
            // target stays 0.
            setRadioToErrorState(male);
            setRadioToErrorState(female);
            valid = false;

        }

        // A social registration, whose password fields are hidden, skips every password check.
        if(!weibo_registration && !facebook_registration && !google_registration){

                // For a form registration the checks go in this order: empty password, empty
                // confirmation, trimmed mismatch, then an untrimmed length under six. For example,
                // "abc12" in both fields matches but is five characters long, so only the password
                // is marked.
                if(!password.getText().toString().trim().equals("")) {

                    if(confirm_password.getText().toString().trim().equals("")){

                        activity.showMessage(activity.getResources().getString(R.string.validation_error_title), activity.getResources().getString(R.string.mandatory_fields));
                        setFieldToErrorState(confirm_password);
                        valid=false;


                    }else {

                        if (!password.getText().toString().trim().equals(confirm_password.getText().toString().trim())) {

                            activity.showMessage(activity.getResources().getString(R.string.validation_error_title), activity.getResources().getString(R.string.password_no_match));

                            setFieldToErrorState(password);
                            setFieldToErrorState(confirm_password);
                            valid = false;

                        } else{

                            if(password.getText().toString().length()<6){

                                activity.showMessage(activity.getResources().getString(R.string.validation_error_title), activity.getResources().getString(R.string.password_short));
                                setFieldToErrorState(password);
                                valid=false;

                            }
                        }
                    }

                }else{

                    activity.showMessage(activity.getResources().getString(R.string.validation_error_title), activity.getResources().getString(R.string.mandatory_fields));
                    setFieldToErrorState(password);
                    valid=false;

                }

        }




        // Runs even when every check passed, in which case it scrolls to 0.
        moveScrollView();

        return valid;
    }

    /**
     * Resets every view that validate can mark, whether or not it was marked. It does this only
     * once per failure, because valid_fields turns true here.
     */
    public void clearValidation(){

        if(!valid_fields) {

            valid_fields=true;

            setFieldToNormalState(password);
            setFieldToNormalState(confirm_password);
            setFieldToNormalState(name);
            setFieldToNormalState(middlename);
            setFieldToNormalState(lastname);
            // Country and date of birth are layouts with a text child, so the background goes on
            // the layout and the colour on its text.
            setFieldToNormalState(country_button, country);
            setFieldToNormalState(dob_button, mDob);

            setRadioToNormalState(male);
            setRadioToNormalState(female);

            setFieldToNormalState(email);
        }
    }


    /**
     * find y of first position that fails validation
     */
    public void setFirstErrorPosition(final View view) {
        // Keeps the smallest getY seen in this pass, with 0 meaning unset. For example, marking
        // views at y 400 and then 120 leaves 120, and a later 300 does not replace it.
        int y = (int) view.getY();
        if (firstErrorPosition == 0 || firstErrorPosition > y) {
            firstErrorPosition = y;
        }
    }

    /**
     * move scrollview to first validation error
     */
    private void moveScrollView() {
        // The host activity does the scrolling, given a y in the marked view's parent coordinates.
        activity.scroll(firstErrorPosition);
    }


    private void setFieldToErrorState(EditText editText) {
        setFirstErrorPosition(editText);
        editText.setBackground(activity.getResources().getDrawable(R.drawable.field_error));

    }

    private void setFieldToErrorState(RelativeLayout button) {
        setFirstErrorPosition(button);
        button.setBackground(activity.getResources().getDrawable(R.drawable.field_error));

    }

    private void setRadioToErrorState(RadioButton radioButton) {
        radioButton.setBackgroundResource(R.drawable.radio_button_error);

    }

    private void setRadioToNormalState(RadioButton radioButton) {
        radioButton.setBackgroundResource(R.drawable.radio_button);

    }

    /**
     * Takes a TextView so it serves both EditText fields and plain text views.
     */
    private void setFieldToNormalState(TextView editText) {
        editText.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));
        editText.setTextColor(activity.getResources().getColor(R.color.white));

    }

    private void setFieldToNormalState(RelativeLayout button, TextView text) {
        button.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));
        text.setTextColor(activity.getResources().getColor(R.color.white));

    }

    //*********LISTENER FROM JSON = when  I have the list ********/
    @Override
    public void OnJsonUtilsListener(final ArrayList<CountryAndCode> _countries, final String[] _countryNames) {

        //run on the handler's thread

        mHandler.post(new Runnable() {

            @Override
            public void run() {


                // Runs on the thread that created mHandler in onCreate, whatever thread the loader
                // called back on. The arrays are cached so later taps skip the load.
                countries = _countries;
                countryNames = _countryNames;

                createBuilder(countries, countryNames);


            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {

       // Returning false leaves messages to the Handler's default handling; only posted runnables
       // are sent to mHandler here.
       return false;
    }


    /**
     * HELPER DATE / TIME METHODS
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Use the current date as the default date in the picker; the shared fields change
            // only when a date is set.
            final Calendar c = Calendar.getInstance();

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        /**
         * Writes the shared static fields before formatting, so validate sees the date even before
         * the text arrives. The month is shifted from 0-11 to 1-12 for display, and each part goes
         * through Utils.formatTwoDigitNumber.
         */
        @Override
        public void onDateSet(DatePicker view, int _year, int _month, int _day)
        {

            year = _year;
            month = _month;
            day = _day;

            final String date= Utils.formatTwoDigitNumber(_day)+ " / " + Utils.formatTwoDigitNumber(_month + 1) + " / "+ Utils.formatTwoDigitNumber(_year);

            Intent intent = new Intent();
            intent.putExtra(EXTRA_DOB, date);
            // Calls the target fragment's onActivityResult directly, without going through the
            // activity. The target is the RegistrationFragment set when the picker was shown.
            getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK,intent);

        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == DOB_REQUEST_CODE && resultCode == Activity.RESULT_OK) {


            // validate compares this text with the dob_mandatory placeholder, so once a date is
            // shown here, that part of the date check passes.
            mDob.setText(data.getExtras().getString(EXTRA_DOB));

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed only between onResume and onPause, so an event posted while the fragment is
        // paused does not reach onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register in onResume, so the bus never holds this fragment while it is
        // paused.
        EventBus.getDefault().unregister(this);
    }

    //Prepopulate the form and register with the received request

    public void onEvent(UserRegistrationEventBus event) {

        // The form is filled and registration starts at once, without any user action.
        prepopulateFields(event.getResquest());
    }
}
