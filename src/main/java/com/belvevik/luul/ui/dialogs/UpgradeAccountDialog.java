/*
 * A dialog with one upgrade button that starts the account change when pressed. onCreate sets the
 * title and layout, applies the background for the theme saved in shared preferences (or the
 * application's default theme), and wires the button to onClick. The click logs an analytics
 * event, brings ControlActivity forward from the StateManager's current activity, shows the shared
 * loading dialog and sends a profile update with the account type, user id and email. Every click,
 * handled or not, ends by dismissing the dialog.
 */
package com.belvevik.luul.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;

import java.util.HashMap;
import java.util.Map;

public class UpgradeAccountDialog extends Dialog implements
        View.OnClickListener {

    public Activity c;
    public Dialog d;
    public Button yes;

    public UpgradeAccountDialog(Activity a) {
        super(a);
        // c keeps the activity the dialog was created for.
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.upgrade_account);
        setContentView(R.layout.upgrade_account);

        String themeName = SharedPrefUtils.getString(
                "theme preferences key", NbsBaseApplication
                .getInstance().getDefaultTheme()
        );

        // Uses the root of the dialog's view hierarchy rather than the inflated layout itself.
        View v = findViewById(android.R.id.content).getRootView();
        SkinSelector.applyViewBackground(themeName, null, v);

        yes = (Button) findViewById(R.id.upgrade_unlimited_btn);

        yes.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upgrade_unlimited_btn:
                CommonUtils.sendEventGAnalytics("USER_ACCOUNT", "MARRIAGE_DATING_ACCOUNT_OPENED", null);
                StateManager.getInstance().getmActivity().startActivity(CommonUtils.reorder(StateManager.getInstance().getmActivity(), ControlActivity.class));
                StateManager.getInstance().getLoadingDialog().show(true);
                Map<String, String> updatedData = new HashMap<String, String>();
                updatedData.put("user_summary_account_type", String.valueOf(2));
                // Every value is passed through String.valueOf, so the numeric id is sent as its
                // decimal text.
                updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
                updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
                StateManager.getInstance().callUpdateUserProfileWS(updatedData);
                break;
            default:
                break;
        }
        dismiss();
    }
}
