package com.belvevik.luul.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.ChatContent.ChatConversation;
import com.belvevik.luul.data.provider.ChatContent.ChatMessage;

/**
 * Content provider of the one-to-one chats: conversations and their messages
 * (authority NbsBaseApplication.CHAT_PROVIDER_AUTHORITY).
 */
public final class ChatProvider extends NbsBaseProvider {

    private static final Table[] TABLES = new Table[] {
            new Table(ChatConversation.TABLE_NAME, ChatConversation.CONTENT_URI, ChatConversation.TYPE_DIR_TYPE, ChatConversation.TYPE_ELEM_TYPE) {
                @Override
                void createTable(SQLiteDatabase db) {
                    ChatConversation.createTable(db);
                }

                @Override
                void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
                    ChatConversation.upgradeTable(db, oldVersion, newVersion);
                }

                @Override
                String getBulkInsertString() {
                    return ChatConversation.getBulkInsertString();
                }

                @Override
                void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
                    ChatConversation.bindValuesInBulkInsert(stmt, values);
                }
            },
            new Table(ChatMessage.TABLE_NAME, ChatMessage.CONTENT_URI, ChatMessage.TYPE_DIR_TYPE, ChatMessage.TYPE_ELEM_TYPE) {
                @Override
                void createTable(SQLiteDatabase db) {
                    ChatMessage.createTable(db);
                }

                @Override
                void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
                    ChatMessage.upgradeTable(db, oldVersion, newVersion);
                }

                @Override
                String getBulkInsertString() {
                    return ChatMessage.getBulkInsertString();
                }

                @Override
                void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
                    ChatMessage.bindValuesInBulkInsert(stmt, values);
                }
            }
    };

    public ChatProvider() {
        super(NbsBaseApplication.CHAT_PROVIDER_AUTHORITY, "ChatProvider.db", TABLES);
    }
}
