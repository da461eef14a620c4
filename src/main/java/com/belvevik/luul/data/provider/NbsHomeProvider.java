/*
 * Declares the home feed provider, a single table that NbsBaseProvider serves from
 * NbsHomeProvider.db.
 */
package com.belvevik.luul.data.provider;

import android.database.sqlite.SQLiteDatabase;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.NbsHomeContent.HomeFeedSummary;

/**
 * Content provider of the home feed items
 * (authority NbsBaseApplication.HOME_FEED_PROVIDER_AUTHORITY).
 */
public final class NbsHomeProvider extends NbsBaseProvider {

    public NbsHomeProvider() {
        super(NbsBaseApplication.HOME_FEED_PROVIDER_AUTHORITY, "NbsHomeProvider.db",
                new Table(HomeFeedSummary.TABLE_NAME, HomeFeedSummary.CONTENT_URI, HomeFeedSummary.TYPE_DIR_TYPE, HomeFeedSummary.TYPE_ELEM_TYPE));
    }

    @Override
    void createTables(SQLiteDatabase db) {
        // Runs only when NbsHomeProvider.db is first created; the table takes URI codes 0 and 1.
        HomeFeedSummary.createTable(db);
    }
}
