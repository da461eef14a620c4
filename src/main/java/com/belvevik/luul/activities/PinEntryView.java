package com.belvevik.luul.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.UserSimpleServerResponse;
import com.belvevik.luul.utils.SharedPrefUtils;

/**
 * The PIN screen. The extra "pin_display_screen_type_extra" picks the mode:
 * create (returns the typed PIN as "newly_created_unconfirmed_pin_extra"), confirm (returns it as
 * "newly_created_confirmed_pin_extra"; the caller compares the two), or entry
 * ("show_pin_entry_screen_pref_extra_value"), which checks the PIN
 * against the stored "user_pin" and logs in with the stored "email" and "pwd" extras.
 */
public class PinEntryView extends Activity {

    private static final String SCREEN_TYPE_EXTRA = "pin_display_screen_type_extra";
    private static final String CREATE_PIN = "show_create_pin_screen_pref_extra_value";
    private static final String CONFIRM_PIN = "show_confirm_create_pin_screen_pref_extra_value";

    private String screenType;
    private EditText pinField;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_entry_view);

        screenType = getIntent().getStringExtra(SCREEN_TYPE_EXTRA);
        pinField = (EditText) findViewById(R.id.pin_entry_field);
        errorText = (TextView) findViewById(R.id.pin_entry_error);

        TextView title = (TextView) findViewById(R.id.pin_entry_title);
        if (CREATE_PIN.equals(screenType)) {
            title.setText(R.string.pin_create_title);
        } else if (CONFIRM_PIN.equals(screenType)) {
            title.setText(R.string.pin_confirm_title);
        } else {
            title.setText(R.string.pin_enter_title);
        }

        ((Button) findViewById(R.id.pin_entry_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinEntered(pinField.getText().toString());
            }
        });
        ((Button) findViewById(R.id.pin_entry_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void onPinEntered(String pin) {
        if (TextUtils.isEmpty(pin)) {
            return;
        }
        if (CREATE_PIN.equals(screenType)) {
            setResult(RESULT_OK, new Intent().putExtra("newly_created_unconfirmed_pin_extra", pin));
            finish();
        } else if (CONFIRM_PIN.equals(screenType)) {
            setResult(RESULT_OK, new Intent().putExtra("newly_created_confirmed_pin_extra", pin));
            finish();
        } else if (pin.equals(SharedPrefUtils.getString("user_pin", null))) {
            errorText.setText("");
            StateManager.getInstance().callLoginWS(getIntent().getStringExtra("email"), getIntent().getStringExtra("pwd"), "true", this, "false");
        } else {
            pinField.setText("");
            errorText.setText(R.string.pin_wrong);
        }
    }

    /**
     * Called by StateManager when the login sent from the entry mode has an answer. On success the
     * session is stored and the caller goes on to the main screen; when the server refuses the
     * stored account, it is forgotten and the caller's login choices show again.
     */
    public void onLoginComplete() {
        UserSimpleServerResponse response = StateManager.getInstance().getUserSimpleServerResponse();
        if (response != null && response.getUserWrapper() != null && response.getUserWrapper().getUser() != null
                && response.getUserWrapper().getUser().getId() != null) {
            SharedPrefUtils.putString("session_id", (String) response.getResponseData().get("session_id"));
            SharedPrefUtils.putString("user_id", String.valueOf(response.getUserWrapper().getUser().getId()));
            if (response.getUserWrapper().getUser().getMobileBusinessId() != null && response.getUserWrapper().getUser().getMobileBusinessId() > 0) {
                SharedPrefUtils.putString("business_id", String.valueOf(response.getUserWrapper().getUser().getMobileBusinessId()));
            }
            setResult(RESULT_OK);
        } else {
            SharedPrefUtils.remove("email");
            SharedPrefUtils.remove("pwd");
            SharedPrefUtils.remove("session_id");
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (CREATE_PIN.equals(screenType) || CONFIRM_PIN.equals(screenType)) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // the splash screen would ask for the PIN again at once, so the app just goes to the
            // background and the PIN screen waits there
            moveTaskToBack(true);
        }
    }
}
