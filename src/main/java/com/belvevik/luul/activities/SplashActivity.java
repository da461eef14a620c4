/*
 * Front screen that offers sign-in through one of two social login clients or through the app's
 * own login and registration screens, plus theme and language pickers, and that tries to sign the
 * user back in on resume. onResume either continues a social login flagged in the launch intent,
 * or replays stored credentials as an automatic login, or hands them to the PIN screen. Before an
 * automatic login it writes the "last_requested_login_option" preference, which onLoginComplete
 * reads to choose between ControlActivity and LoginActivity. Child screens report back through
 * onActivityResult by request code, and radio dialogs report through
 * onAlertDialogRadioItemSelected by tag. Shared state lives in the StateManager singleton and in
 * SharedPrefUtils preferences.
 */
package com.belvevik.luul.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.fragments.AlertDialogFragment;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.dialogs.AlertDialogRadio;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.sromku.simple.fb.SimpleFacebook;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;

import org.brickred.socialauth.android.SocialAuthAdapter;

public class SplashActivity extends BaseSlidingMenuActivity implements AlertDialogFragment.AlertDialogOwner,AlertDialogRadio.AlertDialogRadioOwner{
    public static final String EXTRA_SESSIONID = "SESSIONID";
    /**
     * Request code for LoginActivity and for the PIN screen; an OK result with it moves on to
     * ControlActivity.
     */
    private static final int REQUEST_LOGIN = 1;

    /**
     * Request code for RegisterActivity; an OK result only sets the "just_registered" preference
     * and keeps this screen open.
     */
    private static final int REQUEST_REGISTER = 2;
    private static final String TAG = "SplashActivity";


    /**
     * Results with this request code go to the simple social client's own onActivityResult instead
     * of the login and register handling below.
     */
    private static final int REQUEST_LOGIN_WITH_SIMPLE_FACEBOOK = 64206; 

    /**
     * Clickable row that opens the language picker; it is hidden when the application supports a
     * single language.
     */
    private LinearLayout languageDropDownLayout;

