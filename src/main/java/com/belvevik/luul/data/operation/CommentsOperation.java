/*
 * Sends a new comment on a home feed item to the user/record_feed_comment endpoint and passes back
 * the server's confirmation flag. execute builds the same shared parameters as the other
 * operations, including the hash over request id and login channel. It adds only those comment
 * fields that the Request actually carries, sends the map, and parses the reply with
 * UserJsonFactory. Unlike the close-account operations, the result has no success boolean: the
 * Bundle either holds a feed_comment_recorded string copied from the response data or is empty.
 */
package com.belvevik.luul.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.factory.UserJsonFactory;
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
 * Records a comment on a home feed item.
 */
public final class CommentsOperation implements RequestService.Operation {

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
        
         // Each optional field is put only when the Request contains its key, so absent fields are
         // left out of the map rather than sent as null values.
         if(request.contains("user_id"))
		data.put("user_id", request.getString("user_id"));
		if(request.contains("email"))
		data.put("email", request.getString("email"));
		if(request.contains("home_feed_id"))
		data.put("home_feed_id", request.getString("home_feed_id"));
		if(request.contains("comment"))
		data.put("comment", request.getString("comment"));
		if(request.contains("home_feed_type"))
		data.put("home_feed_type", request.getString("home_feed_type"));
		
		String currentAppVersion = SharedPrefUtils.getString("app_version", "-1");
		data.put("app_version", currentAppVersion);
		String currentAppVersionCode = SharedPrefUtils.getString("app_version_code", "-1");
		data.put("app_version_code", currentAppVersionCode);
        // The endpoint path is appended to the primary services root URL, so that root must end
        // with a separator for the path to resolve correctly.
        networkConnection = new NetworkConnection(context, NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()+"user/record_feed_comment");
        
		networkConnection.setParameters(data);
		networkConnection.setSslValidationEnabled(true);
		String userAgent = System.getProperty("http.agent") +".";
		networkConnection.setUserAgent(userAgent);
		NetworkConnection.ConnectionResult connectionResult = networkConnection.execute();
		// The raw response body is logged at debug level before parsing, so even a reply that
		// fails to parse shows up in the log.
		Log.d("UpdateUserProfileOperation", "Update User Profile " + connectionResult.body);
		
	        UserSimpleServerResponse userSimpleServerResponse = UserJsonFactory.parseUserSimpleServerResponseResult(connectionResult.body);
	        
	        Bundle bundle = new Bundle();
	        // The Bundle stays empty unless the reply parsed, reported "success" and carried a
	        // non-empty responseData map; callers must read a missing feed_comment_recorded key as
	        // no confirmation.
	        if(userSimpleServerResponse!= null && userSimpleServerResponse.getStatus().equals("success") && userSimpleServerResponse.getResponseData() != null && userSimpleServerResponse.getResponseData().size() > 0){
	        	String isCommentRecorded = userSimpleServerResponse.getResponseData().get("feed_comment_recorded");
	        	// TextUtils.isEmpty treats null and "" alike, so the key is written only when the
	        	// server sent a non-empty value.
	        	if (!TextUtils.isEmpty(isCommentRecorded))
	        		bundle.putString("feed_comment_recorded", isCommentRecorded);

	        }		
				
		return bundle;
	}}
