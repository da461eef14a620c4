/*
 * Sends one friendship check for two user ids and turns the reply into a Bundle holding the
 * boolean isFriend. The user's id comes from the userId extra and the other party's from the
 * make-friend extra, both passed as strings. Any reply other than a parsed success with is_friend
 * equal to the string true yields false, so a caller cannot tell a negative answer from a server
 * or parse failure. A network failure comes out of execute as ConnectionException.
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
import com.foxykeep.datadroid.network.NetworkConnection.ConnectionResult;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;

/**
 * Asks the server ("user/is_fr") whether the user and the other chat party are friends; the
 * answer goes back as boolean "isFriend" (false also when the server does not say "success").
 */
public final class IsFriendOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("appId", NbsBaseApplication.getInstance().getAppId());
        String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
        parameterMap.put("nativeCountryId", nativeCountryId);
        parameterMap.put("login_channel", "ANDROID");
        // requestId is the Request's string form. hs reads requestId and login_channel back from
        // the map, so both puts must come before the hash.
        parameterMap.put("requestId", request.toString());
        parameterMap.put("hs", CommonUtils.getHash((parameterMap.get("requestId") + parameterMap.get("login_channel")), "HASH_SALT_PLACEHOLDER", "MD5"));
        parameterMap.put("user_id", request.getString("com.belvevik.luul.extra.userId"));
        // The request carries the other user's id under the make-friend key.
        parameterMap.put("target_user_id", request.getString("com.belvevik.luul.extra.userIsMakeFriend"));
        parameterMap.put("app_version", SharedPrefUtils.getString("app_version", "-1"));
        parameterMap.put("app_version_code", SharedPrefUtils.getString("app_version_code", "-1"));

        // The request goes to the same service root as the other operations, with the same SSL and
        // user-agent setup.
        NetworkConnection networkConnection = new NetworkConnection(context, NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "user/is_fr");
        networkConnection.setParameters(parameterMap);
        networkConnection.setSslValidationEnabled(true);
        networkConnection.setUserAgent(System.getProperty("http.agent") + ".");
        ConnectionResult result = networkConnection.execute();

        UserSimpleServerResponse userSimpleServerResponse = UserJsonFactory.parseUserSimpleServerResponseResult(result.body);

        // Each test guards the next: a null reply, a non-success status or a missing data map
        // gives false. is_friend must equal the exact string true, so "TRUE" or a non-String value
        // also gives false.
        boolean isFriend = userSimpleServerResponse != null
                && "success".equals(userSimpleServerResponse.getStatus())
                && userSimpleServerResponse.getResponseData() != null
                && "true".equals(userSimpleServerResponse.getResponseData().get("is_friend"));
        Bundle bundle = new Bundle();
        // The caller reads the answer under the key isFriend; without that key a Bundle lookup
        // returns false.
        bundle.putBoolean("isFriend", isFriend);
        return bundle;
    }
}
