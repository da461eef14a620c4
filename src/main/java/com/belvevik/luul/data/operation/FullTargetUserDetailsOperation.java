/*
 * Loads the full profile of a target user from user/get_target_user_full and stores it in
 * StateManager as the current target user; the returned Bundle is always empty. Unlike the other
 * operations, it reads the viewer's id, first name, photo and visit-visibility setting from the
 * logged-on user held by StateManager. It also salts the hash with the user id rather than the
 * login channel. Callers must read the result from StateManager after execute returns instead of
 * from the Bundle.
 */
package com.belvevik.luul.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public final class FullTargetUserDetailsOperation implements RequestService.Operation {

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
        
        data.put("requestId",request.toString());
        
		data.put("login_channel","ANDROID");
        
		// The userId extra names the profile being viewed, so it goes out as target_user_id, while
		// user_id below comes from the logged-on user.
		data.put("target_user_id", request.getString("com.belvevik.luul.extra.userId"));
	    
		// online_status is sent only when the extra is non-null, whereas sendIsVistedNotification
		// is copied unconditionally and may be null.
		if(request.getString("com.belvevik.luul.extra.onlineStatus") != null)
		data.put("online_status", request.getString("com.belvevik.luul.extra.onlineStatus"));

        // This and the following lines dereference the logged-on user wrapper and its user without
        // null checks, so a logged-on user must be set in StateManager before this operation runs.
        data.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
	    
	    data.put("sendIsVistedNotification", request.getString("com.belvevik.luul.extra.sendIsVistedNotification"));	
	    try {
	    	// The first name is URL-encoded as UTF-8; since every Java platform supports UTF-8,
	    	// the catch does not fire in practice, and if it did users_name would simply be left
	    	// out.
	    	data.put("users_name", URLEncoder.encode(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getFirstName(), "UTF-8"));
	    	} catch (UnsupportedEncodingException e) { e.printStackTrace();
	    	}
	    //if the current user has a profile image..
	    if(!TextUtils.isEmpty(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getProfilePhotoUrl()))
	    	data.put("users_profile_image", StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getProfilePhotoUrl());
	    else data.put("users_profile_image", "");
	    //without user settings, default to letting others know about the visit
	    if(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUserSettings() !=null)
	    	data.put("user_let_others_know_that_i_visited_their_profile", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUserSettings().getLetOthersSeeThatIVisitedTheirProfile()));
	    else data.put("user_let_others_know_that_i_visited_their_profile", "true");
	    
	    // hash based on the user Id and the request Id
	    String hs = CommonUtils.getHash(data.get("user_id") + data.get("requestId"),"HASH_SALT_PLACEHOLDER","MD5");
        // Both inputs were put earlier, user_id from the logged-on user and requestId from the
        // Request, so the hash differs per user and per request.
        data.put("hs",hs);
        
		String currentAppVersion = SharedPrefUtils.getString("app_version", "-1");
		data.put("app_version", currentAppVersion);
		String currentAppVersionCode = SharedPrefUtils.getString("app_version_code", "-1");
		data.put("app_version_code", currentAppVersionCode);
		
        networkConnection = new NetworkConnection(context, NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()+"user/get_target_user_full");
        
		networkConnection.setParameters(data);
		networkConnection.setSslValidationEnabled(true);
		String userAgent = System.getProperty("http.agent") +".";
		networkConnection.setUserAgent(userAgent);
		NetworkConnection.ConnectionResult connectionResult = networkConnection.execute();
		
	        UserSimpleServerResponse userSimpleServerResponse = UserJsonFactory.parseUserSimpleServerResponseResult(connectionResult.body);
	        
	        Bundle bundle = new Bundle();
	        // The target user wrapper is replaced only when the reply parsed, so after a failed
	        // parse the previously stored target user stays in place.
	        if(userSimpleServerResponse!= null){
	        	StateManager.getInstance().setCurrentTargetUserWrapper(userSimpleServerResponse.getUserWrapper());
		    }		
				
		return bundle;
	}}
