package com.belvevik.luul;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.belvevik.luul.utils.SharedPrefUtils;

import java.util.Calendar;

/**
 * The "about" box of the sliding menu: app name, version and copyright.
 */
public class AboutDialog extends Dialog {

    public AboutDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about_the_app);
        setContentView(R.layout.about_dialog);
        setCanceledOnTouchOutside(true);

        ((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.about_version)).setText(getContext().getString(R.string.version) + SharedPrefUtils.getString("app_version", "-1"));
        ((TextView) findViewById(R.id.about_copyright)).setText(getContext().getString(R.string.copyright) + Calendar.getInstance().get(Calendar.YEAR));
        ((TextView) findViewById(R.id.about_company)).setText(R.string.company_name);
    }
}
