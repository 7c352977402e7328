/*
 * Screen for editing the signed-in member's profile, built around an UpdateMemberDetailsFragment
 * found by its tag. The member comes from the "user" extra or, failing that, from a profile GET
 * whose answer fills the fragment. Saving validates the fragment's fields, builds a UserRequest,
 * adds the member's date of birth and the active token, and POSTs the form. On success it posts
 * UserUpdatedEventBus, sets RESULT_OK and finishes. Save depends on user being set first, since
 * the date of birth is read from it, and one error listener serves both requests.
 */
package com.quarotro.ballantinesgolfclub.ui.membership_details;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.UserUpdatedEventBus;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.User;
import com.quarotro.ballantinesgolfclub.model.request.UserRequest;
import com.quarotro.ballantinesgolfclub.ui.main.MainActivity;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.VolleyUtils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class MemberDetailsActivity extends MainActivity implements
		android.view.View.OnClickListener {

	/**
	 * Looked up by tag in onCreate; when it is not found, neither prefilling nor the profile
	 * request happens, and save does nothing.
	 */
	UpdateMemberDetailsFragment updateProfileFragment;
	/**
	 * The member being edited; its date of birth goes into every update request.
	 */
	User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_update_profile);

		// Without a "user" extra (the reward report opens this screen so) the profile is read from
		// the server below.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().get("user") != null) {
			user = (User) getIntent().getExtras().get("user"); 
		}

		TextViewPlusRegularCondensed title = (TextViewPlusRegularCondensed) findViewById(R.id.venue_title_actionbar);
		title.setText(getResources().getString(R.string.edit_my_membership));
		title.setVisibility(View.VISIBLE);

		ImageView back = (ImageView) findViewById(R.id.back_button);
		back.setVisibility(View.VISIBLE);

		ImageView close = (ImageView) findViewById(R.id.action_close);
		close.setVisibility(View.GONE);

		updateProfileFragment = (UpdateMemberDetailsFragment) getSupportFragmentManager()
				.findFragmentByTag("UpdateMemberDetailsFragment");
		if (updateProfileFragment != null) {
			if (user != null) {
				updateProfileFragment.prepopulateFields(user);
			} else {
				callServiceGetProfile(Constants.getDomainWithUrl(this, "/mobile-api/profile"));
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;

		case R.id.save_profile_button:
			if (updateProfileFragment != null) {
				// While checkInternet_message returns false, nothing is validated or sent.
				if (checkInternet_message()) {
					boolean validated = updateProfileFragment.validateFields();
					if (validated) {
						UserRequest request = updateProfileFragment.createUserRequest();
						// The date of birth is not edited on this screen: the member's own goes back.
						request.setDob_d(user.getDob_day());
						request.setDob_m(user.getDob_month());
						request.setDob_y(user.getDob_year());
						// The token is not one of the form fields; getHeaders in
						// callServiceUpdateProfile puts it in the Authorization header.
						request.setToken(SharedPreferenceUtils
								.getActiveTokenSession(this));
						callServiceUpdateProfile(Constants.getDomainWithUrl(this, "/mobile-api/profile"), request);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	// volley_requests-----------------------------------------------
	public void callServiceUpdateProfile(String url,
			final UserRequest request) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("first_name", request.getName());
		params.put("last_name", request.getLastname());
		params.put("middle_name", request.getMiddlename());
		params.put("email", request.getEmail());

		params.put("dob_d", request.getDob_d());
		params.put("dob_m", request.getDob_m());
		params.put("dob_y", request.getDob_y());

		params.put("country", request.getCountry_code());
		// Gender becomes text by string concatenation, so a gender of 2 is sent as "2".
		params.put("gender", request.getGender() + "");

		// The same locale value that the profile GET sends as a query parameter.
		params.put("language", VolleyRequest.getLocaleParameter());

		LogUtils.LOGD("params", params.toString());

		JsonUTF8Request updateReq = new JsonUTF8Request(Request.Method.POST, url,
				params, updateDetailsSuccessListener(),
				updateDetailsErrorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The value is "token " followed by the session token; only the header names are
				// logged, not the token.
				headers.put("Authorization", "token " + request.getToken());
				LogUtils.LOGD("headers", headers.keySet().toString());

				return headers;
			}
		};
		// Not cached, so a response is never served from cache for a repeated save.
		updateReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(updateReq,
				"request_add_tip");

	}

	public void callServiceGetProfile(String url) {
		// Shown here and dismissed by whichever listener answers.
		showLoading();
		MembershipDetailsFragment.callServiceGetProfileDetails(url,
				SharedPreferenceUtils.getActiveTokenSession(this), getProfileSuccessListener(),
				updateDetailsErrorListener());
	}

	private Response.Listener<String> getProfileSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissLoading();
				// Parsed with the fragment's static getUserDetails, so the nested dob reaches the
				// fields that save copies into the request.
				user = MembershipDetailsFragment.getUserDetails(response);
				updateProfileFragment.prepopulateFields(user);
				// The country list may have arrived before the profile.
				updateProfileFragment.loadCountryField();
			}
		};
	}

	/**
	 * MembershipDetailsFragment is subscribed to this event and reloads its profile; RESULT_OK
	 * goes to the caller that started this screen for a result.
	 */
	public void finishAndRefresh() {
		EventBus.getDefault().post(new UserUpdatedEventBus());
		setResult(RESULT_OK);
		finish();
	}

	private Response.Listener<String> updateDetailsSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.LOGD("success", response);
				dismissLoading();
				finishAndRefresh();
			}
		};
	}

	/**
	 * Shared by the update and the profile GET: it always dismisses loading, then shows the
	 * server's title and message if VolleyUtils can read one, else the generic error strings,
	 * which are also used when error is null.
	 */
	private Response.ErrorListener updateDetailsErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				if (error != null) {
					LogUtils.LOGD("onErrorResponse", error.toString());
					ErrorMessage error_message = VolleyUtils
							.getErrorMessageResponse(error,
									getApplicationContext());
					if (error_message != null) {

						showMessage(error_message.getTitle(),
								error_message.getMessage());
					} else {
						showMessage(
								getResources().getString(R.string.error_title),
								getResources().getString(
										R.string.main_general_error));
					}
				} else {
					showMessage(getResources().getString(R.string.error_title),
							getResources().getString(R.string.main_general_error));
				}
			}
		};
	}

}
