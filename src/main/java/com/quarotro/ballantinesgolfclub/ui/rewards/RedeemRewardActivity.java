/*
 * Hosts the redeem form, turns its RewardRequest into a redeem call, and finishes with a result
 * for the caller. Reward id, type, title and list position come from the launching intent or,
 * after recreation, from the saved state, and onSaveInstanceState writes them back. reddemReward
 * fills in the id, type and session token and passes itself as the listener to
 * RewardsUtil.redeemReward. The success and error callbacks dismiss the loading indicator and
 * finish with RESULT_OK, or with RESULT_CANCELED plus error text. Back navigation finishes through
 * back with DashboardActivity.RESULT_BACK.
 */
package com.quarotro.ballantinesgolfclub.ui.rewards;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.request.RewardRequest;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.ui.main.MainActivity;
import com.quarotro.ballantinesgolfclub.ui.menu.TermsConditionsActivity;
import com.quarotro.ballantinesgolfclub.ui.rewards.util.RewardsUtil;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;

public class RedeemRewardActivity extends MainActivity implements View.OnClickListener, RewardsUtil.RedeemRewardListener {
	
	RedeemFormFragment redeemFormFragment;
	private String rewardId; 
	private Integer rewardtype;
	private String rewardTitle;
	private Integer pos;
	
	public static final String KEY_REWARD_TYPE = "reward_type";
	public static final String KEY_REWARD_POSITION = "position";
	public static final String KEY_REWARD_ID = "rewardId";
	public static final String KEY_REWARD_TITLE = "reward_title";
	public static final String KEY_REWARD_EMAIL_CONFIRMATION = "email_confirmation";
	public static final String KEY_REWARD_ERROR_MESSAGE = "error_message";
	public static final String KEY_REWARD_ERROR_TITLE = "error_title";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    
	    Bundle extras;
	    extras = getIntent().getExtras();
		// Saved state takes priority over the intent so the values survive recreation. Type and
		// position are stored as Serializable so a null Integer comes back as null.
		if (savedInstanceState != null) {
			rewardId = savedInstanceState.getString(KEY_REWARD_ID);
			rewardtype = (Integer) savedInstanceState.getSerializable(KEY_REWARD_TYPE);
			rewardTitle = savedInstanceState.getString(KEY_REWARD_TITLE);
			pos = (Integer) savedInstanceState.getSerializable(KEY_REWARD_POSITION);
		}else if (getIntent() != null && extras !=null) {
			// Each extra is checked with get first, so a missing key stays null instead of taking
			// getInt's default of 0.
			rewardId = (extras.get(KEY_REWARD_ID) != null) ? extras.getString(KEY_REWARD_ID) : null;
			rewardtype = (extras.get(KEY_REWARD_TYPE) != null) ? extras.getInt(KEY_REWARD_TYPE) : null;
			rewardTitle = (extras.get(KEY_REWARD_TITLE) != null) ? extras.getString(KEY_REWARD_TITLE) : null;
			pos = (extras.get(KEY_REWARD_POSITION) != null) ? extras.getInt(KEY_REWARD_POSITION) : null;
		}
		
	    setContentView(R.layout.activity_redeem_reward); 
	    TextViewPlusRegularCondensed title = (TextViewPlusRegularCondensed) findViewById(R.id.venue_title_actionbar);
        title.setText(getResources().getString(R.string.collect_this_reward));
        title.setVisibility(View.VISIBLE);
         // The lookup runs after setContentView, so a fragment added by the layout is already
         // attached; the result is null if no fragment carries that tag.
         redeemFormFragment =  (RedeemFormFragment) getSupportFragmentManager().findFragmentByTag(RedeemFormFragment.tag);
    }
	
	 @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_REWARD_ID, rewardId);
		outState.putSerializable(KEY_REWARD_TYPE, rewardtype);
		outState.putString(KEY_REWARD_TITLE, rewardTitle);
		outState.putSerializable(KEY_REWARD_POSITION, pos);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	      case R.id.back_button:
	    	  back(null, true);
	    	  break;
		}
	}
	
	
	public void reddemReward(RewardRequest rewardRequest){
		showLoading();
		// parseInt throws NumberFormatException if rewardId is null or not a whole number, so the
		// launching intent must supply a numeric string.
		rewardRequest.setReward_id(Integer.parseInt(rewardId));
		rewardRequest.setReward_type(rewardtype);
		rewardRequest.setToken(SharedPreferenceUtils.getActiveTokenSession(this));
		RewardsUtil.redeemReward(this, pos, this, rewardRequest);
	}

	@Override
	public void OnRedeemRewardSuccess(int position, String email) {
		dismissLoading();
		Intent returnIntent = new Intent();
		// Returns the position held since onCreate rather than the callback's position argument,
		// together with the confirmation email.
		returnIntent.putExtra(KEY_REWARD_POSITION,pos);
		returnIntent.putExtra(KEY_REWARD_EMAIL_CONFIRMATION, email);
		setResult(RESULT_OK,returnIntent);
		DbiAnalytics.trackRedeemReward("Physical Reward", rewardTitle);
		finish();
	}

	@Override
	public void OnRedeemRewardError(ErrorMessage error_message) {
		// Error details go back to the caller with RESULT_CANCELED instead of being shown on this
		// screen.
		dismissLoading();
		back(error_message, false);
	
	}
	
	@Override 
    public void onBackPressed() {
		// super is not called; back sets the result and finishes the activity itself.
		dismissLoading();
        back(null, true);
   }
	
	 public void openTermsConditions(){
			
			Intent termsconditions_intent = new Intent(RedeemRewardActivity.this, TermsConditionsActivity.class);
			startActivity(termsconditions_intent);
			
		}
	
	/**
	 * The position is always returned. Error title and message are added only when error is
	 * non-null. isback true gives DashboardActivity.RESULT_BACK; false gives RESULT_CANCELED.
	 */
	public void back(ErrorMessage error, boolean isback){
		Intent returnIntent = new Intent();
		returnIntent.putExtra(KEY_REWARD_POSITION,pos);
		if(error != null){
			returnIntent.putExtra(KEY_REWARD_ERROR_TITLE, error.getTitle());
			returnIntent.putExtra(KEY_REWARD_ERROR_MESSAGE,error.getMessage());
		}
		if(isback){
			setResult(DashboardActivity.RESULT_BACK,returnIntent);
		}else{
		    setResult(RESULT_CANCELED, returnIntent);
		}
        finish();
	}
	
}
