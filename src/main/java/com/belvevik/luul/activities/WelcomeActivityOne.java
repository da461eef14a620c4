package com.belvevik.luul.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.utils.CommonUtils;

/**
 * Target of the push notifications (MessageHandler opens it by name): a running app's main screen
 * comes to the front; a stopped app starts as from the launcher icon, at the splash screen, which
 * logs in again and opens the main screen. The notification's extras go along to the main screen.
 */
public class WelcomeActivityOne extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ControlActivity running = StateManager.getInstance().getControlActivity();
        Intent intent = running != null && !running.isFinishing() ? CommonUtils.reorder(this, ControlActivity.class)
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
