package com.belvevik.luul.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.CommentContent.CommentMessage;

/**
 * Content provider of the comments of a home feed item
 * (authority NbsBaseApplication.COMMENT_PROVIDER_AUTHORITY).
 */
public final class CommentProvider extends NbsBaseProvider {

    private static final Table[] TABLES = new Table[] {
            new Table(CommentMessage.TABLE_NAME, CommentMessage.CONTENT_URI, CommentMessage.TYPE_DIR_TYPE, CommentMessage.TYPE_ELEM_TYPE) {
                @Override
                void createTable(SQLiteDatabase db) {
                    CommentMessage.createTable(db);
                }

                @Override
                void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
                    CommentMessage.upgradeTable(db, oldVersion, newVersion);
                }

                @Override
                String getBulkInsertString() {
                    return CommentMessage.getBulkInsertString();
                }

                @Override
                void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
                    CommentMessage.bindValuesInBulkInsert(stmt, values);
                }
            }
    };

    public CommentProvider() {
        super(NbsBaseApplication.COMMENT_PROVIDER_AUTHORITY, "CommentProvider.db", TABLES);
    }
}
