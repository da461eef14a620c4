package com.belvevik.luul.ui.wizardpager.ui;

import com.belvevik.luul.ui.wizardpager.model.Page;

/**
 * Supplies the Page for a key. The fragment calls it from onCreate, so it must be ready before the
 * fragment is created.
 */
public interface PageFragmentCallbacks {

	/**
	 * Gets the page for the given key.
	 * 
	 * @param key the key.
	 * 
	 * @return a Page.
	 */
	Page onGetPage(String key);
}
