/*
 * Fetches full details for one business from business/get_single_business and stores the parsed
 * BusinessWrapper as the selected business in StateManager. The parsed result reaches the rest of
 * the app only through StateManager, because the returned bundle is null. Unlike the user
 * operations, the request id here is a short slice of the request's toString and no login channel
 * is sent.
 */
package com.belvevik.luul.data.operation;

import android.content.Context;
import android.os.Bundle;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.factory.BusinessJsonFactory;
import com.belvevik.luul.data.model.BusinessWrapper;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;

public final class BusinessFullDetailsOperation implements RequestService.Operation {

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
		parameterMap.put(
				"businessId",
				request.getString("com.belvevik.luul.extra.businessId"));
		// Sends four characters of the request's toString, starting five from the end and stopping
		// before the last one. For example, Request@1a2b3c gives a2b3. A string shorter than five
		// characters throws StringIndexOutOfBoundsException.
		parameterMap.put("requestId", request.toString().substring( request.toString().length() -5, request.toString().length() -1));
		parameterMap.put("userId",
				request.getString("com.belvevik.luul.extra.userId"));
		parameterMap.put("fakingLocation", request.getString("com.belvevik.luul.extra.fakingLocation"));
		// The hash covers only the business id extra, not the request id or the user.
		final String hashKey = CommonUtils.getHash(
				request.getString("com.belvevik.luul.extra.businessId"),
				"HASH_SALT_PLACEHOLDER",
				"MD5");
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
						+ "business/get_single_business");
		networkConnection.setParameters(parameterMap);
		networkConnection.setSslValidationEnabled(true);
		final String USER_AGENT = System.getProperty("http.agent") + ".";
		networkConnection.setUserAgent(USER_AGENT);
		NetworkConnection.ConnectionResult result = networkConnection.execute();

		BusinessWrapper sf = BusinessJsonFactory
				.parseFullBusinessDetailsResult(result.body);
		
		// Whatever the parser returns, including null, replaces the previously selected business.
		StateManager.getInstance().setSelectedBusinessWrapper(sf);

		// Result bundle to return
		Bundle resultBundle = null;
		return resultBundle;
	}
}
