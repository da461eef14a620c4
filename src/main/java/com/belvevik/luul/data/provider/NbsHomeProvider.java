package com.belvevik.luul.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.NbsHomeContent.HomeFeedSummary;

/**
 * Content provider of the home feed items
 * (authority NbsBaseApplication.HOME_FEED_PROVIDER_AUTHORITY).
 */
public final class NbsHomeProvider extends NbsBaseProvider {

    private static final Table[] TABLES = new Table[] {
            new Table(HomeFeedSummary.TABLE_NAME, HomeFeedSummary.CONTENT_URI, HomeFeedSummary.TYPE_DIR_TYPE, HomeFeedSummary.TYPE_ELEM_TYPE) {
                @Override
                void createTable(SQLiteDatabase db) {
                    HomeFeedSummary.createTable(db);
                }

                @Override
                void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
                    HomeFeedSummary.upgradeTable(db, oldVersion, newVersion);
                }

                @Override
                String getBulkInsertString() {
                    return HomeFeedSummary.getBulkInsertString();
                }

                @Override
                void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
                    HomeFeedSummary.bindValuesInBulkInsert(stmt, values);
                }
            }
    };

    public NbsHomeProvider() {
        super(NbsBaseApplication.HOME_FEED_PROVIDER_AUTHORITY, "NbsHomeProvider.db", TABLES);
    }
}
