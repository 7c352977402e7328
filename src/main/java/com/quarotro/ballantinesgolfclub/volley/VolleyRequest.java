/*
 * Holds the string tags that name each kind of request, along with the builder for the language
 * value that VolleyUtils appends to request URLs. The tags are plain constants with no logic, and
 * getLocaleParameter reads the device's default Locale at each call. A change of system language
 * is therefore picked up by the next request without any restart.
 */
package com.quarotro.ballantinesgolfclub.volley;

import android.text.TextUtils;

import java.util.Locale;

public class VolleyRequest {

	/**
	 * Each tag value is distinct, so a request queued under one tag can be told apart from every
	 * other kind.
	 */
	public static final String TAG_REQUEST_LOGIN = "request_login";
	public static final String TAG_REQUEST_REGISTER = "request_register";
	public static final String TAG_REQUEST_CHECK_CODE = "request_check_code";
	public static final String TAG_REQUEST_VENUE_DETAILS = "request_get_venue_details";
	public static final String TAG_REQUEST_GET_VENUES = "request_get_venues";
	public static final String TAG_REQUEST_GET_CLUB_DETAILS = "request_get_clubdetails";
	public static final String TAG_REQUEST_CHECKIN = "request_checkin";
	public static final String TAG_REQUEST_CHECKOUT = "request_checkout";
	public static final String TAG_REQUEST_TUTORIAL_COMPLETED = "request_tutorial_completed";
	public static final String TAG_REQUEST_FORGOT_PASS = "request_forgot_pass";
	public static final String TAG_REQUEST_GET_PROFILE = "request_get_profile";
	public static final String TAG_REQUEST_DELETE_ACCOUNT = "request_delete_account";
	public static final String TAG_REQUEST_RESET_PASS = "request_reset_pass";
	public static final String TAG_REQUEST_GET_AVAILABLE_REWARDS = "request_get_available_rewards";
	public static final String TAG_REQUEST_GET_MEDALS = "request_get_medals";
	public static final String TAG_REQUEST_REDEEM_REWARDS = "request_redeem_rewards";
	public static final String TAG_REQUEST_GET_REDEEMED_REWARDS = "request_get_redeemed_rewards";
	public static final String TAG_REQUEST_GET_ACTIONS = "request_get_actions";
	public static final String TAG_REQUEST_INVITE_FRIENDS = "request_invite_friends";
	public static final String TAG_REQUEST_REPORT_REWARD = "request_report_reward";
	public static final String TAG_REQUEST_ADD_LIKE_TIP = "request_add_tip";
	public static final String TAG_REQUEST_DELETE_LIKE_TIP = "request_unlike_tip";
	public static final String TAG_REQUEST_REPORT_TIP = "request_report_tip";
	public static final String TAG_REQUEST_POST_LIKE_TIP = "request_like_tip";
	public static final String TAG_REQUEST_FAVOURITE = "request_favourite";
	public static final String TAG_REQUEST_GET_LIKE_TIP = "request_get_tip";
	public static final String TAG_REQUEST_ANDROID_VERSION = "request_android_version";
	public static final String TAG_REQUEST_GEO_VENUES = "request_get_geovenues";

	/**
	 * Returns the language code alone for English and language-hyphen-country for any other
	 * language. Examples: en_US gives "en", fr_FR gives "fr-fr", pt_BR gives "pt-br". A locale
	 * with no country, such as plain "de", gives "de-".
	 */
	public static String getLocaleParameter() {
		String local = Locale.getDefault().getLanguage();
		StringBuilder finalLocal = new StringBuilder();
		finalLocal.append(local);
		// English is sent without a country, so every English locale maps to the same value.
		if (!TextUtils.equals(local, "en")) {
			String country = Locale.getDefault().getCountry();
			// The country is lowercased because Locale reports it in upper case, such as "FR".
			finalLocal.append("-" + country.toLowerCase());
		}
		return finalLocal.toString();
	}

}
