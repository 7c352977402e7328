/*
 * Lets a member edit name, middle name, last name, email, gender and country by reusing the
 * registration layout with the registration-only views hidden. A host activity fills the form
 * through one of the prepopulateFields overloads, calls validateFields before reading the form,
 * and then builds a UserRequest with createUserRequest. The country list is read from
 * golf_countries.json through TestJsonUtils. Its result is posted through mHandler and cached in
 * countries and countryNames, then used either to match the member's stored country code or to
 * open a picker dialog. A failed validation marks one field with the error style until
 * clearValidation restores the normal look.
 */
package com.quarotro.ballantinesgolfclub.ui.membership_details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.model.CountryAndCode;
import com.quarotro.ballantinesgolfclub.model.User;
import com.quarotro.ballantinesgolfclub.model.request.UserRequest;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.TestJsonUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlus;

import java.util.ArrayList;

public class UpdateMemberDetailsFragment extends Fragment implements TestJsonUtils.JsonUtilsListener, Handler.Callback {

	public static final String tag = "UpdateMemberDetailsFragment";
	
	RelativeLayout dob_button;
	RelativeLayout country_button;
	TextViewPlus country;
	
	RelativeLayout register;
	EditText email;
	EditText password;
	EditText confirm_password;
	TextViewPlus intro_text_register;
	TextViewPlus support;
	TextViewPlus terms;
	EditText name;
	EditText middlename;
	EditText lastname;
	RadioButton male;
	RadioButton female;
	
	ArrayList<CountryAndCode> countries = null;
	String[] countryNames = null;
	
	/**
	 * Starts true, and is false only between a failed validateFields and the next clearValidation;
	 * clearValidation reads it to skip the style reset when nothing is marked.
	 */
	boolean valid_fields = true;
	
	boolean facebook_registration ;
	boolean google_registration ;
	boolean weibo_registration = false;
	
	/**
	 * Decides what a fetched list is used for: when true the fetch result opens the picker, when
	 * false it fills the field through loadCountryField. createBuilder likewise shows its dialog
	 * only while this is false.
	 */
	boolean loadCountries = false;

	/**
	 * Static, so a single handler is shared by all instances and each onCreate replaces it.
	 */
	static Handler mHandler ;
	
