/*
 * Describes the home feed summary table for a content provider: its content and MIME types, its
 * column names and SQLite types, a query projection, and the SQL that creates, rebuilds and
 * bulk-fills the table. The Columns enum is the single source of column names and types, and every
 * statement and the projection are built from it in enum declaration order. Callers prepare one
 * SQLiteStatement from getBulkInsertString and then call bindValuesInBulkInsert once per row. The
 * two must keep the same column order, because binding is positional.
 */
package com.belvevik.luul.data.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.belvevik.luul.data.provider.util.ColumnMetadata;

/**
 * The private constructor means only classes nested in this file can extend it, and no instance
 * can be made from outside.
 */
public abstract class NbsHomeContent {

    /**
     * Root provider URI. Each nested table appends "/" and its table name to it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.bengaliapp.app.provider.NbsHomeProvider");

    private NbsHomeContent() {
    }

    /**
     * A holder of static table metadata and helpers; its private constructor keeps it from being
     * instantiated.
     */
    public static final class HomeFeedSummary extends NbsHomeContent {

        private static final String LOG_TAG = HomeFeedSummary.class.getSimpleName();

        /**
         * Item and directory MIME types, built as
         * "vnd.android.cursor.item/nbshome-homefeedsummary" and
         * "vnd.android.cursor.dir/nbshome-homefeedsummary", for a single row and for a set of
         * rows.
         */
        public static final String TYPE_ELEM_TYPE =  ContentResolver.CURSOR_ITEM_BASE_TYPE + "/nbshome-homefeedsummary";
        public static final String TYPE_DIR_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/nbshome-homefeedsummary";

        /**
         * Shared by the CREATE, DROP and INSERT statements and by the URI path, so renaming it
         * changes all four together.
         */
        public static final String TABLE_NAME = "homeFeedSummary";

        /**
         * Each constant pairs a column name with its SQLite type. Declaration order matters, since
         * getIndex and PROJECTION both depend on it.
         */
        public enum Columns implements ColumnMetadata {
            ID("_id", "integer"),
            ENTITY_ID("entityId", "integer"),
            FEED_TYPE("feedType", "integer"),
            DATE_CREATED("dateCreated", "integer"),
            PRIORITY("priority", "integer"),
            TITLE_SOM("titleSom", "text"),
            TITLE_ENG("titleEng", "text"),
            DESCRIPTION_SOM("descriptionSom", "text"),
            DESCRIPTION_ENG("descriptionEng", "text"),
            START_DATE("startDate", "integer"),
            END_DATE("endDate", "integer"),
            PICTURE_URL("pictureUrl", "text"),
            INTERNET_URL("internetUrl", "text"),
            NAME("name", "text"),
            DATE_OF_BIRTH("dateOfBirth", "integer"),
            PURPOSE("purpose","text"),
            IS_MALE("isMale", "integer"),
            LIKES_COUNT("likesCount", "integer"),
            ADDRESS_ID("addressId", "text"),
            ADDRESS_LINE1("addressLine1", "text"),
            ADDRESS_LINE2("addressLine2", "text"),
            ADDRESS_LINE3("addressLine3", "text"),
            DISTANCE("distance", "real"),
            MOTTO("motto", "text"),
            MEDIUM_PHOTO_URL("mediumPhotoUrl", "text"),
            FEED_ID("feedId", "integer");

            private final String mName;
            private final String mType;

            Columns(final String name, final String type) {
                this.mName = name;
                this.mType = type;
            }

            /**
             * Returns the ordinal, which equals the column's position in PROJECTION. A cursor
             * queried with PROJECTION can therefore be read with column.getIndex(); for example,
             * FEED_ID gives 25. Reordering or inserting constants without matching PROJECTION
             * shifts these indexes.
             */
            @Override
            public int getIndex() {
                return ordinal();
            }
            @Override
            public String getName() {
                return mName;
            }
            @Override
            public String getType() {
                return mType;
            }

        }

        /**
         * Lists all 26 columns in enum order, which keeps cursor positions equal to
         * Columns.getIndex().
         */
        public static final String[] PROJECTION = { Columns.ID.getName(), Columns.ENTITY_ID.getName(),  Columns.FEED_TYPE.getName(), Columns.DATE_CREATED.getName(), Columns.PRIORITY.getName(), Columns.TITLE_SOM.getName(),
        Columns.TITLE_ENG.getName(), Columns.DESCRIPTION_SOM.getName(), Columns.DESCRIPTION_ENG.getName(), Columns.START_DATE.getName(), Columns.END_DATE.getName(), Columns.PICTURE_URL.getName(), Columns.INTERNET_URL.getName(),
        Columns.NAME.getName(), Columns.DATE_OF_BIRTH.getName(), Columns.PURPOSE.getName(), Columns.IS_MALE.getName(), Columns.LIKES_COUNT.getName(), Columns.ADDRESS_ID.getName(), Columns.ADDRESS_LINE1.getName(),
        Columns.ADDRESS_LINE2.getName(), Columns.ADDRESS_LINE3.getName(), Columns.DISTANCE.getName(), Columns.MOTTO.getName(), Columns.MEDIUM_PHOTO_URL.getName(), Columns.FEED_ID.getName() };

