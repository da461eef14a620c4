/*
 * Deserializes a web service response into an ArchivedMessagesServerResponse using the Gson from
 * CommonUtils.getUtcGson(). Any failure is logged, reported to ACRA only when the application's
 * debugging flag is on, and rethrown as a DataException.
 */
package com.belvevik.luul.data.factory;

import android.util.Log;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.model.ArchivedMessagesServerResponse;
import com.belvevik.luul.utils.CommonUtils;
import com.foxykeep.datadroid.exception.DataException;
import com.google.gson.Gson;

public final class ChatMessagesJsonFactory {

    /**
     * The logging tag
     */
    private static final String TAG = ChatMessagesJsonFactory.class.getSimpleName();


    private ChatMessagesJsonFactory() {
    }

    public static ArchivedMessagesServerResponse parseArchivedMessagesServerResponseResult(final String wsResponse)
            throws DataException {
        ArchivedMessagesServerResponse simpleServerResponse;
        try {
            final Gson gson = CommonUtils.getUtcGson();
            // Gson maps the whole JSON object onto the response class in one call and ignores JSON
            // fields the class does not declare. A null response yields null.
            simpleServerResponse = gson.fromJson(wsResponse, ArchivedMessagesServerResponse.class);

        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e(TAG, "JSONException", e);
            throw new DataException(e);
        }
        return simpleServerResponse;
    }
}
