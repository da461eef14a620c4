package com.belvevik.luul.data.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NbsContentTest {

    @Test
    public void bulkInsertStoresMissingTextAsEmpty() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        NbsContent.DbBusinessWrapper.createTable(db);
        SQLiteStatement stmt = db.compileStatement(NbsContent.DbBusinessWrapper.getBulkInsertString());
        ContentValues values = new ContentValues();
        values.put(NbsContent.DbBusinessWrapper.Columns.ID.getName(), 1L);
        values.put(NbsContent.DbBusinessWrapper.Columns.BUSINESS_ID.getName(), 42L);
        values.put(NbsContent.DbBusinessWrapper.Columns.DISTANCE.getName(), 1.5);
        values.put(NbsContent.DbBusinessWrapper.Columns.BUSINESS_NAME.getName(), "Cafe");
        NbsContent.DbBusinessWrapper.bindValuesInBulkInsert(stmt, values);
        stmt.executeInsert();

        Cursor c = db.query(NbsContent.DbBusinessWrapper.TABLE_NAME, NbsContent.DbBusinessWrapper.PROJECTION,
                null, null, null, null, null);
        c.moveToFirst();
        assertEquals(42, c.getInt(NbsContent.DbBusinessWrapper.Columns.BUSINESS_ID.getIndex()));
        assertEquals("Cafe", c.getString(NbsContent.DbBusinessWrapper.Columns.BUSINESS_NAME.getIndex()));
        assertEquals("", c.getString(NbsContent.DbBusinessWrapper.Columns.TOWN.getIndex()));
    }
}
