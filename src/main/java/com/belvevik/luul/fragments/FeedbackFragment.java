/*
 * Shows a feedback form with a category spinner, a message field and send and clear buttons, each
 * button opening a yes/no confirmation dialog only when the message is non-empty. Confirming a
 * send builds a string map from the chosen category, the session id, the message and the logged-on
 * user's id and email, records an analytics event and hands the map to StateManager for the
 * web-service call. For the first category the map also gets the device, network, locale and
 * app-version fields that getPhInfo collects. getPhInfo reads system services through
 * getActivity(), so it needs an attached activity.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class FeedbackFragment extends BaseNavigationFragment {

	private final static String TAG = "FeedbackFragment";

		
	public static final FeedbackFragment newInstance() {
		FeedbackFragment upgradeAccountFragment = new FeedbackFragment();
		return upgradeAccountFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setTitle(getResources().getString(R.string.send_feedback));
		
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = null;
		// Without an attached activity no view is built, so the buttons and spinner are never set
		// up.
		if (getActivity() == null) {
			return null;
		}			
		
		rootView = SkinSelector.getViewGroup(getThemeSelection(), getActivity(), inflater, container, R.layout.feedback);
	
		final Spinner feebackCatSpinner = (Spinner) rootView.findViewById(R.id.feeback_cat_spinner);
		// Spinner positions follow the order of the feedback_category_labels array, and the send
		// handler gives meaning only to positions 0, 1 and 2.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.feedback_category_labels, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		feebackCatSpinner.setAdapter(adapter);
		
		final EditText feedText = (EditText)rootView.findViewById(R.id.feedback_textedit);
		
		Button sendButton = (Button) rootView.findViewById(R.id.btn_send_feedback);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty message makes the click do nothing, but text made only of spaces is not
				// empty and still opens the dialog.
				if(feedText.getText().toString().equals("")){
					
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					// setCancelable(false) means the dialog closes only through its yes or no
					// button.
					builder.setMessage(R.string.send_feedback_body)
					.setCancelable(false)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							// The category and the message are read when yes is pressed, not when
							// send was tapped.
							int selectedFeedBackCategory = feebackCatSpinner.getSelectedItemPosition();
							Map<String, String> feedbackMapData = new HashMap<String, String>();
							// This type stays in place for position 0 and for any position outside
							// 0 to 2, and those other positions add no category key.
							String feedBackType = "PROBLEM_WITH_APPLICATION";
							// Example: position 1 stores feedback_suggestion_key = "1" and records
							// the action FEEDBACK_SENT_SUGGESTION, while only position 0 merges in
							// the device details.
							if(0 == selectedFeedBackCategory){
								Map<String, String> phoneDataMap = getPhInfo();
								if(phoneDataMap!=null && phoneDataMap.size()>0){
									feedbackMapData.putAll(phoneDataMap);
								}
								feedbackMapData.put("feedback_problem_with_application_key", String.valueOf(selectedFeedBackCategory));
								
							}else if(1 == selectedFeedBackCategory){
								feedbackMapData.put("feedback_suggestion_key", String.valueOf(selectedFeedBackCategory));
								 feedBackType = "SUGGESTION";
							}else if(2 == selectedFeedBackCategory){
								feedbackMapData.put("feedback_other_feedback_key", String.valueOf(selectedFeedBackCategory));
								 feedBackType = "OTHER_FEEDBACK";
							}
							CommonUtils.sendEventGAnalytics("COMMUNICATIONS", "FEEDBACK_SENT_"+feedBackType, null);
							// A missing session id is sent as an empty string.
							feedbackMapData.put("session_id", SharedPrefUtils.getString("session_id", ""));
							feedbackMapData.put("feedback_message", feedText.getText()
									.toString());
							// Needs a logged-on user wrapper holding a user, and String.valueOf
							// turns a null email into the text "null".
							feedbackMapData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
							feedbackMapData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
										

										// The map is handed to StateManager and its result is not
										// handled here.
										StateManager.getInstance().callSendFeedbackWS(
												feedbackMapData);
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						// No adds no action of its own and just closes the dialog.
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					builder.setTitle(R.string.send_feedback_title);
					AlertDialog alert = builder.create();
					alert.show();
					
					
				}
			}
		});
		Button clearButton = (Button) rootView.findViewById(R.id.btn_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(feedText.getText().toString().equals("")){
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(R.string.clear_text_body)
					.setCancelable(false)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The text is cleared only after the user confirms.
							feedText.setText("");
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					builder.setTitle(R.string.clear_text_title);
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
	}
	
	
	
	/**
	 * Returns a new map of string values for the feedback request. connection_type,
	 * nbs_app_version and user_selected_language are always set, and every other key is added only
	 * when its check below passes. It also writes the chosen device_id into shared preferences as
	 * a side effect.
	 */
	public Map<String, String> getPhInfo() {
		
		Map<String, String> phoneMapData = new HashMap<String, String>();
		
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		
		
		
		ConnectivityManager connMgr = (ConnectivityManager) (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is checked first, so with both networks up the result is WiFi, and any connected
		// mobile network is labelled 3G.
		NetworkInfo mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		//set value for connection_type key
		if(mWifi != null && mWifi.isAvailable() && mWifi.isConnectedOrConnecting()){
			phoneMapData.put("connection_type", "WiFi");
		}else if(mobile != null && mobile.isAvailable() && mobile.isConnectedOrConnecting()){
			phoneMapData.put("connection_type", "3G");
		}else{//unknown
			phoneMapData.put("connection_type", "UNKNOWN");
		}
		
		//set value for time_zone key
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		// The daylight flag is false, so the standard-time short name is reported even while
		// daylight saving is in effect.
		if(!TextUtils.isEmpty(tz.getDisplayName(false, TimeZone.SHORT))){
			phoneMapData.put("timezone", tz.getDisplayName(false, TimeZone.SHORT));
		}
		
		// Without a TelephonyManager only device_id is filled, taken from ANDROID_ID.
		if(tm!=null){//phone functionality available
			
			//set value for imsi key
			if(!TextUtils.isEmpty(tm.getSubscriberId())){
				phoneMapData.put("imsi", tm.getSubscriberId());
			}
		    
		    //set value for device_id key
			if(TextUtils.isEmpty(tm.getDeviceId()) || tm.getDeviceId().equals("000000000000000") || tm.getDeviceId().equals("unknown") || tm.getDeviceId().equals("0")){
				try{
					phoneMapData.put("device_id", Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
					SharedPrefUtils.putString("device_id", Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
				}catch(Exception e){
				
			}	
			}else{
			phoneMapData.put("device_id", tm.getDeviceId());
			SharedPrefUtils.putString("device_id", tm.getDeviceId());
			}
			
			//set value for network key
			if(!TextUtils.isEmpty(tm.getNetworkOperatorName())){
				phoneMapData.put("network", tm.getNetworkOperatorName());
			}
			
			//set value for network_type key
			if(tm.getNetworkType()>-1){
				// The network type is stored as its integer code.
				phoneMapData.put("network_type", String.valueOf(tm.getNetworkType()));
			}
			
			//set value for sim_serial_number key
			if(!TextUtils.isEmpty(tm.getSimSerialNumber())){
				phoneMapData.put("sim_serial_number", tm.getSimSerialNumber());
			}
			
			//set value for is_roaming key
			phoneMapData.put("is_roaming", String.valueOf(tm.isNetworkRoaming()));
			
			//set value for msisdn key
			if(!TextUtils.isEmpty(tm.getLine1Number())){
				phoneMapData.put("msisdn", tm.getLine1Number());
			}
			
						
			// Get mcc and mnc
	
			String mcc_mnc = tm.getSimOperator();
			if (mcc_mnc != null) {
			    try {
			        // The SIM operator string is split after its third character, so "12345" gives
			        // mcc "123" and mnc "45", and strings of four or fewer characters add neither
			        // key.
			        if (mcc_mnc.length()>4) {
			            phoneMapData.put("mcc", mcc_mnc.substring(0, 3));
			            phoneMapData.put("mnc", mcc_mnc.substring(3, mcc_mnc.length()));
			        }
			    } catch (Exception ex) {
			       
			    	// The exception is sent to ACRA only when that debug flag is on, and the stack
			    	// trace is printed in either case.
			    	if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
						CommonUtils.sendCaughtExceptionToAcra(ex);
					}
			    	ex.printStackTrace();
			    }
			}
			
			
		}else{//unknown
			try{
				phoneMapData.put("device_id", Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
				SharedPrefUtils.putString("device_id", Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
			}catch(Exception e){
			
		}
		}
		
		//set value for os_version key
		if(android.os.Build.VERSION.RELEASE!=null){
			phoneMapData.put("os_version", android.os.Build.VERSION.RELEASE);
		}
		
		//set value for device_model key
		if(android.os.Build.MODEL!=null){
			phoneMapData.put("device_model", android.os.Build.MODEL);
		}
		
		//set value for device key
		if(android.os.Build.DEVICE!=null){
			phoneMapData.put("device", android.os.Build.DEVICE);
		}
		
		//set value for device_manufacturer key
		if(android.os.Build.MANUFACTURER!=null){
			phoneMapData.put("device_manufacturer", android.os.Build.MANUFACTURER);
		}
		
		//set value for device_board key
		if(android.os.Build.BOARD!=null){
			phoneMapData.put("device_board", android.os.Build.BOARD);
		}
	
		//set value for device_brand key
		if(android.os.Build.BRAND!=null){
			phoneMapData.put("device_brand", android.os.Build.BRAND);
		}
	
		//set value for device_os_id key
		if(Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID)!=null){
			// The same ANDROID_ID can also appear under device_id.
			phoneMapData.put("device_os_id", Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
		}
		
		//set value for device_locale_lang key
		if(Locale.getDefault().getLanguage()!=null){
			phoneMapData.put("device_locale_lang", Locale.getDefault().getLanguage());
		}
		
		//set value for device_locale_country key
		if(Locale.getDefault().getLanguage()!=null){
			phoneMapData.put("device_locale_country", Locale.getDefault().getCountry());
		}
		
		//set value for nbs_app_version key
		String nbsAppVersion = "0";
		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			nbsAppVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			e.printStackTrace();
		}
		phoneMapData.put("nbs_app_version", nbsAppVersion);
		
		
		//set value for user_selected_language key
		SharedPrefUtils.getInt("lastSelectedLang", 0);
		String userSelectedLanguage = "UNKNOWN";
		
		// This comes from the default locale's language code, and any language other than the two
		// checked gives UNKNOWN.
		if(Locale.getDefault().getLanguage()!=null && Locale.getDefault().getLanguage().equalsIgnoreCase("bn")){
			userSelectedLanguage = "SOMALI";
		}else if(Locale.getDefault().getLanguage()!=null && Locale.getDefault().getLanguage().equalsIgnoreCase("en")){
			userSelectedLanguage = "ENGLISH";
		}
		phoneMapData.put("user_selected_language", userSelectedLanguage);
		
		return phoneMapData;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A screen view is recorded each time the fragment starts, not only on first creation.
		CommonUtils.recordScreenViewGAnalytics("FeedbackFragment");
	}
	

}
