package com.belvevik.luul.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.GroupNbsUserContent.GroupDbUserSummaryWrapper;

/**
 * Content provider of the people list fetched for group chat
 * (authority NbsBaseApplication.GROUP_NBS_CHAT_PROVIDER_AUTHORITY).
 */
public final class GroupNbsUserProvider extends NbsBaseProvider {

    private static final Table[] TABLES = new Table[] {
            new Table(GroupDbUserSummaryWrapper.TABLE_NAME, GroupDbUserSummaryWrapper.CONTENT_URI, GroupDbUserSummaryWrapper.TYPE_DIR_TYPE, GroupDbUserSummaryWrapper.TYPE_ELEM_TYPE) {
                @Override
                void createTable(SQLiteDatabase db) {
                    GroupDbUserSummaryWrapper.createTable(db);
                }

                @Override
                void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
                    GroupDbUserSummaryWrapper.upgradeTable(db, oldVersion, newVersion);
                }

                @Override
                String getBulkInsertString() {
                    return GroupDbUserSummaryWrapper.getBulkInsertString();
                }

                @Override
                void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
                    GroupDbUserSummaryWrapper.bindValuesInBulkInsert(stmt, values);
                }
            }
    };

    public GroupNbsUserProvider() {
        super(NbsBaseApplication.GROUP_NBS_CHAT_PROVIDER_AUTHORITY, "GroupNbsUserProvider.db", TABLES);
    }
}
