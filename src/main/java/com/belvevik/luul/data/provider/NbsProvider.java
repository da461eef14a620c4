package com.belvevik.luul.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.NbsContent.DbBusinessWrapper;

/**
 * Content provider of the business list rows
 * (authority NbsBaseApplication.NBS_PROVIDER_AUTHORITY).
 */
public final class NbsProvider extends NbsBaseProvider {

    private static final Table[] TABLES = new Table[] {
            new Table(DbBusinessWrapper.TABLE_NAME, DbBusinessWrapper.CONTENT_URI, DbBusinessWrapper.TYPE_DIR_TYPE, DbBusinessWrapper.TYPE_ELEM_TYPE) {
                @Override
                void createTable(SQLiteDatabase db) {
                    DbBusinessWrapper.createTable(db);
                }

                @Override
                void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
                    DbBusinessWrapper.upgradeTable(db, oldVersion, newVersion);
                }

                @Override
                String getBulkInsertString() {
                    return DbBusinessWrapper.getBulkInsertString();
                }

                @Override
                void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
                    DbBusinessWrapper.bindValuesInBulkInsert(stmt, values);
                }
            }
    };

    public NbsProvider() {
        super(NbsBaseApplication.NBS_PROVIDER_AUTHORITY, "NbsProvider.db", TABLES);
    }
}
