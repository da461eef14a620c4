/*
 * Defines the SQLite schema and content-provider addresses for a table of user summary rows, plus
 * the SQL to create, rebuild and bulk-insert into it. The Columns enum fixes each column's name,
 * SQL type and position. PROJECTION, the CREATE TABLE statement, the INSERT statement and the
 * binder repeat that order, so cursor indices and statement parameters line up with the enum
 * ordinals. A caller creates the table once, may later call upgradeTable to drop and recreate it,
 * and inserts rows by compiling getBulkInsertString and binding each row's ContentValues with
 * bindValuesInBulkInsert. Columns mix integer, real and text types, and the binder picks bindLong,
 * bindDouble or bindString to match each one.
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
 * Abstract with a private constructor, so it is never instantiated and only its nested table class
 * can extend it; it only carries the authority URI.
 */
public abstract class GroupNbsUserContent {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.bengaliapp.app.provider.GroupNbsUserProvider");

    private GroupNbsUserContent() {

    }

    public static final class GroupDbUserSummaryWrapper extends GroupNbsUserContent {

        public static final String TABLE_NAME = "groupDbUserSummaryWrapper";

        /**
         * Table URI: the authority URI followed by "/groupDbUserSummaryWrapper".
         */
        public static final Uri CONTENT_URI =
                Uri.parse(GroupNbsUserContent.CONTENT_URI + "/" + TABLE_NAME);

        /**
         * Directory and item MIME types use a fixed lower-case suffix instead of being derived
         * from TABLE_NAME, so renaming the table leaves them unchanged.
         */
        public static final String TYPE_DIR_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/nbsuser-groupdbusersummarywrapper";

        public static final String TYPE_ELEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/nbsuser-groupdbusersummarywrapper";

        private static final String LOG_TAG = GroupDbUserSummaryWrapper.class.getSimpleName();

        /**
         * Query projection in enum order, so a cursor from it has each column at getIndex(), e.g.
         * likesCount at 13.
         */
        public static final String[] PROJECTION = new String[] {
                Columns.ID.getName(),
                Columns.DISTANCE.getName(),
                Columns.USER_ID.getName(),
                Columns.NAME.getName(),
                Columns.PROFILE_PHOTO_URL.getName(),
                Columns.NUM_OF_PHOTOS.getName(),
                Columns.ONLINE_STATUS.getName(),
                Columns.ACCOUNT_TYPE.getName(),
                Columns.DATE_OF_BIRTH.getName(),
                Columns.NATIVE_PLACE.getName(),
                Columns.PURPOSE.getName(),
                Columns.MOTTO.getName(),
                Columns.IS_MALE.getName(),
                Columns.LIKES_COUNT.getName(),
        };

        private GroupDbUserSummaryWrapper() {

        }

        /**
         * Each constant holds a column name and SQL type; the ordinal is the cursor index and,
         * plus one, the bind position in the insert statement.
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
            DATE_OF_BIRTH("dateOfBirth", "text"),
            NATIVE_PLACE("nativePlace", "text"),
            PURPOSE("purpose", "text"),
            MOTTO("motto", "text"),
            IS_MALE("isMale", "integer"),
            LIKES_COUNT("likesCount", "integer"),
            ;

            private final String mName;
            private final String mType;

            Columns(final String name, final String type) {
                mName = name;
                mType = type;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String getType() {
                return mType;
            }
        }

        /**
         * Creates the table with _id as an autoincrementing integer primary key, then the
         * remaining thirteen columns in enum order; the last column takes no trailing comma before
         * the closing parenthesis. It fails if the table already exists.
         */
        public static void createTable(final SQLiteDatabase db) {
            db.execSQL(
                    new StringBuilder()
                            .append("CREATE TABLE ").append(TABLE_NAME).append(" (")
                            .append(Columns.ID.getName()).append(" ").append(Columns.ID.getType())
                            .append(" primary key autoincrement, ")
                            .append(Columns.DISTANCE.getName()).append(" ").append(Columns.DISTANCE.getType()).append(", ")
                            .append(Columns.USER_ID.getName()).append(" ").append(Columns.USER_ID.getType()).append(", ")
                            .append(Columns.NAME.getName()).append(" ").append(Columns.NAME.getType()).append(", ")
                            .append(Columns.PROFILE_PHOTO_URL.getName()).append(" ").append(Columns.PROFILE_PHOTO_URL.getType()).append(", ")
                            .append(Columns.NUM_OF_PHOTOS.getName()).append(" ").append(Columns.NUM_OF_PHOTOS.getType()).append(", ")
                            .append(Columns.ONLINE_STATUS.getName()).append(" ").append(Columns.ONLINE_STATUS.getType()).append(", ")
                            .append(Columns.ACCOUNT_TYPE.getName()).append(" ").append(Columns.ACCOUNT_TYPE.getType()).append(", ")
                            .append(Columns.DATE_OF_BIRTH.getName()).append(" ").append(Columns.DATE_OF_BIRTH.getType()).append(", ")
                            .append(Columns.NATIVE_PLACE.getName()).append(" ").append(Columns.NATIVE_PLACE.getType()).append(", ")
                            .append(Columns.PURPOSE.getName()).append(" ").append(Columns.PURPOSE.getType()).append(", ")
                            .append(Columns.MOTTO.getName()).append(" ").append(Columns.MOTTO.getType()).append(", ")
                            .append(Columns.IS_MALE.getName()).append(" ").append(Columns.IS_MALE.getType()).append(", ")
                            .append(Columns.LIKES_COUNT.getName()).append(" ").append(Columns.LIKES_COUNT.getType())
                            .append(");").toString());
        }

