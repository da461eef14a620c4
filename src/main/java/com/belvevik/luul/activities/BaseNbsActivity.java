package com.belvevik.luul.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.ui.dialogs.LoadingDialog;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.SharedPrefUtils;

/**
 * Base of the screens without a sliding menu. Subclasses build their screen in onCreateFirst and
 * hear about back stack changes through onBackStackChanged.
 */
public class BaseNbsActivity extends SherlockFragmentActivity implements FragmentManager.OnBackStackChangedListener {

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        onCreateFirst(savedInstanceState);
    }

    /**
     * Called from onCreate once the activity is set up; subclasses build their screen here.
     */
    public void onCreateFirst(Bundle savedInstanceState) {
    }

    /**
     * Shows the layout on the background of the current skin and colours the action bar to match.
     */
    public void setThemedView(int layoutResId) {
        String themeSelection = SharedPrefUtils.getString("theme preferences key", NbsBaseApplication.getInstance().getDefaultTheme());
        setContentView(SkinSelector.getViewGroup(themeSelection, this, getLayoutInflater(), null, layoutResId));
        getSupportActionBar().setBackgroundDrawable(SkinSelector.getActionBarColorDrawable(themeSelection, this));
    }

    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        return loadingDialog;
    }

    @Override
    public void onBackStackChanged() {
    }

    /**
     * dp to pixels for this display, rounded up.
     */
    public static int toPixels(Context context, int dp) {
        return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
