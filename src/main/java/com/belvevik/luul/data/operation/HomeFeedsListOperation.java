/*
 * Fetches one page of home feed items and stores them as provider rows. execute builds the
 * parameters from app settings and the request's extras, calls the service, and parses the body
 * with HomeFeedListJsonFactory. When items come back, it inserts one row per item through a single
 * applyBatch on the home feed authority. A body that cannot be parsed becomes DataException, and
 * an empty list writes nothing. Rows already in the table are left alone, since each page only
 * adds rows.
 */
package com.belvevik.luul.data.operation;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.factory.HomeFeedListJsonFactory;
import com.belvevik.luul.data.model.UserHomeFeedSummary;
import com.belvevik.luul.data.provider.NbsHomeContent.HomeFeedSummary;
import com.belvevik.luul.data.provider.NbsHomeContent.HomeFeedSummary.Columns;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Pages the home feed from "user/get_home_feeds" and inserts every item through the home feed
 * provider.
 */
public final class HomeFeedsListOperation implements RequestService.Operation {

    /**
     * The home feed screen reads its date columns in this form, as UTC wall-clock time; no date
     * is stored as the 1970 placeholder the screen skips.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * A null Date is stored as this text, so a date column never holds null. A real date exactly
     * at that instant looks the same as a missing one.
     */
    private static final String NO_DATE = "1970-01-01 00:00:00";

