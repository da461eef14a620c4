/*
 * Models the contact-details wizard step. Six values (mobile, landline, email, website, and
 * opening and closing times) are kept in the inherited data bundle under the key constants below
 * and edited through OtherContactDetailsFragment, which createFragment builds for this page's key.
 * getReviewItems lists every value with a localized label for the summary, while isCompleted looks
 * at only one of them.
 */
package com.belvevik.luul.ui.wizardpager.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.wizardpager.ui.OtherContactDetailsFragment;
import com.belvevik.luul.ui.wizardpager.ui.PageFragmentCallbacks;

import java.util.ArrayList;

public class OtherContactDetailsPage extends Page {
    /**
     * These keys must match the ones the fragment writes with; a mismatch leaves the value out of
     * both the review list and the completion check.
     */
    public static final String MOBILE_PHONE_DATA_KEY = "mobile_phone";
    public static final String LANDLINE_DATA_KEY = "landline";
    public static final String BUSINESS_EMAIL_DATA_KEY = "business_email";
    public static final String BUSINESS_WEBSITE_DATA_KEY = "business_website";
    public static final String OPENING_TIME_DATA_KEY = "opening_time";
    public static final String CLOSING_TIME_DATA_KEY = "closing_time";

    public OtherContactDetailsPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);

    }

    @Override
    public Fragment createFragment(PageFragmentCallbacks pageFragmentCallbacks) {
        return OtherContactDetailsFragment.create(getKey(), pageFragmentCallbacks);
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // Adds six items in a fixed order, each labelled through the application held by
        // StateManager. An empty or never-set field still produces an item, with a null value when
        // the key is absent.
        dest.add(new ReviewItem(
                StateManager.getInstance().getNbsBaseApplication().getString(R.string.mobile),
                mData.getString(MOBILE_PHONE_DATA_KEY),
                getKey(),
                -1));
        dest.add(new ReviewItem(
                StateManager.getInstance().getNbsBaseApplication().getString(R.string.land_line),
                mData.getString(LANDLINE_DATA_KEY),
                getKey(),
                -1));
        dest.add(new ReviewItem(
                StateManager.getInstance().getNbsBaseApplication().getString(R.string.email),
                mData.getString(BUSINESS_EMAIL_DATA_KEY),
                getKey(),
                -1));
        dest.add(new ReviewItem(
                StateManager.getInstance().getNbsBaseApplication().getString(R.string.website),
                mData.getString(BUSINESS_WEBSITE_DATA_KEY),
                getKey(),
                -1));
        dest.add(new ReviewItem(
                StateManager.getInstance().getNbsBaseApplication().getString(R.string.opening_time),
                mData.getString(OPENING_TIME_DATA_KEY),
                getKey(),
                -1));
        dest.add(new ReviewItem(
                StateManager.getInstance().getNbsBaseApplication().getString(R.string.closing_time),
                mData.getString(CLOSING_TIME_DATA_KEY),
                getKey(),
                -1));
    }

    @Override
    public boolean isCompleted() {
        // The landline is the only required field. With mobile, email and times filled but the
        // landline empty, the step stays incomplete; with only a landline, it is complete.
        if(!TextUtils.isEmpty(mData.getString(LANDLINE_DATA_KEY))) {
            return true;
        }else{
            return false;
        }
    }
}
