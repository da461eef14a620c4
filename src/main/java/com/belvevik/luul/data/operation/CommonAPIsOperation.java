/*
 * Sends a mixed set of optional user actions to a single user/common_api endpoint. The actions
 * include a Facebook publish record, a feed comment deletion, a media station change and a message
 * line being opened. execute adds the shared parameters and the salted hash, then copies each of
 * twelve optional fields only when the Request contains it, so one call can carry any combination.
 * From a successful reply it copies up to four result flags into the Bundle. It also always stores
 * the parsed response, which may be null, in the StateManager singleton for other code to read.
 */
package com.belvevik.luul.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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

public final class CommonAPIsOperation implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException,
			DataException {
		
		NetworkConnection networkConnection;
		/*
    	 * Append all of the common data params used for the API call
    	 */
    	HashMap<String, String> data = new HashMap<String, String>();
        
    	data.put("appId",NbsBaseApplication.getInstance().getAppId());
    	
    	String userNativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());

        data.put("nativeCountryId",userNativeCountryId);
        
		data.put("login_channel","ANDROID");
        
		data.put("requestId",request.toString());
		
        // hash based on the request Id - varying for each request
        String hs = CommonUtils.getHash(data.get("requestId") + data.get("login_channel"),"HASH_SALT_PLACEHOLDER","MD5");
        data.put("hs",hs);
        
         // Which action the server performs depends only on which of these keys are present; no
         // field here is required.
         if(request.contains("user_id"))
		data.put("user_id", request.getString("user_id"));
		if(request.contains("email"))
		data.put("email", request.getString("email"));
		if(request.contains("facebook_first_name"))
		data.put("facebook_first_name", request.getString("facebook_first_name"));
		if(request.contains("facebook_last_name"))
		data.put("facebook_last_name", request.getString("facebook_last_name"));
		if(request.contains("facebook_user_id"))
		data.put("facebook_user_id", request.getString("facebook_user_id"));
		if(request.contains("facebook_published_feed_id"))
		data.put("facebook_published_feed_id", request.getString("facebook_published_feed_id")); 
		if(request.contains("facebook_published_feed_url"))
		data.put("facebook_published_feed_url", request.getString("facebook_published_feed_url"));
		if(request.contains("facebook_feed_published"))
		data.put("facebook_feed_published", request.getString("facebook_feed_published"));
		if(request.contains("home_feed_comment_id"))
		data.put("home_feed_comment_id", request.getString("home_feed_comment_id"));
		if(request.contains("media_station_id"))
		data.put("media_station_id", request.getString("media_station_id"));
		if(request.contains("message_line_opened"))
		data.put("message_line_opened", request.getString("message_line_opened"));
		if(request.contains("user_action"))
		data.put("user_action", request.getString("user_action"));
		
		String currentAppVersion = SharedPrefUtils.getString("app_version", "-1");
		data.put("app_version", currentAppVersion);
		String currentAppVersionCode = SharedPrefUtils.getString("app_version_code", "-1");
		data.put("app_version_code", currentAppVersionCode);
        networkConnection = new NetworkConnection(context, NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()+"user/common_api");
        
		networkConnection.setParameters(data);
		networkConnection.setSslValidationEnabled(true);
		String userAgent = System.getProperty("http.agent") +".";
		networkConnection.setUserAgent(userAgent);
		NetworkConnection.ConnectionResult connectionResult = networkConnection.execute();
		Log.d("UpdateUserProfileOperation", "Update User Profile " + connectionResult.body);
		
	        UserSimpleServerResponse userSimpleServerResponse = UserJsonFactory.parseUserSimpleServerResponseResult(connectionResult.body);
	        
	        Bundle bundle = new Bundle();
	        
	        	// The result flags are read only when the reply parsed, its status is exactly
	        	// "success" and responseData is non-null and non-empty; otherwise the Bundle is
	        	// returned empty.
	        	if(userSimpleServerResponse!= null && userSimpleServerResponse.getStatus().equals("success") && userSimpleServerResponse.getResponseData() != null && userSimpleServerResponse.getResponseData().size() > 0){
			    	// Each of the four flags is copied only when non-empty, so the Bundle holds
			    	// just the flags the server returned. For example, a Request carrying
			    	// home_feed_comment_id and user_action, answered with responseData
			    	// {"home_feed_comment_deleted":"1"}, yields a Bundle with only
			    	// home_feed_comment_deleted set to "1".
			    	String isCancelPublishSuggested = userSimpleServerResponse.getResponseData().get("is_cancel_publish_suggested");
			    	if (!TextUtils.isEmpty(isCancelPublishSuggested))
			    		bundle.putString("is_cancel_publish_suggested", isCancelPublishSuggested);
			    	String isFacebookPublishRecorded = userSimpleServerResponse.getResponseData().get("facebook_publish_feed_recorded");
			    	if (!TextUtils.isEmpty(isFacebookPublishRecorded))
			    		bundle.putString("facebook_publish_feed_recorded", isFacebookPublishRecorded);
			    	String isCommentDeleted = userSimpleServerResponse.getResponseData().get("home_feed_comment_deleted");
			    	if (!TextUtils.isEmpty(isCommentDeleted))
			    		bundle.putString("home_feed_comment_deleted", isCommentDeleted);
			    	String isMediaStationUpdated = userSimpleServerResponse.getResponseData().get("media_station_updated");
			    	if (!TextUtils.isEmpty(isMediaStationUpdated))
			    		bundle.putString("media_station_updated", isMediaStationUpdated);
			    	
			    	}		
				
		 // The response is stored outside the success check, so a failed parse replaces any
		 // earlier stored response with null.
		 StateManager.getInstance().setUserSimpleServerResponse(userSimpleServerResponse);
		return bundle;
	}}
