/*
 * Asks business/get_suggest_business_keywords for keyword suggestions matching a partial search
 * word, and returns them in a bundle under searchResult. Parameters follow the pattern of the
 * full-details call: app and country identity, a four-character slice of the request's toString as
 * requestId, and the user id and location-faking flag from the extras. The app version and version
 * code come from preferences.
 */
package com.belvevik.luul.data.operation;

import android.content.Context;
import android.os.Bundle;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.factory.BusinessJsonFactory;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;
import java.util.HashMap;

public final class BusinessSuggestSearchKeywordOperation implements RequestService.Operation {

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
		// Takes the four characters just before the last one of the request's toString. A string
		// under five characters throws StringIndexOutOfBoundsException.
		parameterMap.put("requestId",  request.toString().substring( request.toString().length() -5, request.toString().length() -1));
		parameterMap.put("userId",
				request.getString("com.belvevik.luul.extra.userId"));
		parameterMap.put("fakingLocation",  request.getString("com.belvevik.luul.extra.fakingLocation"));
		parameterMap.put("suggestSearchWord", request.getString("com.belvevik.luul.extra.suggestSearchWord"));
		// The hash input is the user id extra, whereas the full-details call hashes the business
		// id.
		final String hashKey = CommonUtils.getHash(
				request.getString("com.belvevik.luul.extra.userId"),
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
						+ "business/get_suggest_business_keywords");
		networkConnection.setParameters(parameterMap);
		networkConnection.setSslValidationEnabled(true);
		final String USER_AGENT = System.getProperty("http.agent") + ".";
		networkConnection.setUserAgent(USER_AGENT);
		NetworkConnection.ConnectionResult result = networkConnection.execute();

		ArrayList<String> businessSuggestKeywordsList = BusinessJsonFactory
				.parseBusinessSuggestSearchResult(result.body);
		Bundle bundle = new Bundle();
		// The parsed list is stored as given. If the parser returns null, the bundle holds null
		// under searchResult rather than an empty list.
		bundle.putStringArrayList("searchResult", businessSuggestKeywordsList);
		
		// Result bundle to return
		return bundle;
	}
}
