/*
 * Downloads the list of business jobs for one agent and inserts each of them into the local jobs
 * content provider. execute fills a parameter map from application settings, the request extras
 * and the logged-on user from StateManager, calls the endpoint through NetworkConnection and
 * parses the body with BusinessJsonFactory. Every parsed job is turned into ContentValues by
 * CommonUtils and written in a single applyBatch call, with no filtering. The method returns
 * nothing, so screens see the jobs only through the provider.
 */
package com.belvevik.luul.data.operation;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.factory.BusinessJsonFactory;
import com.belvevik.luul.data.provider.MyJobsContent;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.MobileBusiJob;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class containing the operation to get the business jobs list of an agent from the server.
 */
public final class GetJobsListOperation implements RequestService.Operation {
	
    @Override
    public Bundle execute(Context context, Request request)
            throws ConnectionException, DataException {
        
        final String url = NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()+"business/get_mob_busi_job_list";

        // Builds the parameters
        HashMap<String, String> parameterMap = new HashMap<String, String>();
    	
        //standard parameters
        parameterMap.put("appId", NbsBaseApplication.getInstance().getAppId());
        // The stored country id wins over the application's native country id, which serves as the
        // fallback argument.
        String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
		parameterMap.put("nativeCountryId", nativeCountryId);
        
		// Add all the query-specific parameters
		parameterMap.put("lastId", request.getString("com.belvevik.luul.extra.lastId"));
		parameterMap.put("agent_id", request.getString("agent_id"));
		
        // hs hashes the agent id followed by the literal "web", salted and using MD5; agent "15"
        // gives the input "15web", and a missing agent_id gives "nullweb".
        parameterMap.put("hs", CommonUtils.getHash((new StringBuilder(String.valueOf(request.getString("agent_id")))).append("web").toString(), "HASH_SALT_PLACEHOLDER", "MD5"));
		// The page size is sent as limit here, although the same extra is named fetch_limit by the
		// comments operation.
		parameterMap.put("limit", request.getString("com.belvevik.luul.extra.userSummaryFetchlimit"));
        
    	//add version related params
    	String app_version = SharedPrefUtils.getString("app_version", "-1");
 		parameterMap.put("app_version", app_version);
 		String app_version_code = SharedPrefUtils.getString("app_version_code", "-1");
 		parameterMap.put("app_version_code", app_version_code);
 		// Requires a logged-on user in StateManager, since its id is read without a check.
 		parameterMap.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));

        // Builds a NetworkConnection and sets its parameters and SSL context
        NetworkConnection networkConnection = new NetworkConnection(context, url);
        networkConnection.setParameters(parameterMap);
        networkConnection.setSslValidationEnabled(true);
        
        // An unset http.agent property turns into the agent "null." after concatenation.
        String old_user_agent = System.getProperty("http.agent");
        String new_user_agent = old_user_agent+".";
        //use the system user agent with a trailing dot
        networkConnection.setUserAgent(new_user_agent);

        // Blocking network call; connection errors propagate to the request service as the
        // declared exceptions.
        NetworkConnection.ConnectionResult result = networkConnection.execute();

		// we parse the jobs got from the server 
        ArrayList<MobileBusiJob> mobileBusiJobsList = BusinessJsonFactory.parseMobileBusinessJobResult(result.body);

        // If parsing fails, we throw an exception
        if (mobileBusiJobsList == null) {
            // A null list means the body could not be parsed; an empty list falls through and
            // inserts nothing.
            throw new DataException();
        }
        
        int size = mobileBusiJobsList.size();
        
        if (size > 0)
        {
        	ArrayList<ContentProviderOperation> operationListUsers = new ArrayList<ContentProviderOperation>();

        	for (int i = 0; i < size; i++)
        	{	
        		// Unlike comments, jobs are not filtered, so each parsed job becomes one insert.
        		operationListUsers.add(ContentProviderOperation.newInsert(MyJobsContent.Job.CONTENT_URI)
                        .withValues(CommonUtils.getContentValuesFromMobileBusinessJob(mobileBusiJobsList.get(i)))
                        .build());
        	}  
        	
        	// Applies all the insert operations to the Content Provider in a single batch
            try {
                // Inserts only, so jobs already stored stay in place alongside the new rows.
                context.getContentResolver().applyBatch("com.bengaliapp.app.provider.MyJobsProvider", operationListUsers);
            } catch (RemoteException e) {
            	// Reporting depends on the debug logging flag, while the wrapping into
            	// DataException always happens.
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

        // No result bundle; the jobs are read back from the provider.
        return null;
    }
}
