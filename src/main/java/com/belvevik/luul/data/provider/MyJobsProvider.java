/*
 * Declares the jobs provider, a single table that NbsBaseProvider serves from MyJobsProvider.db.
 */
package com.belvevik.luul.data.provider;

import android.database.sqlite.SQLiteDatabase;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.MyJobsContent.Job;

/**
 * Content provider of the jobs of the user's agent
 * (authority NbsBaseApplication.MY_JOBS_PROVIDER_AUTHORITY).
 */
public final class MyJobsProvider extends NbsBaseProvider {

    public MyJobsProvider() {
        super(NbsBaseApplication.MY_JOBS_PROVIDER_AUTHORITY, "MyJobsProvider.db",
                new Table(Job.TABLE_NAME, Job.CONTENT_URI, Job.TYPE_DIR_TYPE, Job.TYPE_ELEM_TYPE));
    }

    @Override
    void createTables(SQLiteDatabase db) {
        // Runs only when MyJobsProvider.db is first created.
        Job.createTable(db);
    }
}
