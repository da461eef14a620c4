package com.belvevik.luul.data.factory;

import android.util.Log;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.model.UserHomeFeedSummary;
import com.belvevik.luul.utils.CommonUtils;
import com.foxykeep.datadroid.exception.DataException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public final class HomeFeedListJsonFactory {

    /**
     * The logging tag
     */
    private static final String TAG = HomeFeedListJsonFactory.class.getSimpleName();


    /**
     * Private constructor prevents instantiation
     */
    private HomeFeedListJsonFactory() {
    }

    /**
     * Parses the received JSON String and returns an ArrayList of home feed summaries.
     *
     * @param wsResponse the JSON String to parse
     * @return an ArrayList of home feed summaries
     * @throws DataException
     */
    public static ArrayList<UserHomeFeedSummary> parseResult(final String wsResponse) throws DataException {
        ArrayList<UserHomeFeedSummary> userList;
        try {
            final Gson gson = CommonUtils.getUtcGson();
            // The TypeToken subclass keeps the generic element type. Without it the list would
            // hold Gson maps rather than UserHomeFeedSummary instances.
            final Type listType = new TypeToken<ArrayList<UserHomeFeedSummary>>() {
            }.getType();

            // An empty string yields null, while "[]" yields an empty list. Callers must handle
            // both.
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


}
