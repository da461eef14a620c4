/*
 * Declares the comment provider, a single table that NbsBaseProvider serves from
 * CommentProvider.db.
 */
package com.belvevik.luul.data.provider;

import android.database.sqlite.SQLiteDatabase;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.CommentContent.CommentMessage;

/**
 * Content provider of the comments of a home feed item
 * (authority NbsBaseApplication.COMMENT_PROVIDER_AUTHORITY).
 */
public final class CommentProvider extends NbsBaseProvider {

    public CommentProvider() {
        super(NbsBaseApplication.COMMENT_PROVIDER_AUTHORITY, "CommentProvider.db",
                new Table(CommentMessage.TABLE_NAME, CommentMessage.CONTENT_URI, CommentMessage.TYPE_DIR_TYPE, CommentMessage.TYPE_ELEM_TYPE));
    }

    @Override
    void createTables(SQLiteDatabase db) {
        // Runs only when CommentProvider.db is first created; the one table takes URI codes 0 and
        // 1.
        CommentMessage.createTable(db);
    }
}
