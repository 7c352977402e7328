/*
 * Lets the user report one tip as spam or offensive. The tip id comes from the launching intent,
 * and a button click maps to a reason string. If an id is present and the device is online, a POST
 * carrying the id, reason and language goes to the report endpoint, with the session token as the
 * Authorization header. Either callback hides the loading indicator and then shows a dialog.
 */
package com.quarotro.ballantinesgolfclub.ui.tip;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.ui.main.MainActivity;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportTipActivity extends MainActivity implements View.OnClickListener {

	/**
	 * Stays null when the intent has no "tipId" extra, and sendReport then sends nothing.
	 */
	private Integer tipId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_tip);

		TextViewPlusRegularCondensed title = (TextViewPlusRegularCondensed) findViewById(R.id.venue_title_actionbar);
		title.setText(getResources().getString(R.string.report_this));
		title.setVisibility(View.VISIBLE);
		// The get() check leaves tipId null when the extra is missing, instead of taking getInt's
		// default of 0.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().get("tipId") != null)
			tipId = getIntent().getExtras().getInt("tipId");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		// sendReport decodes the numeric codes: 1 becomes "spam" and 0 becomes "offensive".
		case R.id.spam_button:
			sendReport(1);
			break;
		case R.id.offensive_button:
			sendReport(0);
			break;
		}
	}

	/**
	 * Nothing is sent when the type is neither 0 nor 1, when tipId is null, or when
	 * checkInternet_message returns false. Only when all three pass is the loading indicator shown
	 * and the request started.
	 */
	public void sendReport(int type) {
		String reason = null;
		switch (type) {
		case 0:
			reason = "offensive";
			break;
		case 1:
			reason = "spam";
			break;
		}

		if (reason != null) {
			if (tipId != null) {
				if (checkInternet_message()) {
					// call service
					showLoading();
					callServiceReport(
							Constants.getDomainWithUrl(this,
									"/mobile-api/report/tip"), tipId, reason);
				}
			}
		}
	}

	public void callServiceReport(String url, Integer tipId, String reason) {
		// The token is read once here and captured by the header override below, so the request
		// carries the session that was active when it was built.
		final String token = SharedPreferenceUtils
				.getActiveTokenSession(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("tipId", Integer.toString(tipId));
		params.put("reason", reason);
		params.put("language", VolleyRequest.getLocaleParameter());

		LogUtils.LOGD("params", params.toString());

		JsonUTF8Request reportReq = new JsonUTF8Request(Request.Method.POST, url,
				params, reportSuccessListener(), reportErrorListener()) {
			@Override
			public java.util.Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "token " + token);
				LogUtils.LOGD("headers", headers.toString());
				return headers;
			}
		};
		reportReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(reportReq,
				"request_report_tip");
	}

	private Response.Listener<String> reportSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.LOGD("success", response);
				// The parsed status is never read and a parse failure is caught, so the
				// confirmation dialog appears for any successful response body.
				try {
					JSONObject json = new JSONObject(response);
					json.getString("status");
				} catch (JSONException e) {
				}
				dismissLoading();
				showMessageDialogAndClose(getResources().getString(R.string.info),
						getResources().getString(R.string.report_to_check));
			}
		};

	}

	private Response.ErrorListener reportErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every error gets the same generic message, and the screen stays open, unlike on
				// success.
				dismissLoading();
				showMessage(getResources().getString(R.string.error_title),
						getResources()
						.getString(R.string.main_general_error));
			}
		};
	}

}
