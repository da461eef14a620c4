/*
 * Logs a user in by posting a flat map of string parameters to the "user/login" path of the
 * primary services root URL through a NetworkConnection. The map is built from the request extras,
 * stored preferences, telephony and connectivity state, build properties and the default locale.
 * The reply body is parsed into a UserSimpleServerResponse, and the outcome reaches callers only
 * through the StateManager singleton: the user wrapper, the password and the whole response are
 * stored there, while the returned Bundle stays empty. Callers must therefore read StateManager
 * after the operation finishes. A null parse result is stored as well and replaces any earlier
 * response.
 */
package com.belvevik.luul.data.operation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds no fields, so each run builds its parameters, connection and result from scratch.
 */
public final class LoginOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

        // Every value is a String; a missing extra is still put as a null value, which HashMap
        // accepts.
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("appId", NbsBaseApplication.getInstance().getAppId());
        // A stored "nativeCountryId" preference wins, and the application's own native country id
        // is only the default.
        String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
        parameterMap.put("nativeCountryId", nativeCountryId);

        parameterMap.put("requestId", request.toString());
        parameterMap.put("email", request.getString("com.belvevik.luul.extra.email"));
        parameterMap.put("pwd", request.getString("com.belvevik.luul.extra.password"));
        // The hash input is the password followed by the email, so pwd "ab" and email "x@y" hash
        // "abx@y". Both keys are put first; moving this line above them would hash the text
        // "nullnull".
        parameterMap.put("hs", CommonUtils.getHash((parameterMap.get("pwd") + parameterMap.get("email")), "HASH_SALT_PLACEHOLDER", "MD5"));
        parameterMap.put("login_channel", "ANDROID");
        parameterMap.put("logged_with_pin", request.getString("com.belvevik.luul.extra.loggedWithPin"));
        parameterMap.put("automatic_login", request.getString("com.belvevik.luul.extra.automaticLogin"));
        // Both version values fall back to "-1" when no preference has been stored.
        String app_version = SharedPrefUtils.getString("app_version", "-1");
        parameterMap.put("app_version", app_version);
        String app_version_code = SharedPrefUtils.getString("app_version_code", "-1");
        parameterMap.put("app_version_code", app_version_code);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // WiFi is tested first, so a device with WiFi and mobile both connected or connecting
        // reports "WiFi". Any mobile connection is reported as "3G", whatever its generation.
        if (wifi != null && wifi.isAvailable() && wifi.isConnectedOrConnecting()) {
            parameterMap.put("connection_type", "WiFi");
        } else if (mobile != null && mobile.isAvailable() && mobile.isConnectedOrConnecting()) {
            parameterMap.put("connection_type", "3G");
        } else {
            parameterMap.put("connection_type", "UNKNOWN");
        }

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        // Sends the short, non-daylight name of the default time zone, and leaves the key out when
        // that name is empty.
        if (!TextUtils.isEmpty(tz.getDisplayName(false, TimeZone.SHORT))) {
            parameterMap.put("timezone", tz.getDisplayName(false, TimeZone.SHORT));
        }
        // In each branch below, the chosen id is both sent as "device_id" and saved under the
        // "device_id" preference.
        if (telephonyManager != null) {
            // Fall back to the Android id when the telephony device id is missing or a placeholder
            if (TextUtils.isEmpty(telephonyManager.getDeviceId()) ||
                    telephonyManager.getDeviceId().equals("000000000000000")
                    || telephonyManager.getDeviceId().equals("unknown") || telephonyManager.getDeviceId().equals("0")) {

                // A failure while reading the Android id is swallowed, so "device_id" is simply
                // absent from the request.
                try {
                    parameterMap.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                    SharedPrefUtils.putString("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {

                }

            } else {
                parameterMap.put("device_id", telephonyManager.getDeviceId());
                SharedPrefUtils.putString("device_id", telephonyManager.getDeviceId());
            }
            // The SIM operator string is the MCC followed by the MNC.
            String mcc_mnc = telephonyManager.getSimOperator();

            try {
                if (mcc_mnc != null) {
                    // Only strings longer than four characters are split. The first three
                    // characters become mcc and the rest mnc, so "12345" gives mcc "123" and mnc
                    // "45". A null or shorter value sends neither key.
                    if (mcc_mnc.length() > 4) {
                        parameterMap.put("mcc", mcc_mnc.substring(0, 3));
                        parameterMap.put("mnc", mcc_mnc.substring(3, mcc_mnc.length()));
                    }
                }
            } catch (Exception e) {
                // The exception goes to ACRA only when the application enables that debug level,
                // and its stack trace is always printed.
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
                    CommonUtils.sendCaughtExceptionToAcra(e);
                e.printStackTrace();
            }
        } else {
            // With no telephony service, the Android id is used directly, with the same silent
            // fallback on failure.
            try {
                parameterMap.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                SharedPrefUtils.putString("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            } catch (Exception e) {

            }
        }
        // Each build property is added only when it is non-null, so the key is left out otherwise.
        if (android.os.Build.VERSION.RELEASE != null)
            parameterMap.put("os_version", android.os.Build.VERSION.RELEASE);
        if (android.os.Build.MODEL != null)
            parameterMap.put("device_model", android.os.Build.MODEL);
        if (android.os.Build.DEVICE != null)
            parameterMap.put("device", android.os.Build.DEVICE);
        if (android.os.Build.MANUFACTURER != null)
            parameterMap.put("device_manufacturer", android.os.Build.MANUFACTURER);
        if (android.os.Build.BOARD != null)
            parameterMap.put("device_board", android.os.Build.BOARD);
        if (android.os.Build.BRAND != null)
            parameterMap.put("device_brand", android.os.Build.BRAND);
        if (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) != null)
            parameterMap.put("device_os_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        if (Locale.getDefault().getLanguage() != null)
            parameterMap.put("device_locale_lang", java.util.Locale.getDefault().getLanguage());
        if (Locale.getDefault().getLanguage() != null)
            parameterMap.put("device_locale_country", java.util.Locale.getDefault().getCountry());
        // Defaults to "0" when the package lookup fails. This value comes from the package
        // manager, unlike app_version, which is read from preferences.
        String nbsAppVersion = "0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            nbsAppVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
                CommonUtils.sendCaughtExceptionToAcra(e);
            e.printStackTrace();
        }
        parameterMap.put("nbs_app_version", nbsAppVersion);


        // Compares the default locale's language without regard to case: "bn" sends "SOMALI", "en"
        // sends "ENGLISH", and any other language sends "UNKNOWN".
        String user_selected_language = "UNKNOWN";

        if (Locale.getDefault().getLanguage() != null && Locale.getDefault().getLanguage().equalsIgnoreCase("bn")) {
            user_selected_language = "SOMALI";
        } else if (Locale.getDefault().getLanguage() != null && java.util.Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            user_selected_language = "ENGLISH";
        }
        parameterMap.put("user_selected_language", user_selected_language);

        NetworkConnection networkConnection = new NetworkConnection(context, NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "user/login");
        networkConnection.setParameters(parameterMap);
        networkConnection.setSslValidationEnabled(true);

        // The user agent is the JVM "http.agent" property with a period appended; an unset
        // property gives "null.".
        String userAgent = System.getProperty("http.agent") + ".";

        networkConnection.setUserAgent(userAgent);

        // A failed request throws the ConnectionException declared by execute, so none of the
        // StateManager updates below take place.
        ConnectionResult result = networkConnection.execute();

        UserSimpleServerResponse userSimpleServerResponse = UserJsonFactory.parseUserSimpleServerResponseResult(result.body);

        Bundle bundle = new Bundle();
        // The wrapper is stored even when it is null. The password is stored only when both the
        // wrapper and its user are present.
        if (userSimpleServerResponse != null) {
            StateManager.getInstance().setCurrentLoggedOnUserWrapper(userSimpleServerResponse.getUserWrapper());

            if (userSimpleServerResponse.getUserWrapper() != null && userSimpleServerResponse.getUserWrapper().getUser() != null)
                StateManager.getInstance().setCurrentLoggedOnUserPassword(userSimpleServerResponse.getUserWrapper().getUser().getPassword());
        }
        // Stored unconditionally, so a reply that cannot be parsed overwrites the previous
        // response with null.
        StateManager.getInstance().setUserSimpleServerResponse(userSimpleServerResponse);

        // Always empty; results are read from StateManager.
        return bundle;
    }

}
