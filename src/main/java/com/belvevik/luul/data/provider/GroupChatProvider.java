package com.belvevik.luul.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.GroupChatContent.GroupChatConversation;
import com.belvevik.luul.data.provider.GroupChatContent.GroupChatMessage;

/**
 * Content provider of the group chat rooms and their messages
 * (authority NbsBaseApplication.GROUP_CHAT_PROVIDER_AUTHORITY).
 */
public final class GroupChatProvider extends NbsBaseProvider {

    private static final Table[] TABLES = new Table[] {
            new Table(GroupChatConversation.TABLE_NAME, GroupChatConversation.CONTENT_URI, GroupChatConversation.TYPE_DIR_TYPE, GroupChatConversation.TYPE_ELEM_TYPE) {
                @Override
                void createTable(SQLiteDatabase db) {
                    GroupChatConversation.createTable(db);
                }

                @Override
                void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
                    GroupChatConversation.upgradeTable(db, oldVersion, newVersion);
                }

                @Override
                String getBulkInsertString() {
                    return GroupChatConversation.getBulkInsertString();
                }

                @Override
                void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
                    GroupChatConversation.bindValuesInBulkInsert(stmt, values);
                }
            },
            new Table(GroupChatMessage.TABLE_NAME, GroupChatMessage.CONTENT_URI, GroupChatMessage.TYPE_DIR_TYPE, GroupChatMessage.TYPE_ELEM_TYPE) {
                @Override
                void createTable(SQLiteDatabase db) {
                    GroupChatMessage.createTable(db);
                }

                @Override
                void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
                    GroupChatMessage.upgradeTable(db, oldVersion, newVersion);
                }

                @Override
                String getBulkInsertString() {
                    return GroupChatMessage.getBulkInsertString();
                }

                @Override
                void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
                    GroupChatMessage.bindValuesInBulkInsert(stmt, values);
                }
            }
    };

    public GroupChatProvider() {
        super(NbsBaseApplication.GROUP_CHAT_PROVIDER_AUTHORITY, "GroupChatProvider.db", TABLES);
    }
}
