/*
 * Defines the SQLite schema and content-provider addresses for a table of combined group-chat
 * message rows, plus the SQL to create, rebuild and bulk-fill it. The Columns enum is the one list
 * of column names and SQL types. PROJECTION, the CREATE TABLE statement, the INSERT statement and
 * the binding routine all repeat those columns in the same enum order. A caller creates the table
 * once, may later call upgradeTable to drop and recreate it, and inserts rows by compiling
 * getBulkInsertString into an SQLiteStatement and filling it through bindValuesInBulkInsert. Every
 * column except _id is declared text, so flags and numbers are stored as strings.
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
 * Abstract holder with a private constructor, so nothing can instantiate it and only its nested
 * classes can extend it; it serves as a namespace for the authority URI and the table contract.
 */
public abstract class GroupChatContentCombined {
    /**
     * Base content URI of the provider authority; each table URI is built by appending "/" and its
     * table name to it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.bengaliapp.app.provider.GroupChatProviderCombined");

    private GroupChatContentCombined() {

    }

    public static final class GroupChatMessageCombined extends GroupChatContentCombined {

        public static final String TABLE_NAME = "GroupChatMessageCombined";

        /**
         * Resolves to the authority URI plus "/GroupChatMessageCombined", the address a resolver
         * uses to reach this table.
         */
        public static final Uri CONTENT_URI = Uri.parse(GroupChatContentCombined.CONTENT_URI + "/" + TABLE_NAME);

        /**
         * MIME type for a cursor of many rows, formed from the platform directory base type plus
         * "/chat-" and the table name; TYPE_ELEM_TYPE below is the single-row counterpart built
         * the same way.
         */
        public static final String TYPE_DIR_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/chat-" + TABLE_NAME;

        public static final String TYPE_ELEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/chat-" + TABLE_NAME;

        private static final String LOG_TAG = GroupChatMessageCombined.class.getSimpleName();

        /**
         * Query column list in the same order as the Columns enum, so a cursor from this
         * projection has each column at the index getIndex returns, e.g. body at 4.
         */
        public static final String[] PROJECTION = new String[] {
                Columns.ID.getName(),
                Columns.FIRST_NAME.getName(),
                Columns.DATE_RECEIVED.getName(),
                Columns.CHAT_SERVER_THREAD_ID.getName(),
                Columns.BODY.getName(),
                Columns.REMOTE_PARTICIPANT_ID.getName(),
                Columns.CHAT_CONVERSATION_ID.getName(),
                Columns.IS_INCOMING.getName(),
                Columns.IS_READ.getName(),
                Columns.IS_SENT.getName(),
                Columns.IS_ERROR.getName(),
                Columns.IS_DELIVERED.getName(),
                Columns.PROFILE_PHOTO_URL.getName(),
                Columns.ACCOUNT_TYPE.getName(),
                Columns.SHOW_MY_AGE.getName(),
                Columns.SHOW_MY_LOCATION_AND_DISTANCE.getName(),
                Columns.DISTANCE.getName(),
                Columns.DATE_OF_BIRTH.getName(),
                Columns.NATIVE_PLACE.getName(),
                Columns.IS_MALE.getName(),
                Columns.MAP_DISTANCE_VIEWER.getName(),
        };

        private GroupChatMessageCombined() {

        }

        /**
         * Each constant pairs the SQL column name with its declared type; the constant order is
         * the contract that PROJECTION, createTable, the insert SQL and the binder all follow, so
         * a new column must go in at the same position in all of them.
         */
        public enum Columns implements ColumnMetadata {
            ID("_id", "integer"),
            FIRST_NAME("first_name", "text"),
            DATE_RECEIVED("date_received", "text"),
            CHAT_SERVER_THREAD_ID("chat_server_thread_id", "text"),
            BODY("body", "text"),
            REMOTE_PARTICIPANT_ID("remote_participant_id", "text"),
            CHAT_CONVERSATION_ID("chat_conversation_id", "text"),
            IS_INCOMING("is_incoming", "text"),
            IS_READ("is_read", "text"),
            IS_SENT("is_sent", "text"),
            IS_ERROR("is_error", "text"),
            IS_DELIVERED("is_delivered", "text"),
            PROFILE_PHOTO_URL("profile_photo_url", "text"),
            ACCOUNT_TYPE("account_type", "text"),
            SHOW_MY_AGE("show_my_age", "text"),
            SHOW_MY_LOCATION_AND_DISTANCE("show_my_location_and_distance", "text"),
            DISTANCE("distance", "text"),
            DATE_OF_BIRTH("date_of_birth", "text"),
            NATIVE_PLACE("native_place", "text"),
            IS_MALE("is_male", "text"),
            MAP_DISTANCE_VIEWER("map_distance_viewer", "text"),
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

