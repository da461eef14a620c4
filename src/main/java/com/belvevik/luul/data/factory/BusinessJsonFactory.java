/*
 * Turns JSON text from web service responses into business model objects: lists of business
 * summaries, one full business record, suggested search keywords and a list of mobile business
 * jobs. Each static method follows the same steps. It picks a Gson instance and deserializes the
 * text. On any exception it logs it and reports it to ACRA only when the application's debugging
 * flag is set. It then rethrows the exception wrapped in a DataException, so callers handle one
 * checked exception type.
 */
package com.belvevik.luul.data.factory;

import android.util.Log;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.model.BusinessWrapper;
import com.belvevik.luul.data.model.BusinessWrapperSummary;
import com.belvevik.luul.model.MobileBusiJob;
import com.belvevik.luul.utils.CommonUtils;
import com.foxykeep.datadroid.exception.DataException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public final class BusinessJsonFactory {

    /**
     * The logging tag
     */
    private static final String TAG = BusinessJsonFactory.class.getSimpleName();


    /**
     * Private constructor prevents instantiation
     */
    private BusinessJsonFactory() {
    }

    /**
     * Parses the received JSON String and returns an ArrayList of Businesses.
     *
     * @param wsResponse the JSON String to parse
     * @return an ArrayList of businesses
     * @throws DataException
     */
    public static ArrayList<BusinessWrapperSummary> parseResult(final String wsResponse) throws DataException {
        ArrayList<BusinessWrapperSummary> businessList;
        try {
            final Gson gson = CommonUtils.getUtcGson();
            // The anonymous TypeToken subclass keeps the generic element type at runtime. With
            // ArrayList.class instead, Gson would not know the element type, and the elements
            // would not come back as BusinessWrapperSummary objects.
            final Type listType = new TypeToken<ArrayList<BusinessWrapperSummary>>() {
            }.getType();

            // A null response string makes Gson return null, so callers can get a null list
            // instead of an exception.
            businessList = gson.fromJson(wsResponse, listType);
        } catch (Exception e) {
            Log.e(TAG, "JSONException", e);
            // The flag is read from the application instance on every failure. The log entry and
            // the rethrow happen whether or not a report is sent.
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            throw new DataException(e);
        }
        return businessList;
    }

    public static BusinessWrapper parseFullBusinessDetailsResult(String wsResponse) throws DataException {
        BusinessWrapper businessFullDetail;

        try {
            // This method builds a plain Gson instead of using CommonUtils.getUtcGson(), so
            // whatever that shared instance configures does not apply to the full business record.
            final Gson gson = new Gson();
            businessFullDetail = gson.fromJson(wsResponse, BusinessWrapper.class);
        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e(TAG, "JSONException", e);
            throw new DataException(e);
        }
        return businessFullDetail;
    }

    public static ArrayList<String> parseBusinessSuggestSearchResult(String wsResponse) throws DataException {
        ArrayList<String> suggestKeywordsList;
        try {
            final Gson gson = new Gson();
            final Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            // The response must be a JSON array of strings. An array holding objects makes Gson
            // throw, and that failure reaches the caller as a DataException.
            suggestKeywordsList = gson.fromJson(wsResponse, listType);
        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e(TAG, "JSONException", e);
            throw new DataException(e);
        }
        return suggestKeywordsList;
    }

    public static ArrayList<MobileBusiJob> parseMobileBusinessJobResult(String wsResponse) throws DataException {
        ArrayList<MobileBusiJob> jobList;
        try {
            final Gson gson = CommonUtils.getUtcGson();
            final Type listType = new TypeToken<ArrayList<MobileBusiJob>>() {
            }.getType();

            // Follows the same steps as parseResult; only the element type captured by the
            // TypeToken differs.
            jobList = gson.fromJson(wsResponse, listType);
        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e(TAG, "JSONException", e);
            throw new DataException(e);
        }
        return jobList;
    }
}
