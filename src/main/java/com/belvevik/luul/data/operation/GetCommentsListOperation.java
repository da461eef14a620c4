/*
 * Fetches one page of comments for a home feed item from the server and stores them in the local
 * comment content provider. execute builds a parameter map from application settings, the request
 * extras and the logged-on user held by StateManager, sends it through a NetworkConnection and
 * parses the body with UsersListJsonFactory. Comments written by users blocked in either direction
 * are dropped unless they are the current user's own, and the rest are inserted in one applyBatch
 * call. Nothing is handed back to the caller, so results reach screens only through the provider,
 * and StateManager must already hold a logged-on user because its id is read directly.
 */
package com.belvevik.luul.data.operation;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.factory.UsersListJsonFactory;
import com.belvevik.luul.data.model.FeedCommentExtended;
import com.belvevik.luul.data.provider.CommentContent;
import com.belvevik.luul.managers.StateManager;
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
 * Class containing the operation to get the comments list of a feed from the server.
 */
public final class GetCommentsListOperation implements RequestService.Operation {
	
    @Override
    public Bundle execute(Context context, Request request)
            throws ConnectionException, DataException {
        
        final String url = NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()+"user/get_comments";

        // Builds the parameters
        HashMap<String, String> parameterMap = new HashMap<String, String>();
    	
        //standard parameters
        parameterMap.put("appId", NbsBaseApplication.getInstance().getAppId());
        // A country id saved in shared preferences is used when present; the application's own
        // native country id is passed as the fallback value.
        String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
		parameterMap.put("nativeCountryId", nativeCountryId);
        
		// Add all the query-specific parameters
		parameterMap.put("lastId", request.getString("com.belvevik.luul.extra.lastId"));
		// Both values come straight from the request extras, so a missing extra puts a null value
		// into the map.
		parameterMap.put("home_feed_id", request.getString("home_feed_id"));
		
        // hs is built from the fetch limit string followed by the user id, hashed by
        // CommonUtils.getHash with the salt constant and MD5; for limit "20" and user id 42 the
        // input is "2042", and a missing limit becomes the text "null" through String.valueOf.
        parameterMap.put("hs", CommonUtils.getHash((new StringBuilder(String.valueOf(request.getString("com.belvevik.luul.extra.userSummaryFetchlimit")))).append(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()).toString(), "HASH_SALT_PLACEHOLDER", "MD5"));
		// The same extra feeds the hash above, so sending a different limit here without changing
		// the hash input would make the two disagree.
		parameterMap.put("fetch_limit", request.getString("com.belvevik.luul.extra.userSummaryFetchlimit"));
		parameterMap.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
        
    	//add version related params
    	String app_version = SharedPrefUtils.getString("app_version", "-1");
 		// Version values are "-1" when they were never stored in preferences.
 		parameterMap.put("app_version", app_version);
 		String app_version_code = SharedPrefUtils.getString("app_version_code", "-1");
 		parameterMap.put("app_version_code", app_version_code);

        // Builds a NetworkConnection and sets its parameters and SSL context
        NetworkConnection networkConnection = new NetworkConnection(context, url);
        networkConnection.setParameters(parameterMap);
        networkConnection.setSslValidationEnabled(true);
        
        // If the http.agent property is unset, string concatenation yields the agent "null.".
        String old_user_agent = System.getProperty("http.agent");
        String new_user_agent = old_user_agent+".";
        //use the system user agent with a trailing dot
        networkConnection.setUserAgent(new_user_agent);

        // Runs the request synchronously on the calling thread, and connection failures leave the
        // method from here.
        NetworkConnection.ConnectionResult result = networkConnection.execute();

		// we parse the new comments got from the server 
        ArrayList<FeedCommentExtended> newFeedCommentExtendedsList = UsersListJsonFactory.parseFeedCommentResult(result.body);

        // If parsing fails, we throw an exception
        if (newFeedCommentExtendedsList == null) {
            // Only a null parse result is treated as a failure; an empty list is valid and just
            // skips the database step.
            throw new DataException();
        }
        
        int size = newFeedCommentExtendedsList.size();
        
        // With zero comments no batch is built or applied, so the provider is untouched.
        if (size > 0)
        {
        	ArrayList<ContentProviderOperation> operationListUsers = new ArrayList<ContentProviderOperation>();

        	for (int i = 0; i < size; i++)
        	{
        		// skip comments from blocked users or users who blocked me, except my own comments
        		if(((StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUsersWhoBlockedMe() != null && StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUsersWhoBlockedMe().size() > 0 && 
        				StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUsersWhoBlockedMe().contains(String.valueOf(newFeedCommentExtendedsList.get(i).getCommenterId())))
        			|| (StateManager.getInstance().getCurrentLoggedOnUserWrapper().getBlockedUsers() != null && StateManager.getInstance().getCurrentLoggedOnUserWrapper().getBlockedUsers().size() > 0 && 
        				StateManager.getInstance().getCurrentLoggedOnUserWrapper().getBlockedUsers().contains(String.valueOf(newFeedCommentExtendedsList.get(i).getCommenterId())))) &&
        				StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId().intValue() != newFeedCommentExtendedsList.get(i).getCommenterId())
        			continue;
        			
        		// Reached when the commenter id, compared as a string, is in neither the blocked
        		// list nor the blocked-me list, or is the current user; for example with blocked
        		// list ["7"], commenter 7 is skipped for user 3 but kept when user 7 is logged on.
        		operationListUsers.add(ContentProviderOperation.newInsert(CommentContent.CommentMessage.CONTENT_URI)
                        .withValues(CommonUtils.getContentValuesFromFeedCommentExtended(newFeedCommentExtendedsList.get(i)))
                        .build());
        	}  
        	
        	// Applies all the insert operations to the Content Provider in a single batch
            try {
                // Rows are only inserted here, never deleted or replaced, and the authority string
                // must match the provider that serves CommentContent.CommentMessage.CONTENT_URI.
                context.getContentResolver().applyBatch("com.bengaliapp.app.provider.CommentProvider", operationListUsers);
            } catch (RemoteException e) {
            	// The exception is reported only when the debug logging flag is on; in both
            	// branches it is rethrown as DataException.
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

        // Returns no bundle; callers read the stored comments from the provider.
        return null;
    }
}
