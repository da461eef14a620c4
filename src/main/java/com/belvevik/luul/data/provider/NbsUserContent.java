/*
 * Describes the user summary table for a content provider: its MIME types, column names and SQLite
 * types, a query projection, and the SQL that creates, rebuilds and bulk-fills it. All statements
 * and the projection are built from the Columns enum in declaration order. One SQLiteStatement
 * from getBulkInsertString is meant to be bound per row by bindValuesInBulkInsert, and the two
 * share one positional column order.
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
 * The private constructor limits subclassing to the nested class and prevents outside
 * instantiation.
 */
public abstract class NbsUserContent {

    /**
     * Root provider URI; the nested table URI appends "/dbUserSummaryWrapper".
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.bengaliapp.app.provider.NbsUserProvider");

    private NbsUserContent() {
    }

    /**
     * A static-only holder of table metadata and SQL helpers.
     */
    public static final class DbUserSummaryWrapper extends NbsUserContent {

        private static final String LOG_TAG = DbUserSummaryWrapper.class.getSimpleName();

        public static final String TYPE_ELEM_TYPE =  ContentResolver.CURSOR_ITEM_BASE_TYPE + "/nbsuser-dbusersummarywrapper";
        public static final String TYPE_DIR_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/nbsuser-dbusersummarywrapper";

        public static final String TABLE_NAME = "dbUserSummaryWrapper";

        /**
         * Declaration order sets each column's index and its position in PROJECTION and in the
         * insert statement.
         */
        public enum Columns implements ColumnMetadata {

            ID("_id", "integer"),
            DISTANCE("distance", "real"),
            USER_ID("userId", "integer"),
            NAME("name", "text"),
            PROFILE_PHOTO_URL("profilePhotoUrl", "text"),
            NUM_OF_PHOTOS("numOfPhotos", "integer"),
            ONLINE_STATUS("onlineStatus", "integer"),
            ACCOUNT_TYPE("accountType", "integer"),
            /**
             * Typed text here, so dateOfBirth is stored and bound as a string. The home feed table
             * stores it as an integer.
             */
            DATE_OF_BIRTH("dateOfBirth", "text"),
            NATIVE_PLACE("nativePlace", "text"),
            PURPOSE("purpose", "text"),
            MOTTO("motto","text"),
            IS_MALE("isMale", "integer"),
            LIKES_COUNT("likesCount", "integer");


            private final String mName;
            private final String mType;

            Columns(final String name, final String type) {
                this.mName = name;
                this.mType = type;
            }

            /**
             * The ordinal equals the position in PROJECTION. For example, LIKES_COUNT is 13, so a
             * cursor queried with PROJECTION can be read by column.getIndex().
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
         * Holds all 14 columns in enum order; reordering either this or the enum breaks getIndex
         * lookups.
         */
        public static final String[] PROJECTION = { Columns.ID.getName(), Columns.DISTANCE.getName(), Columns.USER_ID.getName(), Columns.NAME.getName(), Columns.PROFILE_PHOTO_URL.getName(),
                Columns.NUM_OF_PHOTOS.getName(), Columns.ONLINE_STATUS.getName(), Columns.ACCOUNT_TYPE.getName(), Columns.DATE_OF_BIRTH.getName(), Columns.NATIVE_PLACE.getName(),
                Columns.PURPOSE.getName(), Columns.MOTTO.getName(), Columns.IS_MALE.getName(), Columns.LIKES_COUNT.getName()};

        public static final Uri CONTENT_URI = Uri.parse(NbsUserContent.CONTENT_URI + "/" + TABLE_NAME);


        private DbUserSummaryWrapper() {
        }

        /**
         * Unlike the home feed table, there is no try/catch, so an SQL failure propagates to the
         * caller, including through upgradeTable.
         */
        public static void createTable(final SQLiteDatabase db) {
            String createStatement =
                    "CREATE TABLE " + TABLE_NAME + " (" +
                            Columns.ID.getName() + " " + Columns.ID.getType() + " primary key autoincrement, " +
                            Columns.DISTANCE.getName() + " " + Columns.DISTANCE.getType() + ", " +
                            Columns.USER_ID.getName() + " " + Columns.USER_ID.getType() + ", " +
                            Columns.NAME.getName() + " " + Columns.NAME.getType() + ", " +
                            Columns.PROFILE_PHOTO_URL.getName() + " " + Columns.PROFILE_PHOTO_URL.getType() + ", " +
                            Columns.NUM_OF_PHOTOS.getName() + " " + Columns.NUM_OF_PHOTOS.getType() + ", " +
                            Columns.ONLINE_STATUS.getName() + " " + Columns.ONLINE_STATUS.getType() + ", " +
                            Columns.ACCOUNT_TYPE.getName() + " " + Columns.ACCOUNT_TYPE.getType() + ", " +
                            Columns.DATE_OF_BIRTH.getName() + " " + Columns.DATE_OF_BIRTH.getType() + ", " +
                            Columns.NATIVE_PLACE.getName() + " " + Columns.NATIVE_PLACE.getType() + ", " +
                            Columns.PURPOSE.getName() + " " + Columns.PURPOSE.getType() + ", " +
                            Columns.MOTTO.getName() + " " + Columns.MOTTO.getType() + ", " +
                            Columns.IS_MALE.getName() + " " + Columns.IS_MALE.getType() + ", " +
                            Columns.LIKES_COUNT.getName() + " " + Columns.LIKES_COUNT.getType() + ");";
            db.execSQL(createStatement);
        }

