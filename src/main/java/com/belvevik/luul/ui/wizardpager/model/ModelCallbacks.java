package com.belvevik.luul.ui.wizardpager.model;

/**
 *  Callbacks interface that pages can use to notify the controlling object that things have changed.
 *
 * */
public interface ModelCallbacks {
	/**
	 * Called when a page's stored values change.
	 */
	void onPageDataChanged(Page page);
	/**
	 * Called when the set of pages itself changes.
	 */
	void onPageTreeChanged();
}
