/*
 * Adds or removes a friend by posting the acting user, the target user and a flag to the
 * "user/make_friend" path of the primary services root URL. When the parsed reply has status
 * "success", the same change is applied to the friend set of the logged-on user wrapper held by
 * StateManager. The local set therefore changes only after the server accepts the request, and no
 * change is made when the reply is not a success or cannot be parsed. The returned Bundle is
 * always empty.
 */
package com.belvevik.luul.data.operation;

import android.content.Context;
import android.os.Bundle;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.factory.UserJsonFactory;
import com.belvevik.luul.managers.StateManager;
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
import java.util.HashSet;
import java.util.Set;

public final class MakeFriendOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("appId", NbsBaseApplication.getInstance().getAppId());
        // The stored preference overrides the application's native country id.
        String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
        parameterMap.put("nativeCountryId", nativeCountryId);
        parameterMap.put("login_channel", "ANDROID");
        parameterMap.put("requestId", request.toString());
        // The hash input is the requestId text followed by "ANDROID". Both are put above, so those
        // two lines must stay before this one.
        parameterMap.put("hs", CommonUtils.getHash((parameterMap.get("requestId") + parameterMap.get("login_channel")), "HASH_SALT_PLACEHOLDER", "MD5"));
        parameterMap.put("user_id", request.getString("com.belvevik.luul.extra.userId"));
        parameterMap.put("target_user_id", request.getString("com.belvevik.luul.extra.targetUserId"));
        // The flag is sent as the raw extra string. Locally, only the exact string "true" means
        // add, and every other value means remove.
        parameterMap.put("is_make_friend", request.getString("com.belvevik.luul.extra.userIsMakeFriend"));
        String app_version = SharedPrefUtils.getString("app_version", "-1");
        parameterMap.put("app_version", app_version);
        String app_version_code = SharedPrefUtils.getString("app_version_code", "-1");
        parameterMap.put("app_version_code", app_version_code);

        NetworkConnection networkConnection = new NetworkConnection(context, NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "user/make_friend");
        networkConnection.setParameters(parameterMap);
        networkConnection.setSslValidationEnabled(true);
        String userAgent = System.getProperty("http.agent") + ".";
        networkConnection.setUserAgent(userAgent);
        ConnectionResult result = networkConnection.execute();

        UserSimpleServerResponse userSimpleServerResponse = UserJsonFactory.parseUserSimpleServerResponseResult(result.body);

        Bundle bundle = new Bundle();

        // Local state is touched only for a parsed reply whose status equals "success".
        if (userSimpleServerResponse != null && userSimpleServerResponse.getStatus().equals("success")) {
            // When the wrapper already has a friend collection, it is changed in place by adding
            // or removing the target id.
            if (StateManager.getInstance().getCurrentLoggedOnUserWrapper() != null && StateManager.getInstance().getCurrentLoggedOnUserWrapper().getFriends() != null) {
                if (request.getString("com.belvevik.luul.extra.userIsMakeFriend").equals("true")) {
                    StateManager.getInstance().getCurrentLoggedOnUserWrapper().getFriends().add(request.getString("com.belvevik.luul.extra.targetUserId"));
                } else {
                    StateManager.getInstance().getCurrentLoggedOnUserWrapper().getFriends().remove(request.getString("com.belvevik.luul.extra.targetUserId"));
                }
            } else if (StateManager.getInstance().getCurrentLoggedOnUserWrapper() != null) {
                Set<String> friendsList = new HashSet<String>();
                if (request.getString("com.belvevik.luul.extra.userIsMakeFriend").equals("true")) {
                    friendsList.add(request.getString("com.belvevik.luul.extra.targetUserId"));
                }
                StateManager.getInstance().getCurrentLoggedOnUserWrapper().setFriends(friendsList);
            }
        }

        // Empty; the outcome is visible only through the StateManager friend set.
        return bundle;
    }


}
