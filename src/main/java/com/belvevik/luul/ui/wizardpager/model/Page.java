package com.belvevik.luul.ui.wizardpager.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belvevik.luul.ui.wizardpager.ui.PageFragmentCallbacks;

import java.util.ArrayList;

/**
 * One step of a wizard. The values the user enters live in the data bundle; the page fragment
 * writes them there and calls notifyDataChanged, which tells the model.
 */
public abstract class Page implements PageTreeNode {
    /**
     * Data key of pages that hold a single value, such as the choice pages.
     */
    public static final String SIMPLE_DATA_KEY = "_";

    protected ModelCallbacks mCallbacks;

    protected Bundle mData = new Bundle();
    protected String mTitle;
    protected boolean mRequired = false;
    /**
     * Set for pages inside a branch, so pages with the same title under different branches get
     * different keys.
     */
    protected String mParentKey;

    protected Page(ModelCallbacks callbacks, String title) {
        mCallbacks = callbacks;
        mTitle = title;
    }

    public Bundle getData() {
        return mData;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isRequired() {
        return mRequired;
    }

    void setParentKey(String parentKey) {
        mParentKey = parentKey;
    }

    @Override
    public Page findByKey(String key) {
        return getKey().equals(key) ? this : null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        dest.add(this);
    }

    public abstract Fragment createFragment(PageFragmentCallbacks pageFragmentCallbacks);

    /**
     * The title, prefixed with the parent key and ":" for pages inside a branch.
     */
    public String getKey() {
        return (mParentKey != null) ? mParentKey + ":" + mTitle : mTitle;
    }

    public abstract void getReviewItems(ArrayList<ReviewItem> dest);

    public boolean isCompleted() {
        return true;
    }

    public void notifyDataChanged() {
        mCallbacks.onPageDataChanged(this);
    }

    public Page setRequired(boolean required) {
        mRequired = required;
        return this;
    }
}
