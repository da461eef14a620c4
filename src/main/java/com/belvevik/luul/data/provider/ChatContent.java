/*
 * Defines the SQLite schema and content URIs for a chat conversation table and a chat message
 * table, each in its own nested final class under an abstract base with a private constructor.
 * Each nested class keeps a Columns enum as its list of column names and SQL types, and its
 * PROJECTION, CREATE TABLE text, INSERT text and binding method all walk the columns in that
 * enum's declaration order. Because of that shared order, the cursor position from getIndex, the
 * INSERT placeholders and the bind positions line up. createTable and upgradeTable run DDL on a
 * database the caller supplies. The package-private getBulkInsertString and bindValuesInBulkInsert
 * work as a pair: the statement compiled from the first expects its placeholders filled by the
 * second.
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
 * Schema definitions for all content related to chat data
 */
abstract public class ChatContent {

    /**
     * Base Uri for this
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.bengaliapp.app.provider.ChatProvider");

    /**
     * Private, so only the nested table classes, which reach it through super(), can extend this
     * type, and no instance of the base itself can be made.
     */
    private ChatContent() {
    }

    /**
     * Class that stores the schema for the chatConversation table
     */
    public static final class ChatConversation extends ChatContent {

        /**
         * Chat Conversation
         */
        public static final String TYPE_DIR_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/chat-chatconversation";
        /**
         * Item MIME type for a single row, paired with the directory type above; with the
         * framework prefix it reads "vnd.android.cursor.item/chat-chatconversation".
         */
        public static final String TYPE_ELEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/chat-chatconversation";
        private static final String LOG_TAG = ChatConversation.class.getSimpleName();
        public static final String TABLE_NAME = "chatConversation";
        /**
         * Table URI formed by appending "/chatConversation" to the base URI, so a provider can
         * match the table by its last path segment.
         */
        public static final Uri CONTENT_URI = Uri.parse(ChatContent.CONTENT_URI + "/" + TABLE_NAME);

        /**
         * Lists the columns in the same order as the Columns enum, so a cursor queried with this
         * projection has each column at the position that Columns.getIndex returns.
         */
        public static final String[] PROJECTION = new String[]{
                Columns.ID.getName(),
                Columns.FIRST_NAME.getName(),
                Columns.CHAT_SERVER_THREAD_ID.getName(),
                Columns.NUM_OF_MESSAGES.getName(),
                Columns.CREATED_DATE.getName(),
                Columns.LAST_MESSAGE_TIME.getName(),
                Columns.LAST_MESSAGE.getName(),
                Columns.REMOTE_PARTICIPANT_ID.getName(),
                Columns.REMOTE_PARTICIPANT_PROFILE_IMAGE.getName(),
        };

        private ChatConversation() {
            super();
        }

        /**
         * Each constant carries the SQL column name and its declared SQLite type, which
         * createTable pastes into the DDL. Reordering, inserting or removing a constant changes
         * getIndex for later constants, so PROJECTION, both SQL builders and the binding method
         * must change with it.
         */
        public static enum Columns implements ColumnMetadata {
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

