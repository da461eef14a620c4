package com.belvevik.luul.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.MyJobsContent.Job;

/**
 * Content provider of the jobs of the user's agent
 * (authority NbsBaseApplication.MY_JOBS_PROVIDER_AUTHORITY).
 */
public final class MyJobsProvider extends NbsBaseProvider {

    private static final Table[] TABLES = new Table[] {
            new Table(Job.TABLE_NAME, Job.CONTENT_URI, Job.TYPE_DIR_TYPE, Job.TYPE_ELEM_TYPE) {
                @Override
                void createTable(SQLiteDatabase db) {
                    Job.createTable(db);
                }

                @Override
                void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
                    Job.upgradeTable(db, oldVersion, newVersion);
                }

                @Override
                String getBulkInsertString() {
                    return Job.getBulkInsertString();
                }

                @Override
                void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
                    Job.bindValuesInBulkInsert(stmt, values);
                }
            }
    };

    public MyJobsProvider() {
        super(NbsBaseApplication.MY_JOBS_PROVIDER_AUTHORITY, "MyJobsProvider.db", TABLES);
    }
}
