package com.belvevik.luul.ui.wizardpager.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belvevik.luul.ui.wizardpager.ui.MultipleChoiceFragment;
import com.belvevik.luul.ui.wizardpager.ui.PageFragmentCallbacks;

import java.util.ArrayList;

/**
 * A page offering a fixed list of choices, of which any number are picked. The choices are kept
 * as a string list under SIMPLE_DATA_KEY.
 */
public class MultipleFixedChoicePage extends SingleFixedChoicePage {

    public MultipleFixedChoicePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment(PageFragmentCallbacks pageFragmentCallbacks) {
        return MultipleChoiceFragment.create(getKey(), pageFragmentCallbacks);
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // The picked choices are shown joined with ", ".
        ArrayList<String> selections = mData.getStringArrayList(SIMPLE_DATA_KEY);
        String displayValue = null;
        if (selections != null && selections.size() > 0) {
            displayValue = TextUtils.join(", ", selections);
        }
        dest.add(new ReviewItem(getTitle(), displayValue, getKey(), -1));
    }

    @Override
    public boolean isCompleted() {
        ArrayList<String> selections = mData.getStringArrayList(SIMPLE_DATA_KEY);
        return selections != null && selections.size() > 0;
    }
}
