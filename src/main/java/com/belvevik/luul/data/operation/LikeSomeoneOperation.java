/*
 * Sends one user's like or unlike of another and, only when the server answers success, updates
 * the UserWrapper sets that StateManager holds. The logged-on user's usersIVotedFor gains or loses
 * the target id. The shown target's usersVotedForMe gains or loses the voter's id, but only when
 * that target is the user voted on. A failed or unparsed reply changes nothing locally, and the
 * caller always gets an empty Bundle.
 */
package com.belvevik.luul.data.operation;

import android.content.Context;
import android.os.Bundle;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.factory.UserJsonFactory;
import com.belvevik.luul.data.model.UserWrapper;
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

/**
 * Likes or unlikes a target user on the server ("user/like_someone") and, on success, mirrors the
 * vote in the logged-on user's liked set and in the shown target user's voters set.
 */
public final class LikeSomeoneOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("appId", NbsBaseApplication.getInstance().getAppId());
        String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
        parameterMap.put("nativeCountryId", nativeCountryId);
        parameterMap.put("login_channel", "ANDROID");
        parameterMap.put("requestId", request.toString());
        // hs reads requestId and login_channel back from the map, so it must be put after both.
        parameterMap.put("hs", CommonUtils.getHash((parameterMap.get("requestId") + parameterMap.get("login_channel")), "HASH_SALT_PLACEHOLDER", "MD5"));
        parameterMap.put("user_id", request.getString("com.belvevik.luul.extra.userId"));
        parameterMap.put("target_user_id", request.getString("com.belvevik.luul.extra.targetUserId"));
        parameterMap.put("is_like_someone", request.getString("com.belvevik.luul.extra.userIsLikeSomeone"));
        parameterMap.put("app_version", SharedPrefUtils.getString("app_version", "-1"));
        parameterMap.put("app_version_code", SharedPrefUtils.getString("app_version_code", "-1"));

        NetworkConnection networkConnection = new NetworkConnection(context, NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "user/like_someone");
        networkConnection.setParameters(parameterMap);
        networkConnection.setSslValidationEnabled(true);
        networkConnection.setUserAgent(System.getProperty("http.agent") + ".");
        // A network failure ends execute here with ConnectionException, before any local set
        // changes.
        ConnectionResult result = networkConnection.execute();

        UserSimpleServerResponse userSimpleServerResponse = UserJsonFactory.parseUserSimpleServerResponseResult(result.body);

        // Local sets change only after a success status; otherwise the in-memory wrappers stay as
        // they were.
        if (userSimpleServerResponse != null && "success".equals(userSimpleServerResponse.getStatus())) {
            // Only the exact text "true" counts as a like; "false", null or any other text counts
            // as an unlike and removes the id.
            boolean like = "true".equals(request.getString("com.belvevik.luul.extra.userIsLikeSomeone"));
            String userId = request.getString("com.belvevik.luul.extra.userId");
            String targetUserId = request.getString("com.belvevik.luul.extra.targetUserId");

            UserWrapper me = StateManager.getInstance().getCurrentLoggedOnUserWrapper();
            // Skipped when no user is logged on.
            if (me != null) {
                // A missing set is created first, so vote never works on null.
                if (me.getUsersIVotedFor() == null) {
                    me.setUsersIVotedFor(new HashSet<String>());
                }
                vote(me.getUsersIVotedFor(), targetUserId, like);
            }
            UserWrapper target = StateManager.getInstance().getCurrentTargetUserWrapper();
            // The target changes only if it is the user just voted on. Its numeric id becomes a
            // string to match targetUserId, so id 42 matches "42".
            if (target != null && target.getUser() != null && targetUserId != null
                    && targetUserId.equals(String.valueOf(target.getUser().getId()))) {
                if (target.getUsersVotedForMe() == null) {
                    target.setUsersVotedForMe(new HashSet<String>());
                }
                // Here the voter's id goes into the target's voters set, the mirror of the step
                // above.
                vote(target.getUsersVotedForMe(), userId, like);
            }
        }

        // An empty Bundle comes back whether or not the server accepted the vote, so the caller
        // cannot read the outcome from it.
        return new Bundle();
    }

    /**
     * Adding an id already present, or removing one that is absent, leaves the set unchanged, so
     * repeating a like or unlike is harmless.
     */
    private static void vote(Set<String> ids, String id, boolean like) {
        if (like) {
            ids.add(id);
        } else {
            ids.remove(id);
        }
    }
}