            private Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            @Override
            public int getIndex() {
                // Index is the enum ordinal, for example NUM_OF_MESSAGES is 3, which matches its
                // position in PROJECTION only while both keep the same order.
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
         * Builds and runs a plain CREATE TABLE, giving a string like "CREATE TABLE
         * chatConversation (_id integer primary key autoincrement, first_name text, ...,
         * remote_participant_profile_image text);". Only _id gets a constraint, so every other
         * column accepts NULL and duplicates.
         */
        public static void createTable(SQLiteDatabase db) {
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("CREATE TABLE ")
                    .append(TABLE_NAME)
                    .append(" (")
                    .append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(" ").append("primary key autoincrement, ")
                    .append(Columns.FIRST_NAME.getName()).append(" ").append(Columns.FIRST_NAME.getType()).append(", ")
                    .append(Columns.CHAT_SERVER_THREAD_ID.getName()).append(" ").append(Columns.CHAT_SERVER_THREAD_ID.getType()).append(", ")
                    .append(Columns.NUM_OF_MESSAGES.getName()).append(" ").append(Columns.NUM_OF_MESSAGES.getType()).append(", ")
                    .append(Columns.CREATED_DATE.getName()).append(" ").append(Columns.CREATED_DATE.getType()).append(", ")
                    .append(Columns.LAST_MESSAGE_TIME.getName()).append(" ").append(Columns.LAST_MESSAGE_TIME.getType()).append(", ")
                    .append(Columns.LAST_MESSAGE.getName()).append(" ").append(Columns.LAST_MESSAGE.getType()).append(", ")
                    .append(Columns.REMOTE_PARTICIPANT_ID.getName()).append(" ").append(Columns.REMOTE_PARTICIPANT_ID.getType()).append(", ")
                    .append(Columns.REMOTE_PARTICIPANT_PROFILE_IMAGE.getName()).append(" ").append(Columns.REMOTE_PARTICIPANT_PROFILE_IMAGE.getType())
                    .append(");");
            // There is no IF NOT EXISTS, so SQLite raises an error if the table already exists;
            // call this only on a database that lacks the table.
            db.execSQL(stringBuilder.toString());
        }

        /**
         * The version numbers are only logged and never compared, so every upgrade, of any size,
         * discards all rows of this table.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";");
            // The drop must come before createTable, because the CREATE statement fails against an
            // existing table.
            db.execSQL(stringBuilder.toString());
            createTable(db);
        }


        /**
         * Nine column names and nine "?" placeholders in enum order; adding a column means adding
         * a name here, a "?" and a bind call in bindValuesInBulkInsert, or the statement fails to
         * compile or takes values in the wrong columns.
         */
        static String getBulkInsertString() {
            StringBuilder builder = new StringBuilder();
            builder.append("INSERT INTO ")
                    .append(ChatConversation.TABLE_NAME)
                    .append(" ( ")
                    .append(ChatConversation.Columns.ID.getName()).append(", ")
                    .append(ChatConversation.Columns.FIRST_NAME.getName()).append(", ")
                    .append(ChatConversation.Columns.CHAT_SERVER_THREAD_ID.getName()).append(", ")
                    .append(ChatConversation.Columns.NUM_OF_MESSAGES.getName()).append(", ")
                    .append(ChatConversation.Columns.CREATED_DATE.getName()).append(", ")
                    .append(ChatConversation.Columns.LAST_MESSAGE_TIME.getName()).append(", ")
                    .append(ChatConversation.Columns.LAST_MESSAGE.getName()).append(", ")
                    .append(ChatConversation.Columns.REMOTE_PARTICIPANT_ID.getName()).append(", ")
                    .append(ChatConversation.Columns.REMOTE_PARTICIPANT_PROFILE_IMAGE.getName())
                    .append(" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
            return builder.toString();
        }

        /**
         * Fills the placeholders in column order, starting from 1 because SQLite parameter indexes
         * are 1-based. The ID text and the NUM_OF_MESSAGES number have no fallback, so both must
         * be present: bindString rejects null, and a missing or non-numeric count makes getAsLong
         * return null, which cannot be unboxed.
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            int index = 1;
            // The ID is bound as text into an integer column. Because of SQLite's integer
            // affinity, numeric text such as "42" is stored as the integer 42.
            stmt.bindString(index++, values.getAsString(ChatConversation.Columns.ID.getName()));
            // For this and each following text column, a missing or null value is stored as an
            // empty string rather than NULL, so readers see "" and a query using IS NULL finds no
            // such rows.
            stmt.bindString(index++, values.getAsString(ChatConversation.Columns.FIRST_NAME.getName()) == null ? "" : values.getAsString(ChatConversation.Columns.FIRST_NAME.getName()));
            stmt.bindString(index++, values.getAsString(ChatConversation.Columns.CHAT_SERVER_THREAD_ID.getName()) == null ? "" : values.getAsString(ChatConversation.Columns.CHAT_SERVER_THREAD_ID.getName()));
            // getAsLong also converts numeric strings, so a count held as "12" binds as 12.
            stmt.bindLong(index++, values.getAsLong(ChatConversation.Columns.NUM_OF_MESSAGES.getName()));
            stmt.bindString(index++, values.getAsString(ChatConversation.Columns.CREATED_DATE.getName()) == null ? "" : values.getAsString(ChatConversation.Columns.CREATED_DATE.getName()));
            stmt.bindString(index++, values.getAsString(ChatConversation.Columns.LAST_MESSAGE_TIME.getName()) == null ? "" : values.getAsString(ChatConversation.Columns.LAST_MESSAGE_TIME.getName()));
            stmt.bindString(index++, values.getAsString(ChatConversation.Columns.LAST_MESSAGE.getName()) == null ? "" : values.getAsString(ChatConversation.Columns.LAST_MESSAGE.getName()));
            stmt.bindString(index++, values.getAsString(ChatConversation.Columns.REMOTE_PARTICIPANT_ID.getName()) == null ? "" : values.getAsString(ChatConversation.Columns.REMOTE_PARTICIPANT_ID.getName()));
            stmt.bindString(index++, values.getAsString(ChatConversation.Columns.REMOTE_PARTICIPANT_PROFILE_IMAGE.getName()) == null ? "" : values.getAsString(ChatConversation.Columns.REMOTE_PARTICIPANT_PROFILE_IMAGE.getName()));
        }


    }

    /**
     * Class that stores the schema for the chatMessage table
     */
    public static final class ChatMessage extends ChatContent {

        /**
         * Chat Message
         */
        public static final String TYPE_DIR_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/chat-chatmessage";
        /**
         * Item MIME type for a single message row, "vnd.android.cursor.item/chat-chatmessage" once
         * the framework prefix is applied.
         */
        public static final String TYPE_ELEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/chat-chatmessage";
        private static final String LOG_TAG = ChatMessage.class.getSimpleName();
        public static final String TABLE_NAME = "chatMessage";
        /**
         * Table URI formed by appending "/chatMessage" to the shared base URI.
         */
        public static final Uri CONTENT_URI = Uri.parse(ChatContent.CONTENT_URI + "/" + TABLE_NAME);

        /**
         * Fifteen columns in the same order as the Columns enum, so getIndex gives each column's
         * cursor position under this projection.
         */
        public static final String[] PROJECTION = new String[]{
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
                Columns.IS_PHOTO_MSG.getName(),
                Columns.PHOTO_URL.getName(),
                Columns.PROGRESS.getName()

        };

        private ChatMessage() {
            super();
        }

        /**
         * Each constant pairs a column name with its SQL type. Every column except _id is declared
         * text, including the status flags and progress, so those values are stored and compared
         * as strings.
         */
        public static enum Columns implements ColumnMetadata {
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
            IS_PHOTO_MSG("is_photo_msg", "text"),
            PHOTO_URL("photo_url", "text"),
            PROGRESS("progress", "text");

            private final String mName;
            private final String mType;

            private Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            @Override
            public int getIndex() {
                // The ordinal gives the projection position, for example IS_READ is 8.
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
         * Produces "CREATE TABLE chatMessage (_id integer primary key autoincrement, first_name
         * text, ..., progress text);". Only _id is constrained, and chat_conversation_id is a
         * plain text column with no foreign key to the conversation table.
         */
        public static void createTable(SQLiteDatabase db) {
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("CREATE TABLE ")
                    .append(TABLE_NAME)
                    .append(" (")
                    .append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(" ").append("primary key autoincrement, ")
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
                    .append(Columns.IS_PHOTO_MSG.getName()).append(" ").append(Columns.IS_PHOTO_MSG.getType()).append(", ")
                    .append(Columns.PHOTO_URL.getName()).append(" ").append(Columns.PHOTO_URL.getType()).append(", ")
                    .append(Columns.PROGRESS.getName()).append(" ").append(Columns.PROGRESS.getType())
                    .append(");");
            // There is no IF NOT EXISTS, so this fails when the table already exists.
            db.execSQL(stringBuilder.toString());
        }

        /**
         * As with the conversation table, the versions are only logged. Each upgrade drops and
         * recreates the table, so all stored messages are lost.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";");
            db.execSQL(stringBuilder.toString());
            createTable(db);
        }


        /**
         * Fifteen column names against fifteen placeholders. Some "?" lack a following space,
         * which does not matter to SQLite, but the count must stay equal to the number of bind
         * calls.
         */
        static String getBulkInsertString() {
            StringBuilder builder = new StringBuilder();
            builder.append("INSERT INTO ")
                    .append(ChatMessage.TABLE_NAME)
                    .append(" ( ")
                    .append(ChatMessage.Columns.ID.getName()).append(", ")
                    .append(ChatMessage.Columns.FIRST_NAME.getName()).append(", ")
                    .append(ChatMessage.Columns.DATE_RECEIVED.getName()).append(", ")
                    .append(ChatMessage.Columns.CHAT_SERVER_THREAD_ID.getName()).append(", ")
                    .append(ChatMessage.Columns.BODY.getName()).append(", ")
                    .append(ChatMessage.Columns.REMOTE_PARTICIPANT_ID.getName()).append(", ")
                    .append(ChatMessage.Columns.CHAT_CONVERSATION_ID.getName()).append(", ")
                    .append(ChatMessage.Columns.IS_INCOMING.getName()).append(", ")
                    .append(ChatMessage.Columns.IS_READ.getName()).append(", ")
                    .append(ChatMessage.Columns.IS_SENT.getName()).append(", ")
                    .append(ChatMessage.Columns.IS_ERROR.getName()).append(", ")
                    .append(ChatMessage.Columns.IS_DELIVERED.getName()).append(", ")
                    .append(ChatMessage.Columns.IS_PHOTO_MSG.getName()).append(", ")
                    .append(ChatMessage.Columns.PHOTO_URL.getName()).append(", ")
                    .append(ChatMessage.Columns.PROGRESS.getName())
                    .append(" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)");
            return builder.toString();
        }

        /**
         * The first seven values after ID fall back to "" when null, while ID and the last eight
         * columns are bound without a fallback. All eight of those must be present in values,
         * because bindString rejects null.
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            int index = 1;
            stmt.bindString(index++, values.getAsString(ChatMessage.Columns.ID.getName()));
            stmt.bindString(index++, values.getAsString(ChatMessage.Columns.FIRST_NAME.getName()) == null ? "" : values.getAsString(ChatMessage.Columns.FIRST_NAME.getName()));
            stmt.bindString(index++, values.getAsString(ChatMessage.Columns.DATE_RECEIVED.getName()) == null ? "" : values.getAsString(ChatMessage.Columns.DATE_RECEIVED.getName()));
            stmt.bindString(index++, values.getAsString(ChatMessage.Columns.CHAT_SERVER_THREAD_ID.getName()) == null ? "" : values.getAsString(ChatMessage.Columns.CHAT_SERVER_THREAD_ID.getName()));
            stmt.bindString(index++, values.getAsString(ChatMessage.Columns.BODY.getName()) == null ? "" : values.getAsString(ChatMessage.Columns.BODY.getName()));
            stmt.bindString(index++, values.getAsString(ChatMessage.Columns.REMOTE_PARTICIPANT_ID.getName()) == null ? "" : values.getAsString(ChatMessage.Columns.REMOTE_PARTICIPANT_ID.getName()));
            stmt.bindString(index++, values.getAsString(ChatMessage.Columns.CHAT_CONVERSATION_ID.getName()) == null ? "" : values.getAsString(ChatMessage.Columns.CHAT_CONVERSATION_ID.getName()));
            // getAsString returns the stored object's string form, so a Boolean true binds as
            // "true" and an Integer 1 binds as "1". Readers of these flag columns must compare
            // against whichever form the writer used.
            stmt.bindString(index++, values.getAsString(ChatMessage.Columns.IS_INCOMING.getName()));
            stmt.bindString(index++, values.getAsString(ChatMessage.Columns.IS_READ.getName()));
            stmt.bindString(index++, values.getAsString(ChatMessage.Columns.IS_SENT.getName()));
            stmt.bindString(index++, values.getAsString(ChatMessage.Columns.IS_ERROR.getName()));
            stmt.bindString(index++, values.getAsString(ChatMessage.Columns.IS_DELIVERED.getName()));
            stmt.bindString(index++, values.getAsString(ChatMessage.Columns.IS_PHOTO_MSG.getName()));
            // PHOTO_URL and PROGRESS are required as well; a text-only message still has to carry
            // a non-null value here, such as an empty string.
            stmt.bindString(index++, values.getAsString(ChatMessage.Columns.PHOTO_URL.getName()));
            stmt.bindString(index++, values.getAsString(ChatMessage.Columns.PROGRESS.getName()));
        }


    }

}
