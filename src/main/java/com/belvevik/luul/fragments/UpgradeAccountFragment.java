/*
 * Shows a screen with one button that asks the server to upgrade the logged-on user's account.
 * onCreate sets the screen title, and onCreateView inflates the layout through SkinSelector using
 * the current theme selection, then wires the button. A click builds a string map with an account
 * type, the user id and the email. It raises StateManager's upgrade-requested flag and then hands
 * the map to StateManager.callUpdateUserProfileWS. onStart records a screen view under TAG.
 */
package com.belvevik.luul.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class UpgradeAccountFragment extends BaseNavigationFragment {

    /**
     * Also used as the screen name sent to analytics in onStart.
     */
    private static final String TAG = "UpgradeAccountFragment";

    public static final UpgradeAccountFragment newInstance() {
        UpgradeAccountFragment f = new UpgradeAccountFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.upgrade_account));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null when the fragment has no activity, so no view is returned and no listener is
        // attached.
        ViewGroup parent = null;
        if (getActivity() != null) {

            // SkinSelector picks how the layout is inflated from the theme selection.
            parent = SkinSelector.getViewGroup(getThemeSelection(), getActivity(), inflater, container, R.layout.upgrade_account);

            Button upgradeUnlimitedBTN = (Button)parent.findViewById(R.id.upgrade_unlimited_btn);

            upgradeUnlimitedBTN.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // State the intent of the upgrade action
                    Map<String, String> updatedData = new HashMap<String, String>();

                    // The requested account type goes to the server as the string "3".
                    updatedData.put("user_summary_account_type", String.valueOf(3));
                    updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
                    updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));

                    // The flag is set before the request is handed to StateManager, so it is
                    // already true while the update call runs.
                    StateManager.getInstance().setUpgradeAccountRequestedNow(true);

                    // Send the action
                    StateManager.getInstance().callUpdateUserProfileWS(updatedData);

                }
            });
        }
        return parent;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        CommonUtils.recordScreenViewGAnalytics(TAG);
    }

}