        /**
         * Drops the table with all its rows and recreates it; the version numbers are only logged.
         */
        public static void upgradeTable(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");

            final StringBuilder sql = new StringBuilder();
            db.execSQL(sql.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";").toString());
            createTable(db);
        }

        /**
         * INSERT listing all 14 columns with 14 placeholders; because _id is in the list, the
         * caller's id is stored instead of an autoincremented one.
         */
        static String getBulkInsertString() {
            return new StringBuilder()
                    .append("INSERT INTO ").append(TABLE_NAME).append(" ( ")
                    .append(Columns.ID.getName()).append(", ")
                    .append(Columns.DISTANCE.getName()).append(", ")
                    .append(Columns.USER_ID.getName()).append(", ")
                    .append(Columns.NAME.getName()).append(", ")
                    .append(Columns.PROFILE_PHOTO_URL.getName()).append(", ")
                    .append(Columns.NUM_OF_PHOTOS.getName()).append(", ")
                    .append(Columns.ONLINE_STATUS.getName()).append(", ")
                    .append(Columns.ACCOUNT_TYPE.getName()).append(", ")
                    .append(Columns.DATE_OF_BIRTH.getName()).append(", ")
                    .append(Columns.NATIVE_PLACE.getName()).append(", ")
                    .append(Columns.PURPOSE.getName()).append(", ")
                    .append(Columns.MOTTO.getName()).append(", ")
                    .append(Columns.IS_MALE.getName()).append(", ")
                    .append(Columns.LIKES_COUNT.getName()).append(" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)").toString();
        }

        /**
         * Binds one row in the column order of getBulkInsertString, choosing the bind call by
         * column type: longs for integer columns, a double for distance, strings for text.
         */
        static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues values) {
            // Bind positions start at 1, so _id goes to position 1 and likesCount to 14.
            int i = 1;
            // getAsLong and getAsDouble return boxed values that are unboxed into the primitive
            // bind parameters, so every numeric key (_id, distance, userId, numOfPhotos,
            // onlineStatus, accountType, isMale, likesCount) must be present and non-null.
            stmt.bindLong(i++, values.getAsLong(Columns.ID.getName()));
            stmt.bindDouble(i++, values.getAsDouble(Columns.DISTANCE.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.USER_ID.getName()));

            // Text columns substitute an empty string for a missing or null value, so a row with
            // no motto stores "" rather than NULL.
            String stringValue = values.getAsString(Columns.NAME.getName());
            stmt.bindString(i++, stringValue != null ? stringValue : "");

            stringValue = values.getAsString(Columns.PROFILE_PHOTO_URL.getName());
            stmt.bindString(i++, stringValue != null ? stringValue : "");

            stmt.bindLong(i++, values.getAsLong(Columns.NUM_OF_PHOTOS.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.ONLINE_STATUS.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.ACCOUNT_TYPE.getName()));

            stringValue = values.getAsString(Columns.DATE_OF_BIRTH.getName());
            stmt.bindString(i++, stringValue != null ? stringValue : "");

            stringValue = values.getAsString(Columns.NATIVE_PLACE.getName());
            stmt.bindString(i++, stringValue != null ? stringValue : "");

            stringValue = values.getAsString(Columns.PURPOSE.getName());
            stmt.bindString(i++, stringValue != null ? stringValue : "");

            stringValue = values.getAsString(Columns.MOTTO.getName());
            stmt.bindString(i++, stringValue != null ? stringValue : "");

            stmt.bindLong(i++, values.getAsLong(Columns.IS_MALE.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.LIKES_COUNT.getName()));
        }
    }
}
