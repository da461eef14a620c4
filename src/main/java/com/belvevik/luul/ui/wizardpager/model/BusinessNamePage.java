/*
 * Models a one-field wizard step that keeps a business name in the inherited data bundle under
 * BUSINESS_NAME_DATA_KEY; BusinessNameFragment edits it, getReviewItems shows it under the page
 * title, and isCompleted requires it.
 */
package com.belvevik.luul.ui.wizardpager.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belvevik.luul.ui.wizardpager.ui.BusinessNameFragment;
import com.belvevik.luul.ui.wizardpager.ui.PageFragmentCallbacks;

import java.util.ArrayList;

public class BusinessNamePage extends Page {
    public static final String BUSINESS_NAME_DATA_KEY = "business_name";

    public BusinessNamePage(ModelCallbacks callbacks, String businessAccountTitle) {
        super(callbacks, businessAccountTitle);
    }

    @Override
    public Fragment createFragment(PageFragmentCallbacks pageFragmentCallbacks) {
        return BusinessNameFragment.create(getKey(), pageFragmentCallbacks);
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // The page title, not a separate string resource, labels this review row.
        dest.add(new ReviewItem(getTitle(), mData.getString(BUSINESS_NAME_DATA_KEY),
                getKey(), -1));
    }

    @Override
    public boolean isCompleted() {
        // A null or "" name both count as incomplete.
        return !TextUtils.isEmpty(mData.getString(BUSINESS_NAME_DATA_KEY));
    }
}
