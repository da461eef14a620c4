/*
 * A page whose value is one string from a fixed choice list, written under SIMPLE_DATA_KEY by the
 * fragment it creates; completion and the review row both read that one string.
 */
package com.belvevik.luul.ui.wizardpager.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belvevik.luul.ui.wizardpager.ui.PageFragmentCallbacks;
import com.belvevik.luul.ui.wizardpager.ui.SingleChoiceFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A page offering a fixed list of choices, of which one is picked. The choice is kept under
 * SIMPLE_DATA_KEY.
 */
public class SingleFixedChoicePage extends Page {
    protected ArrayList<String> mChoices = new ArrayList<String>();

    public SingleFixedChoicePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment(PageFragmentCallbacks pageFragmentCallbacks) {
        return SingleChoiceFragment.create(getKey(), pageFragmentCallbacks);
    }

    public List<String> getChoices() {
        return mChoices;
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // The value is shown as stored; a page never picked gives a null value, which the review
        // list shows as "...".
        dest.add(new ReviewItem(getTitle(), mData.getString(SIMPLE_DATA_KEY), getKey(), -1));
    }

    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(mData.getString(SIMPLE_DATA_KEY));
    }

    public SingleFixedChoicePage setChoices(String... choices) {
        // Choices are appended, so calling this twice keeps the first list and adds the second
        // after it; duplicates are kept.
        mChoices.addAll(Arrays.asList(choices));
        return this;
    }
}
