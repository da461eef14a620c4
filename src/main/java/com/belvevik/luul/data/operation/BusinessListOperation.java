/*
 * Loads a page of nearby businesses from business/get_businesses for the current location and
 * category, with an optional search word. The response is parsed into summaries, and a null parse
 * raises DataException. For the register-time request type, only the count is returned, under
 * existing_count. For every other type, the summaries are inserted into the business content
 * provider in one batch and a null bundle is returned. getContentValuesFromBusinessWrapper maps
 * each summary to the provider's column values.
 */
package com.belvevik.luul.data.operation;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.factory.BusinessJsonFactory;
import com.belvevik.luul.data.model.BusinessWrapperSummary;
import com.belvevik.luul.data.provider.NbsContent.DbBusinessWrapper;
import com.belvevik.luul.data.provider.NbsContent.DbBusinessWrapper.Columns;
import com.belvevik.luul.data.requestmanager.NbsRequestFactory;
import com.belvevik.luul.managers.StateManager;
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

public final class BusinessListOperation implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException {
		String serviceUrl = NbsBaseApplication.getInstance()
				.getPrimaryServicesRootUrl()
				+ "business/get_businesses";
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put(
				"appId",
				NbsBaseApplication.getInstance().getAppId());
		String countryId = SharedPrefUtils.getString(
				"nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
		parameterMap.put("nativeCountryId", countryId);
		// Category type
		parameterMap.put(
				"categoryTypeId",
				request.getString("com.belvevik.luul.extra.categoryTypeId"));
		// Distance unit of measurement
		parameterMap.put(
				"distUnitMeasure",
				request.getString("com.belvevik.luul.extra.distUnitMeasure"));
		// Accuracy of the user's location
		parameterMap.put("accuracy",
				request.getString("com.belvevik.luul.extra.accurancey"));
		// The last id sent from the server and this is used to create the
		// paging.
		parameterMap.put("lastId",
				request.getString("com.belvevik.luul.extra.lastId"));
		parameterMap.put("latitude",
				request.getString("com.belvevik.luul.extra.latitude"));
		parameterMap.put("longitude",
				request.getString("com.belvevik.luul.extra.longitude"));
		parameterMap.put("limit",
				request.getString("com.belvevik.luul.extra.limit"));
		parameterMap.put("showPopular",
				request.getString("com.belvevik.luul.extra.show_popular"));

		// The hash is derived from the latitude extra alone, the same string sent as the latitude
		// parameter.
		final String hashKey = CommonUtils.getHash(
				request.getString("com.belvevik.luul.extra.latitude"),
				"HASH_SALT_PLACEHOLDER",
				"MD5");

		parameterMap.put("hs", hashKey);
		// Requires a logged-on user with a user object. Without one, this line throws
		// NullPointerException before any network call is made.
		parameterMap.put(
				"user_id",
				String.valueOf(StateManager.getInstance()
						.getCurrentLoggedOnUserWrapper().getUser().getId()));

		// Add the app version
		final String appVersion = SharedPrefUtils.getString(
				"app_version",
				"-1");
		parameterMap.put("app_version", appVersion);
		final String appVersionCode = SharedPrefUtils.getString(
				"app_version_code",
				"-1");
		parameterMap.put("app_version_code", appVersionCode);
		
		// searchWord is added only when the extra is present, so a null extra leaves the key out
		// instead of sending a null value.
		if (request.getString("com.belvevik.luul.extra.searchWord") != null) {
			parameterMap.put("searchWord",
					request.getString("com.belvevik.luul.extra.searchWord"));
		}
		
		NetworkConnection networkConnection = new NetworkConnection(context,
				serviceUrl);
		networkConnection.setParameters(parameterMap);
		networkConnection.setSslValidationEnabled(true);
		final String USER_AGENT = System.getProperty("http.agent") + ".";
		networkConnection.setUserAgent(USER_AGENT);

		NetworkConnection.ConnectionResult result = networkConnection.execute();
		ArrayList<BusinessWrapperSummary> sfs = BusinessJsonFactory
				.parseResult(result.body);
	
		// If no list could be parsed then something has gone wrong,
		// so raise a data exception.
		if ((sfs == null)) {
			throw new DataException();
		} 

		// Result bundle to return
		Bundle resultBundle = null;
		int businessListSize = sfs.size();
		// The register request type skips storage entirely. An empty list there still yields a
		// bundle with existing_count 0.
		if (request.getRequestType() == NbsRequestFactory.REQUEST_TYPE_BUSINESS_LIST_FOR_REGISTER) {
			resultBundle = new Bundle();
			resultBundle.putInt("existing_count", businessListSize);

		} else {
			// An empty page writes nothing and returns a null bundle.
			if (businessListSize > 0) {
				ArrayList<ContentProviderOperation> operationListBusinesses = new ArrayList<ContentProviderOperation>();
				// Builds one insert per summary, in the order the server returned them.
				for (int i = 0; i < businessListSize; i++) {

					operationListBusinesses.add(ContentProviderOperation
							.newInsert(DbBusinessWrapper.CONTENT_URI)
							.withValues(
									getContentValuesFromBusinessWrapper(sfs.get(i)))
							.build());
				}
				// All inserts are applied as a single batch. Either provider failure is reported
				// to ACRA only when that logging level is enabled, and is then rethrown as
				// DataException so the request service sees the request as failed.
				try {
					context.getContentResolver().applyBatch(
							"com.bengaliapp.app.provider.NbsProvider", operationListBusinesses);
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
		}
		return resultBundle;
	}

	/**
	 * Copies one summary into a ContentValues row keyed by the provider's column names, storing
	 * each field as the summary's getter returns it.
	 */
	private ContentValues getContentValuesFromBusinessWrapper(
			BusinessWrapperSummary bsWrapper) {

		ContentValues cv = new ContentValues();
		cv.put(Columns.BUSINESS_ID.getName(), bsWrapper.getId());
		cv.put(Columns.DISTANCE.getName(), bsWrapper.getDistance());
		cv.put(Columns.BUSINESS_NAME.getName(), bsWrapper.getBusinessName());
		cv.put(Columns.PROFILE_PHOTO_URL.getName(),
				bsWrapper.getProfilePhotoUrl());
		// address
		cv.put(Columns.ADDRESS_ID.getName(), bsWrapper.getAddressId());
		cv.put(Columns.ADDRESS_LINE1.getName(), bsWrapper.getAddressLine1());
		cv.put(Columns.ADDRESS_LINE2.getName(), bsWrapper.getAddressLine2());
		cv.put(Columns.ADDRESS_LINE3.getName(), bsWrapper.getAddressLine3());
		cv.put(Columns.TOWN.getName(), bsWrapper.getTown());
		cv.put(Columns.COUNTRY.getName(), bsWrapper.getCountry());
		cv.put(Columns.POSTAL_CODE.getName(), bsWrapper.getPostalCode());

		// The address date is stored as text of day, month and four-digit year separated by
		// dashes, with day and month padded to two digits. With no date, the column gets the text
		// 0000 instead.
		if (bsWrapper.getAddressLastUpdated() != null) {
			final SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
			final String reportDate = df
					.format(bsWrapper.getAddressLastUpdated());
			cv.put(Columns.ADDRESS_LAST_UPDATED.getName(),
					reportDate);
		} else {
			cv.put(Columns.ADDRESS_LAST_UPDATED.getName(), "0000");
		}
		return cv;
	}
}
