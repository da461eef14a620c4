package com.belvevik.luul.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of the push notifications (MessageHandler opens it by name): it opens the app the way
 * the launcher icon does, so a running app comes to the front and a stopped one starts at the
 * splash screen, which logs in again. The notification's extras go along.
 */
public class WelcomeActivityOne extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