        /**
         * Always drops and recreates the table regardless of versions, so every stored user
         * summary is lost on upgrade.
         */
        public static void upgradeTable(final SQLiteDatabase db,
                                        final int oldVersion,
                                        final int newVersion) {
            Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTable(db);
        }

        /**
         * Lists the 14 columns, _id included, with 14 placeholders, in the order
         * bindValuesInBulkInsert binds them.
         */
        static String getBulkInsertString() {
            String s = "INSERT INTO " +  DbUserSummaryWrapper.TABLE_NAME
                    + " ( " +  Columns.ID.getName()
                    + ", " + Columns.DISTANCE.getName()
                    + ", " + Columns.USER_ID.getName()
                    + ", " + Columns.NAME.getName()
                    + ", " + Columns.PROFILE_PHOTO_URL.getName()
                    + ", " + Columns.NUM_OF_PHOTOS.getName()
                    + ", " + Columns.ONLINE_STATUS.getName()
                    + ", " + Columns.ACCOUNT_TYPE.getName()
                    + ", " + Columns.DATE_OF_BIRTH.getName()
                    + ", " + Columns.NATIVE_PLACE.getName()
                    + ", " + Columns.PURPOSE.getName()
                    + ", " + Columns.MOTTO.getName()
                    + ", " + Columns.IS_MALE.getName()
                    + ", " + Columns.LIKES_COUNT.getName()
                    + " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)";
            return s;
        }

        /**
         * Parameters are 1-based, so pre-incrementing from 0 binds ID at 1 and LIKES_COUNT at 14.
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            int index = 0;
            // A missing numeric key makes getAsLong return null, and unboxing it throws
            // NullPointerException. An _id that already exists makes the plain INSERT fail with a
            // constraint error.
            stmt.bindLong(++index, values.getAsLong(Columns.ID.getName()));
            // DISTANCE is bound second, matching its place in the insert column list. A missing
            // value fails the same way as a missing integer.
            stmt.bindDouble(++index, values.getAsDouble(Columns.DISTANCE.getName()));
            stmt.bindLong(++index, values.getAsLong(Columns.USER_ID.getName()));
            String value = values.getAsString(Columns.NAME.getName());
            // A null text value becomes an empty string, so no text column ends up holding SQL
            // NULL from this path.
            stmt.bindString(++index, value != null ? value : "");
            value = values.getAsString(Columns.PROFILE_PHOTO_URL.getName());
            stmt.bindString(++index, value != null ? value : "");
            stmt.bindLong(++index, values.getAsLong(Columns.NUM_OF_PHOTOS.getName()));
            stmt.bindLong(++index, values.getAsLong(Columns.ONLINE_STATUS.getName()));
            stmt.bindLong(++index, values.getAsLong(Columns.ACCOUNT_TYPE.getName()));
            value = values.getAsString(Columns.DATE_OF_BIRTH.getName());
            // Bound as text to match the column type; a null becomes an empty string like the
            // other text columns.
            stmt.bindString(++index, value != null ? value : "");
            value = values.getAsString(Columns.NATIVE_PLACE.getName());
            stmt.bindString(++index, value != null ? value : "");
            value = values.getAsString(Columns.PURPOSE.getName());
            stmt.bindString(++index, value != null ? value : "");
            value = values.getAsString(Columns.MOTTO.getName());
            stmt.bindString(++index, value != null ? value : "");
            stmt.bindLong(++index, values.getAsLong(Columns.IS_MALE.getName()));
            // The last parameter, index 14, must equal the placeholder count in
            // getBulkInsertString.
            stmt.bindLong(++index, values.getAsLong(Columns.LIKES_COUNT.getName()));

        }

    }

}
