/*
 * Converts a web service response string into a SimpleServerResponse with the shared Gson from
 * CommonUtils.getUtcGson(). Any parsing or runtime failure is logged and turned into a
 * DataException.
 */
package com.belvevik.luul.data.factory;

import android.util.Log;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.model.SimpleServerResponse;
import com.belvevik.luul.utils.CommonUtils;
import com.foxykeep.datadroid.exception.DataException;
import com.google.gson.Gson;

public final class SimpleServerResponseJsonFactory {

    /**
     * The logging tag
     */
    private static final String TAG = SimpleServerResponseJsonFactory.class.getSimpleName();


    private SimpleServerResponseJsonFactory() {
    }

    public static SimpleServerResponse parseSimpleServerResponseResult(final String wsResponse)
            throws DataException {
        SimpleServerResponse simpleServerResponse;
        try {
            final Gson gson = CommonUtils.getUtcGson();
            simpleServerResponse = gson.fromJson(wsResponse, SimpleServerResponse.class);
        } catch (Exception e) {
            // The ACRA report goes out only when the application's debugging flag is enabled. The
            // error is logged and rethrown either way, and the DataException keeps the original
            // exception as its cause.
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e(TAG, "JSONException", e);
            throw new DataException(e);
        }
        return simpleServerResponse;
    }
}
