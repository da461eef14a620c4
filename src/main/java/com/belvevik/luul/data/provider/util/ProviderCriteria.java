package com.belvevik.luul.data.provider.util;

import java.util.ArrayList;

/**
 * Collects the sort order of a provider query: each addSortOrder adds one column, ascending or
 * descending, after those already added.
 */
public final class ProviderCriteria {

    private final ArrayList<String> mOrderTerms = new ArrayList<String>();

    public ProviderCriteria() {
    }

    /**
     * Adds a column to the sort order.
     *
     * @param column the column to sort by
     * @param ascending true for ascending, false for descending
     */
    public void addSortOrder(ColumnMetadata column, boolean ascending) {
        mOrderTerms.add(column.getName() + (ascending ? " ASC" : " DESC"));
    }

    /**
     * @return the ORDER BY clause (without the keywords), e.g. "likesCount DESC, _id ASC", or null
     *         when no sort order was added
     */
    public String getOrderClause() {
        if (mOrderTerms.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mOrderTerms.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(mOrderTerms.get(i));
        }
        return sb.toString();
    }
}
