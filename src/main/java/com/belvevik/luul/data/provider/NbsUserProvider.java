/*
 * Declares the people list provider, which receives the rows UserSummaryListOperation stores when
 * the request is not for group chat.
 */
package com.belvevik.luul.data.provider;

import android.database.sqlite.SQLiteDatabase;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.NbsUserContent.DbUserSummaryWrapper;

/**
 * Content provider of the people list rows
 * (authority NbsBaseApplication.NBS_USER_PROVIDER_AUTHORITY).
 */
public final class NbsUserProvider extends NbsBaseProvider {

    public NbsUserProvider() {
        super(NbsBaseApplication.NBS_USER_PROVIDER_AUTHORITY, "NbsUserProvider.db",
                new Table(DbUserSummaryWrapper.TABLE_NAME, DbUserSummaryWrapper.CONTENT_URI, DbUserSummaryWrapper.TYPE_DIR_TYPE, DbUserSummaryWrapper.TYPE_ELEM_TYPE));
    }

    @Override
    void createTables(SQLiteDatabase db) {
        // Runs only when NbsUserProvider.db is first created; the table takes URI codes 0 and 1.
        DbUserSummaryWrapper.createTable(db);
    }
}
