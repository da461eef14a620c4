/*
 * Declares the people provider for group chat, which receives the rows UserSummaryListOperation
 * stores when isGroupChatRequest is "true".
 */
package com.belvevik.luul.data.provider;

import android.database.sqlite.SQLiteDatabase;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.GroupNbsUserContent.GroupDbUserSummaryWrapper;

/**
 * Content provider of the people list fetched for group chat
 * (authority NbsBaseApplication.GROUP_NBS_CHAT_PROVIDER_AUTHORITY).
 */
public final class GroupNbsUserProvider extends NbsBaseProvider {

    public GroupNbsUserProvider() {
        // Kept in its own database file, so rows stored here never mix with NbsUserProvider's
        // people list.
        super(NbsBaseApplication.GROUP_NBS_CHAT_PROVIDER_AUTHORITY, "GroupNbsUserProvider.db",
                new Table(GroupDbUserSummaryWrapper.TABLE_NAME, GroupDbUserSummaryWrapper.CONTENT_URI, GroupDbUserSummaryWrapper.TYPE_DIR_TYPE, GroupDbUserSummaryWrapper.TYPE_ELEM_TYPE));
    }

    @Override
    void createTables(SQLiteDatabase db) {
        GroupDbUserSummaryWrapper.createTable(db);
    }
}
