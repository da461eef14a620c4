/*
 * Fetches news articles by posting the user id, location, language and a location-faking flag to
 * the "business/get_articles" path of the primary services root URL. The reply body is logged,
 * parsed into a list of Article objects and stored in StateManager. Callers read the articles from
 * there, since the returned Bundle is always empty.
 */
package com.belvevik.luul.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.factory.NewsArticlesJsonFactory;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.Article;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.network.NetworkConnection.ConnectionResult;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;
import java.util.HashMap;

public final class NewsArticlesOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("appId", NbsBaseApplication.getInstance().getAppId());
        String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
        parameterMap.put("nativeCountryId", nativeCountryId);
        // Takes the four characters that end one before the last character of the request's text.
        // For a 20-character string this is indices 15 to 18. The text needs at least five
        // characters, otherwise substring throws.
        parameterMap.put("requestId", request.toString().substring(request.toString().length() - 5, request.toString().length() - 1));
        parameterMap.put("userId", request.getString("com.belvevik.luul.extra.userId"));
        parameterMap.put("fakingLocation", request.getString("com.belvevik.luul.extra.fakingLocation"));
        parameterMap.put("language", request.getString("com.belvevik.luul.extra.language"));
        parameterMap.put("latitude", request.getString("com.belvevik.luul.extra.latitude"));
        parameterMap.put("longitude", request.getString("com.belvevik.luul.extra.longitude"));
        // Only the latitude extra, combined with the fixed salt, feeds the hash; the other
        // parameters are not included.
        String hs = CommonUtils.getHash(request.getString("com.belvevik.luul.extra.latitude"), "HASH_SALT_PLACEHOLDER", "MD5");
        parameterMap.put("hs", hs);
        String app_version = SharedPrefUtils.getString("app_version", "-1");
        parameterMap.put("app_version", app_version);
        String app_version_code = SharedPrefUtils.getString("app_version_code", "-1");
        parameterMap.put("app_version_code", app_version_code);


        NetworkConnection networkConnection = new NetworkConnection(context, NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "business/get_articles");
        networkConnection.setParameters(parameterMap);
        networkConnection.setSslValidationEnabled(true);
        String userAgent = System.getProperty("http.agent") + ".";
        networkConnection.setUserAgent(userAgent);
        ConnectionResult result = networkConnection.execute();
        // Logs the full reply body at debug level before parsing.
        Log.d("NewsArticlesOperation", "News Articles " + result.body);
        ArrayList<Article> newsArticles = NewsArticlesJsonFactory.parseResult(result.body);

        Bundle bundle = new Bundle();

        // The parsed list is stored even when it is null, replacing any earlier articles.
        StateManager.getInstance().setNewsArticles(newsArticles);
        return bundle;
    }


}
