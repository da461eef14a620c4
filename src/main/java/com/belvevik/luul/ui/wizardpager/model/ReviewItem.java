package com.belvevik.luul.ui.wizardpager.model;

/**
 * One row of the wizard's review screen: a label, the value entered and the key of the page it
 * came from.
 */
public class ReviewItem {
    private String mTitle;
    private String mDisplayValue;
    private String mPageKey;

    public ReviewItem(String title, String displayValue, String pageKey, int weight) {
        mTitle = title;
        mDisplayValue = displayValue;
        mPageKey = pageKey;
    }

    public String getDisplayValue() {
        return mDisplayValue;
    }

    public String getPageKey() {
        return mPageKey;
    }

    public String getTitle() {
        return mTitle;
    }
}