        /**
         * Table URI, formed as the root URI followed by "/homeFeedSummary".
         */
        public static final Uri CONTENT_URI = Uri.parse(NbsHomeContent.CONTENT_URI + "/" + TABLE_NAME);


        private HomeFeedSummary() {
        }

        /**
         * Builds one CREATE TABLE statement from the enum, column by column. A new enum constant
         * must also be added here, and in the insert string and binder, or it will not exist in
         * the table.
         */
        public static void createTable(final SQLiteDatabase db) {
            try {
                String createStatement =
                        "CREATE TABLE " + TABLE_NAME + " (" +
                                Columns.ID.getName() + " " + Columns.ID.getType() + " primary key autoincrement, " +
                                Columns.ENTITY_ID.getName() + " " + Columns.ENTITY_ID.getType() + ", " +
                                Columns.FEED_TYPE.getName() + " " + Columns.FEED_TYPE.getType() + ", " +
                                Columns.DATE_CREATED.getName() + " " + Columns.DATE_CREATED.getType() + ", " +
                                Columns.PRIORITY.getName() + " " + Columns.PRIORITY.getType() + ", " +
                                Columns.TITLE_SOM.getName() + " " + Columns.TITLE_SOM.getType() + ", " +
                                Columns.TITLE_ENG.getName() + " " + Columns.TITLE_ENG.getType() + ", " +
                                Columns.DESCRIPTION_SOM.getName() + " " + Columns.DESCRIPTION_SOM.getType() + ", " +
                                Columns.DESCRIPTION_ENG.getName() + " " + Columns.DESCRIPTION_ENG.getType() + ", " +
                                Columns.START_DATE.getName() + " " + Columns.START_DATE.getType() + ", " +
                                Columns.END_DATE.getName() + " " + Columns.END_DATE.getType() + ", " +
                                Columns.PICTURE_URL.getName() + " " + Columns.PICTURE_URL.getType() + ", " +
                                Columns.INTERNET_URL.getName() + " " + Columns.INTERNET_URL.getType() + ", " +
                                Columns.NAME.getName() + " " + Columns.NAME.getType() + ", " +
                                Columns.DATE_OF_BIRTH.getName() + " " + Columns.DATE_OF_BIRTH.getType() + ", " +
                                Columns.PURPOSE.getName() + " " + Columns.PURPOSE.getType() + ", " +
                                Columns.IS_MALE.getName() + " " + Columns.IS_MALE.getType() + ", " +
                                Columns.LIKES_COUNT.getName() + " " + Columns.LIKES_COUNT.getType() + ", " +
                                Columns.ADDRESS_ID.getName() + " " + Columns.ADDRESS_ID.getType() + ", " +
                                Columns.ADDRESS_LINE1.getName() + " " + Columns.ADDRESS_LINE1.getType() + ", " +
                                Columns.ADDRESS_LINE2.getName() + " " + Columns.ADDRESS_LINE2.getType() + ", " +
                                Columns.ADDRESS_LINE3.getName() + " " + Columns.ADDRESS_LINE3.getType() + ", " +
                                Columns.DISTANCE.getName() + " " + Columns.DISTANCE.getType() + ", " +
                                Columns.MOTTO.getName() + " " + Columns.MOTTO.getType() + ", " +
                                Columns.MEDIUM_PHOTO_URL.getName() + " " + Columns.MEDIUM_PHOTO_URL.getType() + ", " +
                                Columns.FEED_ID.getName() + " " + Columns.FEED_ID.getType() +  ");";
                db.execSQL(createStatement);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed to create table " + TABLE_NAME, e);
            }
        }

        /**
         * Ignores both version numbers except in the log. Every upgrade drops the table and
         * rebuilds it empty, so all cached rows are lost.
         */
        public static void upgradeTable(final SQLiteDatabase db,
                                        final int oldVersion,
                                        final int newVersion) {
            Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
            // IF EXISTS lets this run even when the table was never created.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTable(db);
        }

