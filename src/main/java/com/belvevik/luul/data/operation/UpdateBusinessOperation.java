/*
 * Sends a business record's fields to "business/update_business". Each field is copied from the
 * Request only when present, alongside fixed app, country, channel, requestId, hash and language
 * parameters. The "hs" value is computed from requestId plus login_channel, the same way as in the
 * feedback operation. The language number is derived from the stored lastSelectedLang index. The
 * returned Bundle is always empty, so callers can only tell whether execute returned or threw.
 */
package com.belvevik.luul.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.factory.UserJsonFactory;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;

public final class UpdateBusinessOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        final HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("appId", NbsBaseApplication.getInstance().getAppId());
        String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
        parameterMap.put("nativeCountryId", nativeCountryId);
        parameterMap.put("login_channel", "ANDROID");
        parameterMap.put("requestId", request.toString());
        String secretKey = "YOUR_HASH_SALT";
        // str0 reads requestId and login_channel back from the map, so both puts above must
        // precede it. For example, requestId "R" hashes "RANDROID".
        String str0 = parameterMap.get("requestId") + parameterMap.get("login_channel");
        String authHash = CommonUtils.getHash(str0, secretKey, "MD5");
        parameterMap.put("hs", authHash);

        // From here, each field is posted only when the Request holds that key, and the Request
        // key and the posted parameter name are identical. A field the caller leaves out is simply
        // absent from the post.
        if (request.contains("user_id")) {
            parameterMap.put("user_id", request.getString("user_id"));
        }
        if (request.contains("business_id")) {
            parameterMap.put("business_id", request.getString("business_id"));
        }
        if (request.contains("bus_photo_url")) {
            parameterMap.put("bus_photo_url", request.getString("bus_photo_url"));
        }
        if (request.contains("business_name")) {
            parameterMap.put("business_name", request.getString("business_name"));
        }

        if (request.contains("opening_hours")) {
            parameterMap.put("opening_hours", request.getString("opening_hours"));
        }

        if (request.contains("closing_hours")) {
            parameterMap.put("closing_hours", request.getString("closing_hours"));
        }

        // The three address lines, town, country and postcode are each checked on their own, so
        // only the parts the caller supplied are posted.
        if (request.contains("address1")) {
            parameterMap.put("address1", request.getString("address1"));
        }

        if (request.contains("address2")) {
            parameterMap.put("address2", request.getString("address2"));
        }

        if (request.contains("address3")) {
            parameterMap.put("address3", request.getString("address3"));
        }

        if (request.contains("town")) {
            parameterMap.put("town", request.getString("town"));
        }

        if (request.contains("country")) {
            parameterMap.put("country", request.getString("country"));
        }

        if (request.contains("postcode")) {
            parameterMap.put("postcode", request.getString("postcode"));
        }

        if (request.contains("telephone")) {
            parameterMap.put("telephone", request.getString("telephone"));
        }

        if (request.contains("mobile")) {
            parameterMap.put("mobile", request.getString("mobile"));
        }

        if (request.contains("email")) {
            parameterMap.put("email", request.getString("email"));
        }

        if (request.contains("website")) {
            parameterMap.put("website", request.getString("website"));
        }

        if (request.contains("service_desc")) {
            parameterMap.put("service_desc", request.getString("service_desc"));
        }
        if (request.contains("special_direct")) {
            parameterMap.put("special_direct", request.getString("special_direct"));
        }
        if (request.contains("select_category_id")) {
            parameterMap.put("select_category_id", request.getString("select_category_id"));
        }

        // The stored index defaults to 0 when nothing is saved, and the posted value is one
        // higher. A stored 2 is sent as "3", and an unsaved preference sends "1".
        int selectedLang = SharedPrefUtils.getInt("lastSelectedLang", 0);
        parameterMap.put("selected_language", String.valueOf(selectedLang + 1));

        // user_action and the ownership values (is_mobile_business, is_owned, latest_owner_id)
        // pass through as the exact strings the caller put in the Request, with no conversion or
        // validation here.
        if (request.contains("user_action")) {
            parameterMap.put("user_action", request.getString("user_action"));
        }
        if (request.contains("is_mobile_business")) {
            parameterMap.put("is_mobile_business", request.getString("is_mobile_business"));
        }
        if (request.contains("is_owned")) {
            parameterMap.put("is_owned", request.getString("is_owned"));
        }
        if (request.contains("latest_owner_id")) {
            parameterMap.put("latest_owner_id", request.getString("latest_owner_id"));
        }
        if (request.contains("keywords_to_dl")) {
            parameterMap.put("keywords_to_dl", request.getString("keywords_to_dl"));
        }

        // Application Version Code and Version Name
        String appVersion = SharedPrefUtils.getString("app_version", "-1");
        // Unsaved version preferences are posted as "-1".
        parameterMap.put("app_version", appVersion);
        String appVersionCode = SharedPrefUtils.getString("app_version_code", "-1");
        parameterMap.put("app_version_code", appVersionCode);

        NetworkConnection networkConnection = new NetworkConnection(context,
                NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "business/update_business");

        // set the parameters
        networkConnection.setParameters(parameterMap);
        networkConnection.setSslValidationEnabled(true);

        // set UserAgent
        String userAgent = System.getProperty("http.agent") + ".";
        networkConnection.setUserAgent(userAgent);

        // A ConnectionException thrown here ends the method before parsing, so no Bundle is
        // returned.
        NetworkConnection.ConnectionResult result = networkConnection.execute();
        Log.d("UpdateUserProfileOperation", "Update User Profile " + result.body);
        UserJsonFactory.parseUserSimpleServerResponseResult(result.body);
        // This Bundle gets no keys, unlike the feedback and job operations, which set "isSuccess".
        final Bundle bundle = new Bundle();

        return bundle;
    }
}
