/*
 * Shows a reward's title and the email address its confirmation went to, and asks the server to
 * resend that email. The user can send the request straight away, or first open
 * MemberDetailsActivity for result; a RESULT_OK from there triggers the same request through
 * onActivityResult. callServiceReport posts the reward id and locale on the shared Volley queue,
 * with the session token in an Authorization header. The two listeners dismiss the loading
 * indicator and show either a confirmation dialog or an error message.
 */
package com.quarotro.ballantinesgolfclub.ui.rewards;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.ui.main.MainActivity;
import com.quarotro.ballantinesgolfclub.ui.membership_details.MemberDetailsActivity;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.VolleyUtils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegular;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportRewardActivity extends MainActivity implements View.OnClickListener {
	
	private String rewardId = null;
	private String title_reward;
	private String email = null;
	TextViewPlusRegular report_reward_title;
	TextViewPlusRegular report_reward_email;
	/**
	 * Request code matched in onActivityResult to recognise the return from MemberDetailsActivity.
	 */
	int REQUEST_UPDATE_MEMBER = 100;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_report_reward); 
	    TextViewPlusRegularCondensed title = (TextViewPlusRegularCondensed) findViewById(R.id.venue_title_actionbar);
        title.setText(getResources().getString(R.string.report_reward_issue));
        title.setVisibility(View.VISIBLE);
        // Extras are read only when rewardId is present; otherwise rewardId, title and email all
        // stay null.
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get("rewardId") != null){
        	rewardId = getIntent().getExtras().getString("rewardId");
        	title_reward = getIntent().getExtras().getString("reward_title");
        	email = getIntent().getExtras().getString("reward_email");
    	}
        fillContent();
    }
	
	public void fillContent(){
		
		report_reward_title = (TextViewPlusRegular) findViewById(R.id.report_reward_title);
		report_reward_email = (TextViewPlusRegular) findViewById(R.id.report_reward_email);
		
		report_reward_title.setText(title_reward);
		report_reward_email.setText(email);
		
		
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
	      case R.id.back_button:
	    	 finish();
	    	  break;
	      case R.id.resend_email_button:
	    	    Intent user_info = new Intent(ReportRewardActivity.this, MemberDetailsActivity.class);
				// The resend runs from onActivityResult only if member details returns RESULT_OK.
				startActivityForResult(user_info, REQUEST_UPDATE_MEMBER); 
	    	  break; 
	      
	      case R.id.email_changed_button:
	    	  sendRewardReport();
	    	  break;
		}
	}
	
	
	public void sendRewardReport(){
	    // Nothing is sent without a reward id. Because of short-circuiting, checkInternet_message
	    // runs only when an id exists.
	    if(rewardId != null && checkInternet_message()){
		    	showLoading();
		    	String url = getResources().getString(R.string.host) + "/mobile-api/rewards/resend-email";
				callServiceReport(url, rewardId);
		  }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Any other request code, or a result other than RESULT_OK, leaves the screen unchanged.
		 // Here only the internet check gates the call.
		 if(requestCode == REQUEST_UPDATE_MEMBER && resultCode == RESULT_OK ){
			  if(checkInternet_message()){
		          showLoading();
		          String url = getResources().getString(R.string.host) + "/mobile-api/rewards/resend-email";
				  callServiceReport(url, rewardId);
			   }
		 }
	}
	
	public void callServiceReport(String url, final String rewardId){
		
		// The token is read once and captured, so every getHeaders call on this request uses the
		// same value.
		final String token = SharedPreferenceUtils.getActiveTokenSession(this);
		
		Map<String, String> params = new HashMap<String, String>();
		// The reward id is sent under the tipId key, together with the locale parameter.
		params.put("tipId", rewardId);
		params.put("language", VolleyRequest.getLocaleParameter());
	    LogUtils.LOGD("params", params.toString());
	    
	    JsonUTF8Request reportRequest = new JsonUTF8Request(Request.Method.POST, url, params, reportSuccessListener(), reportErrorListener()){
		     
		  @Override
	      public Map<String, String> getHeaders() throws AuthFailureError {
	            HashMap<String, String> headers = new HashMap<String, String>();
	            headers.put("Authorization", "token "+ token);
	            // Only header names are logged so the session token stays out of the log
	            LogUtils.LOGD("headers", headers.keySet().toString());
	            return headers;
	      }
		  
		  
		};
	    
	    // Caching is turned off so each response comes from the server rather than from Volley's
	    // cache.
	    reportRequest.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(reportRequest, "request_report_reward");
		
	}
	
	private Response.Listener<String> reportSuccessListener()
	{
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LogUtils.LOGD("success", response);
				// A missing or unparsable status is ignored: whatever the body holds, loading is
				// dismissed and the confirmation dialog is shown.
				String result="";
				try {
					JSONObject responseObject = new JSONObject(response);
					result = responseObject.getString("status");
				} catch (JSONException e) {}
				dismissLoading();
				showMessageDialogAndClose (getResources().getString(R.string.info), getResources().getString(R.string.report_reward_message));
			}
		};
	}
	    
	    private Response.ErrorListener reportErrorListener()
	    {
	      return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				// A server-derived ErrorMessage is preferred. A null error, or one that
				// VolleyUtils cannot turn into a message, falls back to the general error text.
				if (error != null)
				{
					LogUtils.LOGD ("onErrorResponse", error.toString());
					ErrorMessage error_message = VolleyUtils.getErrorMessageResponse(error, getApplicationContext());
					if(error_message != null)
						showMessage(error_message.getTitle(), error_message.getMessage());
					else
						showMessage(getResources().getString(R.string.error_title), getResources().getString(R.string.main_general_error));
				}
				else
					showMessage(getResources().getString(R.string.error_title), getResources().getString(R.string.main_general_error));
			}
		}; 
	} 

}
