package com.belvevik.luul.activities;

import android.os.Bundle;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the splash, login, register and main screens: a sliding-menu activity whose screen is
 * drawn in the chosen skin. Each one becomes StateManager's current activity when it is created.
 */
public class BaseSlidingMenuActivity extends SlidingFragmentActivity {

    private String mThemeSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu frame stays empty except in ControlActivity, which puts the sliding menu in it.
        setBehindContentView(R.layout.sliding_menu_frame);
        StateManager.getInstance().initStateManager(this, getSupportActionBar(), savedInstanceState);
    }

    /**
     * Shows the layout on the background of the current skin and colours the action bar to match.
     */
    public void setThemedView(int layoutResId) {
        mThemeSelection = SharedPrefUtils.getString("theme preferences key", NbsBaseApplication.getInstance().getDefaultTheme());
        setContentView(SkinSelector.getViewGroup(mThemeSelection, this, getLayoutInflater(), null, layoutResId));
        getSupportActionBar().setBackgroundDrawable(SkinSelector.getActionBarColorDrawable(mThemeSelection, this));
    }

    public String getmThemeSelection() {
        return mThemeSelection;
    }

    /**
     * Only ControlActivity shows interstitial ads; the screens before login have none.
     */
    public void loadInterstitialAd(boolean fullLogout, boolean logout) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // read back by initStateManager when the activity is created again
        outState.putParcelableArrayList("savedStateRequestList", StateManager.getInstance().getmRequestList());
    }
}
