package com.belvevik.luul.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.GroupChatContentCombined.GroupChatMessageCombined;

/**
 * Content provider of the group chat messages together with their senders' details
 * (authority NbsBaseApplication.GROUP_CHAT_PROVIDER_COMBINED_AUTHORITY).
 */
public final class GroupChatProviderCombined extends NbsBaseProvider {

    private static final Table[] TABLES = new Table[] {
            new Table(GroupChatMessageCombined.TABLE_NAME, GroupChatMessageCombined.CONTENT_URI, GroupChatMessageCombined.TYPE_DIR_TYPE, GroupChatMessageCombined.TYPE_ELEM_TYPE) {
                @Override
                void createTable(SQLiteDatabase db) {
                    GroupChatMessageCombined.createTable(db);
                }

                @Override
                void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
                    GroupChatMessageCombined.upgradeTable(db, oldVersion, newVersion);
                }

                @Override
                String getBulkInsertString() {
                    return GroupChatMessageCombined.getBulkInsertString();
                }

                @Override
                void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
                    GroupChatMessageCombined.bindValuesInBulkInsert(stmt, values);
                }
            }
    };

    public GroupChatProviderCombined() {
        super(NbsBaseApplication.GROUP_CHAT_PROVIDER_COMBINED_AUTHORITY, "GroupChatProviderCombined.db", TABLES);
    }
}
