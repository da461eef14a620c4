package com.belvevik.luul.data.provider.util;

/**
 * Provides access to information about a SQL column.
 * 
 */
public interface ColumnMetadata {

    /**
     * Gets the name of this column.
     * 
     * @return The column name.
     */
    String getName();

    /**
     * Gets the index of this column.
     * 
     * @return The column index.
     */
    int getIndex();

    /**
     * Gets the SQL type of this column.
     * 
     * @return The SQL type.
     */
    String getType();
}
