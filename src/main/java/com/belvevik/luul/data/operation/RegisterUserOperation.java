/*
 * Registers a new user by posting identity, contact, purpose, channel and location fields to the
 * "user/register_user" path of the primary services root URL. The device id comes from telephony,
 * or from the Android id when telephony gives nothing usable. A registration attempt event is sent
 * to analytics before the request goes out. The parsed UserSimpleServerResponse is stored in
 * StateManager for callers to read, and the returned Bundle is empty.
 */
package com.belvevik.luul.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.factory.UserJsonFactory;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.UserSimpleServerResponse;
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

public final class RegisterUserOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("appId", NbsBaseApplication.getInstance().getAppId());
        String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
        parameterMap.put("nativeCountryId", nativeCountryId);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is chosen as in login but sent as "deviceId". The "device_id" preference
        // is written only in the branch with no telephony service.
        if (telephonyManager != null) {

            // Fall back to the Android id when the telephony device id is missing or a placeholder
            if (TextUtils.isEmpty(telephonyManager.getDeviceId()) ||
                    telephonyManager.getDeviceId().equals("000000000000000")
                    || telephonyManager.getDeviceId().equals("unknown") || telephonyManager.getDeviceId().equals("0")) {

                // A failure while reading the Android id is swallowed, and "deviceId" is left out.
                try {
                    parameterMap.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {

                }

            } else {
                parameterMap.put("deviceId", telephonyManager.getDeviceId());
            }
        }else{
            try {
                parameterMap.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                SharedPrefUtils.putString("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            } catch (Exception e) {

            }
        }

        parameterMap.put("requestId", request.toString());
        // Last name, first name and date of birth are URL-encoded as UTF-8. UTF-8 is always
        // supported, so the catch does not run for the charset, but a null extra throws
        // NullPointerException, which is not caught here.
        try {
            parameterMap.put("lastName", URLEncoder.encode(request.getString("com.belvevik.luul.extra.lastName"), "UTF-8"));
            parameterMap.put("firstName", URLEncoder.encode(request.getString("com.belvevik.luul.extra.firstName"), "UTF-8"));
            parameterMap.put("dateOfBirth", URLEncoder.encode(request.getString("com.belvevik.luul.extra.dateOfBirth"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        parameterMap.put("email", request.getString("com.belvevik.luul.extra.email"));
        parameterMap.put("isMale", request.getString("com.belvevik.luul.extra.isMale"));
        parameterMap.put("purpose", request.getString("com.belvevik.luul.extra.purpose"));
        parameterMap.put("registrationChannel", request.getString("com.belvevik.luul.extra.registrationChannel"));
        // The event fires before the network call, so it counts every attempt whether or not the
        // server accepts it.
        CommonUtils.sendEventGAnalytics("REGISTRATION", "USER_REGISTRATION_ATTEMP " + request.getString("com.belvevik.luul.extra.registrationChannel"), null);
        parameterMap.put("latitude", request.getString("com.belvevik.luul.extra.latitude"));
        parameterMap.put("longitude", request.getString("com.belvevik.luul.extra.longitude"));
        // Hashes the encoded date of birth followed by the email. For example, "01/02/1990"
        // becomes "01%2F02%2F1990", which is then joined to the email. Both values are put above,
        // so this line must follow them.
        parameterMap.put("hs", CommonUtils.getHash((parameterMap.get("dateOfBirth") + parameterMap.get("email")), "HASH_SALT_PLACEHOLDER", "MD5"));

        parameterMap.put("alternative_email", request.getString("com.belvevik.luul.extra.alternative_email"));
        // The version values default to "-1" when no preference has been stored.
        String app_version = SharedPrefUtils.getString("app_version", "-1");
        parameterMap.put("app_version", app_version);
        String app_version_code = SharedPrefUtils.getString("app_version_code", "-1");
        parameterMap.put("app_version_code", app_version_code);

        NetworkConnection networkConnection = new NetworkConnection(context, NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "user/register_user");
        networkConnection.setParameters(parameterMap);
        networkConnection.setSslValidationEnabled(true);
        String userAgent = System.getProperty("http.agent") + ".";
        networkConnection.setUserAgent(userAgent);
        // A failed request throws the declared ConnectionException, and StateManager is then left
        // unchanged.
        ConnectionResult result = networkConnection.execute();
        Log.d("RegisterUserOperation", "News Articles " + result.body);
        UserSimpleServerResponse userSimpleServerResponse = UserJsonFactory.parseUserSimpleServerResponseResult(result.body);

        Bundle bundle = new Bundle();

        // Stored even when null, replacing any earlier response; callers read the outcome from
        // StateManager.
        StateManager.getInstance().setUserSimpleServerResponse(userSimpleServerResponse);

        return bundle;
    }

}
