/*
 * Runs the sign-up screen: it collects first name, last name, email, gender and birth date, checks
 * them on the device, builds a User and passes it to StateManager's register call. The host
 * activity must implement RegistrationFragmentOwner, because the date and gender pickers are shown
 * by that activity. The chosen values come back through onDateSet and
 * NotifyOnAlertDialogRadioItemSelected, which also keep the day/month/year and gender-code fields
 * that validation and register read. Errors from the device checks and from the server reply,
 * which arrives in onRegistrationComplete, are shown through ScrollingForm under the field keys
 * registered in onCreateView.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.User;
import com.belvevik.luul.model.UserSimpleServerResponse;
import com.belvevik.luul.ui.ScrollingForm;
import com.belvevik.luul.ui.dialogs.DateDialog;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the birth date directly as the date-set listener, while the gender choice arrives
 * through a public callback method.
 */
public class RegisterFragment extends BaseNavigationFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * These keys link an error message to a view: the same string must be used in addFieldError
     * and as the key in the error maps passed to onError.
     */
    private static final String F_NAME_FIELD_NAME = "first_name";
    private static final String L_NAME_FIELD_NAME = "last_name";
    private static final String EMAIL_FIELD_NAME = "email";
    private static final String PASSWORD_FIELD_NAME = "password";
    private static final String BIRTHDATE_TV_FIELD_NAME = "birthdate_tv";
    private static final String COUNTRY_TV_FIELD_NAME = "country_tv";
    private static final String DISTRICT_TV_FIELD_NAME = "district_tv";
    private static final String GENDER_TV_FIELD_NAME = "gender_tv";
    private static final String CITY_FIELD_NAME = "city";
    private static final String LOCATE_ME_LAYOUT_ID_NAME = "locate_me_layout";

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private AutoCompleteTextView emailEditText;
    private TextView genderTextView;
    /**
     * Holds the code from gender_array_values at the same index as the chosen label; register
     * compares this code, not the shown text.
     */
    private String genderTextViewArrayValue;
    private LinearLayout genderLabel;
    private TextView birthDateTextView;
    private LinearLayout birthdateLabel;
    /**
     * Start date for the picker and the last picked date; month is zero-based as in Calendar, so
     * 11 means December.
     */
    private int day = 31;
    private int month = 11;
    private int year = 1985;
    private Button registerButton;
    private TextView registerFooter;
    private String regSelectedDate;
    private ScrollingForm scrollingForm;

    /**
     * Records which field opened the shared radio dialog, so the selection callback knows which
     * view to fill.
     */
    private String lastSelectedDialogRadioView = "NO_RADIO_VIEW_SELECTED";
    private RegistrationFragmentOwner owner;
    private String[] radioButtonContentList;
    private View topView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // RegistrationFragmentOwner.
        owner = ((RegistrationFragmentOwner) getActivity());
        // The views are null on a first attach, before onCreateView; the listeners are only
        // re-added when views from an earlier layout still exist.
        if (birthDateTextView != null) {
            addDateListeners();
        }
        if (genderTextView != null) {
            addDialogRadioListeners();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        topView = layoutInflater.inflate(R.layout.register_fragment, viewGroup, false);
        firstNameEditText = (EditText) topView.findViewById(R.id.first_name);
        TextView firstNameLabel = (TextView) topView.findViewById(R.id.first_name_label);
        if (firstNameLabel != null) {
            // Appends " : " to the label text from the layout each time the view is created.
            firstNameLabel.setText(firstNameLabel.getText().toString() + " : ");
        }
        firstNameLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstNameEditText.requestFocus();
            }
        });
        lastNameEditText = (EditText) topView.findViewById(R.id.last_name);

        TextView lastNameLabel = (TextView) topView.findViewById(R.id.last_name_label);
        if (lastNameLabel != null) {
            lastNameLabel.setText(lastNameLabel.getText().toString() + " : ");
        }
        lastNameLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastNameEditText.requestFocus();
            }
        });

        emailEditText = (AutoCompleteTextView) topView.findViewById(R.id.email);
        Set<String> emailSet = CommonUtils.getAllAccounts(getActivity());
        // Suggestions are set only when at least one account address is found; a threshold of 1
        // opens the dropdown after the first typed character.
        if (emailSet != null && emailSet.size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(emailSet));
            emailEditText.setAdapter(adapter);
            emailEditText.setThreshold(1);
        }
        TextView emailLabel = (TextView) topView.findViewById(R.id.email_label);
        if (emailLabel != null) {
            emailLabel.setText(emailLabel.getText().toString() + " : ");
        }
        emailLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailEditText.requestFocus();
            }
        });

        birthdateLabel = (LinearLayout) topView.findViewById(R.id.birthdateLabel);
        birthDateTextView = (TextView) topView.findViewById(R.id.birthdate_tv);
        TextView bDayLabel = (TextView) topView.findViewById(R.id.TextView05);
        if (bDayLabel != null) {
            bDayLabel.setText(bDayLabel.getText().toString() + " : ");
        }


        genderLabel = (LinearLayout) topView.findViewById(R.id.genderLabel);
        genderTextView = (TextView) topView.findViewById(R.id.gender_tv);
        TextView gendLabel = (TextView) topView.findViewById(R.id.TextView04);
        if (gendLabel != null) {
            gendLabel.setText(gendLabel.getText().toString() + " : ");
        }

        // Wires the birth date and gender rows so a tap opens the matching picker through the
        // owner activity.
        addDateListeners();
        addDialogRadioListeners();

        scrollingForm = (ScrollingForm) topView.findViewById(R.id.scroll_form_register);
        // Add form errors
        scrollingForm.addFieldError(F_NAME_FIELD_NAME, 0, R.id.first_name);
        scrollingForm.addFieldError(L_NAME_FIELD_NAME, 0, R.id.last_name);
        scrollingForm.addFieldError(EMAIL_FIELD_NAME, 0, R.id.email);
        scrollingForm.addFieldError(PASSWORD_FIELD_NAME, 0, R.id.password);
        scrollingForm.addFieldError(BIRTHDATE_TV_FIELD_NAME, 0, R.id.birthdate_tv);
        scrollingForm.addFieldError(GENDER_TV_FIELD_NAME, 0, R.id.gender_tv);
        scrollingForm.addFieldError(EMAIL_FIELD_NAME, 0, R.id.email);

        registerButton = (Button) topView.findViewById(R.id.register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clears earlier error messages first, so only the errors from this attempt are
                // shown.
                scrollingForm.clearForm();
                register();
            }
        });

        registerFooter = (TextView) topView.findViewById(R.id.terms_warning_id);
        registerFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (NbsBaseApplication.getInstance().getPrivacyAndPolicyUrl() != null) {
                    String url = NbsBaseApplication.getInstance().getPrivacyAndPolicyUrl();
                    if (!(url.startsWith("https://") || url.startsWith("http://"))) {
                        url = "http://" + url;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
            }
        });


        return topView;
    }

    private void addDateListeners() {
        birthdateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCalendar();
            }
        });
    }

    private void addDialogRadioListeners() {
        genderLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                lastSelectedDialogRadioView = GENDER_TV_FIELD_NAME;
                showDialogRadio(GENDER_TV_FIELD_NAME);
            }
        });

    }

    /**
     * Returns at most one error, because the else-if chain stops at the first failing check. The
     * order is: first name, last name and email empty, gender and birth date unset, age limits,
     * email format. An empty map means the form passed.
     */
    private LinkedHashMap<String, String> doClientValidation() {
        LinkedHashMap<String, String> errorsLinkedHashMap = new LinkedHashMap<String, String>();
        /**
         * edittext.getText().toString() method always returns a nonnull String object. It will simply be
         * the empty string "" if the text is not set.
         *
         * So instead of checking for null, use String.isEmpty() or length() == 0.
         */
        String fname = firstNameEditText.getText().toString();
        fname = fname.trim();    //using the trim() method  to remove whitespace from both ends of a string.
        String lname = lastNameEditText.getText().toString();
        lname = lname.trim();
        String email = emailEditText.getText().toString();
        email = email.trim();

        if (TextUtils.isEmpty(fname)) { //isEmpty Checks if the string contents are empty or null
            errorsLinkedHashMap.put(F_NAME_FIELD_NAME, getActivity().getResources().getString(R.string.missing_first_name_field));

        } else if (TextUtils.isEmpty(lname)) {
            errorsLinkedHashMap.put(L_NAME_FIELD_NAME, getActivity().getResources().getString(R.string.missing_last_name_field));

        } else if (TextUtils.isEmpty(email)) {
            errorsLinkedHashMap.put(EMAIL_FIELD_NAME, getActivity().getResources().getString(R.string.missing_email_field));

        } else if (TextUtils.isEmpty(genderTextView.getText())) {
            errorsLinkedHashMap.put(GENDER_TV_FIELD_NAME, getActivity().getResources().getString(R.string.missing_gender_field));

        } else if (TextUtils.isEmpty(birthDateTextView.getText())) {
            errorsLinkedHashMap.put(BIRTHDATE_TV_FIELD_NAME, getActivity().getResources().getString(R.string.missing_birthdate_field));

        } else if (year > NbsBaseApplication.getInstance().getMinAgeYear()) { //check if the age is valid or not
            errorsLinkedHashMap.put(BIRTHDATE_TV_FIELD_NAME, getActivity().getResources().getString(R.string.min_age_prompt));

        } else if (year < NbsBaseApplication.getInstance().getMaxAgeYear()) {
            errorsLinkedHashMap.put(BIRTHDATE_TV_FIELD_NAME, getActivity().getResources().getString(R.string.unrealistic_registation_age));

        } else if (!(emailEditText.getText().toString().contains("@") && emailEditText.getText().toString().contains("."))) {  // the email must contain "@" and "."
            errorsLinkedHashMap.put(EMAIL_FIELD_NAME, getActivity().getResources().getString(R.string.invalid_email_format));
        } else {
            // the email must not contain whitespace
            final Pattern pattern = Pattern.compile("\\s");
            Matcher matcher = pattern.matcher(email);
            emailEditText.setText(email);
            boolean found = matcher.find();
            if (found) {
                errorsLinkedHashMap.put(EMAIL_FIELD_NAME, getActivity().getResources().getString(R.string.invalid_email_format));
            }
        }

        return errorsLinkedHashMap;
    }

    /**
     * Shows the device-side errors and stops if there are any; otherwise builds the User from the
     * current field values and starts the server call.
     */
    private void register() {

        LinkedHashMap<String, String> errorsLinkedHashedMap = doClientValidation();
        if (errorsLinkedHashedMap.size() > 0) {
            scrollingForm.onError(errorsLinkedHashedMap);

        } else {

            User user = new User();

            // Names are converted to title case by CommonUtils before they are stored.
            user.setFirstName(CommonUtils.toTitleCase(firstNameEditText.getText().toString()));
            user.setEmail(emailEditText.getText().toString());
            String birthDateString = birthDateTextView.getText().toString();

            // Uses the same "dd/MM/yyyy" pattern that onDateSet uses for the displayed text, so
            // the text can be parsed back into the same date.
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            try {

                user.setDateOfBirth(df.parse(birthDateString));
            } catch (ParseException e) {
                // Parse failures are reported to ACRA only when that debug flag is enabled; the
                // stack trace is printed in either case.
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
                e.printStackTrace();
            }
            user.setRegistrationChannel("ANDROID");
            user.setLastName(CommonUtils.toTitleCase(lastNameEditText.getText().toString()));

            // Any code other than "M" (case ignored) counts as not male.
            if (genderTextViewArrayValue.equalsIgnoreCase("M")) {
                user.setIsMale(true);
            } else {
                user.setIsMale(false);
            }

            // Passes this fragment together with the user to the StateManager call.
            StateManager.getInstance().callRegisterUserWS(user, this);

        }
    }

    /**
     * Converts a server error Vector into the field-keyed map that ScrollingForm displays.
     */
    private void registrationFailed(Vector errorsVector) {
        LinkedHashMap<String, String> convertedErrors = ScrollingForm.convertErrorVectorToMap(errorsVector);
        scrollingForm.onError(convertedErrors);
    }


    private void showCalendar() {
        // Passes the stored date so the picker opens on the last chosen date, or on 31 December
        // 1985 before any choice.
        owner.showDateDialog(day, month, year);
    }

    /**
     * Chooses the item list and title for the clicked field and stores the list, so the selection
     * callback can map a position back to its label. A name that matches no branch leaves the
     * title empty and the earlier list in place. The dialog always opens with the first item
     * selected.
     */
    private void showDialogRadio(String clickedButtonName) {
        String title = "";
        if (clickedButtonName.equals(GENDER_TV_FIELD_NAME)) {
            radioButtonContentList = getGenderList();
            title = getString(R.string.gender);
        } else if (clickedButtonName.equals(COUNTRY_TV_FIELD_NAME)) {
            radioButtonContentList = getCountryList();
            title = getString(R.string.country);
        } else if (clickedButtonName.equals(DISTRICT_TV_FIELD_NAME)) {
            radioButtonContentList = getOriginDistrictList();
            title = getString(R.string.district_hint);
        }
        owner.showAlertDialogRadio("AlertDialogRadio1", title, radioButtonContentList, 0, getString(R.string.ok), getString(R.string.cancel));
    }

    @Override
    public void onDateSet(DatePicker datePicker, int theYear, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, dayOfMonth);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.YEAR, theYear);
        // These fields are updated so the age checks and the next opening of the picker use the
        // chosen date.
        day = dayOfMonth;
        month = monthOfYear;
        year = theYear;
        String dateFormate = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
        birthDateTextView.setText(dateFormate);
        regSelectedDate = CommonUtils.getFormattedDate(String.valueOf(dayOfMonth), String.valueOf(monthOfYear + 1), String.valueOf(theYear));

    }

    /**
     * Called with the index chosen in the radio dialog; positions outside the current list are
     * ignored. The gender code is read at the same index, so gender_array_values must be ordered
     * like gender_array_label.
     */
    public void NotifyOnAlertDialogRadioItemSelected(int position) {

        if (radioButtonContentList != null && position < radioButtonContentList.length) {
            String selectedRadio = radioButtonContentList[position];
            if (lastSelectedDialogRadioView.equals(GENDER_TV_FIELD_NAME)) {
                genderTextView.setText(selectedRadio);
                genderTextViewArrayValue = getResources().getStringArray(R.array.gender_array_values)[position];
            }
        }
    }

    /**
     * Labels shown in the gender dialog; their indexes match gender_array_values.
     */
    private String[] getGenderList() {
        return getResources().getStringArray(R.array.gender_array_label);
    }

    private String[] getSeekingList() {
        return getResources().getStringArray(R.array.seeking_array_label);
    }

    /**
     * Item lists for the country and district dialogs, read from string array resources.
     */
    private String[] getCountryList() {
        return getResources().getStringArray(R.array.countries_array);
    }

    private String[] getOriginDistrictList() {
        return getResources().getStringArray(R.array.origin_districts_array);
    }

    // ----------------------------------------------------------------------------------------
    // Server registration callback
    // ---------------------------------------------------------------------------------------
    public void onRegistrationComplete() {
        // Reads the reply that StateManager stored for the last register call; when that reply is
        // null, nothing happens.
        UserSimpleServerResponse simpleServerResponse = StateManager.getInstance().getUserSimpleServerResponse();

        if (simpleServerResponse != null) {
            // On success the email and "pwd" values from the response data are saved to shared
            // preferences, and the email is also saved as the last logged-in address. The owner is
            // then told that the user is registered, and an analytics event is sent.
            if (simpleServerResponse.getStatus().equals("success")) {
                SharedPrefUtils.putString("email", (String) simpleServerResponse.getResponseData().get("email"));
                SharedPrefUtils.putString("pwd", (String) simpleServerResponse.getResponseData().get("pwd"));
                SharedPrefUtils.putString("last_email_logged_in", (String) simpleServerResponse.getResponseData().get("email"));

                Intent intent = new Intent();
                owner.onUserRegistered(intent);
                CommonUtils.sendEventGAnalytics("REGISTRATION", "USER_REGISTRATION_SUCCESS_ANDROID", null);
            } else {

                // Each server error code is shown on the email field; a code that does not match
                // any branch gets the generic problem message. Nothing is shown when the response
                // data is null or empty.
                LinkedHashMap<String, String> errorsLinkedHashMap = new LinkedHashMap<String, String>();

                // Set up error LinkedHashMap.
                if (simpleServerResponse.getResponseData() != null) {
                    if (simpleServerResponse.getResponseData().size() > 0) {
                        if ("email_already_exists".equals(simpleServerResponse.getResponseData().get("error_entry"))) {
                            errorsLinkedHashMap.put(EMAIL_FIELD_NAME, getActivity().getResources().getString(R.string.existing_email_account));
                            scrollingForm.onError(errorsLinkedHashMap);
                        } else if ("unable_to_register".equals(simpleServerResponse.getResponseData().get("error_entry"))) {
                            errorsLinkedHashMap.put(EMAIL_FIELD_NAME, getActivity().getResources().getString(R.string.registeration_error));
                            scrollingForm.onError(errorsLinkedHashMap);
                        } else if ("device_blacklisted_error".equals(simpleServerResponse.getResponseData().get("error_entry"))) {
                            errorsLinkedHashMap.put(EMAIL_FIELD_NAME, getActivity().getResources().getString(R.string.device_blacklisted_error));
                            scrollingForm.onError(errorsLinkedHashMap);
                        } else if ("blacklisted_device_for_good".equals(simpleServerResponse.getResponseData().get("error_entry"))) {
                            errorsLinkedHashMap.put(EMAIL_FIELD_NAME, getActivity().getResources().getString(R.string.blacklisted_device_for_good));
                            scrollingForm.onError(errorsLinkedHashMap);
                        } else {
                            errorsLinkedHashMap.put(EMAIL_FIELD_NAME, getActivity().getResources().getString(R.string.sorry_there_is_a_problem));
                            scrollingForm.onError(errorsLinkedHashMap);
                        }

                    }
                }

            }
        }
    }

    /**
     * Contract the host activity must fulfil: it shows the date and radio dialogs for this
     * fragment and is told when registration succeeds. It also extends
     * DateDialog.DateDialogListener.
     */
    public  interface RegistrationFragmentOwner extends DateDialog.DateDialogListener {
        void onUserRegistered(Intent intent);
        void showDateDialog(int dayOfMonth, int monthOfYear, int year);
        void showAlertDialogRadio(String tag, CharSequence title, CharSequence[] items, int selection, CharSequence okText, CharSequence cancelText);
    }

}
