/*
 * Parses web service responses about users into a single UserSimpleServerResponse object or a list
 * of MediaStation entries. Both methods use the Gson from CommonUtils.getUtcGson() and handle
 * failure the same way. They log the error, report it to ACRA if the application's debugging flag
 * is set, and rethrow it wrapped in a DataException.
 */
package com.belvevik.luul.data.factory;

import android.util.Log;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.model.MediaStation;
import com.belvevik.luul.model.UserSimpleServerResponse;
import com.belvevik.luul.utils.CommonUtils;
import com.foxykeep.datadroid.exception.DataException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public final class UserJsonFactory {

    /**
     * The logging tag
     */
    private static final String TAG = UserJsonFactory.class.getSimpleName();


    /**
     * Private constructor prevents instantiation
     */
    private UserJsonFactory() {
    }


    public static UserSimpleServerResponse parseUserSimpleServerResponseResult(final String wsResponse)
            throws DataException {
        UserSimpleServerResponse simpleServerResponse;
        try {
            final Gson gson = CommonUtils.getUtcGson();
            // The class is passed directly because this response is a single JSON object, not an
            // array.
            simpleServerResponse = gson.fromJson(wsResponse, UserSimpleServerResponse.class);

        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e(TAG, "JSONException", e);
            throw new DataException(e);
        }
        return simpleServerResponse;
    }

    public static ArrayList<MediaStation> parseMediaSationsList(final String wsResponse) throws DataException {
        ArrayList<MediaStation> mediaStationList;
        try {
            final Gson gson = CommonUtils.getUtcGson();
            // The TypeToken captures ArrayList<MediaStation> together with its element type, which
            // a plain class literal would lose to erasure. A JSON array is expected here.
            final Type listType = new TypeToken<ArrayList<MediaStation>>() {
            }.getType();
            // A null response string gives a null list, not an empty one.
            mediaStationList = gson.fromJson(wsResponse, listType);

        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e(TAG, "JSONException", e);
            throw new DataException(e);
        }
        return mediaStationList;
    }
}
