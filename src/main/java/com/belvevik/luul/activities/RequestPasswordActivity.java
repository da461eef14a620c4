/*
 * Asks the server to email a user a new password. The typed address is checked locally, then
 * passed to StateManager.callRequestPasswordByEmail while a loading dialog shows.
 * onRequestPasswordComplete reads the response that StateManager holds. On success it opens
 * LoginActivity with the email and the "just_password_requested" flag, which LoginActivity shows
 * as a prefilled address and a sent message; on failure it maps the server's error code to a
 * message on the email field.
 */
package com.belvevik.luul.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.UserSimpleServerResponse;
import com.belvevik.luul.ui.ScrollingForm;
import com.belvevik.luul.utils.CommonUtils;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestPasswordActivity extends BaseNbsActivity{

	private static final String TAG = "RequestPasswordActivity";
	/**
	 * The single key under which every error of this screen is put, registered against the email
	 * input in onCreateFirst.
	 */
	private static final String EMAIL_FIELD = "forgotPwdEditText";

	//UI widgets
	private EditText emailTextEdit;
	private ScrollingForm scrollingForm;
	private TextView forgotPwdTitleTV;
	private TextView forgotPwdBodyTV;


	private LinkedHashMap<String, String>  doClientValidation(){
		LinkedHashMap<String, String> errorsLinkedHashMap = new LinkedHashMap<String, String>();
		if (TextUtils.isEmpty(emailTextEdit.getText()))
		{    
			errorsLinkedHashMap.put(EMAIL_FIELD, getResources().getString(R.string.email));
		}
		if(!emailTextEdit.getText().toString().contains("@") || (!emailTextEdit.getText().toString().contains("."))){
			errorsLinkedHashMap.put(EMAIL_FIELD, getResources().getString(R.string.invalid_email_format)); 
		}
		Pattern whiteSpace = Pattern.compile("\\s");
		Matcher matcher = whiteSpace.matcher(emailTextEdit.getText().toString());
		boolean found = matcher.find();
		if (found) {
			errorsLinkedHashMap.put(EMAIL_FIELD, getResources().getString(R.string.invalid_email_format));
		}
		return errorsLinkedHashMap;
	}

	public void onClick(View view) {
		int viewId = view.getId();	
		if(viewId == R.id.getNewPwdId){
			scrollingForm.clearForm();
			// The address is sent as typed, without trimming, so a trailing space fails validation
			// instead of being removed.
			String email = emailTextEdit.getText().toString();
			//Test on client before calling the server validation
			LinkedHashMap<String, String> errorsLinkedHashMap = doClientValidation();
			if(errorsLinkedHashMap.size()>0){	
				scrollingForm.onError(errorsLinkedHashMap);
			}else{
				//show progress dialog
				getLoadingDialog().show(true);
				//if all validations suceded ,make the call to the server
				StateManager.getInstance().callRequestPasswordByEmail(email, this);
				
				// Logged only when validation passed and the request was sent.
				CommonUtils.sendEventGAnalytics("APP_LOGIN", "FACEBOOK_LOGIN_PASSWORD_REQUEST",null);

			}
		}
	}

	@Override
	public void onCreateFirst(Bundle savedInstanceState) {
		super.onCreateFirst(savedInstanceState);
		Log.d(TAG, "onCreateFirst");
		setThemedView(R.layout.request_password);

		emailTextEdit = ((EditText) findViewById(R.id.forgotPwdEditText));
		forgotPwdTitleTV = (TextView) findViewById(R.id.forgot_pwd_title_id);
		forgotPwdBodyTV = (TextView) findViewById(R.id.forgot_pwd_body_id);
		forgotPwdTitleTV.setText(getString(R.string.forgot_pwd_title));
		forgotPwdBodyTV.setText(getString(R.string.forgot_pwd_body));

		scrollingForm = ((ScrollingForm) findViewById(R.id.scrolling_form_forgot_pwd));
		scrollingForm.addFieldError(EMAIL_FIELD, 0, R.id.forgotPwdEditText);


		//show the keyboard for the email field
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard only as a hint, which the system may ignore.
		imm.showSoftInput(emailTextEdit, InputMethodManager.SHOW_IMPLICIT);
		
		//set backbtn
		Button backButton = (Button) findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				finish();
			}
		});
		
	}   

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}


	@Override
	public void onBackStackChanged() {
		Log.d(TAG, "onBackStackChanged");
	}

	public void onRequestPasswordComplete() {
		UserSimpleServerResponse response=StateManager.getInstance().getUserSimpleServerResponse();
		if (response !=null) {
			// Only a status of "success" counts; any other status goes to the error branch, and a
			// null response leaves the screen as it is.
			if (response.getStatus().equals("success")) {
				
				CommonUtils.sendEventGAnalytics("APP_LOGIN", "FACEBOOK_LOGIN_PASSWORD_REQUEST_EMAILED_SUCCESS",null);

				
				//password request successful
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("email", emailTextEdit.getText().toString());
				intent.putExtra("just_password_requested", true);
				//hide progress dialog
				getLoadingDialog().hide(true);
				startActivity(intent);
			}else{
				//show error alert to user
				LinkedHashMap<String, String> errorsLinkedHashMap = new LinkedHashMap<String, String>();
				
				CommonUtils.sendEventGAnalytics("APP_LOGIN", "FACEBOOK_LOGIN_PASSWORD_REQUEST_FAILED",null);
				
				// A missing or empty response data map shows no message; only the loading dialog
				// is hidden.
				if ((response.getResponseData()!=null) && (response.getResponseData().size()>0)) 
				{
					// Compared with the constant first, so a missing error_entry falls through to
					// the generic message.
					if ("email_does_not_exist_in_somaliapp".equals(response.getResponseData().get("error_entry"))) {
						errorsLinkedHashMap.put(EMAIL_FIELD, getString(R.string.email_does_not_exist_in_somaliapp));
						scrollingForm.onError(errorsLinkedHashMap);
					}else if ("generic_password_request_error".equals(response.getResponseData().get("error_entry"))) {
						errorsLinkedHashMap.put(EMAIL_FIELD, getString(R.string.generic_password_request_error));
						scrollingForm.onError(errorsLinkedHashMap);
					}else{
						errorsLinkedHashMap.put(EMAIL_FIELD, getString(R.string.sorry_there_is_a_problem));
						scrollingForm.onError(errorsLinkedHashMap);
					}
				}
				//hide progress dialog
				getLoadingDialog().hide(true);
			}
		}	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		CommonUtils.recordScreenViewGAnalytics(TAG);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

}
