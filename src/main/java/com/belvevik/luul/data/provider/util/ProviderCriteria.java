package com.belvevik.luul.data.provider.util;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Collects the sort order of a provider query: each addSortOrder adds one column, ascending or
 * descending, after those already added.
 */
public final class ProviderCriteria {

    private final ArrayList<String> mOrderTerms = new ArrayList<String>();

    public void addSortOrder(ColumnMetadata column, boolean ascending) {
        mOrderTerms.add(column.getName() + (ascending ? " ASC" : " DESC"));
    }

    /**
     * @return the ORDER BY clause (without the keywords), e.g. "likesCount DESC, _id ASC", or null
     *         when no sort order was added
     */
    public String getOrderClause() {
        return mOrderTerms.isEmpty() ? null : TextUtils.join(", ", mOrderTerms);
    }
}
