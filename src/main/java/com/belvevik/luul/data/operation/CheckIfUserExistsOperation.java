/*
 * Asks the server, through user/check_user_existance, whether an account exists for an email
 * address, and returns the answer as the boolean userExists. The email comes from the request
 * extras, and the salted MD5 hash combines email, request id and channel. A reply that cannot be
 * parsed, or whose status is not success, is reported as userExists false, so a malformed reply
 * reads the same as a missing user.
 */
package com.belvevik.luul.data.operation;

import android.content.Context;
import android.os.Bundle;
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

public final class CheckIfUserExistsOperation implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException {
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put(
				"appId",
				NbsBaseApplication.getInstance().getAppId());
		String countryId = SharedPrefUtils.getString(
				"nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
		parameterMap.put("nativeCountryId", countryId);
		parameterMap.put("login_channel", "ANDROID");
		parameterMap.put("requestId", request.toString());
		// Add values required for the request.
		final String emailAddress = request
				.getString("com.belvevik.luul.extra.email");
		parameterMap.put("email", emailAddress);
		
		String hashKey = (new StringBuilder().append(
				parameterMap.get("email")).append(parameterMap.get("requestId")).append(parameterMap.get("login_channel")).toString());
		hashKey = CommonUtils.getHash(
				hashKey, "HASH_SALT_PLACEHOLDER", "MD5");
		
		parameterMap.put("hs", hashKey);
		final String appVersion = SharedPrefUtils.getString(
				"app_version",
				"-1");
		parameterMap.put("app_version", appVersion);
		final String appVersionCode = SharedPrefUtils.getString(
				"app_version_code",
				"-1");
		parameterMap.put("app_version_code", appVersionCode);
		
		NetworkConnection networkConnection = new NetworkConnection(
				context,
				NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()
						+ "user/check_user_existance");
		networkConnection.setParameters(parameterMap);
		networkConnection.setSslValidationEnabled(true);
		final String USER_AGENT = System.getProperty("http.agent") + ".";
		networkConnection.setUserAgent(USER_AGENT);
		NetworkConnection.ConnectionResult result = networkConnection.execute();
		// Logs the full raw reply body at debug level before it is parsed.
		Log.d("UpdateUserProfileOperation", "Update User Profile " + result.body);
		UserSimpleServerResponse remoteResult = UserJsonFactory
				.parseUserSimpleServerResponseResult(result.body);

		Bundle bundle = new Bundle();
		if ((remoteResult != null)
				&& remoteResult.getStatus().equals("success")) {

			bundle.putBoolean("userExists", true);
		} else {
			bundle.putBoolean("userExists", false);
		}
		
		return bundle;
	}
}
