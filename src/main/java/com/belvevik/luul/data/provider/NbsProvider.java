/*
 * Declares the business list provider, a single table that NbsBaseProvider serves from
 * NbsProvider.db.
 */
package com.belvevik.luul.data.provider;

import android.database.sqlite.SQLiteDatabase;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.NbsContent.DbBusinessWrapper;

/**
 * Content provider of the business list rows
 * (authority NbsBaseApplication.NBS_PROVIDER_AUTHORITY).
 */
public final class NbsProvider extends NbsBaseProvider {

    public NbsProvider() {
        super(NbsBaseApplication.NBS_PROVIDER_AUTHORITY, "NbsProvider.db",
                new Table(DbBusinessWrapper.TABLE_NAME, DbBusinessWrapper.CONTENT_URI, DbBusinessWrapper.TYPE_DIR_TYPE, DbBusinessWrapper.TYPE_ELEM_TYPE));
    }

    @Override
    void createTables(SQLiteDatabase db) {
        // Runs only when NbsProvider.db is first created; the table takes URI codes 0 and 1.
        DbBusinessWrapper.createTable(db);
    }
}
