/*
 * Blocks or unblocks a target user on the server through user/block_user. On success it mirrors
 * the change into the logged-on user's blocked-user set held by StateManager. The direction
 * arrives as the string extra blockUser, which is sent unchanged as is_block_user and compared
 * with true afterwards. Identity parameters and the hash are built as in the blacklist operation,
 * and the returned bundle carries no values.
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
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class BlockUserOperation implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException {

		HashMap<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("appId",
				NbsBaseApplication.getInstance().getAppId());
		String countryId = SharedPrefUtils.getString(
				"nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
		parameterMap.put("nativeCountryId", countryId);
		parameterMap.put("login_channel", "ANDROID");
		parameterMap.put("requestId", request.toString());
		String serverRequestId = parameterMap.get("requestId");
		String loginChannel = parameterMap.get("login_channel");
		// Generate hash for the request data.
		String hashKey = CommonUtils.getHash(
				serverRequestId + loginChannel,
				"HASH_SALT_PLACEHOLDER",
				"MD5");
		parameterMap.put("hs", hashKey);
		parameterMap.put("user_id", request.getString("com.belvevik.luul.extra.userId"));
		parameterMap.put("target_user_id", request.getString("com.belvevik.luul.extra.targetUserId"));
		
		// The flag is passed through as text. Callers must supply a non-null value, because the
		// success branch calls equals on it.
		parameterMap.put("is_block_user", request.getString("com.belvevik.luul.extra.blockUser"));
		final String appVersion = SharedPrefUtils.getString(
				"app_version",
				"-1");
		parameterMap.put("app_version", appVersion);
		final String appVersionCode = SharedPrefUtils.getString(
				"app_version_code",
				"-1");
		parameterMap.put("app_version_code", appVersionCode);
		
		NetworkConnection networkConnection = new NetworkConnection(context,
				NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()
						+ "user/block_user");
		networkConnection.setParameters(parameterMap);
		networkConnection.setSslValidationEnabled(true);
		final String USER_AGENT = System.getProperty("http.agent") + ".";
		networkConnection.setUserAgent(USER_AGENT);
		NetworkConnection.ConnectionResult result = networkConnection.execute();
		UserSimpleServerResponse remoteResult = UserJsonFactory
				.parseUserSimpleServerResponseResult(result.body);

		Bundle bundle = new Bundle();
		if ((remoteResult != null)
				&& remoteResult.getStatus().equals("success")) {

			// The local set is only touched after the server reports success, so a failed call
			// leaves the cached block list as it was.
			if (StateManager.getInstance().getCurrentLoggedOnUserWrapper() != null && StateManager.getInstance().getCurrentLoggedOnUserWrapper().getBlockedUsers() != null) {
				
				// Any value other than exactly true, including TRUE, is treated as an unblock and
				// removes the target id.
				if(request.getString("com.belvevik.luul.extra.blockUser").equals("true")) {
					StateManager.getInstance().getCurrentLoggedOnUserWrapper().getBlockedUsers().add(request.getString("com.belvevik.luul.extra.targetUserId"));
				} else {
					StateManager.getInstance().getCurrentLoggedOnUserWrapper().getBlockedUsers().remove(request.getString("com.belvevik.luul.extra.targetUserId"));
				}
			} else if (StateManager.getInstance().getCurrentLoggedOnUserWrapper() != null) {
				// With a logged-on user but no set yet, a new set is installed, holding only the
				// target when blocking and empty when unblocking.
				Set<String> likedList = new HashSet<String>();
				if (request.getString("com.belvevik.luul.extra.blockUser").equals("true")) {
					likedList.add(request.getString("com.belvevik.luul.extra.targetUserId"));
				}
				StateManager.getInstance().getCurrentLoggedOnUserWrapper().setBlockedUsers(likedList);
			}
		}
		// The bundle has no keys in any branch, so the outcome shows only through whether an
		// exception was raised.
		return bundle;
	}
}
