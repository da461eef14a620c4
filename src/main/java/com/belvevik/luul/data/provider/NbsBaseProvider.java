package com.belvevik.luul.data.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The work shared by the app's content providers: each keeps the tables of one *Content class in
 * its own SQLite database and serves, for every table, the URI "content://authority/table" (all
 * rows, or those the selection picks) and "content://authority/table/#" (the row with that _id).
 * Every change notifies the table URI so that CursorLoaders reload; a batch notifies once at its
 * end, after its single transaction. A provider names its tables and creates them.
 */
abstract class NbsBaseProvider extends ContentProvider {

    private static final int DATABASE_VERSION = 1;

    /**
     * One table of the provider, as its Content class names it.
     */
    static final class Table {
        final String name;
        final Uri contentUri;
        final String dirType;
        final String elemType;

        Table(String name, Uri contentUri, String dirType, String elemType) {
            this.name = name;
            this.contentUri = contentUri;
            this.dirType = dirType;
            this.elemType = elemType;
        }
    }

    private final String mAuthority;
    private final String mDatabaseName;
    private final Table[] mTables;
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final ThreadLocal<Set<Uri>> mBatchNotifications = new ThreadLocal<Set<Uri>>();
    private SQLiteOpenHelper mOpenHelper;

    NbsBaseProvider(String authority, String databaseName, Table... tables) {
        mAuthority = authority;
        mDatabaseName = databaseName;
        mTables = tables;
        // Code 2i is table i's rows, 2i+1 one row of it.
        for (int i = 0; i < tables.length; i++) {
            mUriMatcher.addURI(authority, tables[i].name, 2 * i);
            mUriMatcher.addURI(authority, tables[i].name + "/#", 2 * i + 1);
        }
    }

    /**
     * Creates the tables, with the createTable methods of the Content classes.
     */
    abstract void createTables(SQLiteDatabase db);

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteOpenHelper(getContext(), mDatabaseName, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // DATABASE_VERSION has never changed: there is nothing to upgrade from.
            }
        };
        return true;
    }

    private int match(Uri uri) {
        int code = mUriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri + " for " + mAuthority);
        }
        return code;
    }

    private static boolean isRow(int code) {
        return code % 2 == 1;
    }

    /**
     * The selection, narrowed to the URI's row for a "/#" URI.
     */
    private static String whereOf(int code, String selection) {
        if (!isRow(code)) {
            return selection;
        }
        return "_id = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private static String[] argsOf(int code, Uri uri, String[] selectionArgs) {
        if (!isRow(code)) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    private void notifyChange(Uri tableUri) {
        Set<Uri> pending = mBatchNotifications.get();
        if (pending != null) {
            pending.add(tableUri);
            return;
        }
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(tableUri, null);
        }
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        Table table = mTables[code / 2];
        return isRow(code) ? table.elemType : table.dirType;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int code = match(uri);
        Cursor cursor = mOpenHelper.getReadableDatabase().query(mTables[code / 2].name, projection,
                whereOf(code, selection), argsOf(code, uri, selectionArgs), null, null, sortOrder);
        Context context = getContext();
        if (context != null) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Table table = mTables[match(uri) / 2];
        long id = mOpenHelper.getWritableDatabase().insertOrThrow(table.name, null, values);
        notifyChange(table.contentUri);
        return ContentUris.withAppendedId(table.contentUri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        Table table = mTables[code / 2];
        int count = mOpenHelper.getWritableDatabase().update(table.name, values,
                whereOf(code, selection), argsOf(code, uri, selectionArgs));
        if (count > 0) {
            notifyChange(table.contentUri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        Table table = mTables[code / 2];
        // A null selection would make delete() skip the row count, so "1" stands for all rows.
        String where = whereOf(code, selection);
        int count = mOpenHelper.getWritableDatabase().delete(table.name,
                where == null ? "1" : where, argsOf(code, uri, selectionArgs));
        if (count > 0) {
            notifyChange(table.contentUri);
        }
        return count;
    }

    /**
     * Applies the operations in one transaction: all of them or, when one fails, none.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Set<Uri> pending = new LinkedHashSet<Uri>();
        mBatchNotifications.set(pending);
        ContentProviderResult[] results;
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            mBatchNotifications.remove();
        }
        for (Uri tableUri : pending) {
            notifyChange(tableUri);
        }
        return results;
    }
}
