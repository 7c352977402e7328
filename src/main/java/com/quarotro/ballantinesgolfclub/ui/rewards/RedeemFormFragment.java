/*
 * Collects a delivery address, phone number and country for redeeming a reward, checks them, and
 * hands a RewardRequest to the hosting RedeemRewardActivity. onCreateView binds the views, links
 * the terms text to the activity, refills the fields from values saved in shared preferences and
 * attaches the redeem click handler. On each click, the error highlighting from the previous
 * attempt is undone and validate runs. Only on success are the non-blank fields saved for next
 * time and the request built and passed to activity.reddemReward. The valid_fields flag is kept
 * between clicks so clearValidation knows whether any field is still marked.
 */
package com.quarotro.ballantinesgolfclub.ui.rewards;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.model.request.RewardRequest;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlus;

public class RedeemFormFragment extends Fragment{
   
	/**
	 * Tag under which RedeemRewardActivity looks this fragment up in its fragment manager.
	 */
	public static final String tag = "RedeemFormFragment" ;
	
	EditText address_one_redeem;
	EditText address_two_redeem;
	EditText address_town_redeem;
	EditText address_postcode_redeem;
	EditText phone_redeem;
	EditText country;
	TextViewPlus link_terms_redeem;
	TextViewPlus redeem_validation;
	RelativeLayout redeem_button;
	/**
	 * Starts true so the first clearValidation does nothing. A failed validate sets it to false
	 * after marking one field, and the next click resets it.
	 */
	boolean valid_fields =  true;

	/**
	 * Host activity, used as the Context for resources and preferences and as the target of the
	 * terms, message and redeem calls.
	 */
	RedeemRewardActivity activity;
	