    /**
     * Routes each child result by request code. An OK result for a code that is neither login nor
     * register sends the user to LoginActivity. For example, code 64206 arriving while no simple
     * client is stored fails the first test and lands in that last branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both conditions are needed: without a stored client the result is handled as an ordinary
        // child result.
        if (requestCode == REQUEST_LOGIN_WITH_SIMPLE_FACEBOOK && StateManager.getInstance().getmSimpleFacebook() != null){
            StateManager.getInstance().getmSimpleFacebook().onActivityResult (this, requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);

        }else{
            super.onActivityResult(requestCode, resultCode, data);

            Log.d("SplashActivity", "SplashActivity");

            // Success from LoginActivity or the PIN screen replaces this screen with
            // ControlActivity; finish() keeps the user from going back to the splash.
            if ((requestCode == REQUEST_LOGIN) && (resultCode == RESULT_OK)) {

                Intent ControlActivityIntent = new Intent(this, ControlActivity.class);
                startActivity(ControlActivityIntent);
                finish();

            } else if ((requestCode == REQUEST_REGISTER) && (resultCode == RESULT_OK)) {
                //Registration finished, so mark that the user has just registered
                SharedPrefUtils.putBoolean("just_registered", true);
            } else if (requestCode != REQUEST_LOGIN && resultCode == RESULT_OK) {
                // Reached only for OK results whose code is neither login nor register, since
                // register was tested in the branch above.
                Intent i = new Intent(this,
                        LoginActivity.class);
                startActivity(i);
                finish();
            }
        }

    }
    String commonPhotoName = null;
    /**
     * Click handler for the splash buttons, dispatched on the view id; ids not listed are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fb_Login_button:
                // 0 = SocialAuth client, 1 = Simple Facebook SDK client
                if((StateManager.getInstance().getFacebookClientName() == 0)){

                	CommonUtils.sendEventGAnalytics("APP_LOGIN","FACEBOOK_LOGIN_SOCIAL_AUTH",null);

                    // Clears the cached profile so the login that follows fills it fresh.
                    StateManager.getInstance().setProfile(null);

                    //sign out any previous session before requesting the profile again
                    if(StateManager.getInstance().getSocialAuthAdapter() != null){
                        StateManager.getInstance().getSocialAuthAdapter().signOut(SplashActivity.this,SocialAuthAdapter.Provider.FACEBOOK.toString());
                    }
                    // Flags the profile request in StateManager before authorizing, so the
                    // response listener sees it when the provider answers.
                    StateManager.getInstance().setFbIsProfileRequest(true);
                    StateManager smSocialAuthAdapter = StateManager.getInstance();
                    // The listener is an inner-class instance bound to the StateManager singleton,
                    // so replies update that shared state. The adapter is stored first because
                    // authorize is then called through the getter.
                    SocialAuthAdapter socialAuthAdapter = new SocialAuthAdapter(smSocialAuthAdapter.new SocialAuthResponseListener());
                    smSocialAuthAdapter.setSocialAuthAdapter(socialAuthAdapter);
                    StateManager.getInstance().getSocialAuthAdapter().authorize(SplashActivity.this,SocialAuthAdapter.Provider.FACEBOOK);

                }else if((StateManager.getInstance().getFacebookClientName() == 1)){
                    CommonUtils.sendEventGAnalytics("APP_LOGIN","FACEBOOK_LOGIN_SIMPLE_FC_SDK",null);
                    
                   // The simple client instance is stored in StateManager so onActivityResult can
                   // forward its login result later. Login runs only when an instance is returned,
                   // using StateManager's shared login listener.
                   StateManager.getInstance().setFbIsProfileRequest(true);
                   StateManager.getInstance().setmSimpleFacebook(SimpleFacebook.getInstance(SplashActivity.this));
                   if(StateManager.getInstance().getmSimpleFacebook() != null){
                       StateManager.getInstance().getmSimpleFacebook().login(StateManager.getInstance().getmOnLoginListener());
                   }

                }
                break;
            case R.id.ns_login_button:
                // CLEAR_TOP plus a request code lets the login screen report back to
                // onActivityResult as REQUEST_LOGIN.
                Intent i = new Intent(this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, REQUEST_LOGIN);
                break;
            case R.id.ns_register_button:
                i = new Intent(this, RegisterActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, REQUEST_REGISTER);
                break;
            case(R.id.theme_logo):
                // Maps the stored theme to a radio index: "somalia_theme" is 0 and anything else,
                // including a null preference, is 1. onAlertDialogRadioItemSelected maps the index
                // back the same way.
                String themePref = SharedPrefUtils.getString("theme preferences key", NbsBaseApplication.getInstance().getDefaultTheme());
                int defaultRadio =  1;
                if(themePref != null ){
                    defaultRadio = themePref.equals("somalia_theme") ? 0 : 1;
                }
                showAlertDialogRadio("THEME_F", getString(R.string.select_theme), getResources().getStringArray(R.array.themes_arrays), defaultRadio, getString(R.string.ok), getString(R.string.cancel));
                break;
            default:
                break;
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Prints the signing key hash first, outside the try, then builds the views. Any exception
        // during setup is reported only when the ACRA debug flag is on and is otherwise dropped,
        // so the screen may show partly filled.
        super.onCreate(savedInstanceState);

        printHashKey(getApplicationContext());

        try{
            Log.d("SplashActivity", "onCreate");
            setThemedView(R.layout.splash);

            getSupportActionBar().setHomeButtonEnabled(false);

            languageDropDownLayout = (LinearLayout) findViewById(R.id.select_lang_label);

            languageDropDownLayout.setOnClickListener(new View.OnClickListener() {

                @Override 
                public void onClick(View view) {
                    // Starts from the app language: "bn" gives index 1, "en" or any other value
                    // gives 0. A stored "lastSelectedLang" overrides it, so with app language "bn"
                    // and stored 0 the picker opens on English.
                    int defaultLang = 0;
                    String selectedLang = NbsBaseApplication.getInstance().getDefaultAppLanguage();
                    if (selectedLang.equals("bn")) {//Bengali
                        defaultLang = 1;
                    } else if (selectedLang.equals("en")) {//English
                        defaultLang = 0;
                    }

                    final int defaultLangFinal = SharedPrefUtils.getInt("lastSelectedLang", defaultLang);
                    
                    // A stored index other than 0 or 1 leaves selectedLang at the app language,
                    // which then decides whether the warning below is shown.
                    if (SharedPrefUtils.getInt("lastSelectedLang", defaultLang) == 1) {//means selected langugage is Bengali
                        selectedLang = "bn";
                    } else if (SharedPrefUtils.getInt("lastSelectedLang", defaultLang) == 0) {//means selected langugage is English
                        selectedLang = "en";
                    }
                    
                    //warn about computer translation for any language other than Bengali
                    if (!"bn".equals(selectedLang) && NbsBaseApplication.getInstance().isWarnComputerTranslation()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                        builder.setMessage(R.string.warn_computer_translation_body)
                               .setCancelable(false)
                               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                       // The picker opens only after the user accepts the warning;
                                       // the negative button just closes the dialog.
                                       showAlertDialogRadio("LANGUAGE_F", getString(R.string.select_language), getResources().getStringArray(R.array.language_arrays), defaultLangFinal, getString(R.string.yes), getString(R.string.cancel));
                                   }
                               });
                        builder.setTitle(R.string.warn_computer_translation_title);
                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        showAlertDialogRadio("LANGUAGE_F", getString(R.string.select_language), getResources().getStringArray(R.array.language_arrays), defaultLangFinal, getString(R.string.yes), getString(R.string.cancel));
                    }
                }
            });

            if (languageDropDownLayout != null && NbsBaseApplication.getInstance().isSupportsSingleLanguage()) {
                languageDropDownLayout.setVisibility(View.GONE);
            }
            
            TextView makeFriendsTxtView = (TextView) findViewById(R.id.make_friends_slogan);
            makeFriendsTxtView.setText(R.string.make_friends_slogan);

            TextView meetMatchTxtView = (TextView) findViewById(R.id.meet_match_slogan);
            meetMatchTxtView.setText(R.string.meet_match_slogan);


            TextView discoverBusTxtVew = (TextView) findViewById(R.id.discover_business_slogan);
            discoverBusTxtVew.setText(R.string.discover_business_slogan);

            TextView latestNewsTxtVew = (TextView) findViewById(R.id.latest_news_slogan);
            latestNewsTxtVew.setText(R.string.stay_upto_date_with_somali_news);

            TextView versionTxtVew = (TextView) findViewById(R.id.version_tv);

            // Starts from the stored "app_version" preference, or "-1" when absent, and keeps it
            // only when the package lookup throws.
            String versionName = SharedPrefUtils.getString("app_version","-1");
            try {
                versionName =  this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            versionTxtVew.setText(getString(R.string.version) + versionName);

            Button facebookLoginButton = (Button) findViewById(R.id.fb_Login_button);
            Button registerButton = (Button) findViewById(R.id.ns_register_button);

            Calendar rightNow = Calendar.getInstance();
            int year = 0;
            year = rightNow.get(Calendar.YEAR);
            TextView copyRightTv = (TextView) findViewById(R.id.copyright_tv);
            copyRightTv.setText(getString(R.string.copyright) + year);

            TextView companyNameTv = (TextView) findViewById(R.id.company_name_tv);
            companyNameTv.setText(getString(R.string.company_name));

            // 2 = no touch mode: the sliding menu can't be opened by swiping here
            getSlidingMenu().setTouchModeAbove(2);

        }catch(Exception e){
        	if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
        		CommonUtils.sendCaughtExceptionToAcra(e);
        	}
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Each resume tries one login path, checked in this order: a social login requested by
            // the launch intent, then stored email and password, treated as automatic or PIN login
            // by the user's chosen option.
            String email = SharedPrefUtils.getString("email",null);
            String pwd = SharedPrefUtils.getString("pwd", null);
            String userSelectedLoginOption =  SharedPrefUtils.getUserLoginOption();
            String loginWithPin = "false";
            String automaticLogin = "false";
            if(getIntent().getBooleanExtra("loginWithFacebook",false) ){
                //remove the extra 
                getIntent().removeExtra("loginWithFacebook");
                // Written before the login call so that onLoginComplete takes the automatic-login
                // branch.
                SharedPrefUtils.putString("last_requested_login_option",
                        "AUTOMATIC_LOGIN");
                
                // Client 1 takes the email from StateManager's user-id lookup, and any other
                // client takes it from the cached profile. The password argument is ".".
                if(StateManager.getInstance().getFacebookClientName() == 1){
                    StateManager.getInstance().callLoginWS(StateManager.getInstance().getEmailFromUserId(), ".",loginWithPin,SplashActivity.this,automaticLogin);
                }else{
                    StateManager.getInstance().callLoginWS(StateManager.getInstance().getProfile().getEmail(), ".",loginWithPin,SplashActivity.this,automaticLogin);
                }
                
            }else if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)){
                // Stored credentials are ignored when the login option is null or matches neither
                // value, and the screen then stays as it is.
                if(userSelectedLoginOption != null && userSelectedLoginOption.equalsIgnoreCase("AUTOMATIC_LOGIN") ){
                    SharedPrefUtils.putString("last_requested_login_option",
                            "AUTOMATIC_LOGIN");
                    StateManager.getInstance().callLoginWS(email, pwd,"false",SplashActivity.this,"true");
                }else if(userSelectedLoginOption != null && userSelectedLoginOption.equalsIgnoreCase("PIN_LOGIN") ){
                    // The PIN screen gets the stored credentials and reports back as
                    // REQUEST_LOGIN, so an OK result goes on to ControlActivity.
                    Intent i = new Intent(this,PinEntryView.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("email",email);
                    i.putExtra("pwd",pwd);
                    i.putExtra("pin_display_screen_type_extra", "show_pin_entry_screen_pref_extra_value");
                    startActivityForResult(i, REQUEST_LOGIN);
                }
            }

        }catch(Exception e){
        	if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
        		CommonUtils.sendCaughtExceptionToAcra(e);
        	}
        }

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");


    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");

        // Records a screen view in analytics under this activity's tag each time it starts.
        CommonUtils.recordScreenViewGAnalytics(TAG);
    }


    @Override
    protected void onStop() {
        super.onStop(); 
    }

    /**
     * The four owner callbacks below take no action, because this screen opens no
     * AlertDialogFragment of its own.
     */
    @Override
    public void onCancelled(String tag) {
        
    }

