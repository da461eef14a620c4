/*
 * Shows a business's photos in the inherited swipeable gallery and, when the business may be
 * edited, lets the user make the shown photo its profile photo. setEditable must be called before
 * the view is built, because the flag is read only in onCreateView. After a yes in the
 * confirmation dialog, the current user id, the selected business id and the URL at the pager's
 * current position go to StateManager's update-business call.
 */
package com.belvevik.luul.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Gallery of a business's photos. When the business may be edited, the shown photo can be made
 * the business's profile photo ("bus_photo_url" of the update-business request).
 */
public class BusinessPhotoGalleryFragment extends PhotoGalleryFragment {

    private static final String TAG = "BusinessPhotoGalleryFragment";

    /**
     * Read only while the view is built, so a change after that takes effect the next time the
     * view is built.
     */
    private boolean isEditable;

    public static final BusinessPhotoGalleryFragment newInstance() {
        BusinessPhotoGalleryFragment f = new BusinessPhotoGalleryFragment();
        Log.d(TAG, "newInstance and the instance is " + f);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View photosContainer = super.onCreateView(inflater, container, savedInstanceState);

        if (isEditable) {
            // The parent hides this button for every gallery; it is shown again here only for an
            // editable business.
            View setAsProfile = photosContainer.findViewById(R.id.set_as_profile_button);
            setAsProfile.setVisibility(View.VISIBLE);
            setAsProfile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.set_my_profile_photo_title))
                            .setMessage(getString(R.string.set_my_profile_photo)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Three parameters: the logged-on user's id, the selected
                                    // business id from StateManager, and the photo URL.
                                    Map<String, String> updatedData = new HashMap<String, String>();
                                    updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
                                    updatedData.put("business_id", String.valueOf(StateManager.getInstance().getSelectedBusinessId()));
                                    // The photo is the one at the pager's current position when
                                    // yes is tapped, taken from the same list the pager shows.
                                    updatedData.put("bus_photo_url", getPhotoList().get(mViewPager.getCurrentItem()));
                                    StateManager.getInstance().callUpdateBusinessWS(updatedData);
                                }

                            }).setNegativeButton(getString(R.string.no), null).show();
                }
            });
        }

        return photosContainer;
    }

    /**
     * Must be called before the fragment's view is created to show the profile-photo button.
     */
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    /**
     * Business photos have no private ones, so this changes nothing shown.
     */
    public void setFromPrivateProfile(boolean isFromPrivateProfile) {
    }
}
