/*
 * Base fragment that every subclass shares, holding a cached application reference, the theme
 * chosen in shared preferences and simple per-screen values. These values are an object id, a
 * state string and a no-loading-image flag. It implements the alert-dialog owner callbacks with
 * empty bodies, so subclasses override only the buttons they care about. The theme is read in
 * onCreate, so getThemeSelection returns null before that point.
 */
package com.belvevik.luul.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockFragment;
import com.belvevik.luul.NbsBaseApplication;

public class BaseFragmentNew extends SherlockFragment implements AlertDialogFragment.AlertDialogOwner {
    private NbsBaseApplication mApplication;
    private String mThemeSelection;

    private String mObjectId;
    private String mState;
    private Boolean hasNoLoadingImage = false;

    /**
     * Looks up the application singleton on the first call and reuses it afterwards.
     */
    public NbsBaseApplication getApplication() {
        if (mApplication == null) {
            mApplication = NbsBaseApplication.getInstance();
        }

        return mApplication;
    }

    public Boolean getHasNoLoadingImage() {
        return hasNoLoadingImage;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public String getState() {
        return mState;
    }

    public String getThemeSelection() {
        return mThemeSelection;
    }

    /**
     * Empty by default; subclasses that show an AlertDialogFragment override the callbacks they
     * need.
     */
    @Override
    public void onCancelled(final String tag) {
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to the application's default theme when the preference key has no stored
        // value.
        mThemeSelection = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("theme preferences key", NbsBaseApplication.getInstance().getDefaultTheme());
    }

    @Override
    public void onNegativeButtonClicked(final String tag) {
    }

    @Override
    public void onNeutralButtonClicked(final String tag){
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPositiveButtonClicked(final String tag) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setHasNoLoadingImage(final Boolean hasNoLoadingImage) {
        this.hasNoLoadingImage = hasNoLoadingImage;
    }

    public void setObjectId(final String objectId) {
        mObjectId = objectId;
    }

    public void setState(final String state) {
        mState = state;
    }

}
