/*
 * Declares the provider of combined group chat messages, one table that NbsBaseProvider serves
 * from its own GroupChatProviderCombined.db.
 */
package com.belvevik.luul.data.provider;

import android.database.sqlite.SQLiteDatabase;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.GroupChatContentCombined.GroupChatMessageCombined;

/**
 * Content provider of the group chat messages together with their senders' details
 * (authority NbsBaseApplication.GROUP_CHAT_PROVIDER_COMBINED_AUTHORITY).
 */
public final class GroupChatProviderCombined extends NbsBaseProvider {

    public GroupChatProviderCombined() {
        super(NbsBaseApplication.GROUP_CHAT_PROVIDER_COMBINED_AUTHORITY, "GroupChatProviderCombined.db",
                new Table(GroupChatMessageCombined.TABLE_NAME, GroupChatMessageCombined.CONTENT_URI, GroupChatMessageCombined.TYPE_DIR_TYPE, GroupChatMessageCombined.TYPE_ELEM_TYPE));
    }

    @Override
    void createTables(SQLiteDatabase db) {
        // Runs only when GroupChatProviderCombined.db is first created, so this table is separate
        // from GroupChatProvider's tables.
        GroupChatMessageCombined.createTable(db);
    }
}
