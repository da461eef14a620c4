package com.belvevik.luul.data.factory;

import android.util.Log;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.model.Article;
import com.belvevik.luul.utils.CommonUtils;
import com.foxykeep.datadroid.exception.DataException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public final class NewsArticlesJsonFactory {

    /**
     * The logging tag
     */
    private static final String TAG = NewsArticlesJsonFactory.class.getSimpleName();


    /**
     * Private constructor prevents instantiation
     */
    private NewsArticlesJsonFactory() {
    }

    /**
     * Parses the received JSON String and returns an ArrayList of news articles.
     *
     * @param wsResponse the JSON String to parse
     * @return an ArrayList of articles
     * @throws DataException
     */
    public static ArrayList<Article> parseResult(final String wsResponse) throws DataException {
        ArrayList<Article> newsArticleList;

        try {
            final Gson gson = CommonUtils.getUtcGson();
            // The TypeToken subclass preserves ArrayList<Article> at runtime. A raw ArrayList type
            // would leave elements as Gson maps.
            final Type listType = new TypeToken<ArrayList<Article>>() {
            }.getType();

            // Null or empty input returns null rather than throwing. "[]" returns an empty list.
            newsArticleList = gson.fromJson(wsResponse, listType);
        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e(TAG, "JSONException", e);
            throw new DataException(e);
        }
        return newsArticleList;
    }
}
