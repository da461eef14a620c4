/*
 * Parses web service JSON about users into model objects: lists of user summaries and extended
 * feed comments, one full user record, and suggested search keywords. Each method deserializes
 * with Gson and turns any exception into a DataException after logging it. The two list parsers
 * use CommonUtils.getUtcGson() and send an ACRA report when the application's debugging flag is
 * on. The full-record and keyword parsers build a plain new Gson() and only log before rethrowing.
 */
package com.belvevik.luul.data.factory;

import android.util.Log;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.model.FeedCommentExtended;
import com.belvevik.luul.data.model.UserWrapper;
import com.belvevik.luul.data.model.UserWrapperSummary;
import com.belvevik.luul.utils.CommonUtils;
import com.foxykeep.datadroid.exception.DataException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public final class UsersListJsonFactory {

    /**
     * The logging tag
     */
    private static final String TAG = UsersListJsonFactory.class.getSimpleName();


    /**
     * Private constructor prevents instantiation
     */
    private UsersListJsonFactory() {
    }

    /**
     * Parses the received JSON String and returns an ArrayList of users.
     *
     * @param wsResponse the JSON String to parse
     * @return an ArrayList of users
     * @throws DataException
     */
    public static ArrayList<UserWrapperSummary> parseResult(final String wsResponse) throws DataException {
        ArrayList<UserWrapperSummary> userList;
        try {
            final Gson gson = CommonUtils.getUtcGson();
            // The anonymous TypeToken keeps the element type at runtime, so Gson builds
            // UserWrapperSummary objects instead of generic maps.
            final Type listType = new TypeToken<ArrayList<UserWrapperSummary>>() {
            }.getType();

            // A null response string returns null, not an empty list.
            userList = gson.fromJson(wsResponse, listType);
        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e(TAG, "JSONException", e);
            throw new DataException(e);
        }
        return userList;
    }

    public static ArrayList<FeedCommentExtended> parseFeedCommentResult(final String wsResponse) throws DataException {
        ArrayList<FeedCommentExtended> userList;
        try {
            final Gson gson = CommonUtils.getUtcGson();
            // Follows the same steps as parseResult; only the element type captured by the
            // TypeToken differs.
            final Type listType = new TypeToken<ArrayList<FeedCommentExtended>>() {
            }.getType();

            userList = gson.fromJson(wsResponse, listType);
        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e(TAG, "JSONException", e);
            throw new DataException(e);
        }
        return userList;
    }

    public static UserWrapper parseFullUserDetailsResult(String wsResponse) throws DataException {
        UserWrapper userFullDetail;

        try {
            final Gson gson = new Gson();
            // Uses a default Gson instead of CommonUtils.getUtcGson(), so settings of that shared
            // instance do not apply to UserWrapper.
            userFullDetail = gson.fromJson(wsResponse, UserWrapper.class);
        } catch (Exception e) {
            // No ACRA report is sent here, whatever the debugging flag says. The failure is only
            // logged before being wrapped.
            Log.e(TAG, "JSONException", e);
            throw new DataException(e);
        }
        return userFullDetail;
    }

    public static ArrayList<String> parseUserSuggestSearchResult(String wsResponse) throws DataException {
        ArrayList<String> suggestKeywordsList;
        try {
            final Gson gson = new Gson();
            final Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            // The JSON must be an array of strings. An array holding objects makes Gson throw, and
            // that failure reaches the caller as a DataException.
            suggestKeywordsList = gson.fromJson(wsResponse, listType);
        } catch (Exception e) {
            Log.e(TAG, "JSONException", e);
            throw new DataException(e);
        }
        return suggestKeywordsList;
    }
}
