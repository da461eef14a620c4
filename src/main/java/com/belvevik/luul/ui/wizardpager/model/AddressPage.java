/*
 * Models the address step of a wizard. The entered values live in the inherited mData bundle under
 * the six key constants below, and AddressFragment writes them; createFragment builds that
 * fragment for this page's key. getReviewItems turns each stored value into a labelled ReviewItem
 * for a summary list, and isCompleted reads the same bundle to decide whether the step counts as
 * filled in.
 */
package com.belvevik.luul.ui.wizardpager.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.wizardpager.ui.AddressFragment;
import com.belvevik.luul.ui.wizardpager.ui.PageFragmentCallbacks;

import java.util.ArrayList;

public class AddressPage extends Page {
    /**
     * Bundle keys shared with AddressFragment; a value stored under any other key is neither
     * reviewed nor checked here.
     */
    public static final String ADDRESS_LINE_1_DATA_KEY = "address_line_1";
    public static final String ADDRESS_LINE_2_DATA_KEY = "address_line_2";
    public static final String ADDRESS_LINE_3_DATA_KEY = "address_line_3";
    public static final String TOWN_DATA_KEY = "town";
    public static final String COUNTRY_DATA_KEY = "country";
    public static final String POSTAL_CODE_DATA_KEY = "postal_code";


    public AddressPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment(PageFragmentCallbacks pageFragmentCallbacks) {
        // The fragment is given only the page key and looks this page up again through the
        // callbacks, so both sides read and write the same bundle.
        return AddressFragment.create(getKey(), pageFragmentCallbacks);
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(
                StateManager.getInstance().getNbsBaseApplication().getString(R.string.address_line_1),
                mData.getString(ADDRESS_LINE_1_DATA_KEY),
                getKey(),
                -1));
        dest.add(new ReviewItem(
                StateManager.getInstance().getNbsBaseApplication().getString(R.string.address_line_2),
                mData.getString(ADDRESS_LINE_2_DATA_KEY),
                getKey(),
                -1));
        dest.add(new ReviewItem(
                StateManager.getInstance().getNbsBaseApplication().getString(R.string.address_line_3),
                mData.getString(ADDRESS_LINE_3_DATA_KEY),
                getKey(),
                -1));
        dest.add(new ReviewItem(
                StateManager.getInstance().getNbsBaseApplication().getString(R.string.town),
                mData.getString(TOWN_DATA_KEY),
                getKey(),
                -1));
        dest.add(new ReviewItem(
                StateManager.getInstance().getNbsBaseApplication().getString(R.string.address_country),
                mData.getString(COUNTRY_DATA_KEY),
                getKey(),
                -1));
        dest.add(new ReviewItem(
                StateManager.getInstance().getNbsBaseApplication().getString(R.string.postal_code),
                mData.getString(POSTAL_CODE_DATA_KEY),
                getKey(),
                -1));
    }

    @Override
    public boolean isCompleted() {
        if(!TextUtils.isEmpty(mData.getString(ADDRESS_LINE_1_DATA_KEY)) &&
                !TextUtils.isEmpty(mData.getString(TOWN_DATA_KEY)) &&
                !TextUtils.isEmpty(mData.getString(COUNTRY_DATA_KEY))
                )
        {
            return true;
        }
        else {
            return false;
        }
    }
}
