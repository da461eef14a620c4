/*
 * Declares the group chat provider, whose room and message tables NbsBaseProvider serves from
 * GroupChatProvider.db.
 */
package com.belvevik.luul.data.provider;

import android.database.sqlite.SQLiteDatabase;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.GroupChatContent.GroupChatConversation;
import com.belvevik.luul.data.provider.GroupChatContent.GroupChatMessage;

/**
 * Content provider of the group chat rooms and their messages
 * (authority NbsBaseApplication.GROUP_CHAT_PROVIDER_AUTHORITY).
 */
public final class GroupChatProvider extends NbsBaseProvider {

    public GroupChatProvider() {
        // Listing order sets the URI codes: conversation rows are codes 0 and 1, message rows 2
        // and 3.
        super(NbsBaseApplication.GROUP_CHAT_PROVIDER_AUTHORITY, "GroupChatProvider.db",
                new Table(GroupChatConversation.TABLE_NAME, GroupChatConversation.CONTENT_URI, GroupChatConversation.TYPE_DIR_TYPE, GroupChatConversation.TYPE_ELEM_TYPE),
                new Table(GroupChatMessage.TABLE_NAME, GroupChatMessage.CONTENT_URI, GroupChatMessage.TYPE_DIR_TYPE, GroupChatMessage.TYPE_ELEM_TYPE));
    }

    @Override
    void createTables(SQLiteDatabase db) {
        // Called only when GroupChatProvider.db is first created; the conversation table is
        // created before the message table.
        GroupChatConversation.createTable(db);
        GroupChatMessage.createTable(db);
    }
}
