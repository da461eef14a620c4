/*
 * Defines the SQLite schema and content URI for one comment table, in a nested final class under
 * an abstract base with a private constructor. The Columns enum lists each column's name and SQL
 * type, and PROJECTION, the CREATE TABLE text, the INSERT text and the binding method all follow
 * its declaration order, so cursor positions, placeholders and bind indexes correspond.
 * createTable and upgradeTable run against a database the caller supplies. The package-private
 * INSERT builder and binding method form a pair for inserting many rows through one compiled
 * statement.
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
 * Schema definitions for all content related to comment data
 */
abstract public class CommentContent {

    /**
     * Base Uri for this
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.bengaliapp.app.provider.CommentProvider");

    /**
     * Private, so only the nested table class, which calls it through super(), can extend this
     * base.
     */
    private CommentContent() {
    }

    /**
     * Class that stores the schema for the CommentMessage table
     */
    public static final class CommentMessage extends CommentContent {

        /**
         * Comment Message
         */
        public static final String TYPE_DIR_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/CommentMessage";
        /**
         * Item MIME type for one comment row. Unlike the directory type above it, it has no
         * lowercase prefix, and its subtype matches the table name "CommentMessage" exactly.
         */
        public static final String TYPE_ELEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/CommentMessage";
        private static final String LOG_TAG = CommentMessage.class.getSimpleName();
        public static final String TABLE_NAME = "CommentMessage";
        /**
         * Table URI formed by appending "/CommentMessage" to the base URI.
         */
        public static final Uri CONTENT_URI = Uri.parse(CommentContent.CONTENT_URI + "/" + TABLE_NAME);

        /**
         * Nine columns in enum order, so getIndex yields each column's cursor position when this
         * projection is used.
         */
        public static final String[] PROJECTION = new String[]{
                Columns.ID.getName(),
                Columns.COMMENT.getName(),
                Columns.FEED_DATE.getName(),
                Columns.COMMENTER_ID.getName(),
                Columns.HOME_FEED_TYPE.getName(),
                Columns.HOME_FEED_ID.getName(),
                Columns.COMMENTER_PROFILE_PHOTO_URL.getName(),
                Columns.COMMENTER_NAME.getName(),
                Columns.COMMENT_ID.getName(),
        };

        private CommentMessage() {
            super();
        }

        /**
         * Columns with their declared SQLite types. Only _id is an integer; comment_id and
         * home_feed_id are text, so numeric ids from a server are stored and compared as strings.
         */
        public static enum Columns implements ColumnMetadata {
            ID("_id", "integer"),
            COMMENT("comment", "text"),
            FEED_DATE("feed_date", "text"),
            COMMENTER_ID("commenter_id", "text"),
            HOME_FEED_TYPE("home_feed_type", "text"),
            HOME_FEED_ID("home_feed_id", "text"),
            COMMENTER_PROFILE_PHOTO_URL("commenter_profile_photo_url", "text"),
            COMMENTER_NAME("commenter_name", "text"),
            COMMENT_ID("comment_id", "text");

            private final String mName;
            private final String mType;

            private Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            @Override
            public int getIndex() {
                // The ordinal doubles as the projection index, for example COMMENTER_NAME is 7, so
                // the constant order must not change independently of PROJECTION.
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
         * Produces "CREATE TABLE CommentMessage (_id integer primary key autoincrement, comment
         * text, ..., comment_id text);". There is no unique constraint on comment_id, so inserting
         * the same comment twice stores two rows.
         */
        public static void createTable(SQLiteDatabase db) {
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("CREATE TABLE ")
                    .append(TABLE_NAME)
                    .append(" (")
                    .append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(" ").append("primary key autoincrement, ")
                    .append(Columns.COMMENT.getName()).append(" ").append(Columns.COMMENT.getType()).append(", ")
                    .append(Columns.FEED_DATE.getName()).append(" ").append(Columns.FEED_DATE.getType()).append(", ")
                    .append(Columns.COMMENTER_ID.getName()).append(" ").append(Columns.COMMENTER_ID.getType()).append(", ")
                    .append(Columns.HOME_FEED_TYPE.getName()).append(" ").append(Columns.HOME_FEED_TYPE.getType()).append(", ")
                    .append(Columns.HOME_FEED_ID.getName()).append(" ").append(Columns.HOME_FEED_ID.getType()).append(", ")
                    .append(Columns.COMMENTER_PROFILE_PHOTO_URL.getName()).append(" ").append(Columns.COMMENTER_PROFILE_PHOTO_URL.getType()).append(", ")
                    .append(Columns.COMMENTER_NAME.getName()).append(" ").append(Columns.COMMENTER_NAME.getType()).append(", ")
                    .append(Columns.COMMENT_ID.getName()).append(" ").append(Columns.COMMENT_ID.getType())
                    .append(");");
            db.execSQL(stringBuilder.toString());
        }

