/*
 * Defines the schema and content-provider contract for two SQLite tables, one of group chat
 * conversations and one of group chat messages. Each nested class pairs a column enum with its
 * table's URIs, MIME types, projection, CREATE TABLE builder and a parameterised INSERT, all of
 * which list columns in the same order. A caller compiles getBulkInsertString into a
 * SQLiteStatement, then calls bindValuesInBulkInsert once per row before executing it, so the bind
 * order must match that column list. Upgrades drop and recreate each table rather than migrating
 * rows.
 */
package com.belvevik.luul.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.belvevik.luul.data.provider.util.ColumnMetadata;

/**
 * Abstract with a private constructor, so only the classes nested here can extend it; it serves as
 * a namespace that shares the root URI.
 */
public abstract class GroupChatContent {

    /**
     * Root content URI; each nested table appends "/" and its table name to this string to form
     * its own CONTENT_URI.
     */
    public static final Uri CONTENT_URI = Uri.parse(new StringBuilder("content://")
            .append("com.bengaliapp.app.provider.GroupChatProvider")
            .toString());

    /**
     * Reachable only from the nested subclasses, whose constructors call it through super().
     */
    private GroupChatContent() {
    }

    /**
     * Contract for the conversation table, one row per group thread with a cached message count
     * and last-message preview.
     */
    public static final class GroupChatConversation extends GroupChatContent {
        private static final String LOG_TAG = GroupChatConversation.class.getSimpleName();

        public static final String TABLE_NAME = "GroupChatConversation";
        /**
         * Resolves to the root URI plus "/GroupChatConversation", which is what a provider would
         * match to route requests to this table.
         */
        public static final Uri CONTENT_URI = Uri.parse(
                new StringBuilder(GroupChatContent.CONTENT_URI.toString())
                        .append("/").append(TABLE_NAME).toString());

        /**
         * MIME type for a set of rows, here "vnd.android.cursor.dir/chat-GroupChatConversation";
         * TYPE_ELEM_TYPE below is the single-row counterpart.
         */
        public static final String TYPE_DIR_TYPE =
                new StringBuilder("vnd.android.cursor.dir/chat-")
                        .append(TABLE_NAME).toString();

        public static final String TYPE_ELEM_TYPE =
                new StringBuilder("vnd.android.cursor.item/chat-")
                        .append(TABLE_NAME).toString();


        /**
         * Lists the columns in enum declaration order, so a cursor queried with this projection
         * has each column at the position Columns.getIndex() returns. Reordering either side
         * breaks that match.
         */
        public static final String[] PROJECTION = new String[] {
                Columns.ID.getName(),
                Columns.FIRST_NAME.getName(),
                Columns.CHAT_SERVER_THREAD_ID.getName(),
                Columns.NUM_OF_MESSAGES.getName(),
                Columns.CREATED_DATE.getName(),
                Columns.LAST_MESSAGE_TIME.getName(),
                Columns.LAST_MESSAGE.getName(),
                Columns.REMOTE_PARTICIPANT_ID.getName(),
                Columns.REMOTE_PARTICIPANT_PROFILE_IMAGE.getName()
        };

        private GroupChatConversation() {
            super();
        }