    @Override
    public Bundle execute(Context context, Request request)
            throws ConnectionException, DataException {
        // Uses the same service root from the application object as the other operations in this
        // package.
        String serviceUrl = NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()
                + "user/get_home_feeds";
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("appId", NbsBaseApplication.getInstance().getAppId());
        // A saved nativeCountryId wins; the application's default is used only when none was
        // saved.
        String countryId = SharedPrefUtils.getString(
                "nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
        parameterMap.put("nativeCountryId", countryId);
        // Each request value is read as a string and passed on unchanged; a missing extra puts a
        // null value into the map.
        parameterMap.put("selectedHomeFeedType", request.getString("com.belvevik.luul.extra.selectedHomeFeedType"));
        parameterMap.put("accuracy", request.getString("com.belvevik.luul.extra.accurancey"));
        // lastId and limit together pick the page, and the caller supplies both.
        parameterMap.put("lastId", request.getString("com.belvevik.luul.extra.lastId"));
        parameterMap.put("distUnitMeasure", request.getString("com.belvevik.luul.extra.distUnitMeasure"));
        parameterMap.put("user_id", request.getString("com.belvevik.luul.extra.userId"));
        parameterMap.put("limit", request.getString("com.belvevik.luul.extra.userSummaryFetchlimit"));
        parameterMap.put("latitude", request.getString("com.belvevik.luul.extra.latitude"));
        // The hash below reads the same latitude extra, so it stays in step with the latitude
        // sent.
        parameterMap.put("longitude", request.getString("com.belvevik.luul.extra.longitude"));
        // As for the business list, the hash covers the latitude string.
        parameterMap.put("hs", CommonUtils.getHash(
                request.getString("com.belvevik.luul.extra.latitude"),
                "HASH_SALT_PLACEHOLDER",
                "MD5"));
        // Both version values fall back to the string -1 when never saved.
        parameterMap.put("app_version", SharedPrefUtils.getString("app_version", "-1"));
        parameterMap.put("app_version_code", SharedPrefUtils.getString("app_version_code", "-1"));

        NetworkConnection networkConnection = new NetworkConnection(context, serviceUrl);
        networkConnection.setParameters(parameterMap);
        networkConnection.setSslValidationEnabled(true);
        // The user agent is the platform's http.agent property with a dot appended.
        networkConnection.setUserAgent(System.getProperty("http.agent") + ".");
        // Blocks until the reply arrives; a network failure comes out as ConnectionException and
        // ends execute before anything is written.
        NetworkConnection.ConnectionResult result = networkConnection.execute();

        ArrayList<UserHomeFeedSummary> feeds = HomeFeedListJsonFactory.parseResult(result.body);
        // Null means the body could not be parsed. An empty list is not an error; it just skips
        // the insert.
        if (feeds == null) {
            throw new DataException();
        }

        if (feeds.size() > 0) {
            // One insert per item, all in one batch handed to the provider in server order; for
            // example, 20 items give 20 inserts.
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (UserHomeFeedSummary feed : feeds) {
                operations.add(ContentProviderOperation.newInsert(HomeFeedSummary.CONTENT_URI)
                        .withValues(getContentValuesFromHomeFeedSummary(feed))
                        .build());
            }
            // Both failure kinds are sent to ACRA only when that debug level is on, then rethrown
            // as DataException, so the request fails the same way as a parse error.
            try {
                context.getContentResolver().applyBatch(
                        NbsBaseApplication.HOME_FEED_PROVIDER_AUTHORITY, operations);
            } catch (RemoteException e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
                throw new DataException(e);
            } catch (OperationApplicationException e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
                throw new DataException(e);
            }
        }
        // Returns no Bundle; the inserted rows are the only result.
        return null;
    }

    /**
     * Maps one feed item to a row. _id is left to the table, so rows keep the server's order.
     */
    private ContentValues getContentValuesFromHomeFeedSummary(UserHomeFeedSummary feed) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe and so must not be
        // shared.
        SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        // Formats in UTC whatever the device zone; for example, an instant at 15:00 in a UTC+3
        // zone is stored with the time 12:00:00.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        ContentValues cv = new ContentValues();
        // Boxed Integer values go in unchanged, so a null becomes a NULL column.
        cv.put(Columns.ENTITY_ID.getName(), feed.getEntityId());
        cv.put(Columns.FEED_TYPE.getName(), feed.getFeedType());
        cv.put(Columns.DATE_CREATED.getName(), format(df, feed.getDateCreated()));
        cv.put(Columns.PRIORITY.getName(), feed.getPriority());
        cv.put(Columns.TITLE_SOM.getName(), feed.getTitleSom());
        cv.put(Columns.TITLE_ENG.getName(), feed.getTitleEng());
        cv.put(Columns.DESCRIPTION_SOM.getName(), feed.getDescriptionSom());
        cv.put(Columns.DESCRIPTION_ENG.getName(), feed.getDescriptionEng());
        cv.put(Columns.START_DATE.getName(), format(df, feed.getStartDate()));
        cv.put(Columns.END_DATE.getName(), format(df, feed.getEndDate()));
        cv.put(Columns.PICTURE_URL.getName(), feed.getPictureUrl());
        cv.put(Columns.INTERNET_URL.getName(), feed.getInternetUrl());
        cv.put(Columns.NAME.getName(), feed.getName());
        cv.put(Columns.DATE_OF_BIRTH.getName(), format(df, feed.getDateOfBirth()));
        cv.put(Columns.PURPOSE.getName(), feed.getPurpose());
        // ContentValues gets 1 or 0 in place of the boolean.
        cv.put(Columns.IS_MALE.getName(), feed.getIsMale() ? 1 : 0);
        cv.put(Columns.LIKES_COUNT.getName(), feed.getLikesCount());
        cv.put(Columns.ADDRESS_ID.getName(), feed.getAddressId());
        cv.put(Columns.ADDRESS_LINE1.getName(), feed.getAddressLine1());
        cv.put(Columns.ADDRESS_LINE2.getName(), feed.getAddressLine2());
        cv.put(Columns.ADDRESS_LINE3.getName(), feed.getAddressLine3());
        cv.put(Columns.DISTANCE.getName(), feed.getDistance());
        cv.put(Columns.MOTTO.getName(), feed.getMotto());
        cv.put(Columns.MEDIUM_PHOTO_URL.getName(), feed.getMediumPhotoUrl());
        // FEED_ID keeps the server's id, while _id is generated by the table, so the two values
        // differ.
        cv.put(Columns.FEED_ID.getName(), feed.getFeedId());
        return cv;
    }

    private static String format(SimpleDateFormat df, Date date) {
        // For example, a null Date gives the NO_DATE text, and an instant at noon UTC gives its
        // day followed by 12:00:00.
        return date == null ? NO_DATE : df.format(date);
    }
}
