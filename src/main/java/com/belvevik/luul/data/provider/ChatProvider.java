/*
 * Declares the one-to-one chat provider, whose conversation and message tables NbsBaseProvider
 * serves from ChatProvider.db.
 */
package com.belvevik.luul.data.provider;

import android.database.sqlite.SQLiteDatabase;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.ChatContent.ChatConversation;
import com.belvevik.luul.data.provider.ChatContent.ChatMessage;

/**
 * Content provider of the one-to-one chats: conversations and their messages
 * (authority NbsBaseApplication.CHAT_PROVIDER_AUTHORITY).
 */
public final class ChatProvider extends NbsBaseProvider {

    public ChatProvider() {
        // Table order sets the URI codes: conversation rows are codes 0 and 1, message rows 2 and
        // 3.
        super(NbsBaseApplication.CHAT_PROVIDER_AUTHORITY, "ChatProvider.db",
                new Table(ChatConversation.TABLE_NAME, ChatConversation.CONTENT_URI, ChatConversation.TYPE_DIR_TYPE, ChatConversation.TYPE_ELEM_TYPE),
                new Table(ChatMessage.TABLE_NAME, ChatMessage.CONTENT_URI, ChatMessage.TYPE_DIR_TYPE, ChatMessage.TYPE_ELEM_TYPE));
    }

    @Override
    void createTables(SQLiteDatabase db) {
        // Called only when ChatProvider.db is first created.
        ChatConversation.createTable(db);
        ChatMessage.createTable(db);
    }
}
