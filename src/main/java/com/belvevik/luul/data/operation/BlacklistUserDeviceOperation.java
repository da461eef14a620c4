/*
 * Posts a device-blacklist report about a target user to the server's user/bl_user_devices
 * endpoint and turns the reply into a success flag. Parameters come from three places: app-wide
 * identity from the application singleton, the stored native country and app version from shared
 * preferences, and the user ids and reason from the request extras. A salted MD5 of the request id
 * plus the channel is added as hs before the connection runs synchronously inside the request
 * service.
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

public final class BlacklistUserDeviceOperation implements RequestService.Operation {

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
		// The hash input is read back from the map, so the hashed values are exactly the ones
		// sent. With a channel of ANDROID, the hashed text is the request's toString followed
		// directly by ANDROID.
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
		parameterMap.put("reason", request.getString("com.belvevik.luul.extra.reportComment"));
		// Missing version values fall back to -1 rather than being left out, so the server always
		// receives both version keys.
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
						+ "user/bl_user_devices");
		networkConnection.setParameters(parameterMap);
		networkConnection.setSslValidationEnabled(true);
		final String USER_AGENT = System.getProperty("http.agent") + ".";
		networkConnection.setUserAgent(USER_AGENT);
		NetworkConnection.ConnectionResult result = networkConnection.execute();
		UserSimpleServerResponse remoteResult = UserJsonFactory
				.parseUserSimpleServerResponseResult(result.body);

		Bundle bundle = new Bundle();
		// A null parse result or any status other than success yields false. A ConnectionException
		// or DataException thrown by execute propagates instead of producing a bundle.
		if ((remoteResult != null)
				&& remoteResult.getStatus().equals("success")) {

			bundle.putBoolean("isSuccess", true);
		} else {
			bundle.putBoolean("isSuccess", false);
		}
		return bundle;
	}
}
