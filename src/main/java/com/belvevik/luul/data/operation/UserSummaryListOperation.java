/*
 * Fetches one page of people from the server's user/get_users endpoint and stores it locally.
 * execute copies the search and paging extras of the Request into POST parameters, adds app id,
 * country, hash and app version, runs the call through NetworkConnection and parses the body with
 * UsersListJsonFactory. Each parsed summary becomes one insert of the row built by
 * getContentValuesFromUserWrapperSummary, and all inserts go to the provider in a single
 * applyBatch, so screens reading the table see the page arrive together. The isGroupChatRequest
 * extra picks which provider receives the rows.
 */
package com.belvevik.luul.data.operation;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.factory.UsersListJsonFactory;
import com.belvevik.luul.data.model.UserWrapperSummary;
import com.belvevik.luul.data.provider.GroupNbsUserContent.GroupDbUserSummaryWrapper;
import com.belvevik.luul.data.provider.NbsUserContent.DbUserSummaryWrapper;
import com.belvevik.luul.data.provider.NbsUserContent.DbUserSummaryWrapper.Columns;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Pages a people list from "user/get_users" (nearby, dating, friends, admirers, visitors,
 * popular, blocked, online, or a search) and inserts every row through the people provider, or
 * through the group chat people provider for a group chat request.
 */