    @Override
    public void onNegativeButtonClicked(String tag) {
        
    }

    @Override
    public void onNeutralButtonClicked(String tag) {
        
    }

    @Override
    public void onPositiveButtonClicked(String tag) {
        
    }

    /**
     * Handles both radio pickers by tag. Each branch saves the choice and then recreates the
     * screen with finish() and its own intent, so the new theme or locale takes effect.
     */
    @Override
    public void onAlertDialogRadioItemSelected(int selectedPos, String tag) {
        if (tag.equals("THEME_F")) {
            Toast.makeText(this, "theme changed selected position is " + selectedPos, Toast.LENGTH_LONG).show();
            // Index 1 saves "somaliland_theme" and any other index saves "somalia_theme", matching
            // the default index computed in onClick.
            if (selectedPos == 1) {
                SharedPrefUtils.putString("theme preferences key", "somaliland_theme");
                CommonUtils.sendEventGAnalytics("APP_THEME_CHANGE","FRONT_PAGE_THEME_CHANGE_RED_GREEN",null);
            } else {
                SharedPrefUtils.putString("theme preferences key", "somalia_theme");
                CommonUtils.sendEventGAnalytics("APP_THEME_CHANGE","FRONT_PAGE_THEME_CHANGE_BLUE_WHITE",null);
            }
            finish();
            startActivity(getIntent());
        } else if (tag.equals("LANGUAGE_F")) {
        	// Index 1 gives "bn" and 0 gives "en"; any other index keeps the app's current
        	// language.
        	String selectedLang = NbsBaseApplication.getInstance().getDefaultAppLanguage();//e.g en
            if (selectedPos == 1) {//Bengali
                selectedLang = "bn";
            } else if (selectedPos == 0) {//English
                selectedLang = "en";
            }

            NbsBaseApplication.getInstance().setDefaultAppLanguage(selectedLang);
            CommonUtils.sendEventGAnalytics("APP_LANGUAGE_CHANGE","FRONT_PAGE_LANGUAGE_CHANGE" + (selectedLang.toUpperCase()),null);

            Locale locale = new Locale(selectedLang);

            // Sets both the JVM default locale and the resources configuration, so strings loaded
            // after the restart use the chosen language.
            Locale.setDefault(locale);

            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

            // The raw index is stored, and the language row's click handler reads it back as the
            // picker's default.
            SharedPrefUtils.putInt("lastSelectedLang", selectedPos);

            finish();
            startActivity(getIntent());
        }        
    }

