/*
 * Collects an email and password, checks them locally, and passes valid input to
 * StateManager.callLoginWS together with this activity. onLoginComplete then reads the response
 * that StateManager holds. A user with an id counts as success: credentials and ids are written to
 * shared preferences and the activity finishes with RESULT_OK. Anything else has its server error
 * code turned into a message. Every message is shown through ScrollingForm.onError, keyed by the
 * field names registered in onCreate, and each handler catches exceptions and reports them to ACRA
 * only when that debug level is enabled.
 */
package com.belvevik.luul.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.ScrollingForm;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseSlidingMenuActivity {

	//Constants
	private static final String TAG = "LoginActivity";
	/**
	 * These keys must match the names registered with scrollingForm.addFieldError in onCreate,
	 * since every error map in this class is keyed by them.
	 */
	private static final String USER_FIELD_NAME = "user";
	private static final String PASSWORD_FIELD_NAME = "password";

	public static final String EXTRA_SESSIONID = "SESSIONID";
	public static final String EXTRA_WAS_REGISTRATION = "WAS_REGISTRATION";

	//View
	private AutoCompleteTextView userText;
	private EditText passwordText;
	private ScrollingForm scrollingForm;

	//Helper methods

	private LinkedHashMap<String, String> doClientValidation(String userName, String password){
		//validate fields on app side
		LinkedHashMap<String, String> errorLinkedHashMap = new LinkedHashMap<String, String>();	
		// Returns an empty map when the input passes. Every check puts into one of the same two
		// keys, so a later failing check replaces an earlier message while keeping the key's
		// position: an empty user name first gets the missing-email message, then fails the
		// '@'/'.' check and ends with the invalid-format message.
		try {
			if ((TextUtils.isEmpty(userName))){    
				errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.missing_email_field));
			}
			if ((TextUtils.isEmpty(password))){    
				errorLinkedHashMap.put(PASSWORD_FIELD_NAME, getResources().getString(R.string.missing_password_field));
			}
			// Also true for an empty password, which is then put twice with the same message;
			// "abc" (length 3) fails here too, so at least 4 characters are needed.
			if(password.length()<= 3) {
				errorLinkedHashMap.put(PASSWORD_FIELD_NAME, getResources().getString(R.string.missing_password_field));
			}
			// Reads the field's current text rather than the userName argument; the address needs
			// both an '@' and a '.' anywhere in it, so "a@b" fails while "a.b@c" passes.
			if(!userText.getText().toString().contains("@") || (!userText.getText().toString().contains("."))){
				errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.invalid_email_format)); 
			}

			Pattern whiteSpace = Pattern.compile("\\s");
			Matcher matcher = whiteSpace.matcher(userName);
			boolean found = matcher.find();
			if (found) {
				errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.invalid_email_format));
			}

		} catch (Exception e) {
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
				CommonUtils.sendCaughtExceptionToAcra(e);
		}
		return errorLinkedHashMap;
	}
	

	private void loginSuccessful(Intent data) 
	{
		// Hands RESULT_OK and the given intent back to the caller, then closes this screen.
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Dispatches on view id for the login, forgot-password and register buttons; any other id does
	 * nothing.
	 */
	public void onClick(View view) {
		try {
			int id = view.getId();
			if(id == R.id.login_button){
				// Resets the form before validating, so messages from an earlier attempt do not
				// remain next to this attempt's result.
				scrollingForm.clearForm();
				String user = userText.getText().toString();
				String password = passwordText.getText().toString();	
				if (user != null) {
					user = user.trim();
				}
				// Validation gets the trimmed name, and that trimmed name is also what is sent to
				// the server; the password is passed exactly as typed.
				LinkedHashMap<String, String> errorLinkedHashMap = doClientValidation(user.trim(), password);
				if(errorLinkedHashMap.size()>0){							
					scrollingForm.onError(errorLinkedHashMap);
				}else{
					// Both flags go to callLoginWS as the string "false", not as booleans, along
					// with this activity.
					String loginWithPin = "false";
					String automaticLogin = "false";
					StateManager.getInstance().callLoginWS(user, password,loginWithPin, this, automaticLogin);
				}
				// Sent on every press of the login button, whether validation failed or the login
				// call was made.
				CommonUtils.sendEventGAnalytics("APP_LOGIN", "FACEBOOK_LOGIN_USER_NAME_PASSWORD",null);
			}else if(id == R.id.forgot_pwd){
				// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of the
				// target in the task, instead of stacking a new copy on top.
				startActivity(new Intent(this, RequestPasswordActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}else if (id == R.id.register_button) {
				startActivity(new Intent(this, RegisterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		} catch (Exception e) {
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
				CommonUtils.sendCaughtExceptionToAcra(e);
		}
	}

	//Overrides

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try {

			setThemedView(R.layout.login);
			getSupportActionBar().setHomeButtonEnabled(false);
			Button backButton = (Button) findViewById(R.id.backbutton);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					finish();
				}
			});	

			userText = (AutoCompleteTextView) findViewById(R.id.user);
			//get all emails linked to devices accounts
			Set<String> allAccounts = CommonUtils.getAllAccounts(this);
			//populate the autoEdittext with alllAccounts
			if(allAccounts !=null && allAccounts.size() > 0){	        
				// Suggestions come from the email addresses of the device's accounts; nothing is
				// attached when that set is null or empty.
				ArrayAdapter<String> autofillAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(allAccounts));
				userText.setAdapter(autofillAdapter);
				// With a threshold of 1 the dropdown appears after the first typed character.
				userText.setThreshold(1);
			}

			passwordText = ((EditText) findViewById(R.id.password));
			passwordText.setTypeface(Typeface.DEFAULT);

			scrollingForm = ((ScrollingForm) findViewById(R.id.scrolling_form));
			// Links each error key to its input view, so a map entry keyed "user" or "password" is
			// shown on that field.
			scrollingForm.addFieldError(USER_FIELD_NAME, 0,R.id.user);
			scrollingForm.addFieldError(PASSWORD_FIELD_NAME, 0,R.id.password);	    

			getSlidingMenu().setTouchModeAbove(2);

			// Other screens can open this one with a boolean extra plus an "email" extra; each of
			// the five flags prefills the email, shows its own message under the user field and
			// moves focus to the password. RequestPasswordActivity sets "just_password_requested"
			// after a successful request.
			if (getIntent().getBooleanExtra("just_password_requested", false)) {
				String passwordRequestedEmail=getIntent().getStringExtra("email");
				userText.setText(passwordRequestedEmail);
				LinkedHashMap<String, String> errorLinkedHashMap = new LinkedHashMap<String, String>();	
				errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.your_password_has_been_sent_to_your_email));
				scrollingForm.onError(errorLinkedHashMap);
				passwordText.requestFocus();
			}

			// Each block builds its own map, so if several flags are set, onError is called once
			// per flag in this order.
			if (getIntent().getBooleanExtra("account_is_deleted", false)) {
				String accountIsDeletedEmail=getIntent().getStringExtra("email");
				userText.setText(accountIsDeletedEmail);
				LinkedHashMap<String, String> errorLinkedHashMap = new LinkedHashMap<String, String>();	
				errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.user_account_deleted));
				scrollingForm.onError(errorLinkedHashMap);
				passwordText.requestFocus();
			}
			
			if (getIntent().getBooleanExtra("account_is_suspended", false)) {
				String accountIsSuspendedEmail=getIntent().getStringExtra("email");
				userText.setText(accountIsSuspendedEmail);
				LinkedHashMap<String, String> errorLinkedHashMap = new LinkedHashMap<String, String>();	
				errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.user_account_suspended));
				scrollingForm.onError(errorLinkedHashMap);
				passwordText.requestFocus();
			}
			
			if (getIntent().getBooleanExtra("device_blacklisted_error", false)) {
				String accountIsDeletedEmail=getIntent().getStringExtra("email");
				userText.setText(accountIsDeletedEmail);
				LinkedHashMap<String, String> errorLinkedHashMap = new LinkedHashMap<String, String>();	
				errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.device_blacklisted_error));
				scrollingForm.onError(errorLinkedHashMap);
				passwordText.requestFocus();
			}
			
			if (getIntent().getBooleanExtra("blacklisted_device_for_good", false)) {
				String accountIsDeletedEmail=getIntent().getStringExtra("email");
				userText.setText(accountIsDeletedEmail);
				LinkedHashMap<String, String> errorLinkedHashMap = new LinkedHashMap<String, String>();	
				errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.blacklisted_device_for_good));
				scrollingForm.onError(errorLinkedHashMap);
				passwordText.requestFocus();
			}
			
		} catch (Exception e) {
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
				CommonUtils.sendCaughtExceptionToAcra(e);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "onRestart");
		// Clears messages left from before the activity was stopped when the user comes back to
		// it.
		scrollingForm.clearForm();
	}

	public void onLoginComplete() {

		//test for success of failure of login

		try {
			// Success needs the whole chain of response, user wrapper, user and user id to be
			// non-null; any missing link falls to the error branch.
			if ((StateManager.getInstance().getUserSimpleServerResponse()!=null) && 
					(StateManager.getInstance().getUserSimpleServerResponse().getUserWrapper()!=null) && 
					(StateManager.getInstance().getUserSimpleServerResponse().getUserWrapper().getUser()!=null) &&
					(StateManager.getInstance().getUserSimpleServerResponse().getUserWrapper().getUser().getId() != null))
			{
				//check if a user that was previously logged in
				String lastEmailUserLoggedIn=SharedPrefUtils.getString("email", "");
				// When the typed email differs from the last saved one, the previous account's
				// login-option and PIN keys are removed before the new values are written.
				if (!lastEmailUserLoggedIn.equals(userText.getText().toString())) {
					//remove any user related prefs(to clear pins,prefs from other accounts)
					SharedPrefUtils.remove("last_requested_login_option");
					SharedPrefUtils.remove("listLoginPrefs");
					SharedPrefUtils.remove("user_pin");
				}


				//set shared prefs session id
				SharedPrefUtils.putString("session_id", (String) StateManager.getInstance().getUserSimpleServerResponse().getResponseData().get("session_id"));
				//set shared prefs pwd
				SharedPrefUtils.putString("pwd", passwordText.getText().toString());
				//set shared prefs email
				SharedPrefUtils.putString("email", userText.getText().toString());
				//set shared prefs user_id
				SharedPrefUtils.putString("user_id", String.valueOf(StateManager.getInstance().getUserSimpleServerResponse().getUserWrapper().getUser().getId()));
				//set shared prefs business id
				if (StateManager.getInstance().getUserSimpleServerResponse().getUserWrapper().getUser().getMobileBusinessId() != null) {
					// Stored only when present and positive, so a business id of 0 leaves any
					// earlier stored value as it was.
					if ( StateManager.getInstance().getUserSimpleServerResponse().getUserWrapper().getUser().getMobileBusinessId() > 0 ) {
						SharedPrefUtils.putString("business_id", String.valueOf(StateManager.getInstance().getUserSimpleServerResponse().getUserWrapper().getUser().getMobileBusinessId()));
					}
				}
				// Finishes only after every preference write above has been issued.
				loginSuccessful(new Intent());
			}else{
				// Every failure message goes under the user field, so it appears on the email
				// input whatever the cause.
				LinkedHashMap<String, String> errorLinkedHashMap = new LinkedHashMap<String, String>();

				//first check if the server reported a known error entry
				if (StateManager.getInstance().getUserSimpleServerResponse()!=null && 
						(StateManager.getInstance().getUserSimpleServerResponse().getResponseData() != null))
				{
					// Known error_entry codes map to their own strings; an unknown code, a missing
					// code or a missing response all end in the generic sorry_there_is_a_problem
					// message.
					if ( StateManager.getInstance().getUserSimpleServerResponse().getResponseData().get("error_entry") != null )
					{
						String errorData = (String) StateManager.getInstance().getUserSimpleServerResponse().getResponseData().get("error_entry");
						if ("wrong_pwd_correct_email_unverified".equals(errorData)){
							errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.wrong_pwd_correct_email_unverified));
							scrollingForm.onError(errorLinkedHashMap);
						}else if("invalid_user_name_or_pwd".equals(errorData)){
							errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.invalid_user_name_or_pwd));
							scrollingForm.onError(errorLinkedHashMap);
						}else if("invalid_request".equals(errorData)){
							errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.invalid_request));
							scrollingForm.onError(errorLinkedHashMap);
						}else if("user_account_deleted".equals(errorData)){
							errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.user_account_deleted));
							scrollingForm.onError(errorLinkedHashMap);
						}else if("user_account_suspended".equals(errorData)){
							errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.user_account_suspended));
							scrollingForm.onError(errorLinkedHashMap);
						}else if("blacklisted_device_for_good".equals(errorData)){
							errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.blacklisted_device_for_good));
							scrollingForm.onError(errorLinkedHashMap);
						}else if("device_blacklisted_error".equals(errorData)){
							errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.device_blacklisted_error));
							scrollingForm.onError(errorLinkedHashMap);
						}else{
							errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.sorry_there_is_a_problem));
							scrollingForm.onError(errorLinkedHashMap);
						}
					}else{
						errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.sorry_there_is_a_problem));
						scrollingForm.onError(errorLinkedHashMap);
					}
				}else{
					//no usable response from the server
					errorLinkedHashMap.put(USER_FIELD_NAME, getResources().getString(R.string.sorry_there_is_a_problem));		    		
					scrollingForm.onError(errorLinkedHashMap);
				}
			}
		} catch (Exception e) {
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
				CommonUtils.sendCaughtExceptionToAcra(e);
		}
	}

	@Override    
	public void onResume() {
		super.onResume();
		try {
			//populate from last email user tried to log in with
			String lastEmailUserLoggedIn=SharedPrefUtils.getString("last_email_logged_in", null);
			// Runs after onCreate, so a non-empty "last_email_logged_in" value replaces any email
			// set from intent extras there, and focus moves to the password.
			if (!TextUtils.isEmpty(lastEmailUserLoggedIn)){
				userText.setText(lastEmailUserLoggedIn) ;
				passwordText.requestFocus();
			}
		} catch (Exception e) {
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
				CommonUtils.sendCaughtExceptionToAcra(e);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Records a screen view under the TAG name each time the activity starts.
		CommonUtils.recordScreenViewGAnalytics(TAG);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

}
