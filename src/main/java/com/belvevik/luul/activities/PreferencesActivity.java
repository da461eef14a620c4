/*
 * Shows the app's settings screen and reacts to each setting the user changes while the screen is
 * in the foreground. On creation it copies the logged-in user's cloud settings into local
 * preferences and remembers the current PIN and login option. Choosing PIN login without a stored
 * PIN starts a two-step PinEntryView flow (create, then confirm). onActivityResult either stores
 * the confirmed PIN or writes the remembered login option back. Language, theme and landing-page
 * changes restart the app through SplashActivity, and privacy or notification toggles update the
 * in-memory UserSettings and send the new value through StateManager. The change listener is
 * attached only between onResume and onPause, and the rollback fields survive recreation via
 * onSaveInstanceState.
 */
package com.belvevik.luul.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.data.model.UserWrapper;
import com.belvevik.luul.fragments.NbsPreferenceFragment;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.UserSettings;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity registers itself as the preference change listener, so the same instance that
 * starts the PIN screens also receives their results and owns the rollback fields.
 */
public class PreferencesActivity extends SherlockPreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Used only as the screen name reported to analytics in onStart.
     */
    private static final String TAG = "PreferencesActivity";

    //REQUEST TO CREATE PIN
    private static final int REQUEST_FOR_CREATE_PIN = 33333;
    // REQUEST TO CONFIRM PIN
    private static final int REQUEST_FOR_CONFIRM_PIN = 33222;

    /**
     * This holds the PIN from the create step until the confirm step returns; it is only compared
     * against the confirmed PIN and is never stored by itself outside the saved instance state.
     */
    private String unconfirmedPin;

    /**
     * Holds the stored PIN as it was when the screen was first created, or null when no PIN
     * exists. It is carried across recreation together with the other two PIN-flow fields.
     */
    private String oldPinValue;
    /**
     * Holds the login option in effect when the screen was first created, not the one just picked.
     * Each onActivityResult path other than a matching confirmation writes this value back under
     * the login-options key. If the user changes the option twice in one visit, a rollback returns
     * to the value from opening time.
     */
    private String oldLoginOptionValue;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything after the super call sits in one try block, so a failure part-way skips the
        // remaining setup steps and is only reported, never rethrown.
        super.onCreate(savedInstanceState);
        try {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Below API 11 there is no header and fragment layout, so all three settings files are
            // loaded into one flat list here. Newer platforms build their screens from
            // onBuildHeaders and NbsPreferenceFragment instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                addPreferencesFromResource(R.xml.general_settings);
                addPreferencesFromResource(R.xml.people_settings);
                addPreferencesFromResource(R.xml.business_settings);
            }

            //Initialize private share prefs with values from the cloud
            UserWrapper userWrapper = StateManager.getInstance().getCurrentLoggedOnUserWrapper();
             // Seeds the local toggles with the server's values so the switches show the cloud
             // state. With no logged-in user or no settings object, the local values are left as
             // they were. These writes happen before onResume registers the listener, so they do
             // not trigger the upload branches in onSharedPreferenceChanged.
             if (userWrapper != null && userWrapper.getUserSettings() != null) {

                UserSettings settingsFromTheCloud = userWrapper.getUserSettings();
                SharedPrefUtils.putBoolean("pref_rec_liked_notify", settingsFromTheCloud.getReceiveNotifWhenLiked());
                SharedPrefUtils.putBoolean("pref_rec_profile_visit_notify", settingsFromTheCloud.getReceiveNotifWhenMyProfileVisited());
                SharedPrefUtils.putBoolean("pref_rec_new_message_notify", settingsFromTheCloud.getReceiveNotifWheniGetNewMsg());
                SharedPrefUtils.putBoolean("pref_show_my_location_and_distance", settingsFromTheCloud.getShowMyLocationAndDistance());
                SharedPrefUtils.putBoolean("pref_show_my_last_seen_date", settingsFromTheCloud.getShowMyLastSeenDate());
                SharedPrefUtils.putBoolean("pref_show_my_age", settingsFromTheCloud.getShowMyAge());
                SharedPrefUtils.putBoolean("pref_let_others_see_that_i_visited_their_profile", settingsFromTheCloud.getLetOthersSeeThatIVisitedTheirProfile());
                SharedPrefUtils.putBoolean("pref_notify_me_by_email_after_long_time_offline", settingsFromTheCloud.getNotifyMeMyMsgsByEmailLngPeriod());
            }

            // Reads the theme from the default shared preferences and falls back to the
            // application's default theme when the key is absent. The theme branch below writes
            // the same key name.
            SharedPreferences recentThemePreferences =
                    PreferenceManager.getDefaultSharedPreferences(PreferencesActivity.this);
            String themeId = recentThemePreferences.getString(
                    "theme preferences key",
                    NbsBaseApplication.getInstance().getDefaultTheme());


            // The inflater is passed to SkinSelector together with the theme id to skin the list
            // background.
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //Store the values of the ones that we want to revert if the user fails to
            //complete a pin creation/modification operation
            if (savedInstanceState != null) {
                // Restored values take priority over the current preferences. If the activity is
                // recreated while PinEntryView is in front, the login option has already been
                // changed to PIN_LOGIN. Reading it afresh would make a later rollback restore
                // PIN_LOGIN instead of the original choice.
                oldPinValue = savedInstanceState.getString("old_pin_value");
                oldLoginOptionValue = savedInstanceState.getString("old_login_option_value");
                unconfirmedPin = savedInstanceState.getString("unconfirmed_pin");
            } else {
            // Null is the default, so oldPinValue stays null when the user has never created a
            // PIN.
            oldPinValue  = SharedPrefUtils.getString("user_pin", null);
            oldLoginOptionValue = SharedPrefUtils.getUserLoginOption();
            }
            // The skin is applied to the list view that holds the preferences, so it needs the
            // content set up by the resource loading or headers above.
            View contentView = getListView();
            SkinSelector.applyViewBackground(themeId, li, contentView);
        } catch (Exception e) {
            // Caught exceptions reach ACRA only when the debugging flag is on. Otherwise they are
            // dropped and the screen stays open with whatever setup completed.
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging() == true) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
        }
    }

    /**
     * Only platforms with header support call this. They then open the fragment named in each
     * header, which isValidFragment restricts to NbsPreferenceFragment.
     */
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    /**
     * Called when a shared preference is changed, added, or removed. Handles login option,
     * account, language, theme and landing page changes, and sends changed public user
     * settings to the cloud.
     *
     * @param sharedPreferences the {@link SharedPreferences} instance that changed.
     * @param key               the key of the preference that was changed, added, or removed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Failures in any branch are caught below, so one bad setting change cannot crash the
        // screen. It does stop the rest of that branch, for example the upload or the restart.
        try {
            // The user's settings object is looked up once per change. Each privacy branch updates
            // it only when it exists, and the upload itself still goes through StateManager.
            final UserWrapper userWrapper =
                    StateManager.getInstance().getCurrentLoggedOnUserWrapper();
            UserSettings userSettings = null;
            if (userWrapper != null && userWrapper.getUserSettings() != null) {
                userSettings = userWrapper.getUserSettings();
            }

            // The login-options key is resolved from a string resource rather than a literal, and
            // onActivityResult writes rollbacks with putResourceString using the same resource.
            // These two places must stay in step.
            if (key.equals(NbsBaseApplication.getInstance().getResources().getString(R.string.share_pref_key_login_options))) {
                String selectedLoginOption = SharedPrefUtils.getUserLoginOption();
                // The PIN flow starts only when PIN_LOGIN is chosen and no PIN is stored yet. If a
                // PIN already exists, switching to PIN login does nothing more here: no dialog and
                // no analytics event.
                if (!TextUtils.isEmpty(selectedLoginOption) && selectedLoginOption.equals("PIN_LOGIN")) { // PIN LOGIN
                    // CHECK TO SEE IF A USER PIN EXISTS
                    String userPin = SharedPrefUtils.getString("user_pin", null);
                    if (TextUtils.isEmpty(userPin)) {
                        // The analytics event is sent only when a new PIN is needed, not on every
                        // selection of PIN login.
                        CommonUtils.sendEventGAnalytics("PREF_LOGIN_OPTION_SELECTION", "LOGIN_OPTION_PIN_LOGIN", null);
                        // INVOKE ACTIVITY TO CREATE THE USER PIN
                        Intent intentToCreateUserPin = new Intent(this, PinEntryView.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes any PinEntryView instance above this
                        // screen in the task before this one is delivered.
                        intentToCreateUserPin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The screen-type extra asks PinEntryView for its create step. The result
                        // comes back to onActivityResult tagged with REQUEST_FOR_CREATE_PIN.
                        intentToCreateUserPin.putExtra("pin_display_screen_type_extra", "show_create_pin_screen_pref_extra_value");
                        startActivityForResult(intentToCreateUserPin, REQUEST_FOR_CREATE_PIN);
                    }
                } else if (!TextUtils.isEmpty(selectedLoginOption) && selectedLoginOption.equals("AUTOMATIC_LOGIN")) { // AUTOMATIC LOGIN
                    // Automatic login needs no further input. The dialog only confirms the choice,
                    // and its single button closes the settings screen.
                    CommonUtils.sendEventGAnalytics("PREF_LOGIN_OPTION_SELECTION", "LOGIN_OPTION_AUTOMATIC_LOGIN", null);
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            PreferencesActivity.this);
                    // With setCancelable(false) the back key cannot dismiss the dialog, so tapping
                    // OK, and with it finish, is the only way out.
                    alertDialogBuilder
                            .setMessage(R.string.request_successful_login_automatically)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            // CLOSE THE SETTINGS SCREEN
                                            PreferencesActivity.this.finish();
                                        }
                                    });
                    alertDialogBuilder.setTitle(R.string.request_successful);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else if (!TextUtils.isEmpty(selectedLoginOption) && selectedLoginOption.equals("USERNAME_LOGIN")) { // USERNAME / PWD LOGIN
                    CommonUtils.sendEventGAnalytics("PREF_LOGIN_OPTION_SELECTION", "LOGIN_OPTION_USERNAME_LOGIN", null);
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            PreferencesActivity.this);
                    alertDialogBuilder
                            .setMessage(R.string.request_successful_login_with_username_pwd)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            // CLOSE THE SETTINGS SCREEN
                                            PreferencesActivity.this.finish();
                                        }
                                    });
                    alertDialogBuilder.setTitle(R.string.request_successful);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            } else if (key.equals("pref_delete_account")) {
                // CHECK TO SEE IF A USER WANTS TO CLOSE THEIR ACCOUNT
                if (SharedPrefUtils.getBoolean("pref_delete_account", false) == true) {
                    // The current user's id is passed as both of the first two arguments. The
                    // screen finishes right after the call is made.
                    CommonUtils.sendEventGAnalytics("USER_ACCOUNT", "USER_ACCOUNT_CLOSED_BY_USER", null);
                    //call end point to close user account.
                    StateManager.getInstance().callCloseUserAccountWS(
                            String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()),
                            String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()),
                            "delete_account_level_perm",
                            "user deleted account"

                    );
                    this.finish();
                }
            } else if (key.equals("languagesPrefs")) {

                // When no language is stored, the application's default language is used.
                String selectedLanguage = SharedPrefUtils.getString("languagesPrefs", NbsBaseApplication.getInstance().getDefaultAppLanguage());

                // Locale.setDefault together with updateConfiguration on the base context makes
                // resources loaded afterwards use the new language. The restart below rebuilds the
                // UI so the change is visible.
                Locale locale = new Locale(selectedLanguage);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext()
                        .getResources()
                        .updateConfiguration(config,
                                getBaseContext().getResources().getDisplayMetrics());
                //Store the index of the setting so that we can show it later
                int index = 0;
                // Maps the language code to a list position for later display. For example "bn"
                // gives 1 and "en" gives 0, and any other code also leaves the index at 0.
                if (selectedLanguage.equals("bn")) {
                    index = 1;
                } else if (selectedLanguage.equals("en")) {
                    index = 0;
                }
                // The label appends the upper-cased code with no separator. For example "bn"
                // produces PREFERENCES_PAGE_LANGUAGE_CHANGEBN.
                CommonUtils.sendEventGAnalytics("APP_LANGUAGE_CHANGE", "PREFERENCES_PAGE_LANGUAGE_CHANGE" + selectedLanguage.toUpperCase(), null);
                SharedPrefUtils.putInt("lastSelectedLang", index);

                // as language changed, start the starter activity again.
                finish();
                Intent intent = new Intent();
                intent.setClass(PreferencesActivity.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("launch", true);
                startActivity(intent);
            } else if (key.equals("themesPrefs")) {
                String selectedTheme;

                // Only "som_flag_colours" selects somalia_theme. Every other value, including the
                // default "som_land_flag_colours", selects somaliland_theme.
                String selectedThemePreference = SharedPrefUtils.getString("themesPrefs", "som_land_flag_colours");

                if (selectedThemePreference.equals("som_flag_colours")) {
                    selectedTheme = "somalia_theme";
                    CommonUtils.sendEventGAnalytics("APP_THEME_CHANGE", "PREFERENCES_PAGE_THEME_CHANGE_BLUE_WHITE", null);
                } else {
                    selectedTheme = "somaliland_theme";
                    CommonUtils.sendEventGAnalytics("APP_THEME_CHANGE", "PREFERENCES_PAGE_THEME_CHANGE_RED_GREEN", null);
                }
                // The theme id is stored under the same key name that onCreate reads for skinning,
                // and the app is then restarted so the new theme is applied.
                SharedPrefUtils.putString("theme preferences key", selectedTheme);

                // as theme changed, start the starter activity again.
                finish();
                Intent intent = new Intent();
                intent.setClass(PreferencesActivity.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("launch", true);
                startActivity(intent);

            } else if (key.equals("landingPagePrefs")) {

                // The list preference keeps the page as a string, so it is parsed into an int,
                // with "13" becoming 13 when the key is unset. A non-numeric value makes parseInt
                // throw, and the catch below then skips the restart.
                SharedPrefUtils.putInt("defaultLandingPage", Integer.parseInt(SharedPrefUtils.getString("landingPagePrefs", String.valueOf(13))));

                // The event label uses the raw string, for example DEFAULT_LANDING_PAGE_13.
                CommonUtils.sendEventGAnalytics("PREF_DEFAULT_LANDING_PAGE_SELECTION", "DEFAULT_LANDING_PAGE_" + SharedPrefUtils.getString("landingPagePrefs", String.valueOf(13)), null);
                finish();
                Intent intent = new Intent();
                intent.setClass(PreferencesActivity.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("launch", true);
                startActivity(intent);

            } else if (key.equals("pref_rec_liked_notify")) {
                // Each privacy and notification branch follows the same steps. It logs the new
                // value, builds a map with the setting, user_id, email and the settings-request
                // flag, updates the in-memory UserSettings, and sends the map through
                // callUpdateUserProfileWS.
                CommonUtils.sendEventGAnalytics(
                        "PRIVACY_SETTINGS_SELECTION",
                        "USER_SETTING_PREF_REC_LIKED_NOTIFY",
                        String.valueOf(SharedPrefUtils.getBoolean("pref_rec_liked_notify", true)));
                //Collect the changed public setting
                Map<String, String> mapOfPrefSettings = new HashMap<String, String>();
                // When the key is missing, true is sent. Each uploaded key is the preference key
                // with "user_setting_" in front.
                mapOfPrefSettings.put("user_setting_pref_rec_liked_notify", String.valueOf(SharedPrefUtils.getBoolean("pref_rec_liked_notify", true)));
                mapOfPrefSettings.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
                // String.valueOf turns a null email into the four-character text "null" rather
                // than leaving the map entry empty.
                mapOfPrefSettings.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
                // Every settings branch adds this flag with the same value "true".
                mapOfPrefSettings.put("is_user_settings_request", "true");
                if (userSettings != null) {
                    // Keeping the in-memory copy in step means the next onCreate seeding writes
                    // this new value rather than the one last received from the cloud.
                    userSettings.setReceiveNotifWhenLiked(SharedPrefUtils.getBoolean("pref_rec_liked_notify", true));
                }

                //send the request
                StateManager.getInstance().callUpdateUserProfileWS(mapOfPrefSettings);

            } else if (key.equals("pref_rec_profile_visit_notify")) {

                CommonUtils.sendEventGAnalytics(
                        "PRIVACY_SETTINGS_SELECTION",
                        "USER_SETTING_PREF_REC_PROFILE_VISIT_NOTIFY",
                        String.valueOf(SharedPrefUtils.getBoolean("pref_rec_profile_visit_notify", true)));
                //Collect the changed public setting
                Map<String, String> mapOfPrefSettings = new HashMap<String, String>();
                // Uploaded as the text "true" or "false", matching the other toggles.
                mapOfPrefSettings.put("user_setting_pref_rec_profile_visit_notify",
                        String.valueOf(
                                SharedPrefUtils.getBoolean("pref_rec_profile_visit_notify", true)));
                mapOfPrefSettings.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
                mapOfPrefSettings.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
                mapOfPrefSettings.put("is_user_settings_request", "true");
                if (userSettings != null) {
                    // Updates the profile-visit flag in the in-memory copy so later seeding agrees
                    // with the toggle.
                    userSettings.setReceiveNotifWhenMyProfileVisited(SharedPrefUtils.getBoolean("pref_rec_profile_visit_notify", true));
                }
                //send the request
                StateManager.getInstance().callUpdateUserProfileWS(mapOfPrefSettings);

            }
            else if (key.equals("pref_let_others_see_that_i_visited_their_profile")) {

                CommonUtils.sendEventGAnalytics(
                        "PRIVACY_SETTINGS_SELECTION",
                        "USER_SETTING_PREF_LET_OTHERS_SEE_THAT_I_VISITED_THEIR_PROFILE",
                        String.valueOf(SharedPrefUtils.getBoolean("pref_let_others_see_that_i_visited_their_profile", true)));
                //Collect the changed public setting
                Map<String, String> mapOfPrefSettings = new HashMap<String, String>();
                // The uploaded key is again the preference key with the user_setting_ prefix.
                mapOfPrefSettings.put("user_setting_pref_let_others_see_that_i_visited_their_profile",
                        String.valueOf(SharedPrefUtils.getBoolean("pref_let_others_see_that_i_visited_their_profile", true)));
                mapOfPrefSettings.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
                mapOfPrefSettings.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
                mapOfPrefSettings.put("is_user_settings_request", "true");
                if (userSettings != null) {
                    // Mirrors the visibility choice into the in-memory copy before the request
                    // goes out.
                    userSettings.setLetOthersSeeThatIVisitedTheirProfile(SharedPrefUtils.getBoolean("pref_let_others_see_that_i_visited_their_profile", true));
                }

                //send the request
                StateManager.getInstance().callUpdateUserProfileWS(mapOfPrefSettings);
            } else if (key.equals("pref_rec_new_message_notify")) {

                CommonUtils.sendEventGAnalytics(
                        "PRIVACY_SETTINGS_SELECTION",
                        "USER_SETTING_PREF_REC_NEW_MESSAGE_NOTIFY",
                        String.valueOf(SharedPrefUtils.getBoolean("pref_rec_new_message_notify", true)));
                //Collect the changed public setting
                Map<String, String> mapOfPrefSettings = new HashMap<String, String>();
                // New-message notifications follow the same pattern with a default of true.
                mapOfPrefSettings.put("user_setting_pref_rec_new_message_notify", String.valueOf(SharedPrefUtils.getBoolean("pref_rec_new_message_notify", true)));
                mapOfPrefSettings.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
                mapOfPrefSettings.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
                mapOfPrefSettings.put("is_user_settings_request", "true");
                if (userSettings != null) {
                    // Keeps the in-memory new-message flag in step with the toggle.
                    userSettings.setReceiveNotifWheniGetNewMsg(SharedPrefUtils.getBoolean("pref_rec_new_message_notify", true));
                }

                //send the request
                StateManager.getInstance().callUpdateUserProfileWS(mapOfPrefSettings);
            } else if (key.equals("pref_show_my_location_and_distance")) {

                CommonUtils.sendEventGAnalytics(
                        "PRIVACY_SETTINGS_SELECTION",
                        "USER_SETTING_PREF_SHOW_MY_LOCATION_AND_DISTANCE",
                        String.valueOf(SharedPrefUtils.getBoolean("pref_show_my_location_and_distance", true)));
                //Collect the changed public setting
                Map<String, String> mapOfPrefSettings = new HashMap<String, String>();
                // In this branch the upload and the in-memory copy use false as the default when
                // the key is absent, while the analytics call above uses true.
                mapOfPrefSettings.put("user_setting_pref_show_my_location_and_distance", String.valueOf(SharedPrefUtils.getBoolean("pref_show_my_location_and_distance", false)));
                mapOfPrefSettings.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
                mapOfPrefSettings.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
                mapOfPrefSettings.put("is_user_settings_request", "true");
                if (userSettings != null) {
                    // The same false default applies to the value kept in memory.
                    userSettings.setShowMyLocationAndDistance(SharedPrefUtils.getBoolean("pref_show_my_location_and_distance", false));
                }
                //send the request
                StateManager.getInstance().callUpdateUserProfileWS(mapOfPrefSettings);
            } else if (key.equals("pref_show_my_last_seen_date")) {

                CommonUtils.sendEventGAnalytics(
                        "PRIVACY_SETTINGS_SELECTION",
                        "USER_SETTING_PREF_SHOW_MY_LAST_SEEN_DATE",
                        String.valueOf(SharedPrefUtils.getBoolean("pref_show_my_last_seen_date", true)));
                //Collect the changed public setting
                Map<String, String> mapOfPrefSettings = new HashMap<String, String>();
                // Last-seen visibility defaults to true when absent.
                mapOfPrefSettings.put("user_setting_pref_show_my_last_seen_date", String.valueOf(SharedPrefUtils.getBoolean("pref_show_my_last_seen_date", true)));
                mapOfPrefSettings.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
                mapOfPrefSettings.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
                mapOfPrefSettings.put("is_user_settings_request", "true");
                if (userSettings != null) {
                    userSettings.setShowMyLastSeenDate(SharedPrefUtils.getBoolean("pref_show_my_last_seen_date", true));
                }
                //send the request
                StateManager.getInstance().callUpdateUserProfileWS(mapOfPrefSettings);
            } else if (key.equals("pref_show_my_age")) {

                CommonUtils.sendEventGAnalytics(
                        "PRIVACY_SETTINGS_SELECTION",
                        "USER_SETTING_PREF_SHOW_MY_AGE",
                        String.valueOf(SharedPrefUtils.getBoolean("pref_show_my_age", true)));
                //Collect the changed public setting
                Map<String, String> mapOfPrefSettings = new HashMap<String, String>();
                // Age visibility also defaults to true when absent.
                mapOfPrefSettings.put("user_setting_pref_show_my_age", String.valueOf(SharedPrefUtils.getBoolean("pref_show_my_age", true)));
                mapOfPrefSettings.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
                mapOfPrefSettings.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
                mapOfPrefSettings.put("is_user_settings_request", "true");
                if (userSettings != null) {
                    userSettings.setShowMyAge(SharedPrefUtils.getBoolean("pref_show_my_age", true));
                }
                //send the request
                StateManager.getInstance().callUpdateUserProfileWS(mapOfPrefSettings);
            } else if (key.equals("pref_notify_me_by_email_after_long_time_offline")) {

                CommonUtils.sendEventGAnalytics(
                        "PRIVACY_SETTINGS_SELECTION",
                        "USER_SETTING_PREF_NOTIFY_ME_MY_MSG_AFTER_LNG_OFFLINE",
                        String.valueOf(SharedPrefUtils.getBoolean("pref_notify_me_by_email_after_long_time_offline", true)));
                //Collect the changed public setting
                Map<String, String> mapOfPrefSettings = new HashMap<String, String>();
                // The uploaded key here is user_setting_pref_notify_me_my_msg_after_lng_offline,
                // not the preference key with a prefix, so this branch cannot be renamed by the
                // prefix rule alone.
                mapOfPrefSettings.put("user_setting_pref_notify_me_my_msg_after_lng_offline", String.valueOf(SharedPrefUtils.getBoolean("pref_notify_me_by_email_after_long_time_offline", true)));
                mapOfPrefSettings.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
                mapOfPrefSettings.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
                mapOfPrefSettings.put("is_user_settings_request", "true");
                if (userSettings != null) {
                    // Mirrors the email-notification choice into the in-memory settings.
                    userSettings.setNotifyMeMyMsgsByEmailLngPeriod(SharedPrefUtils.getBoolean("pref_notify_me_by_email_after_long_time_offline", true));
                }

                //send the request
                StateManager.getInstance().callUpdateUserProfileWS(mapOfPrefSettings);
            }

        } catch (Exception e) {
            // The same reporting rule as onCreate applies: errors reach ACRA only when the
            // debugging flag is on.
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging() == true) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
        }
    }

    /**
     * Set all relevant change listeners to correspond with the lifecycle state of this activity.
     */
    @Override
    protected void onResume() {
        // The listener is attached only while the screen is in the foreground, so changes made
        // while PinEntryView is on top are not delivered here.
        super.onResume();
        SharedPrefUtils.registerAppSettingsChangeListener(this);
    }

    /**
     * Stop all relevant change listeners to correspond with the lifecycle state of this activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here pairs with onResume. Because onActivityResult runs before onResume, the
        // rollback writes in onActivityResult happen while the listener is detached and do not
        // start the PIN flow again.
        SharedPrefUtils.unregisterAppSettingsChangeListener(this);
    }

    /**
     * Saves the three PIN-flow fields under the keys that onCreate reads back, so a recreation
     * during the PIN steps keeps the original option and the first PIN.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("old_pin_value", oldPinValue);
        outState.putString("old_login_option_value", oldLoginOptionValue);
        outState.putString("unconfirmed_pin", unconfirmedPin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All four result cases share one dialog builder. Every failure or unmatched case ends by
        // restoring oldLoginOptionValue under the login-options key.
        super.onActivityResult(requestCode, resultCode, data);
        try {
                // Created up front but shown only by the success and cancel branches. The
                // empty-PIN and mismatch branches roll back without any message and leave the
                // screen open.
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        this);
                // On a successful create step the intent's extra holds the first PIN, which is
                // kept in unconfirmedPin for comparison when the confirm step returns.
                if (requestCode == REQUEST_FOR_CREATE_PIN && resultCode == RESULT_OK) {
                    unconfirmedPin = data.getStringExtra("newly_created_unconfirmed_pin_extra");
                    if (!TextUtils.isEmpty(unconfirmedPin)) { // WE HAVE A NEWLY CREATED PIN
                        // INVOKE THE PIN CONFIRMATION SCREEN
                        Intent intentToCreateUserPin = new Intent(this, PinEntryView.class);
                        // The confirm screen receives the first PIN in the same extra name it came
                        // back with, plus the confirm screen type. Its result arrives under
                        // REQUEST_FOR_CONFIRM_PIN.
                        intentToCreateUserPin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentToCreateUserPin.putExtra("pin_display_screen_type_extra", "show_confirm_create_pin_screen_pref_extra_value");
                        intentToCreateUserPin.putExtra("newly_created_unconfirmed_pin_extra", unconfirmedPin);
                        startActivityForResult(intentToCreateUserPin, REQUEST_FOR_CONFIRM_PIN);
                    }
                    //Handle the scenario where the pin activity returned without a pin in the payload
                    else {
                        // A create step that returns OK with no PIN silently restores the previous
                        // login option, and the settings screen stays open.
                        SharedPrefUtils.putResourceString(R.string.share_pref_key_login_options, oldLoginOptionValue);
                    }
                } else if (requestCode == REQUEST_FOR_CONFIRM_PIN && resultCode == RESULT_OK) {
                    // The confirmed PIN must be non-empty and equal to the kept first PIN. For
                    // example "1234" and "1234" are stored under user_pin, while "1234" and "1243"
                    // fall to the rollback below without a message.
                    String confirmedPin = data.getStringExtra("newly_created_confirmed_pin_extra");
                    // unconfirmedPin is saved in instance state, so the comparison still works if
                    // the activity was recreated between the two steps.
                    if (!TextUtils.isEmpty(unconfirmedPin) && !TextUtils.isEmpty(confirmedPin)
                            && unconfirmedPin.equals(confirmedPin)) { // WE HAVE A CONFIRMED PIN
                            // STORE THE PIN IN THE SHARED PREFERENCES
                            SharedPrefUtils.putString("user_pin", confirmedPin);
                            // SHOW MESSAGE TO USER ON SUCCESSFUL PIN CREATION
                            String message = getString(R.string.pin_creation_success);
                            // TELL USER PIN CREATION SUCCEEDED
                            alertDialogBuilder
                                    .setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    // CLOSE THE SETTINGS SCREEN
                                                    PreferencesActivity.this.finish();
                                                }
                                            });
                            // After the PIN is saved, the success dialog can only be closed with
                            // OK, which also finishes the settings screen.
                            alertDialogBuilder.setTitle(R.string.pin_creation_success_title);
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                    } else {
                        // ROLL BACK TO THE RECENT LOGIN OPTION SELECTION
                        SharedPrefUtils.putResourceString(R.string.share_pref_key_login_options, oldLoginOptionValue);
                    }
                } else if (requestCode == REQUEST_FOR_CREATE_PIN && resultCode == RESULT_CANCELED) {
                    // ROLL BACK LOGIN OPTION SELECTION
                    SharedPrefUtils.putResourceString(R.string.share_pref_key_login_options, oldLoginOptionValue);

                    // Cancelling the create step restores the login option first, then shows a
                    // failure dialog whose OK button closes the settings screen.
                    String message = getString(R.string.pin_creation_failed);
                    alertDialogBuilder
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            // CLOSE THE SETTINGS SCREEN
                                            PreferencesActivity.this.finish();
                                        }
                                    });
                    // Cancellation at either step uses the same failure title and message.
                    alertDialogBuilder.setTitle(R.string.pin_creation_failed_title);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else if (requestCode == REQUEST_FOR_CONFIRM_PIN && resultCode == RESULT_CANCELED) {

                    // ROLL BACK LOGIN OPTION SELECTION
                    SharedPrefUtils.putResourceString(R.string.share_pref_key_login_options, oldLoginOptionValue);

                    // Cancelling the confirm step is handled exactly like cancelling the create
                    // step: restore, then a failure dialog.
                    String message = getString(R.string.pin_creation_failed);
                    alertDialogBuilder
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            // CLOSE THE SETTINGS SCREEN
                                            PreferencesActivity.this.finish();
                                        }
                                    });
                    alertDialogBuilder.setTitle(R.string.pin_creation_failed_title);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                else {
                    // Any other pair of request and result codes also restores the login option,
                    // so no unmatched result leaves PIN_LOGIN selected without a stored PIN.
                    SharedPrefUtils.putResourceString(R.string.share_pref_key_login_options, oldLoginOptionValue);
                }
        } catch (Exception e) {
            // Errors here, for example a missing result intent, are only reported. In that case
            // the login option is not restored by this method.
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging() == true) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only NbsPreferenceFragment may be opened from headers or intents, and any other fragment
        // name is refused by the framework.
        return NbsPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // The Up button reuses the intent that started this screen, so its extras are
                // carried along with the class changed to ControlActivity. Returning true keeps
                // the superclass from also handling the item.
                case android.R.id.home:
                    //Go back to the Control activity
                    Intent intent = getIntent();
                    intent.setClass(PreferencesActivity.this, ControlActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("launch", true);
                    startActivity(intent);
                    return true;
            }
        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging() == true) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
        }
        // Items other than Up, and Up when an exception was caught above, fall through to the
        // default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen view is recorded each time the activity becomes visible, not only when it is
        // created.
        CommonUtils.recordScreenViewGAnalytics(TAG);
    }

    @Override
    protected void onStop() {
        // Nothing is released here. The preference listener is already removed in onPause.
        super.onStop();
    }

}
