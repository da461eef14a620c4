package com.belvevik.luul.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.NbsUserContent.DbUserSummaryWrapper;

/**
 * Content provider of the people list rows
 * (authority NbsBaseApplication.NBS_USER_PROVIDER_AUTHORITY).
 */
public final class NbsUserProvider extends NbsBaseProvider {

    private static final Table[] TABLES = new Table[] {
            new Table(DbUserSummaryWrapper.TABLE_NAME, DbUserSummaryWrapper.CONTENT_URI, DbUserSummaryWrapper.TYPE_DIR_TYPE, DbUserSummaryWrapper.TYPE_ELEM_TYPE) {
                @Override
                void createTable(SQLiteDatabase db) {
                    DbUserSummaryWrapper.createTable(db);
                }

                @Override
                void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
                    DbUserSummaryWrapper.upgradeTable(db, oldVersion, newVersion);
                }

                @Override
                String getBulkInsertString() {
                    return DbUserSummaryWrapper.getBulkInsertString();
                }

                @Override
                void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
                    DbUserSummaryWrapper.bindValuesInBulkInsert(stmt, values);
                }
            }
    };

    public NbsUserProvider() {
        super(NbsBaseApplication.NBS_USER_PROVIDER_AUTHORITY, "NbsUserProvider.db", TABLES);
    }
}
