/*
 * Posts user feedback with optional device, network and locale details to "user/send_feedback" and
 * reports through the returned Bundle whether the reply's status was "success". The fixed fields
 * are always sent: appId, country, channel, requestId and an "hs" hash of requestId plus
 * login_channel. Every other field is copied from the Request only when the Request contains that
 * key, so absent details are left out of the post rather than sent empty. The same parsed reply is
 * also handed to StateManager, giving callers both the "isSuccess" flag and the full response
 * object.
 */
package com.belvevik.luul.data.operation;

import android.content.Context;
import android.os.Bundle;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.factory.UserJsonFactory;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.UserSimpleServerResponse;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;

public final class SendFeedbackOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        final HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("appId", NbsBaseApplication.getInstance().getAppId());
        String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
        parameterMap.put("nativeCountryId", nativeCountryId);
        // login_channel has to be in the map before str0 is built, because the hash input reads it
        // back from the map. For example, requestId "R" gives the input "RANDROID".
        parameterMap.put("login_channel", "ANDROID");
        parameterMap.put("requestId", request.toString());
        String secretKey = "YOUR_HASH_SALT";
        String str0 = parameterMap.get("requestId") + parameterMap.get("login_channel");
        String authHash = CommonUtils.getHash(str0, secretKey, "MD5");
        parameterMap.put("hs", authHash);

        // Each block below follows one pattern: the key in the Request is also the parameter name
        // posted to the server. Adding a field therefore means adding one more block with a
        // matching key.
        if (request.contains("network")) {
            parameterMap.put("network", request.getString("network"));
        }

        if (request.contains("device_id")) {
            parameterMap.put("device_id", request.getString("device_id"));
        }

        if (request.contains("imsi")) {
            parameterMap.put("imsi", request.getString("imsi"));
        }

        if (request.contains("timezone")) {
            parameterMap.put("timezone", request.getString("timezone"));
        }

        if (request.contains("connection_type")) {
            parameterMap.put("connection_type", request.getString("connection_type"));
        }

        if (request.contains("network_type")) {
            parameterMap.put("network_type", request.getString("network_type"));
        }

        if (request.contains("sim_serial_number")) {
            parameterMap.put("sim_serial_number", request.getString("sim_serial_number"));
        }

        if (request.contains("is_roaming")) {
            parameterMap.put("is_roaming", request.getString("is_roaming"));
        }

        if (request.contains("msisdn")) {
            parameterMap.put("msisdn", request.getString("msisdn"));
        }

        if (request.contains("mcc")) {
            parameterMap.put("mcc", request.getString("mcc"));
        }

        if (request.contains("mnc")) {
            parameterMap.put("mnc", request.getString("mnc"));
        }

        if (request.contains("os_version")) {
            parameterMap.put("os_version", request.getString("os_version"));
        }

        if (request.contains("device_model")) {
            parameterMap.put("device_model", request.getString("device_model"));
        }

        if (request.contains("device")) {
            parameterMap.put("device", request.getString("device"));
        }

        if (request.contains("device_manufacturer")) {
            parameterMap.put("device_manufacturer", request.getString("device_manufacturer"));
        }

        if (request.contains("device_board")) {
            parameterMap.put("device_board", request.getString("device_board"));
        }

        if (request.contains("device_brand")) {
            parameterMap.put("device_brand", request.getString("device_brand"));
        }

        if (request.contains("device_os_id")) {
            parameterMap.put("device_os_id", request.getString("device_os_id"));
        }

        if (request.contains("device_locale_lang")) {
            parameterMap.put("device_locale_lang", request.getString("device_locale_lang"));
        }

        if (request.contains("device_locale_country")) {
            parameterMap.put("device_locale_country", request.getString("device_locale_country"));
        }

        if (request.contains("nbs_app_version")) {
            parameterMap.put("nbs_app_version", request.getString("nbs_app_version"));
        }

        if (request.contains("user_selected_language")) {
            parameterMap.put("user_selected_language", request.getString("user_selected_language"));
        }

        //problem with application, suggestion, or other feedback
        if (request.contains("feedback_problem_with_application_key")) {
            parameterMap.put("feedback_problem_with_application_key", request.getString("feedback_problem_with_application_key"));
        }

        // The three feedback category keys are checked independently, so a Request may carry none,
        // one or several of them, and each one present is sent.
        if (request.contains("feedback_suggestion_key")) {
            parameterMap.put("feedback_suggestion_key", request.getString("feedback_suggestion_key"));
        }

        if (request.contains("feedback_other_feedback_key")) {
            parameterMap.put("feedback_other_feedback_key", request.getString("feedback_other_feedback_key"));
        }


        // session_id, user_id and email are optional like the device fields, so feedback can be
        // posted with no user identity fields at all.
        if (request.contains("session_id")) {
            parameterMap.put("session_id", request.getString("session_id"));
        }

        if (request.contains("feedback_message")) {
            parameterMap.put("feedback_message", request.getString("feedback_message"));
        }

        if (request.contains("user_id")) {
            parameterMap.put("user_id", request.getString("user_id"));
        }

        if (request.contains("email")) {
            parameterMap.put("email", request.getString("email"));
        }

        // Application Version Code and Version Name
        String appVersion = SharedPrefUtils.getString("app_version", "-1");
        // Missing version preferences are sent as "-1" rather than omitted, unlike the optional
        // Request fields above.
        parameterMap.put("app_version", appVersion);
        String appVersionCode = SharedPrefUtils.getString("app_version_code", "-1");
        parameterMap.put("app_version_code", appVersionCode);

        NetworkConnection networkConnection = new NetworkConnection(context,
                NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "user/send_feedback");

        // set the parameters
        networkConnection.setParameters(parameterMap);
        networkConnection.setSslValidationEnabled(true);

        // set UserAgent
        String userAgent = System.getProperty("http.agent") + ".";
        // The user agent is the platform's http.agent property with a period appended. If that
        // property were unset, concatenation would give "null.".
        networkConnection.setUserAgent(userAgent);

        NetworkConnection.ConnectionResult result = networkConnection.execute();
        final UserSimpleServerResponse userSimpleServerResponse = UserJsonFactory.parseUserSimpleServerResponseResult(result.body);
        final Bundle bundle = new Bundle();
        // The null check comes first, so a body that could not be parsed into a response yields
        // isSuccess false without calling getStatus. Any status other than exactly "success",
        // compared case-sensitively, also yields false.
        if (userSimpleServerResponse != null && userSimpleServerResponse.getStatus().equals("success")) {
            bundle.putBoolean("isSuccess", true);
        } else {
            bundle.putBoolean("isSuccess", false);
        }
        // StateManager receives the same object that decided the flag, including null, so the flag
        // and the stored response always describe the same reply.
        StateManager.getInstance().setUserSimpleServerResponse(userSimpleServerResponse);
        return bundle;
    }
}