            /**
             * Uses the ordinal, so reordering the constants changes every column index reported to
             * callers.
             */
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
         * Builds and runs a CREATE TABLE with _id as an autoincrementing integer primary key, then
         * the other twenty columns in enum order, each followed by a comma except the last. There
         * is no IF NOT EXISTS clause, so the table must not already exist when this runs.
         */
        public static void createTable(final SQLiteDatabase db) {
            db.execSQL(
                    new StringBuilder()
                            .append("CREATE TABLE ").append(TABLE_NAME).append(" (")
                            .append(Columns.ID.getName()).append(" ").append(Columns.ID.getType())
                            .append(" primary key autoincrement, ")
                            .append(Columns.FIRST_NAME.getName()).append(" ").append(Columns.FIRST_NAME.getType()).append(", ")
                            .append(Columns.DATE_RECEIVED.getName()).append(" ").append(Columns.DATE_RECEIVED.getType()).append(", ")
                            .append(Columns.CHAT_SERVER_THREAD_ID.getName()).append(" ").append(Columns.CHAT_SERVER_THREAD_ID.getType()).append(", ")
                            .append(Columns.BODY.getName()).append(" ").append(Columns.BODY.getType()).append(", ")
                            .append(Columns.REMOTE_PARTICIPANT_ID.getName()).append(" ").append(Columns.REMOTE_PARTICIPANT_ID.getType()).append(", ")
                            .append(Columns.CHAT_CONVERSATION_ID.getName()).append(" ").append(Columns.CHAT_CONVERSATION_ID.getType()).append(", ")
                            .append(Columns.IS_INCOMING.getName()).append(" ").append(Columns.IS_INCOMING.getType()).append(", ")
                            .append(Columns.IS_READ.getName()).append(" ").append(Columns.IS_READ.getType()).append(", ")
                            .append(Columns.IS_SENT.getName()).append(" ").append(Columns.IS_SENT.getType()).append(", ")
                            .append(Columns.IS_ERROR.getName()).append(" ").append(Columns.IS_ERROR.getType()).append(", ")
                            .append(Columns.IS_DELIVERED.getName()).append(" ").append(Columns.IS_DELIVERED.getType()).append(", ")
                            .append(Columns.PROFILE_PHOTO_URL.getName()).append(" ").append(Columns.PROFILE_PHOTO_URL.getType()).append(", ")
                            .append(Columns.ACCOUNT_TYPE.getName()).append(" ").append(Columns.ACCOUNT_TYPE.getType()).append(", ")
                            .append(Columns.SHOW_MY_AGE.getName()).append(" ").append(Columns.SHOW_MY_AGE.getType()).append(", ")
                            .append(Columns.SHOW_MY_LOCATION_AND_DISTANCE.getName()).append(" ").append(Columns.SHOW_MY_LOCATION_AND_DISTANCE.getType()).append(", ")
                            .append(Columns.DISTANCE.getName()).append(" ").append(Columns.DISTANCE.getType()).append(", ")
                            .append(Columns.DATE_OF_BIRTH.getName()).append(" ").append(Columns.DATE_OF_BIRTH.getType()).append(", ")
                            .append(Columns.NATIVE_PLACE.getName()).append(" ").append(Columns.NATIVE_PLACE.getType()).append(", ")
                            .append(Columns.IS_MALE.getName()).append(" ").append(Columns.IS_MALE.getType()).append(", ")
                            .append(Columns.MAP_DISTANCE_VIEWER.getName()).append(" ").append(Columns.MAP_DISTANCE_VIEWER.getType())
                            .append(");").toString());
        }

        /**
         * Discards the table and every row in it, then recreates the current schema; oldVersion
         * and newVersion only feed the log message and select no migration path.
         */
        public static void upgradeTable(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");

            final StringBuilder sql = new StringBuilder();
            // IF EXISTS lets the drop succeed even when the table was never created, so
            // createTable below always starts with no table present.
            db.execSQL(sql.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";").toString());
            createTable(db);
        }

