/*
 * Dashboard page that shows the signed-in member's profile and links to editing, logging out and
 * deleting the account. Creating the view captures the DashboardActivity and starts a profile GET;
 * the success listener parses the answer with getUserDetails, keeps the User and fills the text
 * views. The edit button passes that User to MemberDetailsActivity, whose successful save posts
 * UserUpdatedEventBus. Because the fragment is registered on EventBus from onAttach to onDetach,
 * onEvent then fetches the profile again. The static request and parser are shared with
 * MemberDetailsActivity.
 */
package com.quarotro.ballantinesgolfclub.ui.membership_details;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.UserUpdatedEventBus;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.User;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.VolleyUtils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlus;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipDetailsFragment extends Fragment {

	TextViewPlusRegularCondensed name;
	TextViewPlus country, dob, gender, email, log_out, delete_account;
	RelativeLayout edit_profile_button;
	/**
	 * Last profile read from the server; it is null until the first success, and the edit button
	 * does nothing while it is null.
	 */
	User user;
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	public static final String tag = "MembershipDetailsFragment";

	/**
	 * Hosting dashboard, captured in onCreateView; loading, messages, log out and delete all go
	 * through it.
	 */
	DashboardActivity activity;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static MembershipDetailsFragment newInstance(int sectionNumber) {
		MembershipDetailsFragment fragment = new MembershipDetailsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public MembershipDetailsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_member_details,
				container, false);

		name = (TextViewPlusRegularCondensed) rootView
				.findViewById(R.id.member_details_name);
		country = (TextViewPlus) rootView
				.findViewById(R.id.member_details_country);
		dob = (TextViewPlus) rootView.findViewById(R.id.member_details_dob);
		gender = (TextViewPlus) rootView
				.findViewById(R.id.member_details_gender);
		email = (TextViewPlus) rootView.findViewById(R.id.member_details_email);

		edit_profile_button = (RelativeLayout) rootView
				.findViewById(R.id.edit_profile_button);

		delete_account = (TextViewPlus) rootView
				.findViewById(R.id.delete_account);

		log_out = (TextViewPlus) rootView.findViewById(R.id.log_out_profile);

		// OR-ing keeps the view's existing paint flags and adds underlining.
		delete_account.setPaintFlags(delete_account.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		log_out.setPaintFlags(log_out.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		log_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.logOutApp();
			}
		});

		delete_account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.deleteAccount();
			}
		});

		// Must come before getProfileDetails, which calls into activity; the click listeners above
		// read it only later, when clicked.
		activity = (DashboardActivity) getActivity();
		getProfileDetails();

		edit_profile_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user != null) {
					Intent i = new Intent(activity,
							MemberDetailsActivity.class);
					i.putExtra("user", user);
					// A save in MemberDetailsActivity posts UserUpdatedEventBus, which reaches
					// onEvent and reloads this page.
					startActivityForResult(i, REQUEST_UPDATE_PROFILE);
				}
			}
		});
		return rootView;
	}

	int REQUEST_UPDATE_PROFILE = 400;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registering here and unregistering in onDetach limit onEvent delivery to the time the
		// fragment is attached.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	public void filldetails(User user) {
		// Hides the loading indicator that getProfileDetails showed.
		activity.dismissLoading();
		email.setText(user.getEmail());

		// Each present part except the last name gets a trailing space: name "Ann", no middle name
		// and last name "Lee" give "Ann Lee", while a null last name leaves a trailing space.
		StringBuilder completeName = new StringBuilder();
		if (user.getName() != null) {
			completeName.append(user.getName() + " ");
		}
		if (user.getMidlename() != null) {
			completeName.append(user.getMidlename() + " ");
		}
		if (user.getLastname() != null) {
			completeName.append(user.getLastname());
		}
		name.setText(completeName.toString());
		// Shows day / month / year as stored, for example "5 / 3 / 1990".
		dob.setText(user.getDob_day() + " / " + user.getDob_month() + " / "
				+ user.getDob_year());

		// "CN" in any letter case gets the localized string; other codes are shown as the server
		// sent them.
		if (user.getCountry_code().equalsIgnoreCase("CN")) {
			country.setText(getString(R.string.cn));
		} else {
			country.setText(user.getCountry_code());
		}

		// Values other than 1 and 2 leave the gender text as it was.
		if (user.getGender() == 1) {
			gender.setText(activity.getResources().getString(R.string.male));
		} else if (user.getGender() == 2) {
			gender.setText(activity.getResources().getString(R.string.female));
		}
	}

	// volley_requests-----------------------------------------------
	public void getProfileDetails() {
		// Without a connection, nothing is requested and no loading is shown.
		if (activity.checkInternet_message()) {
			activity.showLoading();
			callServiceGetProfileDetails(Constants.getDomainWithUrl(getActivity(), "/mobile-api/profile"),
					SharedPreferenceUtils.getActiveTokenSession(activity));
		}
	}

	public void callServiceGetProfileDetails(String url, final String token) {
		callServiceGetProfileDetails(url, token, getProfileDetailsSuccessListener(), getProfileDetailsErrorListener());
	}

	/** Also used by MemberDetailsActivity when it is opened without the member. */
	public static void callServiceGetProfileDetails(String url, final String token,
			Response.Listener<String> successListener, Response.ErrorListener errorListener) {
		// The locale is added as a query string that begins with "?", so url must carry no query
		// of its own; ".../mobile-api/profile" becomes ".../mobile-api/profile?language=" followed
		// by the locale value.
		url = url + "?language=" + VolleyRequest.getLocaleParameter();
		LogUtils.LOGD("url", url);

		JsonUTF8Request strReq = new JsonUTF8Request(JsonUTF8Request.Method.GET, url, null,
				successListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The same "token " prefix that MemberDetailsActivity uses for its update request;
				// only the header names are logged.
				headers.put("Authorization", "token " + token);
				LogUtils.LOGD("headers", headers.keySet().toString());

				return headers;
			}
		};
		// Not cached, so a reload after an edit reads the server's current profile.
		strReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(strReq,
				VolleyRequest.TAG_REQUEST_GET_PROFILE);

	}

	private Response.Listener<String> getProfileDetailsSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.LOGD("success", response);

				// Kept for the edit button, which passes it on. The member may have left the
				// screen before the answer came.
				user = getUserDetails(response);
				if (isAdded()) {
					filldetails(user);
				}

			}
		};
	}

	private Response.ErrorListener getProfileDetailsErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				activity.dismissLoading();
				// Same fallback as in MemberDetailsActivity: the server's title and message when
				// VolleyUtils can read one, otherwise the generic error strings.
				if (error != null) {
					LogUtils.LOGD("onErrorResponse", error.toString());
					ErrorMessage error_message = VolleyUtils
							.getErrorMessageResponse(error,
									activity.getApplicationContext());
					if (error_message != null) {

						activity.showMessage(error_message.getTitle(),
								error_message.getMessage());
					} else {
						activity.showMessage(
								getResources().getString(R.string.error_title),
								getResources().getString(
										R.string.main_general_error));
					}
				} else {
					activity.showMessage(
							getResources().getString(R.string.error_title),
							getResources().getString(
									R.string.main_general_error));
				}
			}
		};
	}

	/**
	 * Gson fills the flat fields. dob arrives as a nested object with day, month and year, which
	 * are read separately here. If dob is missing or malformed, the exception is ignored and the
	 * dob fields keep what Gson set. MemberDetailsActivity reads the profile with it too.
	 */
	public static User getUserDetails(String jsonstring) {

		Gson gson = new Gson();
		User user = gson.fromJson(jsonstring, User.class);

		try {
			JSONObject res_obj = new JSONObject(jsonstring);
			// getString returns the nested object as JSON text, which is parsed again to read its
			// fields.
			JSONObject res_dob = new JSONObject(res_obj.getString("dob"));

			user.setDob_day(res_dob.getString("day"));
			user.setDob_month(res_dob.getString("month"));
			user.setDob_year(res_dob.getString("year"));

		} catch (JSONException e) {
		}
		return user;
	}

	
	
	
	//--------------------------------------------------------------LIFECYCLE
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	//-------------------EVENTS

	public void onEvent(UserUpdatedEventBus event) {
		// Uses the activity captured in onCreateView; getProfileDetails shows loading again only
		// when a connection is available.
		activity.showLoading();
		getProfileDetails();
	}

}
