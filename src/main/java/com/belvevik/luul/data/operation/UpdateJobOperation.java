/*
 * Posts a job state change for a mobile business to "business/update_mob_busi_job" and reports
 * success when the raw reply body starts with "success". Unlike the other operations, the "hs"
 * hash is built from job_id plus the literal "web". It is therefore computed only after the
 * optional Request fields have been copied into the map. No JSON parsing or StateManager update
 * happens here; the Bundle's "isSuccess" flag is the only result.
 */
package com.belvevik.luul.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;

public final class UpdateJobOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        final HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("appId", NbsBaseApplication.getInstance().getAppId());
        String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
        parameterMap.put("nativeCountryId", nativeCountryId);


        parameterMap.put("login_channel", "ANDROID");
        parameterMap.put("requestId", request.toString());
        // state_action, job_id, job_source and driver_note are each copied from the Request under
        // the same names, and only when present.
        if (request.contains("state_action")) {
            parameterMap.put("state_action", request.getString("state_action"));
        }

        if (request.contains("job_id")) {
            parameterMap.put("job_id", request.getString("job_id"));
        }

        if (request.contains("job_source")) {
            parameterMap.put("job_source", request.getString("job_source"));
        }

        if (request.contains("driver_note")) {
            parameterMap.put("driver_note", request.getString("driver_note"));
        }

        // This must follow the job_id copy above. For example, job_id "42" gives the hash input
        // "42web". A Request without job_id gives "nullweb", because HashMap.get returns null and
        // concatenation writes it as "null".
        String str0 = parameterMap.get("job_id") + "web";
        String secretKey = "YOUR_HASH_SALT";
        String authHash = CommonUtils.getHash(str0, secretKey, "MD5");
        parameterMap.put("hs", authHash);
        // Application Version Code and Version Name
        String appVersion = SharedPrefUtils.getString("app_version", "-1");
        parameterMap.put("app_version", appVersion);
        String appVersionCode = SharedPrefUtils.getString("app_version_code", "-1");
        // Unsaved version preferences are posted as "-1".
        parameterMap.put("app_version_code", appVersionCode);


        NetworkConnection networkConnection = new NetworkConnection(context,
                NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "business/update_mob_busi_job");

        // set the parameters
        networkConnection.setParameters(parameterMap);
        networkConnection.setSslValidationEnabled(true);

        // set UserAgent
        String userAgent = System.getProperty("http.agent") + ".";
        networkConnection.setUserAgent(userAgent);

        // A ConnectionException from execute ends the method here, so no Bundle is returned.
        NetworkConnection.ConnectionResult result = networkConnection.execute();
        Log.d("UpdateUserProfileOperation", "Update User Profile " + result.body);
        final Bundle bundle = new Bundle();
        // The check is a prefix match on the raw body, so "success" followed by any further text
        // counts. A null body, leading whitespace or any other reply gives false.
        if (result.body != null && result.body.startsWith("success")) {
            bundle.putBoolean("isSuccess", true);
        } else {
            bundle.putBoolean("isSuccess", false);
        }
        return bundle;
    }
}