        /**
         * Returns an INSERT naming all 21 columns, _id included, with 21 positional placeholders;
         * placeholder n maps to the column at enum ordinal n-1. Because _id is listed, each row
         * keeps the id the caller supplies instead of a generated one.
         */
        static String getBulkInsertString() {
            return new StringBuilder()
                    .append("INSERT INTO ").append(TABLE_NAME).append(" ( ")
                    .append(Columns.ID.getName()).append(", ")
                    .append(Columns.FIRST_NAME.getName()).append(", ")
                    .append(Columns.DATE_RECEIVED.getName()).append(", ")
                    .append(Columns.CHAT_SERVER_THREAD_ID.getName()).append(", ")
                    .append(Columns.BODY.getName()).append(", ")
                    .append(Columns.REMOTE_PARTICIPANT_ID.getName()).append(", ")
                    .append(Columns.CHAT_CONVERSATION_ID.getName()).append(", ")
                    .append(Columns.IS_INCOMING.getName()).append(", ")
                    .append(Columns.IS_READ.getName()).append(", ")
                    .append(Columns.IS_SENT.getName()).append(", ")
                    .append(Columns.IS_ERROR.getName()).append(", ")
                    .append(Columns.IS_DELIVERED.getName()).append(", ")
                    .append(Columns.PROFILE_PHOTO_URL.getName()).append(", ")
                    .append(Columns.ACCOUNT_TYPE.getName()).append(", ")
                    .append(Columns.SHOW_MY_AGE.getName()).append(", ")
                    .append(Columns.SHOW_MY_LOCATION_AND_DISTANCE.getName()).append(", ")
                    .append(Columns.DISTANCE.getName()).append(", ")
                    .append(Columns.DATE_OF_BIRTH.getName()).append(", ")
                    .append(Columns.NATIVE_PLACE.getName()).append(", ")
                    .append(Columns.IS_MALE.getName()).append(", ")
                    .append(Columns.MAP_DISTANCE_VIEWER.getName())
                    .append(" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?)").toString();
        }

        /**
         * Fills a statement compiled from getBulkInsertString with one row's values, binding
         * strictly in column order so each value lands in its matching placeholder.
         */
        static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues values) {
            // SQLite parameter positions start at 1, so i starts at 1 and advances after each
            // bind; after the last bind it is 22.
            int i = 1;
            // _id is bound as text although the column is declared integer; SQLite's integer
            // affinity stores a numeric string such as "42" as the integer 42.
            stmt.bindString(i++, values.getAsString(Columns.ID.getName()));

            // The six text fields from first_name through chat_conversation_id fall back to an
            // empty string when the key is absent or null, so such rows store "" rather than NULL.
            String stringValue = values.getAsString(Columns.FIRST_NAME.getName());
            stmt.bindString(i++, stringValue != null ? stringValue : "");

            stringValue = values.getAsString(Columns.DATE_RECEIVED.getName());
            stmt.bindString(i++, stringValue != null ? stringValue : "");

            stringValue = values.getAsString(Columns.CHAT_SERVER_THREAD_ID.getName());
            stmt.bindString(i++, stringValue != null ? stringValue : "");

            stringValue = values.getAsString(Columns.BODY.getName());
            stmt.bindString(i++, stringValue != null ? stringValue : "");

            stringValue = values.getAsString(Columns.REMOTE_PARTICIPANT_ID.getName());
            stmt.bindString(i++, stringValue != null ? stringValue : "");

            stringValue = values.getAsString(Columns.CHAT_CONVERSATION_ID.getName());
            stmt.bindString(i++, stringValue != null ? stringValue : "");

            // From is_incoming onward values are passed through with no fallback, so each of these
            // fourteen keys, like _id above, is expected to hold a value.
            stmt.bindString(i++, values.getAsString(Columns.IS_INCOMING.getName()));
            stmt.bindString(i++, values.getAsString(Columns.IS_READ.getName()));
            stmt.bindString(i++, values.getAsString(Columns.IS_SENT.getName()));
            stmt.bindString(i++, values.getAsString(Columns.IS_ERROR.getName()));
            stmt.bindString(i++, values.getAsString(Columns.IS_DELIVERED.getName()));
            stmt.bindString(i++, values.getAsString(Columns.PROFILE_PHOTO_URL.getName()));
            stmt.bindString(i++, values.getAsString(Columns.ACCOUNT_TYPE.getName()));
            stmt.bindString(i++, values.getAsString(Columns.SHOW_MY_AGE.getName()));
            stmt.bindString(i++, values.getAsString(Columns.SHOW_MY_LOCATION_AND_DISTANCE.getName()));
            // Distance is stored as text, so ordering by this column is string order, e.g. "10"
            // sorts before "9".
            stmt.bindString(i++, values.getAsString(Columns.DISTANCE.getName()));
            stmt.bindString(i++, values.getAsString(Columns.DATE_OF_BIRTH.getName()));
            stmt.bindString(i++, values.getAsString(Columns.NATIVE_PLACE.getName()));
            stmt.bindString(i++, values.getAsString(Columns.IS_MALE.getName()));
            stmt.bindString(i++, values.getAsString(Columns.MAP_DISTANCE_VIEWER.getName()));
        }
    }
}