        /**
         * Names all 26 columns, _id included, with 26 positional placeholders. The order here is
         * the binding order that bindValuesInBulkInsert must follow.
         */
        static String getBulkInsertString() {
            String s = "INSERT INTO " +  HomeFeedSummary.TABLE_NAME
                    + " ( " +  Columns.ID.getName()
                    + ", " + Columns.ENTITY_ID.getName()
                    + ", " + Columns.FEED_TYPE.getName()
                    + ", " + Columns.DATE_CREATED.getName()
                    + ", " + Columns.PRIORITY.getName()
                    + ", " + Columns.TITLE_SOM.getName()
                    + ", " + Columns.TITLE_ENG.getName()
                    + ", " + Columns.DESCRIPTION_SOM.getName()
                    + ", " + Columns.DESCRIPTION_ENG.getName()
                    + ", " + Columns.START_DATE.getName()
                    + ", " + Columns.END_DATE.getName()
                    + ", " + Columns.PICTURE_URL.getName()
                    + ", " + Columns.INTERNET_URL.getName()
                    + ", " + Columns.NAME.getName()
                    + ", " + Columns.DATE_OF_BIRTH.getName()
                    + ", " + Columns.PURPOSE.getName()
                    + ", " + Columns.IS_MALE.getName()
                    + ", " + Columns.LIKES_COUNT.getName()
                    + ", " + Columns.ADDRESS_ID.getName()
                    + ", " + Columns.ADDRESS_LINE1.getName()
                    + ", " + Columns.ADDRESS_LINE2.getName()
                    + ", " + Columns.ADDRESS_LINE3.getName()
                    + ", " + Columns.DISTANCE.getName()
                    + ", " + Columns.MOTTO.getName()
                    + ", " + Columns.MEDIUM_PHOTO_URL.getName()
                    + ", " + Columns.FEED_ID.getName()
                    + " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)";
            return s;
        }

        /**
         * Pre-incrementing from 0 makes the first bind use parameter 1, matching SQLite's 1-based
         * placeholders. ID binds to 1 and FEED_ID to 26.
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            int index = 0;
            // getAsLong returns null for a missing or unparseable key, and unboxing that null
            // throws NullPointerException. Every integer column must therefore be present in
            // values. Because _id is supplied explicitly, an id already in the table makes this
            // plain INSERT fail with a constraint error.
            stmt.bindLong(++index, values.getAsLong(Columns.ID.getName()));
            stmt.bindLong(++index, values.getAsLong(Columns.ENTITY_ID.getName()));
            stmt.bindLong(++index, values.getAsLong(Columns.FEED_TYPE.getName()));
            stmt.bindLong(++index, values.getAsLong(Columns.DATE_CREATED.getName()));
            stmt.bindLong(++index, values.getAsLong(Columns.PRIORITY.getName()));
            String value = values.getAsString(Columns.TITLE_SOM.getName());
            // A null text value is stored as an empty string rather than SQL NULL, so readers
            // cannot tell missing text from empty text.
            stmt.bindString(++index, value != null ? value : "");
            value = values.getAsString(Columns.TITLE_ENG.getName());
            stmt.bindString(++index, value != null ? value : "");
            value = values.getAsString(Columns.DESCRIPTION_SOM.getName());
            stmt.bindString(++index, value != null ? value : "");
            value = values.getAsString(Columns.DESCRIPTION_ENG.getName());
            stmt.bindString(++index, value != null ? value : "");
            stmt.bindLong(++index, values.getAsLong(Columns.START_DATE.getName()));
            stmt.bindLong(++index, values.getAsLong(Columns.END_DATE.getName()));
            value = values.getAsString(Columns.PICTURE_URL.getName());
            stmt.bindString(++index, value != null ? value : "");
            value = values.getAsString(Columns.INTERNET_URL.getName());
            stmt.bindString(++index, value != null ? value : "");
            value = values.getAsString(Columns.NAME.getName());
            stmt.bindString(++index, value != null ? value : "");
            stmt.bindLong(++index, values.getAsLong(Columns.DATE_OF_BIRTH.getName()));
            value = values.getAsString(Columns.PURPOSE.getName());
            stmt.bindString(++index, value != null ? value : "");
            stmt.bindLong(++index, values.getAsLong(Columns.IS_MALE.getName()));
            stmt.bindLong(++index, values.getAsLong(Columns.LIKES_COUNT.getName()));
            value = values.getAsString(Columns.ADDRESS_ID.getName());
            stmt.bindString(++index, value != null ? value : "");
            value = values.getAsString(Columns.ADDRESS_LINE1.getName());
            stmt.bindString(++index, value != null ? value : "");
            value = values.getAsString(Columns.ADDRESS_LINE2.getName());
            stmt.bindString(++index, value != null ? value : "");
            value = values.getAsString(Columns.ADDRESS_LINE3.getName());
            stmt.bindString(++index, value != null ? value : "");
            // DISTANCE is the only real column. getAsDouble has the same null-unboxing requirement
            // as the integer binds.
            stmt.bindDouble(++index, values.getAsDouble(Columns.DISTANCE.getName()));
            value = values.getAsString(Columns.MOTTO.getName());
            stmt.bindString(++index, value != null ? value : "");
            value = values.getAsString(Columns.MEDIUM_PHOTO_URL.getName());
            stmt.bindString(++index, value != null ? value : "");
            // The final bind uses index 26, which must equal the placeholder count in
            // getBulkInsertString.
            stmt.bindLong(++index, values.getAsLong(Columns.FEED_ID.getName()));


        }
    }


}