public final class UserSummaryListOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request)
            throws ConnectionException, DataException {
        // The endpoint path is appended to the service root with no separator, so the root must
        // already end in a slash.
        String serviceUrl = NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()
                + "user/get_users";
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("appId", NbsBaseApplication.getInstance().getAppId());
        // A country saved in preferences under nativeCountryId wins; the application's native
        // country is only the fallback when nothing is stored.
        String countryId = SharedPrefUtils.getString(
                "nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
        parameterMap.put("nativeCountryId", countryId);
        parameterMap.put("genderTypeId", request.getString("com.belvevik.luul.extra.genderTypeId"));
        parameterMap.put("accuracy", request.getString("com.belvevik.luul.extra.accurancey"));
        parameterMap.put("lastId", request.getString("com.belvevik.luul.extra.lastId"));
        parameterMap.put("distUnitMeasure", request.getString("com.belvevik.luul.extra.distUnitMeasure"));
        parameterMap.put("fakingLocation", request.getString("com.belvevik.luul.extra.fakingLocation"));
        parameterMap.put("user_id", request.getString("com.belvevik.luul.extra.userId"));
        parameterMap.put("limit", request.getString("com.belvevik.luul.extra.userSummaryFetchlimit"));
        parameterMap.put("latitude", request.getString("com.belvevik.luul.extra.latitude"));
        parameterMap.put("longitude", request.getString("com.belvevik.luul.extra.longitude"));
        parameterMap.put("searchTownOfResidence", request.getString("com.belvevik.luul.extra.searchTownOfResidence"));
        parameterMap.put("searchCountryOfResidence", request.getString("com.belvevik.luul.extra.searchCountryOfResidence"));
        parameterMap.put("searchNativePlace", request.getString("com.belvevik.luul.extra.searchNativePlace"));
        parameterMap.put("searchPurpose", request.getString("com.belvevik.luul.extra.searchPurpose"));
        parameterMap.put("searchLanguage", request.getString("com.belvevik.luul.extra.searchLanguage"));
        parameterMap.put("displayAction", request.getString("com.belvevik.luul.extra.displayAction"));
        parameterMap.put("onlineStatus", request.getString("com.belvevik.luul.extra.onlineStatus"));
        parameterMap.put("somaliAppCode", request.getString("com.belvevik.luul.extra.somaliAppCode"));
        parameterMap.put("firstName", request.getString("com.belvevik.luul.extra.firstName"));
        parameterMap.put("lastName", request.getString("com.belvevik.luul.extra.lastName"));
        // Sent to the server as given, and read again after the call to choose the target table.
        parameterMap.put("isGroupChatRequest", request.getString("com.belvevik.luul.extra.isGroupChatRequest"));
        // As for the business list, the hash covers the latitude string.
        parameterMap.put("hs", CommonUtils.getHash(
                request.getString("com.belvevik.luul.extra.latitude"),
                "HASH_SALT_PLACEHOLDER",
                "MD5"));
        // Both version values fall back to "-1" when preferences hold none.
        parameterMap.put("app_version", SharedPrefUtils.getString("app_version", "-1"));
        parameterMap.put("app_version_code", SharedPrefUtils.getString("app_version_code", "-1"));

        NetworkConnection networkConnection = new NetworkConnection(context, serviceUrl);
        networkConnection.setParameters(parameterMap);
        // Certificate checks stay on for this call, and the user agent is the platform's
        // http.agent property with a dot appended.
        networkConnection.setSslValidationEnabled(true);
        networkConnection.setUserAgent(System.getProperty("http.agent") + ".");
        // A ConnectionException from the call leaves this operation unchanged, before any parsing
        // or storing.
        NetworkConnection.ConnectionResult result = networkConnection.execute();

        ArrayList<UserWrapperSummary> users = UsersListJsonFactory.parseResult(result.body);
        // Only a null list from the parser is an error; an empty list is valid and ends the
        // request without touching any provider.
        if (users == null) {
            throw new DataException();
        }

        if (users.size() > 0) {
            // Only the exact string "true" selects group chat; "True", "1" or null all send the
            // rows to the people provider.
            boolean groupChat = "true".equals(
                    request.getString("com.belvevik.luul.extra.isGroupChatRequest"));
            Uri uri = groupChat ? GroupDbUserSummaryWrapper.CONTENT_URI : DbUserSummaryWrapper.CONTENT_URI;
            String authority = groupChat ? NbsBaseApplication.GROUP_NBS_CHAT_PROVIDER_AUTHORITY
                    : NbsBaseApplication.NBS_USER_PROVIDER_AUTHORITY;
            // Rows are only appended: this operation deletes nothing, so each page adds to
            // whatever the table already holds.
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (UserWrapperSummary user : users) {
                operations.add(ContentProviderOperation.newInsert(uri)
                        .withValues(getContentValuesFromUserWrapperSummary(user))
                        .build());
            }
            try {
                // NbsBaseProvider runs the whole batch in one transaction and notifies each table
                // once afterwards, so a failing insert stores none of this page and readers reload
                // only once.
                context.getContentResolver().applyBatch(authority, operations);
            } catch (RemoteException e) {
                // Both failure types are reported to ACRA only when the debugging flag is on, and
                // either way end the request as a DataException that wraps the cause.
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
        // Nothing is handed back to the requester; the stored rows are the result.
        return null;
    }

    /**
     * Maps one user summary to a row; the group chat table has the same column names. _id is left
     * to the table, so rows keep the server's order.
     */
    private ContentValues getContentValuesFromUserWrapperSummary(UserWrapperSummary user) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.DISTANCE.getName(), user.getDistance());
        cv.put(Columns.USER_ID.getName(), user.getUserId());
        cv.put(Columns.NAME.getName(), user.getName());
        cv.put(Columns.PROFILE_PHOTO_URL.getName(), user.getProfilePhotoUrl());
        cv.put(Columns.NUM_OF_PHOTOS.getName(), user.getNumOfPhotos());
        cv.put(Columns.ONLINE_STATUS.getName(), user.getOnlineStatus());
        cv.put(Columns.ACCOUNT_TYPE.getName(), user.getAccountType());
        if (user.getDateOfBirth() != null) {
            // The birth date is written as yyyy-MM-dd in UTC with US digits, so the device zone
            // cannot shift the day: a date at midnight UTC on 14 May 1990 is stored as
            // "1990-05-14" on every device. A null date leaves the column out of the insert.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            cv.put(Columns.DATE_OF_BIRTH.getName(), df.format(user.getDateOfBirth()));
        }
        cv.put(Columns.NATIVE_PLACE.getName(), user.getNativePlace());
        cv.put(Columns.PURPOSE.getName(), user.getPurpose());
        cv.put(Columns.MOTTO.getName(), user.getMotto());
        // SQLite has no boolean type, so the flag is stored as 1 for male and 0 otherwise.
        cv.put(Columns.IS_MALE.getName(), user.getIsMale() ? 1 : 0);
        cv.put(Columns.LIKES_COUNT.getName(), user.getLikesCount());
        return cv;
    }
}
