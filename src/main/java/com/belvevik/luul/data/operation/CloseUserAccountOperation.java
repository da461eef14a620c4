/*
 * Sends a request to close a target user's account to the server's user/dl_user endpoint and
 * reports whether the server answered with a success status. execute first builds a parameter map
 * from settings shared with the other operations: app id, country, login channel, request id, a
 * salted hash and the app version. It then adds the Request's user, target, close level and reason
 * extras and sends the map over an SSL-validated NetworkConnection. The body is parsed by
 * UserJsonFactory, and the result is a Bundle holding a single isSuccess flag.
 */
package com.belvevik.luul.data.operation;

import android.content.Context;
import android.os.Bundle;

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

public final class CloseUserAccountOperation implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException,
			DataException {
		
		NetworkConnection networkConnection;
		/*
    	 * Append all of the common data params used for the API call
    	 */
    	HashMap<String, String> data = new HashMap<String, String>();
        
    	data.put("appId",NbsBaseApplication.getInstance().getAppId());
    	
    	// The country id saved in shared preferences wins, and the application's native country id
    	// is used only when none has been stored.
    	String userNativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());

        data.put("nativeCountryId",userNativeCountryId);
        
		data.put("login_channel","ANDROID");
        
		data.put("requestId",request.toString());
		
        // hash based on the request Id - varying for each request
        String hs = CommonUtils.getHash(data.get("requestId") + data.get("login_channel"),"HASH_SALT_PLACEHOLDER","MD5");
        // The hash reads requestId and login_channel back out of the map, so both must be put
        // before this line; moved earlier, data.get returns null and the text "null" would be
        // hashed instead.
        data.put("hs",hs);

		// These extras are copied without a contains check, so an extra missing from the Request
		// puts a null value into the map under its key.
		data.put("user_id", request.getString("com.belvevik.luul.extra.userId"));
		data.put("target_user_id", request.getString("com.belvevik.luul.extra.targetUserId"));
		data.put("close_account_level", request.getString("com.belvevik.luul.extra.reportCategory"));
		data.put("reason", request.getString("com.belvevik.luul.extra.reportComment"));
		// Both version fields fall back to "-1" when no version has been saved in shared
		// preferences.
		String currentAppVersion = SharedPrefUtils.getString("app_version", "-1");
		data.put("app_version", currentAppVersion);
		String currentAppVersionCode = SharedPrefUtils.getString("app_version_code", "-1");
		data.put("app_version_code", currentAppVersionCode);
		
		networkConnection = new NetworkConnection(context, NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()+"user/dl_user");
		networkConnection.setParameters(data);
		networkConnection.setSslValidationEnabled(true);
		String userAgent = System.getProperty("http.agent") +".";
		networkConnection.setUserAgent(userAgent);
		// This call blocks on the network, so execute must run off the main thread; a
		// ConnectionException propagates out of execute and no Bundle is returned.
		NetworkConnection.ConnectionResult connectionResult = networkConnection.execute();
		
	        UserSimpleServerResponse userSimpleServerResponse = UserJsonFactory.parseUserSimpleServerResponseResult(connectionResult.body);
	        Bundle bundle = new Bundle();
	        // isSuccess is false when parsing yields null or the status is anything but exactly
	        // "success".
	        if(userSimpleServerResponse!= null && userSimpleServerResponse.getStatus().equals("success")){
	        	bundle.putBoolean("isSuccess", true);
	        }else{
	        	bundle.putBoolean("isSuccess", false);
	        }
				
		return bundle;
	}}
