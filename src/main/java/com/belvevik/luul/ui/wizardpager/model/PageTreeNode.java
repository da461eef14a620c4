package com.belvevik.luul.ui.wizardpager.model;

import java.util.ArrayList;

/**
 * Basic interface for nodes which can be part of the current view sequence.
 */
public interface PageTreeNode {

	/**
	 * Appends the pages in the current sequence to dest, in order.
	 */
	void flattenCurrentPageSequence(ArrayList<Page> dest);

	/**
	 * Looks up a page by its key.
	 */
	Page findByKey(String key);
}
