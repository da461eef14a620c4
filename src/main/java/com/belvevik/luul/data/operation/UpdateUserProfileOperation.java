/*
 * Builds a form-parameter map for a profile and settings update, posts it to the
 * "user/update_user_profile" path under the primary services root URL, and parses the reply into a
 * UserSimpleServerResponse. Fixed fields are always sent: app id, native country, channel, version
 * info, the request's string form and a hash over the channel and request string. Each profile,
 * settings or religious-profile field is copied from the Request only when the Request contains
 * it, so a caller sends just the fields it changes. The parsed response goes into the StateManager
 * singleton rather than into the returned Bundle, so callers read the outcome from StateManager
 * once the request has run.
 */
package com.belvevik.luul.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.factory.UserJsonFactory;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.UserSimpleServerResponse;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;

/**
 *	
 *  Sends the user's profile and settings changes to the server
 *
 */

public final class UpdateUserProfileOperation implements RequestService.Operation {

	/**
	 * Nothing here catches exceptions, so a failure in the network call or in parsing leaves the
	 * method before StateManager is written and reaches the caller as-is.
	 */
	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException {

		// Keys are the server's form field names; each key is written at most once below, so no
		// value silently replaces another.
		HashMap<String, String> parameters = new HashMap<String, String>();

		parameters.put("appId", NbsBaseApplication.getInstance().getAppId());
		// A value saved under "nativeCountryId" in shared preferences takes precedence, and only
		// when none is saved does the application's own native country id go out.
		String nativeCountryId =
				SharedPrefUtils.getString("nativeCountryId",
				NbsBaseApplication.getInstance().getNativeCountryId());
		parameters.put("nativeCountryId", nativeCountryId);
		parameters.put("login_channel", "ANDROID" );
		// The Request's string form serves as the request id and is also the first half of the
		// hash input built next.
		parameters.put("requestId", request.toString() );
		
		// Reads both values back out of the map, so the two puts above must stay before this line;
		// a request string R gives the input R + "ANDROID".
		String auth_string = parameters.get("requestId") + parameters.get("login_channel");
		// Digests auth_string with the fixed salt using MD5; the result is sent as "hs" next to
		// the two values it was derived from.
		String hs = CommonUtils.getHash( auth_string, "HASH_SALT_PLACEHOLDER", "MD5");
		
		parameters.put("hs", hs );

	// Every optional field follows the same rule: if the key is absent from the Request it is
	// absent from the POST rather than sent empty, so the body carries only what the caller put
	// in.
	if(request.contains("user_summary_first_name")){
		parameters.put("user_summary_first_name", request.getString("user_summary_first_name"));
	}
	if(request.contains("user_summary_last_name")){
		parameters.put("user_summary_last_name", request.getString("user_summary_last_name"));
	}
	if(request.contains("user_summary_map_distance_viewer")){
		parameters.put("user_summary_map_distance_viewer", request.getString("user_summary_map_distance_viewer"));
	}
	if(request.contains("user_id")){
		parameters.put("user_id", request.getString("user_id"));
	}
	if(request.contains("email")){
		parameters.put("email", request.getString("email"));
	}
	if(request.contains("user_summary_date_of_birth")){
		parameters.put("user_summary_date_of_birth", request.getString("user_summary_date_of_birth"));
	}
	if(request.contains("user_summary_gender")){
		parameters.put("user_summary_gender", request.getString("user_summary_gender"));
	}
	if(request.contains("user_summary_country_of_residence")){
		parameters.put("user_summary_country_of_residence", request.getString("user_summary_country_of_residence"));
	}
	if(request.contains("user_summary_place_of_origin")){
		parameters.put("user_summary_place_of_origin", request.getString("user_summary_place_of_origin"));
	}
	if(request.contains("user_summary_purpose")){
		parameters.put("user_summary_purpose", request.getString("user_summary_purpose"));
	}
	// The password is passed through unchanged, in the same parameter map as the profile fields.
	if(request.contains("pwd")){
		parameters.put("pwd", request.getString("pwd"));
	}
	if(request.contains("user_summary_my_motto")){
		parameters.put("user_summary_my_motto", request.getString("user_summary_my_motto"));
	}
	if(request.contains("user_summary_career")){
		parameters.put("user_summary_career", request.getString("user_summary_career"));
	}
	if(request.contains("user_summary_education")){
		parameters.put("user_summary_education", request.getString("user_summary_education"));
	}
	if(request.contains("user_summary_languages")){
		parameters.put("user_summary_languages", request.getString("user_summary_languages"));
	}
	if(request.contains("email_verification")){
		parameters.put("email_verification", request.getString("email_verification"));
	}
	if(request.contains("user_summary_town_of_residence")){
		parameters.put("user_summary_town_of_residence", request.getString("user_summary_town_of_residence"));
	}
	if(request.contains("user_photo_id")){
		parameters.put("user_photo_id", request.getString("user_photo_id"));
	}
	if(request.contains("user_action")){
		parameters.put("user_action", request.getString("user_action"));
	}
	// Account deletion uses the same endpoint and goes through the same conditional copy as an
	// ordinary profile edit.
	if(request.contains("user_setting_delete_account")){
		parameters.put("user_setting_delete_account", request.getString("user_setting_delete_account"));
	}
	if(request.contains("user_setting_pref_rec_liked_notify")){
		parameters.put("user_setting_pref_rec_liked_notify", request.getString("user_setting_pref_rec_liked_notify"));
	}
	if(request.contains("user_setting_pref_rec_profile_visit_notify")){
		parameters.put("user_setting_pref_rec_profile_visit_notify", request.getString("user_setting_pref_rec_profile_visit_notify"));
	}
	if(request.contains("user_setting_pref_rec_new_message_notify")){
		parameters.put("user_setting_pref_rec_new_message_notify", request.getString("user_setting_pref_rec_new_message_notify"));
	}
	if(request.contains("user_setting_pref_show_my_location_and_distance")){
		parameters.put("user_setting_pref_show_my_location_and_distance", request.getString("user_setting_pref_show_my_location_and_distance"));
	}
	if(request.contains("user_setting_pref_show_my_last_seen_date")){
		parameters.put("user_setting_pref_show_my_last_seen_date", request.getString("user_setting_pref_show_my_last_seen_date"));
	}
	if(request.contains("user_setting_pref_show_my_age")){
		parameters.put("user_setting_pref_show_my_age", request.getString("user_setting_pref_show_my_age"));
	}
	if(request.contains("user_setting_pref_let_others_see_that_i_visited_their_profile")){
		parameters.put("user_setting_pref_let_others_see_that_i_visited_their_profile", request.getString("user_setting_pref_let_others_see_that_i_visited_their_profile"));
	}	
	if(request.contains("user_setting_pref_notify_me_my_msg_after_lng_offline")){
		parameters.put("user_setting_pref_notify_me_my_msg_after_lng_offline", request.getString("user_setting_pref_notify_me_my_msg_after_lng_offline"));
	}

	// This flag is forwarded like any other field; nothing in this method branches on it.
	if(request.contains("is_user_settings_request")){
		parameters.put("is_user_settings_request", request.getString("is_user_settings_request"));
	}
	if(request.contains("user_summary_account_type")){
		parameters.put("user_summary_account_type", request.getString("user_summary_account_type"));
	}
	if(request.contains("halal_dating_reg_religion")){
		  parameters.put("halal_dating_reg_religion", request.getString("halal_dating_reg_religion"));
	}
	  if(request.contains("halal_dating_reg_religiousness")){
		  parameters.put("halal_dating_reg_religiousness", request.getString("halal_dating_reg_religiousness"));
	}
	  if(request.contains("halal_dating_reg_hide_show")){
		  parameters.put("halal_dating_reg_hide_show", request.getString("halal_dating_reg_hide_show"));
	}
	  if(request.contains("halal_dating_reg_conduct_salah")){
		  parameters.put("halal_dating_reg_conduct_salah", request.getString("halal_dating_reg_conduct_salah"));
	}
	  if(request.contains("halal_dating_reg_smoking")){
		  parameters.put("halal_dating_reg_smoking", request.getString("halal_dating_reg_smoking"));
	}
	  if(request.contains("halal_dating_reg_chew_kat")){
		  parameters.put("halal_dating_reg_chew_kat", request.getString("halal_dating_reg_chew_kat"));
	}
	  if(request.contains("halal_dating_reg_marriage_history")){
		  parameters.put("halal_dating_reg_marriage_history", request.getString("halal_dating_reg_marriage_history"));
	}
	  if(request.contains("halal_dating_reg_already_have_children")){
		  parameters.put("halal_dating_reg_already_have_children", request.getString("halal_dating_reg_already_have_children"));
	}  
	  if(request.contains("halal_dating_reg_prefered_language")){
		  parameters.put("halal_dating_reg_prefered_language", request.getString("halal_dating_reg_prefered_language"));
	}  
	  if(request.contains("halal_dating_reg_about_me")){
		  parameters.put("halal_dating_reg_about_me", request.getString("halal_dating_reg_about_me"));
	}  
	  
	  if(request.contains("halal_dating_reg_what_am_i_looking_for")){
		  parameters.put("halal_dating_reg_what_am_i_looking_for", request.getString("halal_dating_reg_what_am_i_looking_for"));
	}  
	  
	  
	  // The age range bounds travel only as a pair: if the Request holds just "from" or just "to",
	  // neither bound is sent.
	  if(request.contains("halal_dating_reg_age_range_interrested_from") && request.contains("halal_dating_reg_age_range_interrested_to")){
		  parameters.put("halal_dating_reg_age_range_interrested_from", request.getString("halal_dating_reg_age_range_interrested_from"));
		  parameters.put("halal_dating_reg_age_range_interrested_to", request.getString("halal_dating_reg_age_range_interrested_to"));
	  }
	  
	  // Both photo visibility actions are copied independently, so a Request carrying both keys
	  // sends both.
	  if(request.contains("private_to_public_photo_change_action")){
		  parameters.put("private_to_public_photo_change_action", request.getString("private_to_public_photo_change_action"));
	}
	  
	  if(request.contains("public_to_private_photo_change_action")){
		  parameters.put("public_to_private_photo_change_action", request.getString("public_to_private_photo_change_action"));
	}  
	  if(request.contains("alternative_email")){
		  parameters.put("alternative_email", request.getString("alternative_email"));
	}  
	  
	  if(request.contains("user_browsing_level")){
		  parameters.put("user_browsing_level", request.getString("user_browsing_level"));
	}
	  
        // The version name and version code come from shared preferences, not from the Request,
        // and "-1" is sent for whichever one was never saved.
        String version = SharedPrefUtils.getString("app_version","-1");
        parameters.put("app_version",version);

        String version_code = SharedPrefUtils.getString("app_version_code", "-1");
        parameters.put("app_version_code", version_code);

		// The endpoint is formed by plain string concatenation, so the root URL has to end with a
		// path separator for the path to join correctly.
		NetworkConnection networkConnection =
				new NetworkConnection(context, NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "user/update_user_profile");
		networkConnection.setParameters(parameters);
		// Certificate validation is left switched on for this connection.
		networkConnection.setSslValidationEnabled(true);

		// Appends "." to the platform's http.agent property; if that property is unset, Java
		// string concatenation yields "null." as the agent.
		String useragent = System.getProperty("http.agent") + ".";
		networkConnection.setUserAgent( useragent );

		// Blocks until the server answers, which is why this runs inside a RequestService
		// operation and not on the caller's thread.
		NetworkConnection.ConnectionResult result = networkConnection.execute();

		// The full response body is written to the debug log.
		Log.d("UpdateUserProfileOperation", "Update User Profile " + result.body);

		// Parsing comes before the StateManager write, so if parsing throws, the response stored
		// from an earlier call stays in place.
		UserSimpleServerResponse userSimpleServerResponse = UserJsonFactory.parseUserSimpleServerResponseResult(result.body);
		// The returned Bundle is left empty; listeners on this request learn only that it finished
		// and must fetch the result from StateManager.
		Bundle data = new Bundle();
		StateManager.getInstance().setUserSimpleServerResponse(userSimpleServerResponse);
		return data;
	}

}