        /**
         * Each constant carries its SQL name and SQLite type; the declaration order is relied on
         * by getIndex, PROJECTION, createTable and the INSERT statement.
         */
        public enum Columns implements ColumnMetadata {
            ID("_id", "integer"),
            FIRST_NAME("first_name", "text"),
            CHAT_SERVER_THREAD_ID("chat_server_thread_id", "text"),
            NUM_OF_MESSAGES("num_of_messages", "integer"),
            CREATED_DATE("created_date", "text"),
            LAST_MESSAGE_TIME("last_message_time", "text"),
            LAST_MESSAGE("last_message", "text"),
            REMOTE_PARTICIPANT_ID("remote_participant_id", "text"),
            REMOTE_PARTICIPANT_PROFILE_IMAGE("remote_participant_profile_image", "text");


            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * Returns the enum ordinal, e.g. NUM_OF_MESSAGES is 3, which is valid as a cursor
             * index only when the cursor used PROJECTION.
             */
            @Override
            public int getIndex() {
                return this.ordinal();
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
         * Builds the DDL by hand, joining "name type" pairs with commas and leaving none after the
         * last column, then runs it. A call fails if the table already exists, since no IF NOT
         * EXISTS clause is added.
         */
        public static void createTable(final SQLiteDatabase db) {
            StringBuilder sb = new StringBuilder("CREATE TABLE ").append(TABLE_NAME).append(" (");
            // The _id column becomes an auto-incrementing integer primary key, so inserts that
            // bind a null or absent id get a generated one.
            sb.append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(" primary key autoincrement, ");
            sb.append(Columns.FIRST_NAME.getName()).append(" ").append(Columns.FIRST_NAME.getType()).append(", ");
            sb.append(Columns.CHAT_SERVER_THREAD_ID.getName()).append(" ").append(Columns.CHAT_SERVER_THREAD_ID.getType()).append(", ");
            sb.append(Columns.NUM_OF_MESSAGES.getName()).append(" ").append(Columns.NUM_OF_MESSAGES.getType()).append(", ");
            sb.append(Columns.CREATED_DATE.getName()).append(" ").append(Columns.CREATED_DATE.getType()).append(", ");
            sb.append(Columns.LAST_MESSAGE_TIME.getName()).append(" ").append(Columns.LAST_MESSAGE_TIME.getType()).append(", ");
            sb.append(Columns.LAST_MESSAGE.getName()).append(" ").append(Columns.LAST_MESSAGE.getType()).append(", ");
            sb.append(Columns.REMOTE_PARTICIPANT_ID.getName()).append(" ").append(Columns.REMOTE_PARTICIPANT_ID.getType()).append(", ");
            sb.append(Columns.REMOTE_PARTICIPANT_PROFILE_IMAGE.getName()).append(" ").append(Columns.REMOTE_PARTICIPANT_PROFILE_IMAGE.getType());
            sb.append(");");
            db.execSQL(sb.toString());
        }

        /**
         * Version numbers are only logged; any upgrade discards every stored conversation and
         * rebuilds an empty table.
         */
        public static void upgradeTable(final SQLiteDatabase db, int currentVersion, int newVersion) {
            Log.i(LOG_TAG, "Upgrading from version " + currentVersion + " to " + newVersion
                    + ", data will be lost!");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTable(db);
        }

        /**
         * Produces an INSERT with nine named columns and nine placeholders, in the same order
         * bindValuesInBulkInsert binds them.
         */
        static String getBulkInsertString() {
            return new StringBuilder("INSERT INTO ")
                    .append(TABLE_NAME).append(" ( ")
                    .append(Columns.ID.getName()).append(", ")
                    .append(Columns.FIRST_NAME.getName()).append(", ")
                    .append(Columns.CHAT_SERVER_THREAD_ID.getName()).append(", ")
                    .append(Columns.NUM_OF_MESSAGES.getName()).append(", ")
                    .append(Columns.CREATED_DATE.getName()).append(", ")
                    .append(Columns.LAST_MESSAGE_TIME.getName()).append(", ")
                    .append(Columns.LAST_MESSAGE.getName()).append(", ")
                    .append(Columns.REMOTE_PARTICIPANT_ID.getName()).append(", ")
                    .append(Columns.REMOTE_PARTICIPANT_PROFILE_IMAGE.getName())
                    .append( " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")
                    .toString();
        }

        /**
         * Reads each column from the ContentValues by its SQL name and binds it to the next
         * placeholder. The caller must call this before each execution of the statement compiled
         * from getBulkInsertString.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            // SQLite bind indices start at 1, so ID binds to 1, FIRST_NAME to 2 and so on up to
            // REMOTE_PARTICIPANT_PROFILE_IMAGE at 9.
            int bindPos = 1;

            // No null check here: bindString rejects a null value, so the row's values must
            // contain an id.
            statement.bindString(bindPos++, values.getAsString(Columns.ID.getName()));

            // Missing text columns are stored as an empty string rather than SQL NULL, so queries
            // must test for "" and not IS NULL.
            String str = values.getAsString(Columns.FIRST_NAME.getName());
            statement.bindString(bindPos++,
                    (str == null) ? "" : str);

            str = values.getAsString(Columns.CHAT_SERVER_THREAD_ID.getName());
            statement.bindString(bindPos++,
                    (str == null) ? "" : str);

            // getAsLong returns a boxed Long; an absent or unparseable count unboxes null and
            // throws, so every row must supply a message count.
            statement.bindLong(bindPos++, values.getAsLong(Columns.NUM_OF_MESSAGES.getName()));

            str = values.getAsString(Columns.CREATED_DATE.getName());
            statement.bindString(bindPos++,
                    (str == null) ? "" : str);

            str = values.getAsString(Columns.LAST_MESSAGE_TIME.getName());
            statement.bindString(bindPos++,
                    (str == null) ? "" : str);

            str = values.getAsString(Columns.LAST_MESSAGE.getName());
            statement.bindString(bindPos++,
                    (str == null) ? "" : str);

            str = values.getAsString(Columns.REMOTE_PARTICIPANT_ID.getName());
            statement.bindString(bindPos++,
                    (str == null) ? "" : str);

            str = values.getAsString(Columns.REMOTE_PARTICIPANT_PROFILE_IMAGE.getName());
            statement.bindString(bindPos++,
                    (str == null) ? "" : str);
        }
    }

    /**
     * Contract for the message table, one row per message with the conversation it belongs to and
     * its delivery flags.
     */
    public static final class GroupChatMessage extends GroupChatContent {
        private static final String LOG_TAG = GroupChatMessage.class.getSimpleName();

        public static final String TABLE_NAME = "GroupChatMessage";
        public static final Uri CONTENT_URI = Uri.parse(
                new StringBuilder(GroupChatContent.CONTENT_URI.toString())
                        .append("/").append(TABLE_NAME).toString());

        public static final String TYPE_DIR_TYPE =
                new StringBuilder("vnd.android.cursor.dir/chat-")
                        .append(TABLE_NAME).toString();

        public static final String TYPE_ELEM_TYPE =
                new StringBuilder("vnd.android.cursor.item/chat-")
                        .append(TABLE_NAME).toString();


        /**
         * Column order mirrors the enum, so getIndex() values line up with cursor positions for
         * queries using this projection.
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
                Columns.IS_DELIVERED.getName()
        };

        private GroupChatMessage() {
            super();
        }

        /**
         * The five flag columns are declared as text, so whatever string form callers use is
         * stored as given, not as an integer boolean.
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
            IS_DELIVERED("is_delivered", "text");


            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * Returns the ordinal, e.g. IS_READ is 8 and IS_DELIVERED is 11, the last of the
             * twelve columns.
             */
            @Override
            public int getIndex() {
                return this.ordinal();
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
         * Same DDL pattern as the conversation table: the id gets primary key autoincrement and
         * the other eleven columns are declared by name and type only.
         */
        public static void createTable(final SQLiteDatabase db) {
            StringBuilder sb = new StringBuilder("CREATE TABLE ").append(TABLE_NAME).append(" (");
            sb.append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(" primary key autoincrement, ");
            sb.append(Columns.FIRST_NAME.getName()).append(" ").append(Columns.FIRST_NAME.getType()).append(", ");
            sb.append(Columns.DATE_RECEIVED.getName()).append(" ").append(Columns.DATE_RECEIVED.getType()).append(", ");
            sb.append(Columns.CHAT_SERVER_THREAD_ID.getName()).append(" ").append(Columns.CHAT_SERVER_THREAD_ID.getType()).append(", ");
            sb.append(Columns.BODY.getName()).append(" ").append(Columns.BODY.getType()).append(", ");
            sb.append(Columns.REMOTE_PARTICIPANT_ID.getName()).append(" ").append(Columns.REMOTE_PARTICIPANT_ID.getType()).append(", ");
            sb.append(Columns.CHAT_CONVERSATION_ID.getName()).append(" ").append(Columns.CHAT_CONVERSATION_ID.getType()).append(", ");
            sb.append(Columns.IS_INCOMING.getName()).append(" ").append(Columns.IS_INCOMING.getType()).append(", ");
            sb.append(Columns.IS_READ.getName()).append(" ").append(Columns.IS_READ.getType()).append(", ");
            sb.append(Columns.IS_SENT.getName()).append(" ").append(Columns.IS_SENT.getType()).append(", ");
            sb.append(Columns.IS_ERROR.getName()).append(" ").append(Columns.IS_ERROR.getType()).append(", ");
            sb.append(Columns.IS_DELIVERED.getName()).append(" ").append(Columns.IS_DELIVERED.getType());
            sb.append(");");
            db.execSQL(sb.toString());
        }

        /**
         * Drops all stored messages and recreates the empty table; the version arguments only go
         * into the log line.
         */
        public static void upgradeTable(final SQLiteDatabase db, int currentVersion, int newVersion) {
            Log.i(LOG_TAG, "Upgrading from version " + currentVersion + " to " + newVersion
                    + ", data will be lost!");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTable(db);
        }

        /**
         * Twelve columns and twelve placeholders, kept in the same sequence as the binds in
         * bindValuesInBulkInsert.
         */
        static String getBulkInsertString() {
            return new StringBuilder("INSERT INTO ")
                    .append(TABLE_NAME).append(" ( ")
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
                    .append(Columns.IS_DELIVERED.getName())
                    .append( " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
                    .toString();
        }

        /**
         * Binds the twelve positions in order from 1, converting missing descriptive text to ""
         * but leaving the id and the flags unguarded.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            int bindPos = 1;

            // An absent id passes null to bindString, which rejects it, so each row must carry an
            // id.
            statement.bindString(bindPos++, values.getAsString(Columns.ID.getName()));

            // Null-to-empty handling covers positions 2 through 7, from FIRST_NAME to
            // CHAT_CONVERSATION_ID.
            String str = values.getAsString(Columns.FIRST_NAME.getName());
            statement.bindString(bindPos++,
                    (str == null) ? "" : str);

            str = values.getAsString(Columns.DATE_RECEIVED.getName());
            statement.bindString(bindPos++,
                    (str == null) ? "" : str);

            str = values.getAsString(Columns.CHAT_SERVER_THREAD_ID.getName());
            statement.bindString(bindPos++,
                    (str == null) ? "" : str);

            str = values.getAsString(Columns.BODY.getName());
            statement.bindString(bindPos++,
                    (str == null) ? "" : str);

            str = values.getAsString(Columns.REMOTE_PARTICIPANT_ID.getName());
            statement.bindString(bindPos++,
                    (str == null) ? "" : str);

            str = values.getAsString(Columns.CHAT_CONVERSATION_ID.getName());
            statement.bindString(bindPos++,
                    (str == null) ? "" : str);

            // Positions 8 to 12 bind the flags directly, so each of IS_INCOMING, IS_READ, IS_SENT,
            // IS_ERROR and IS_DELIVERED must be present in the values, or bindString throws.
            statement.bindString(bindPos++, values.getAsString(Columns.IS_INCOMING.getName()));

            statement.bindString(bindPos++, values.getAsString(Columns.IS_READ.getName()));

            statement.bindString(bindPos++, values.getAsString(Columns.IS_SENT.getName()));

            statement.bindString(bindPos++, values.getAsString(Columns.IS_ERROR.getName()));

            statement.bindString(bindPos++, values.getAsString(Columns.IS_DELIVERED.getName()));
        }
    }
}