    /**
     * Passing this activity as owner sends the selection back to onAlertDialogRadioItemSelected
     * with the same tag.
     */
    public void showAlertDialogRadio(String tag,CharSequence dialogTitle, CharSequence[] dialogRadioButtonContentList,
                                     int defaultSelectedRadioPosition, CharSequence buttonText1, CharSequence buttonText2) {
        AlertDialogRadio.show(getSupportFragmentManager(),tag, dialogTitle, dialogRadioButtonContentList, defaultSelectedRadioPosition, buttonText1, buttonText2, this);
    }

    /**
     * Acts only when "last_requested_login_option" is "AUTOMATIC_LOGIN"; an empty value or any
     * other value does nothing. On success it stores the session and user data and opens
     * ControlActivity. Otherwise it sends the user to LoginActivity with flags for the server
     * error and clears the stored credentials.
     */
    public void onLoginComplete(){


        try {
            String lastRequestedLoginOption = SharedPrefUtils.getString("last_requested_login_option", null);
            if(TextUtils.isEmpty(lastRequestedLoginOption)){
                //not an automatic login request, nothing to do
            }else if(lastRequestedLoginOption.equalsIgnoreCase("AUTOMATIC_LOGIN")){
                //continue to ControlActivity if the user is logged on,
                //else redirect back to LoginActivity
                if(StateManager.getInstance().getCurrentLoggedOnUserWrapper() != null &&
                        StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser() != null){
                    // Session id, password, email and user id all come from the latest server
                    // response in StateManager and are saved for the next automatic login.
                    SharedPrefUtils.putString("session_id", (String) StateManager.getInstance().getUserSimpleServerResponse().getResponseData().get("session_id"));

                    SharedPrefUtils.putString("pwd", StateManager.getInstance().getUserSimpleServerResponse().getUserWrapper().getUser().getPassword());
                    SharedPrefUtils.putString("email", StateManager.getInstance().getUserSimpleServerResponse().getUserWrapper().getUser().getEmail());
                    SharedPrefUtils.putString("user_id", String.valueOf(StateManager.getInstance().getUserSimpleServerResponse().getUserWrapper().getUser().getId()));

                    // The business id is saved only when it is present and positive; for example,
                    // 0 leaves any earlier stored value in place.
                    if(StateManager.getInstance().getUserSimpleServerResponse().getUserWrapper().getUser().getMobileBusinessId() != null && StateManager.getInstance().getUserSimpleServerResponse().getUserWrapper().getUser().getMobileBusinessId().intValue() > 0){
                        SharedPrefUtils.putString("business_id", String.valueOf(StateManager.getInstance().getUserSimpleServerResponse().getUserWrapper().getUser().getMobileBusinessId()));
                    }


                    // Reuses this activity's own intent, retargeted to ControlActivity, so its
                    // extras travel on, and adds "launch".
                    Intent ControlActivityIntent = getIntent();
                    ControlActivityIntent.setClass(this, ControlActivity.class);
                    ControlActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    ControlActivityIntent.putExtra("launch", true);
                    startActivity(ControlActivityIntent);
                    finish();
                }else{
                    Intent i = new Intent(this,LoginActivity.class);

                    // Error flags are added only when the server response carries an
                    // "error_entry"; each known value maps to one boolean extra, and unknown
                    // values add none.
                    if (StateManager.getInstance().getUserSimpleServerResponse() != null
                            && StateManager.getInstance().getUserSimpleServerResponse().getResponseData() != null && StateManager.getInstance().getUserSimpleServerResponse().getResponseData().containsKey("error_entry")) {


                        if(StateManager.getInstance().getProfile() != null){
                            i.putExtra("email", StateManager.getInstance().getProfile().getEmail());
                        }

                        String errorEntry =  (String) StateManager.getInstance().getUserSimpleServerResponse().getResponseData().get("error_entry");
                        if(errorEntry != null && errorEntry.equals("user_account_deleted")){
                            i.putExtra("account_is_deleted", true);

                        }else if(errorEntry != null && errorEntry.equals("user_account_suspended")){
                            i.putExtra("account_is_suspended", true);

                        }else if (errorEntry != null && errorEntry.equals("device_blacklisted_error")) {
                            i.putExtra("device_blacklisted_error", true);

                        } else if (errorEntry != null && errorEntry.equals("blacklisted_device_for_good")) {
                            i.putExtra("blacklisted_device_for_good", true);

                        }

                        
                    }
                    // Clearing the credentials and the login option stops the next onResume from
                    // retrying the same automatic login.
                    SharedPrefUtils.remove("email");
                    SharedPrefUtils.remove("pwd");
                    SharedPrefUtils.remove("last_requested_login_option");
                    SharedPrefUtils.remove("session_id");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(i,REQUEST_LOGIN);
                }
            }

        }catch(Exception e){
        	if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
        		CommonUtils.sendCaughtExceptionToAcra(e);
        	}
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back finishes this screen and consumes the event by returning true; every other key goes
        // to the superclass.
        boolean result = true;

        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }
    /**
     * Logs a Base64 SHA digest of each signing certificate of the application package. A missing
     * package or digest algorithm is caught and nothing is logged.
     */
    public void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(NbsBaseApplication.getInstance().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                final String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d(TAG, "keyHash: " + keyHash);

            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
}