	/**
	 * The country the member picked, or the one that matched userCountry; validate requires it and
	 * createUserRequest reads its code.
	 */
	CountryAndCode countryAndCodeSelected;
	MemberDetailsActivity activity;
	/**
	 * Country code taken from a User by prepopulateFields and held until a fetched list arrives
	 * for loadCountryField to match it.
	 */
	String userCountry = null;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the cached country list and the selection across configuration changes, so a
		// recreated view is restored without fetching again.
		setRetainInstance(true);
		// The handler binds to the looper of the thread running onCreate, which is the main
		// thread, so posted list results touch views only there.
		mHandler = new Handler(this);
	}

	public UpdateMemberDetailsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Taken with each view: the retained instance outlives the activity it was created in.
		activity = (MemberDetailsActivity) getActivity();
		View rootView = inflater.inflate(R.layout.fragment_registration, container, false);
		intro_text_register = (TextViewPlus) rootView.findViewById(R.id.intro_text_register);
		email = (EditText) rootView.findViewById(R.id.email_registration);
		password = (EditText) rootView.findViewById(R.id.password_registration);
		confirm_password = (EditText) rootView.findViewById(R.id.confirm_password_registration);
		name = (EditText) rootView.findViewById(R.id.name_registration);
		middlename = (EditText) rootView.findViewById(R.id.middlename_registration);
		lastname = (EditText) rootView.findViewById(R.id.lastname_registration);
		
		register = (RelativeLayout) rootView.findViewById(R.id.register_button);
	
		country = (TextViewPlus) rootView.findViewById(R.id.country_registration);
		dob_button = (RelativeLayout) rootView.findViewById(R.id.dob_registration_button);
		// Date of birth is not edited here, and the password, register and link views below are
		// hidden for the same reuse of the registration layout.
		dob_button.setVisibility(View.GONE);
		country_button = (RelativeLayout) rootView.findViewById(R.id.country_registration_button);
		
		support = (TextViewPlus) rootView.findViewById(R.id.link_support_registration);
		terms = (TextViewPlus) rootView.findViewById(R.id.link_terms_registration);
		
		support.setPaintFlags(support.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		male = (RadioButton) rootView.findViewById(R.id.male_option);
		female = (RadioButton) rootView.findViewById(R.id.female_option);
	
		register.setVisibility(View.GONE);
		support.setVisibility(View.GONE);
		terms.setVisibility(View.GONE);
		password.setVisibility(View.GONE);
		confirm_password.setVisibility(View.GONE);
		intro_text_register.setVisibility(View.GONE);

		applyListenersUI();
		// On first creation nothing is cached yet, so this starts the fetch. Its result is what
		// fills the country field from the user's stored code. A view recreated with the list
		// cached shows the selection kept, without opening the picker.
		if (countries == null) {
			createListCountries();
		} else if (countryAndCodeSelected != null) {
			country.setText(countryAndCodeSelected.getCountry());
		}
		
		return rootView;
	}
	
	/**
	 * A click on the country row or a keystroke in any of the four text fields first calls
	 * clearValidation, so an error mark disappears as soon as the member starts correcting.
	 */
	public void applyListenersUI() {
		
		
		country_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With the list cached this opens the picker at once; otherwise it starts a fetch
				// whose result is handled in OnJsonUtilsListener.
				clearValidation();
				createListCountries();
			} 
		});
		
		name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				clearValidation();
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		middlename.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				clearValidation();
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		lastname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				clearValidation();
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		email.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				clearValidation();
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	
	public boolean validateFields() {
		
		// Resets marks from a previous attempt, so only the field failing now ends up with the
		// error style.
		clearValidation();
		valid_fields = validate();
		
		if (valid_fields) {
			
			// The keyboard is hidden only on success, so it stays open while the member fixes a
			// field.
			Utils.hideKeyboard(activity, email.getWindowToken());
		}
		
		return valid_fields;
	}
	
	public void createListCountries() {
	
		// Both arrays come from the same fetch. countryNames holds the dialog labels in the same
		// order as countries.
		if (countries != null && countryNames != null) {
			createBuilder(countries, countryNames);
		} else {
			// The fetch reports back through OnJsonUtilsListener on this fragment.
			TestJsonUtils.getCountries(activity.getApplicationContext(), "golf_countries.json", this);
		}
	}
	
	public void createBuilder(final ArrayList<CountryAndCode> countries, final String[] countryNames) {
		
		// While loadCountries is true this call does nothing.
		if (loadCountries == false) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.country_residence_mandatory)
			.setItems(countryNames, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					// which is a position in countryNames, so it is also the matching position
					// in countries.
					countryAndCodeSelected = countries.get(which);

					country.setText(countryAndCodeSelected.getCountry());
				}
			}).setNeutralButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {}
			});


			builder.show();
		}
	}
	
	public void clearValidation() {

		// Skips the work when no field is marked, the usual case, since every keystroke calls
		// this.
		if (!valid_fields) {

			valid_fields = true;

			email.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));
			name.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));
			middlename.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));
			lastname.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));

			// The country row is marked on its button background, while its text colour is reset
			// on the country label below.
			country_button.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));

			email.setTextColor(activity.getResources().getColor(R.color.white));
			name.setTextColor(activity.getResources().getColor(R.color.white));
			middlename.setTextColor(activity.getResources().getColor(R.color.white));
			lastname.setTextColor(activity.getResources().getColor(R.color.white));

			country.setTextColor(activity.getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Fills only the text fields that have a value in user and sets gender by code, 1 for male and
	 * 2 for female. The country is only stored in userCountry here; the field shows it once
	 * loadCountryField matches it against a fetched list. The views must already exist, so this
	 * runs after onCreateView.
	 */
	public void prepopulateFields(User user) {
		
		LogUtils.LOGD("", "prepopulateFields");
		
		if (user.getEmail() != null)
			email.setText(user.getEmail());
		
		if (user.getName() != null)
			name.setText(user.getName());
		
		if (user.getMidlename() != null)
			middlename.setText(user.getMidlename());
		
		if (user.getLastname() != null)
			lastname.setText(user.getLastname());
		
		if (user.getGender() == 1)
			male.setChecked(true);
		else
		if (user.getGender() == 2)
			female.setChecked(true);

		userCountry = user.getCountry_code();
	}
	
	/**
	 * Scans the cached list for the first entry whose code equals userCountry. TextUtils.equals
	 * treats two nulls as equal and one null as unequal. With no match, or with either value still
	 * null, the field and selection stay unchanged.
	 */
	public void loadCountryField() {
		
		if (countries != null && userCountry != null) {
			
			for (int i = 0; i < countries.size(); i++) {
				
				if (TextUtils.equals(userCountry, countries.get(i).getCountryCode())) {
					
					country.setText(countries.get(i).getCountry());
					countryAndCodeSelected = countries.get(i);
					
					break;
				}
			}
		}
	}
	
	/**
	 * Unlike the User overload, this one sets no country, so the selection stays whatever it
	 * already was.
	 */
	public void prepopulateFields(UserRequest userRequest) {
		
		LogUtils.LOGD("", "prepopulateFields");
		
		if (userRequest.getEmail() != null)
			email.setText(userRequest.getEmail());
		
		if (userRequest.getName() != null)
			name.setText(userRequest.getName());
		
		if (userRequest.getMiddlename() != null)
			middlename.setText(userRequest.getMiddlename());
		
		if (userRequest.getLastname() != null)
			lastname.setText(userRequest.getLastname());
		
		// As createUserRequest writes it, 1 checks male and 2 checks female. Any other value leaves
		// both radio buttons unchanged.
		if (userRequest.getGender() == 1)
			male.setChecked(true);
		else
		if (userRequest.getGender() == 2)
			female.setChecked(true);
	}
	
	/**
	 * Reads the form as it currently is. Gender is 1 for male and 2 for female, and is not set
	 * when neither button is checked. Call this only after validate has returned true, which
	 * guarantees countryAndCodeSelected is set before its code is read below.
	 */
	public UserRequest createUserRequest() {
		
		UserRequest userRequest = new UserRequest();

		userRequest.setEmail(email.getText().toString());
		userRequest.setName(name.getText().toString());
		userRequest.setMiddlename(middlename.getText().toString());
		userRequest.setLastname(lastname.getText().toString());

		if (male.isChecked()) {
			userRequest.setGender(1);
		} else
			if (female.isChecked()) {
				userRequest.setGender(2);
			}
		
		userRequest.setCountry_code(countryAndCodeSelected.getCountryCode());
		
		return userRequest;
	}
	
	/**
	 * Checks name, last name, country, email, then email format, and stops at the first failure,
	 * showing one message and marking that one field. For example, with both name and email empty,
	 * only the name is reported and marked. Text is trimmed before the empty checks, so spaces
	 * alone count as empty; middle name is optional.
	 */
	public boolean validate() {

		boolean valid = true;

		//REQUIRED FIELDS
		if (name.getText().toString().trim().equals("")) {

			activity.showMessage(activity.getResources().getString(R.string.validation_error_title),
					activity.getResources().getString(R.string.mandatory_fields));
			name.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
			valid = false;

		} else
		if (lastname.getText().toString().trim().equals("")) {

			activity.showMessage(activity.getResources().getString(R.string.validation_error_title),
					activity.getResources().getString(R.string.mandatory_fields));
			lastname.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
			valid = false;

		} else
		if (countryAndCodeSelected == null) {

			activity.showMessage(activity.getResources().getString(R.string.validation_error_title),
					activity.getResources().getString(R.string.mandatory_fields));
			country_button.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
			valid = false;

		} else
		if (email.getText().toString().trim().equals("")) {

			activity.showMessage(activity.getResources().getString(R.string.validation_error_title),
					activity.getResources().getString(R.string.mandatory_fields));
			email.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
			valid = false;

		} else
		if (!Utils.isEmailValid(email.getText().toString().trim())) {

			activity.showMessage(activity.getResources().getString(R.string.validation_error_title),
					activity.getResources().getString(R.string.incorrect_email));
			email.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
			valid = false;

		}

		return valid;
	}

	@Override
	public void OnJsonUtilsListener(final ArrayList<CountryAndCode> _countries, final String[] _countryNames) {

		// Posting moves the result onto the handler's thread before the fields and views are
		// touched. The Runnable captures this fragment, so it updates the requester even though
		// mHandler is static.
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				countries = _countries;
				countryNames = _countryNames;
				
				if (loadCountries)
					createBuilder(countries, countryNames);
				else
					loadCountryField();

			}
		});
	}

	/**
	 * Posted Runnables run without passing through here, so returning false is all this callback
	 * needs to do.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
