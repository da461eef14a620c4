/*
 * Reports another user by posting the reporter id, the target id, a category and a URL-encoded
 * comment to the "user/report_user" path of the primary services root URL. The reply is parsed and
 * then discarded, and the returned Bundle is empty. The caller learns of a failure only through an
 * exception from the connection or the parse.
 */
package com.belvevik.luul.data.operation;

import android.content.Context;
import android.os.Bundle;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.factory.UserJsonFactory;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.network.NetworkConnection.ConnectionResult;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public final class ReportUserOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("appId", NbsBaseApplication.getInstance().getAppId());
        String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
        parameterMap.put("nativeCountryId", nativeCountryId);
        parameterMap.put("login_channel", "ANDROID");
        parameterMap.put("requestId", request.toString());
        // Same hash scheme as the friend operation: the requestId text followed by "ANDROID", so
        // both puts must come first.
        parameterMap.put("hs", CommonUtils.getHash((parameterMap.get("requestId") + parameterMap.get("login_channel")), "HASH_SALT_PLACEHOLDER", "MD5"));
        parameterMap.put("user_id", request.getString("com.belvevik.luul.extra.userId"));
        parameterMap.put("target_user_id", request.getString("com.belvevik.luul.extra.targetUserId"));
        parameterMap.put("report_category", request.getString("com.belvevik.luul.extra.reportCategory"));
        try {
            // The comment is URL-encoded as UTF-8. A null comment extra throws
            // NullPointerException, which this catch does not handle.
            parameterMap.put("report_comment", URLEncoder.encode(request.getString("com.belvevik.luul.extra.reportComment"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String app_version = SharedPrefUtils.getString("app_version", "-1");
        parameterMap.put("app_version", app_version);
        String app_version_code = SharedPrefUtils.getString("app_version_code", "-1");
        parameterMap.put("app_version_code", app_version_code);

        NetworkConnection networkConnection = new NetworkConnection(context, NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "user/report_user");
        networkConnection.setParameters(parameterMap);
        networkConnection.setSslValidationEnabled(true);
        String userAgent = System.getProperty("http.agent") + ".";
        networkConnection.setUserAgent(userAgent);
        ConnectionResult result = networkConnection.execute();

        // The parse result is not kept, and StateManager is not updated for reports.
        UserJsonFactory.parseUserSimpleServerResponseResult(result.body);

        Bundle bundle = new Bundle();

        return bundle;
    }


}
