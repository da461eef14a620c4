/*
 * Asks the server for a user's stored latitude and longitude and returns them in a Bundle. execute
 * builds a parameter map whose hs value is derived from the request's string form and the login
 * channel, sends it through NetworkConnection and parses the body with UserJsonFactory into a
 * UserSimpleServerResponse. Coordinates are copied into the bundle only for a "success" status
 * with non-empty response data, otherwise the bundle comes back empty instead of raising
 * DataException.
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

/**
 * Class containing the operation to get the latitude and longitude of a user.
 */
public final class GetUserLatLongOperation implements RequestService.Operation {


    @Override
    public Bundle execute(Context context, Request request)
            throws ConnectionException, DataException {
        

        // Builds the parameters
        HashMap<String, String> parameterMap = new HashMap<String, String>();

        //standard parameters
        parameterMap.put("appId", NbsBaseApplication.getInstance().getAppId());
        String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
        parameterMap.put("nativeCountryId", nativeCountryId);
        parameterMap.put("login_channel", "ANDROID");
        // The request's toString output doubles as the request id and as part of the hash input
        // below.
        parameterMap.put("requestId", request.toString());

        // hs hashes the request id immediately followed by "ANDROID" with the salt constant and
        // MD5, so it changes with every distinct request string.
        parameterMap.put("hs", CommonUtils.getHash(parameterMap.get("requestId")+parameterMap.get("login_channel") , "HASH_SALT_PLACEHOLDER", "MD5"));
        
    	// user_id is sent only when the extra exists; without it the server receives no user id at
    	// all.
    	if(request.contains("com.belvevik.luul.extra.userId"))  
    		parameterMap.put("user_id", request.getString("com.belvevik.luul.extra.userId"));

    	//add version related params
    	String app_version = SharedPrefUtils.getString("app_version", "-1");
 		// Version values default to "-1" when preferences hold none.
 		parameterMap.put("app_version", app_version);
 		String app_version_code = SharedPrefUtils.getString("app_version_code", "-1");
 		parameterMap.put("app_version_code", app_version_code);

        final String url = NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()+"user/get_user_lat_long";

        // Builds a NetworkConnection and sets its parameters and SSL context
        NetworkConnection networkConnection = new NetworkConnection(context, url);
        networkConnection.setParameters(parameterMap);
        networkConnection.setSslValidationEnabled(true);

        // A missing http.agent property produces the agent "null.".
        String old_user_agent = System.getProperty("http.agent");
        String new_user_agent = old_user_agent+".";
        //use the system user agent with a trailing dot
        networkConnection.setUserAgent(new_user_agent);
        
        NetworkConnection.ConnectionResult result = networkConnection.execute();

        // Parses the result
        UserSimpleServerResponse validateCredentialsServerResponse = UserJsonFactory.parseUserSimpleServerResponseResult(result.body);

        // The bundle is always returned non-null, so callers test for the latitude key rather than
        // for null.
        Bundle bundle = new Bundle();
        
        if (validateCredentialsServerResponse != null && validateCredentialsServerResponse.getStatus()!= null &&  validateCredentialsServerResponse.getStatus().equals("success") && validateCredentialsServerResponse.getResponseData()!= null && validateCredentialsServerResponse.getResponseData().size() > 0) 
        {
        	// Both values must be numeric strings: a non-String entry causes ClassCastException, a
        	// null entry NullPointerException, and unparseable text NumberFormatException, none of
        	// which is caught here.
        	bundle.putDouble("latitude", Double.valueOf((String) validateCredentialsServerResponse.getResponseData().get("latitude")));
        	bundle.putDouble("longitude", Double.valueOf((String) validateCredentialsServerResponse.getResponseData().get("longitude")));
        }     

        // An empty bundle covers a null parse, a non-success status and empty response data alike.
        return bundle;
    }

}