	public static RedeemFormFragment newInstance(){
		RedeemFormFragment fragment = new RedeemFormFragment();
		return fragment;
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View rootView = inflater.inflate(R.layout.fragment_form_redeem_reward, container, false);
        // The cast throws ClassCastException if any other activity hosts the fragment. It is
        // assigned before prepopulateFields, which needs it as the preferences context.
        activity = (RedeemRewardActivity) getActivity();
        address_one_redeem = (EditText) rootView.findViewById(R.id.address_one_redeem);
        address_two_redeem = (EditText) rootView.findViewById(R.id.address_two_redeem);
        address_town_redeem = (EditText) rootView.findViewById(R.id.address_town_redeem);
        address_postcode_redeem = (EditText) rootView.findViewById(R.id.address_postcode_redeem);
        phone_redeem = (EditText) rootView.findViewById(R.id.phone_redeem);
        country = (EditText) rootView.findViewById(R.id.country_redeem);
        
        link_terms_redeem = (TextViewPlus) rootView.findViewById(R.id.link_terms_redeem);
        // OR-ing in the underline flag keeps the paint's existing flags.
        link_terms_redeem.setPaintFlags(link_terms_redeem.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        
        redeem_validation = (TextViewPlus) rootView.findViewById(R.id.redeem_validation);
        redeem_button = (RelativeLayout) rootView.findViewById(R.id.redeem_button);
        
        link_terms_redeem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 activity.openTermsConditions();
				
			}
		});
        
        prepopulateFields();
        applyListenersUI();
          
         return rootView;
    }
    
	public void applyListenersUI(){
		
		redeem_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Removes the error look from a previous failed attempt before validate may mark
				// another field.
				clearValidation();
				valid_fields =  validate();
				
			    if(valid_fields){
			    	 // The phone field's window token only identifies the window whose soft
			    	 // keyboard is hidden.
			    	 Utils.hideKeyboard(activity, phone_redeem.getWindowToken()); 
			    	 // Details are saved before the request is sent, so they are kept even if the
			    	 // redeem call later fails.
			    	 storeRedeemDetails();
			    	 activity.reddemReward(createRewardRequest());
			    	}	
				
				
			}
		});
		
	}
	
	
	/**
	 * Restores the line background and white text on the five fields that validate can mark;
	 * address line two is left alone because validate never marks it. It does nothing while
	 * valid_fields is true, so repeated successful clicks skip the resource lookups.
	 */
	public void clearValidation(){
		
		if(!valid_fields){
			valid_fields = true;
			address_one_redeem.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));
			address_town_redeem.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));
			address_postcode_redeem.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));
			phone_redeem.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));
			country.setBackground(activity.getResources().getDrawable(R.drawable.line_edittext));
			address_one_redeem.setTextColor(activity.getResources().getColor(R.color.white));
			address_town_redeem.setTextColor(activity.getResources().getColor(R.color.white));
			address_postcode_redeem.setTextColor(activity.getResources().getColor(R.color.white));
			phone_redeem.setTextColor(activity.getResources().getColor(R.color.white));
			country.setTextColor(activity.getResources().getColor(R.color.white));
			
		}
		
	}
	
	/**
	 * Saves each field under its own preference key only if it is non-blank after trimming, so
	 * clearing a field does not erase the value stored earlier. The untrimmed text is what gets
	 * stored: a town of "  " keeps the old reward_form_town, while " Leeds " is stored with its
	 * spaces.
	 */
	public void storeRedeemDetails(){
		
		if(!TextUtils.isEmpty(address_one_redeem.getText().toString().trim())){
			SharedPreferenceUtils.saveStringToSharedPreference(activity, "reward_form_address1", address_one_redeem.getText().toString());
		}
		if(!TextUtils.isEmpty(address_two_redeem.getText().toString().trim())){
			SharedPreferenceUtils.saveStringToSharedPreference(activity, "reward_form_address2", address_two_redeem.getText().toString());
		}
		if(!TextUtils.isEmpty(address_town_redeem.getText().toString().trim())){
			SharedPreferenceUtils.saveStringToSharedPreference(activity, "reward_form_town", address_town_redeem.getText().toString());
		}
		if(!TextUtils.isEmpty(address_postcode_redeem.getText().toString().trim())){
			SharedPreferenceUtils.saveStringToSharedPreference(activity, "reward_form_postcode", address_postcode_redeem.getText().toString());
		}
		if(!TextUtils.isEmpty(phone_redeem.getText().toString().trim())){
			SharedPreferenceUtils.saveStringToSharedPreference(activity, "reward_form_phone", phone_redeem.getText().toString());
		}
		if(!TextUtils.isEmpty(country.getText().toString().trim())){
			SharedPreferenceUtils.saveStringToSharedPreference(activity, "reward_form_country", country.getText().toString());
		}
	}
	
	/**
	 * Copies the raw, untrimmed field text into a new request and always sets terms to true. The
	 * reward id, type and token are added later by RedeemRewardActivity.reddemReward.
	 */
	public RewardRequest createRewardRequest(){
		
                RewardRequest rewardRequest = new RewardRequest();  
			    rewardRequest.setAddress_1(address_one_redeem.getText().toString());
				rewardRequest.setAddress_2(address_two_redeem.getText().toString());
				rewardRequest.setTown(address_town_redeem.getText().toString());
				rewardRequest.setPostcode(address_postcode_redeem.getText().toString());
				rewardRequest.setPhone(phone_redeem.getText().toString());
				rewardRequest.setCountry(country.getText().toString());
				rewardRequest.setTerms(true);
				
				return rewardRequest;
		
	}
	
	/**
	 * Reads each of the six keys with a null default and sets a field only when a value was
	 * stored, so on a first visit the fields keep their layout text.
	 */
	public void prepopulateFields(){
		Log.d("", "prepopulateFields") ;
		String address1_stored = SharedPreferenceUtils.getStringFromSharedPreference(activity, "reward_form_address1", null) ;
		if(address1_stored!= null)
			address_one_redeem.setText(address1_stored);
		
		String address2_stored = SharedPreferenceUtils.getStringFromSharedPreference(activity, "reward_form_address2", null) ;
		if(address2_stored!= null)
			address_two_redeem.setText(address2_stored);
		
		String town_stored = SharedPreferenceUtils.getStringFromSharedPreference(activity, "reward_form_town", null) ;
		if(town_stored!= null)
			address_town_redeem.setText(town_stored);
		
		String postcode_stored = SharedPreferenceUtils.getStringFromSharedPreference(activity, "reward_form_postcode", null) ;
		if(postcode_stored!= null)
			address_postcode_redeem.setText(postcode_stored);
		
		String phone_stored = SharedPreferenceUtils.getStringFromSharedPreference(activity, "reward_form_phone", null) ;
		if(phone_stored!= null)
			phone_redeem.setText(phone_stored);
		
		String country_stored = SharedPreferenceUtils.getStringFromSharedPreference(activity, "reward_form_country", null) ;
		if(country_stored!= null)
			country.setText(country_stored);
		
	}
	
	/**
	 * Checks fields in a fixed order and stops at the first failure: address line one, town,
	 * postcode, phone present, phone format, country. Only that field gets the error background,
	 * and a single message is shown. Address line two is optional. Returns true only when every
	 * check passes.
	 */
	public boolean validate(){
		boolean valid =  false;
	 
		String phoneNumber = phone_redeem.getText().toString().trim();
	    
	  if(address_one_redeem.getText().toString().trim().equals("")){
		  
		   activity.showMessage(activity.getResources().getString(R.string.validation_error_title),
					activity.getResources().getString(R.string.mandatory_fields));
		   
		   address_one_redeem.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
		
	    }
	  else if(address_town_redeem.getText().toString().trim().equals("")){
		  
		   activity.showMessage(activity.getResources().getString(R.string.validation_error_title),
					activity.getResources().getString(R.string.mandatory_fields));
		   address_town_redeem.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
	    }
	  
	  else if(address_postcode_redeem.getText().toString().trim().equals("")){
		  
		  activity.showMessage(activity.getResources().getString(R.string.validation_error_title),
					activity.getResources().getString(R.string.mandatory_fields));
		    address_postcode_redeem.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
	    }
	  else if(phone_redeem.getText().toString().trim().equals("")){
		  
		  activity.showMessage(activity.getResources().getString(R.string.validation_error_title),
					activity.getResources().getString(R.string.mandatory_fields));
		    phone_redeem.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
	    }
	  else if(!Patterns.PHONE.matcher(phoneNumber).matches() || !PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)){
		  
		    activity.showMessage(activity.getResources().getString(R.string.validation_error_title),
					activity.getResources().getString(R.string.phone_invalid));
		    phone_redeem.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
	    }
	  else if(country.getText().toString().trim().equals("")){
		  
		    activity.showMessage(activity.getResources().getString(R.string.validation_error_title),
					activity.getResources().getString(R.string.mandatory_fields));
		    country.setBackground(activity.getResources().getDrawable(R.drawable.field_error));
	    }
	  
      
	  else{
		    valid = true;
	      }
	return valid; 
	}
	
}
