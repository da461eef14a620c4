/*
 * Models an optional wizard step for free-text directions in two languages plus a service
 * description note. The three values are stored in the inherited data bundle under the three key
 * constants and edited by SpecialDirectionsFragment. getReviewItems shows all three with localized
 * labels, and isCompleted reports the step as done regardless of content.
 */
package com.belvevik.luul.ui.wizardpager.model;

import android.support.v4.app.Fragment;

import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.wizardpager.ui.PageFragmentCallbacks;
import com.belvevik.luul.ui.wizardpager.ui.SpecialDirectionsFragment;

import java.util.ArrayList;

public class SpecialDirectionsPage extends Page {
    public static final String SPECIAL_DIRECTIONS_IN_SOMALI_DATA_KEY = "special_directions_in_somali";
    public static final String SPECIAL_DIRECTIONS_IN_ENGLISH_DATA_KEY = "special_directions_in_english";
    /**
     * The key string's spelling must match what the fragment writes; changing it in one place
     * alone would drop stored notes from the review list.
     */
    public static final String SERVICE_DESCIPTIONS_NOTE_IN_SOMALI_DATA_KEY = "service_desciptions_note_in_somali";


    public SpecialDirectionsPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment(PageFragmentCallbacks pageFragmentCallbacks) {
        return SpecialDirectionsFragment.create(getKey(), pageFragmentCallbacks);
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(
                StateManager.getInstance().getNbsBaseApplication().getString(R.string.special_directions_in_somali),
                mData.getString(SPECIAL_DIRECTIONS_IN_SOMALI_DATA_KEY),
                getKey(),
                -1));
        // The English directions use the plain special_directions label rather than a
        // language-specific one.
        dest.add(new ReviewItem(
                StateManager.getInstance().getNbsBaseApplication().getString(R.string.special_directions),
                mData.getString(SPECIAL_DIRECTIONS_IN_ENGLISH_DATA_KEY),
                getKey(),
                -1));
        dest.add(new ReviewItem(
                StateManager.getInstance().getNbsBaseApplication().getString(R.string.service_description),
                mData.getString(SERVICE_DESCIPTIONS_NOTE_IN_SOMALI_DATA_KEY),
                getKey(),
                -1));
    }

    @Override
    public boolean isCompleted() {
          // Nothing on this page is required, so even an untouched page counts as complete.
          return true;
    }
}
