/*
 * Hosts the registration fragment and acts as its owner. The fragment asks this activity to open
 * the date picker and radio-choice dialogs, and the dialogs' results come back here to be
 * forwarded to the fragment. When registration finishes, a shared-preference flag is set and
 * SplashActivity is started in place of this screen.
 */
package com.belvevik.luul.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.fragments.RegisterFragment;
import com.belvevik.luul.ui.dialogs.AlertDialogRadio;
import com.belvevik.luul.ui.dialogs.DateDialog;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;

public class RegisterActivity extends BaseSlidingMenuActivity implements RegisterFragment.RegistrationFragmentOwner, AlertDialogRadio.AlertDialogRadioOwner, DateDialog.DateDialogListener
{
    private static final String TAG = "RegisterActivity";
    public static String DATE_DIALOG_TAG = "DATE_DIALOG_TAG";
    
	private RegisterFragment registerFragment;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	try {
    		super.onCreate(savedInstanceState);
    		Log.d(TAG, "onCreate");
    		setThemedView(R.layout.register);
    		
    		getSupportActionBar().setHomeButtonEnabled(false);
    		Button backButton = (Button) findViewById(R.id.backbutton);
    		backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                	RegisterActivity.this.finish();
                }
            });	
    		
    		FragmentManager fm = getSupportFragmentManager();
    		// Looked up by id in the inflated layout; every forwarding method below uses it, so it
    		// must be found here.
    		registerFragment = (RegisterFragment) fm.findFragmentById(R.id.register_fragment);
    		
    		getSlidingMenu().setTouchModeAbove(2);
		} catch (Exception e) {
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
				CommonUtils.sendCaughtExceptionToAcra(e);
		}
       
    }

	@Override
	public void onDateSet(DatePicker datePicker, int theYear, int monthOfYear, int dayOfMonth) {
		registerFragment.onDateSet(datePicker, theYear, monthOfYear, dayOfMonth);
	}

	@Override
	public void showDateDialog(int dayOfMonth, int monthOfYear, int theYear) {
        DateDialog dateDialog = new DateDialog();
        // The start date is passed as day, month, year, and this activity is registered to receive
        // onDateSet, which forwards to the fragment.
        dateDialog.setStartDate(dayOfMonth, monthOfYear, theYear, this);
        dateDialog.show(getSupportFragmentManager(), DATE_DIALOG_TAG); 
	}
	   
    @Override
	public void onUserRegistered(Intent data) {
    	//flag the registration in shared prefs
    	SharedPrefUtils.putBoolean("just_registered", true);        	
    	    	
    	Intent intent = new Intent();
        intent.setClass(RegisterActivity.this, SplashActivity.class);
        // CLEAR_TOP with NEW_TASK closes the activities above an existing SplashActivity in its
        // task; the "launch" extra is sent along with it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("launch", true);
        startActivity(intent);
        
        finish();
	}
    
    /**
     * The tag is ignored and only the position is forwarded, so the fragment must know which
     * dialog it opened.
     */
    @Override
	public void onAlertDialogRadioItemSelected(int position, String tag) {
    	//forward the selection to the register fragment
    	registerFragment.NotifyOnAlertDialogRadioItemSelected(position);
	}

	@Override
	public void showAlertDialogRadio(String tag, CharSequence title, CharSequence[] radioButtonContentList, int defaultSelectedRadioPosition, CharSequence positiveButtonText, CharSequence cancelButtonText) {
		// Shown with the fragment's FragmentManager, while the date dialog uses the activity's
		// support manager; this activity receives the selection.
		AlertDialogRadio.show(registerFragment.getFragmentManager(), tag, title, radioButtonContentList, defaultSelectedRadioPosition, positiveButtonText, cancelButtonText, this);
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