        /**
         * The versions are only logged. Every upgrade drops the table and then recreates it, so
         * all comments stored before the upgrade are discarded.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";");
            db.execSQL(stringBuilder.toString());
            createTable(db);
        }


        /**
         * Nine names and nine placeholders; the three without spaces are still valid SQL. The
         * count and order must match the bind calls in bindValuesInBulkInsert.
         */
        static String getBulkInsertString() {
            StringBuilder builder = new StringBuilder();
            builder.append("INSERT INTO ")
                    .append(CommentMessage.TABLE_NAME)
                    .append(" ( ")
                    .append(CommentMessage.Columns.ID.getName()).append(", ")
                    .append(CommentMessage.Columns.COMMENT.getName()).append(", ")
                    .append(CommentMessage.Columns.FEED_DATE.getName()).append(", ")
                    .append(CommentMessage.Columns.COMMENTER_ID.getName()).append(", ")
                    .append(CommentMessage.Columns.HOME_FEED_TYPE.getName()).append(", ")
                    .append(CommentMessage.Columns.HOME_FEED_ID.getName()).append(", ")
                    .append(CommentMessage.Columns.COMMENTER_PROFILE_PHOTO_URL.getName()).append(", ")
                    .append(CommentMessage.Columns.COMMENTER_NAME.getName()).append(", ")
                    .append(CommentMessage.Columns.COMMENT_ID.getName())
                    .append(" ) VALUES (?, ?, ?, ?, ?, ?, ?,?,?)");
            return builder.toString();
        }

        /**
         * Binds from index 1 in column order. ID has no fallback and must be present, because
         * bindString rejects null, while each of the other eight columns stores "" when its value
         * is absent or null. SQLite stores numeric ID text such as "7" as the integer 7 in the
         * integer key column.
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            int index = 1;
            stmt.bindString(index++, values.getAsString(CommentMessage.Columns.ID.getName()));
            stmt.bindString(index++, values.getAsString(CommentMessage.Columns.COMMENT.getName()) == null ? "" : values.getAsString(CommentMessage.Columns.COMMENT.getName()));
            stmt.bindString(index++, values.getAsString(CommentMessage.Columns.FEED_DATE.getName()) == null ? "" : values.getAsString(CommentMessage.Columns.FEED_DATE.getName()));
            stmt.bindString(index++, values.getAsString(CommentMessage.Columns.COMMENTER_ID.getName()) == null ? "" : values.getAsString(CommentMessage.Columns.COMMENTER_ID.getName()));
            stmt.bindString(index++, values.getAsString(CommentMessage.Columns.HOME_FEED_TYPE.getName()) == null ? "" : values.getAsString(CommentMessage.Columns.HOME_FEED_TYPE.getName()));
            stmt.bindString(index++, values.getAsString(CommentMessage.Columns.HOME_FEED_ID.getName()) == null ? "" : values.getAsString(CommentMessage.Columns.HOME_FEED_ID.getName()));
            stmt.bindString(index++, values.getAsString(CommentMessage.Columns.COMMENTER_PROFILE_PHOTO_URL.getName()) == null ? "" : values.getAsString(CommentMessage.Columns.COMMENTER_PROFILE_PHOTO_URL.getName()));
            stmt.bindString(index++, values.getAsString(CommentMessage.Columns.COMMENTER_NAME.getName()) == null ? "" : values.getAsString(CommentMessage.Columns.COMMENTER_NAME.getName()));
            stmt.bindString(index++, values.getAsString(CommentMessage.Columns.COMMENT_ID.getName()) == null ? "" : values.getAsString(CommentMessage.Columns.COMMENT_ID.getName()));
        }


    }

}
