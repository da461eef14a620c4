/*
 * Sends a password request for one email address to the "user/request_pwd" service and hands the
 * parsed reply to the shared StateManager instead of returning it. execute builds a string
 * parameter map from application settings, SharedPrefUtils values and the Request extras. It puts
 * a CommonUtils.getHash value of requestId plus email under "hs", then posts the map through
 * DataDroid's NetworkConnection. The returned Bundle never carries data, so callers read the
 * outcome from StateManager once execute returns.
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

public final class RequestPasswordOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        final HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("appId", NbsBaseApplication.getInstance().getAppId());
        // The country id saved in shared preferences wins; the application's own value is used
        // only when nothing is stored under "nativeCountryId".
        String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
        parameterMap.put("nativeCountryId", nativeCountryId);
        parameterMap.put("requestId", request.toString());
        parameterMap.put("email", request.getString("com.belvevik.luul.extra.email"));
        // The hash input is requestId followed directly by email, both read back from the map, so
        // both puts above must come first. A key missing from the map makes get return null, which
        // concatenation writes as the text "null".
        String str0 = parameterMap.get("requestId") + parameterMap.get("email");
        String secretKey = "YOUR_HASH_SALT";
        String authHash = CommonUtils.getHash(str0, secretKey, "MD5");
        parameterMap.put("hs", authHash);
        parameterMap.put("login_channel", "ANDROID");
        // Application Version Code and Version Name
        String appVersion = SharedPrefUtils.getString("app_version", "-1");
        parameterMap.put("app_version", appVersion);
        // "-1" is what gets sent for either version value when it was never saved to preferences.
        String appVersionCode = SharedPrefUtils.getString("app_version_code", "-1");
        parameterMap.put("app_version_code", appVersionCode);

        NetworkConnection networkConnection = new NetworkConnection(context,
                NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "user/request_pwd");

        // set the parameters
        networkConnection.setParameters(parameterMap);
        networkConnection.setSslValidationEnabled(true);

        // set UserAgent
        String userAgent = System.getProperty("http.agent") + ".";
        networkConnection.setUserAgent(userAgent);

        // If execute throws, the method exits before parsing, so StateManager is left as it was.
        NetworkConnection.ConnectionResult result = networkConnection.execute();
        Log.d("RegisterUserOperation", "News Articles " + result.body);
        final UserSimpleServerResponse userSimpleServerResponse = UserJsonFactory.parseUserSimpleServerResponseResult(result.body);
        final Bundle bundle = new Bundle();
        // The parsed object goes to StateManager whether or not parsing produced a value, and this
        // happens before the empty Bundle is returned.
        StateManager.getInstance().setUserSimpleServerResponse(userSimpleServerResponse);
        return bundle;
    }
}
