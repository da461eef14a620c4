/*
 * Defines the SQLite schema of a job table reached through a content URI, along with the SQL that
 * creates, rebuilds and fills it. The Columns enum holds each column's name and type. PROJECTION,
 * createTable, getBulkInsertString and bindValuesInBulkInsert each list the same columns in enum
 * order, so adding, removing or reordering a column means editing all five places together. Rows
 * are written by compiling getBulkInsertString into a statement, then binding one ContentValues
 * row at a time with bindValuesInBulkInsert. upgradeTable throws the table away and rebuilds it
 * through createTable.
 */
package com.belvevik.luul.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.belvevik.luul.data.provider.util.ColumnMetadata;

/**
 * Abstract, with a private constructor, so it can never be instantiated and only its nested
 * classes can extend it; it serves purely as a namespace for the root URI and the per-table
 * definitions.
 */
public abstract class MyJobsContent {

    private MyJobsContent() {
        // Empty private constructor
    }

    /**
     * Root URI of the provider; each nested table builds its own URI by appending "/" and its
     * table name.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.bengaliapp.app.provider.MyJobsProvider");
	
	
	public static final class Job extends MyJobsContent {
	
		private final static String LOG_TAG = Job.class.getSimpleName();
	
	    public static final String TABLE_NAME  = "Job";

	    /**
	     * MIME types for a set of rows and for a single row; both end in the table name, giving
	     * "vnd.android.cursor.dir/Job" and "vnd.android.cursor.item/Job".
	     */
	    public static final String TYPE_DIR_TYPE =
	        "vnd.android.cursor.dir/" + TABLE_NAME;
	    public static final String TYPE_ELEM_TYPE =
	        "vnd.android.cursor.item/" + TABLE_NAME;

	    /**
	     * Root URI plus "/Job"; renaming TABLE_NAME changes this URI and both MIME types.
	     */
	    public static final Uri CONTENT_URI =
	            Uri.parse(MyJobsContent.CONTENT_URI + "/" + TABLE_NAME );
	    
	    private Job() { }
	
	    /**
	     * Each constant pairs the SQL column name with the SQLite type keyword that createTable
	     * writes after it, so "job_id text" comes from JOB_ID.
	     */
	    public enum Columns implements ColumnMetadata {
	    
			/**
			 * Its type must stay "integer", because createTable appends "primary key
			 * autoincrement" and SQLite accepts AUTOINCREMENT only on an INTEGER primary key.
			 */
			ID("_id", "integer"),		        
			JOB_ID("job_id", "text"),
	    	DESCRIPTION("description", "text"),
	    	PICK_UP_ADDRESS("pick_up_address", "text"),
	    	DROP_OFF_ADDRESS("drop_off_address", "text"),
	    	ASSIGNED_BY("assigned_by", "text"),
	    	ASSIGNED_TO("assigned_to", "text"),
	    	SPECIAL_INSTRUCTION("special_instruction", "text"),
	    	/**
	    	 * The date columns are plain text; nothing in this class checks or enforces a date
	    	 * format.
	    	 */
	    	DATE("date", "text"),
	    	JOB_STATE("job_state", "text"),
	    	DRIVER_NOTES("driver_notes", "text"),
	    	JOB_SOURCE("job_source", "text"),
	    	CLIENT_IDENTIFIER("client_identifier", "text"),
	    	CLIENT_NAME("client_name", "text"),
	    	JOB_ACCEPTED_DATE("job_accepted_date", "text"),
	    	JOB_FINISHED_DATE("job_finished_date", "text"),
	    	AGENT_ID("agent_id", "text")
	    	
	    	;
	        
			private final String mName;
		    private final String mType;
		
		    Columns(String name, String type) {
		        mName = name;
		        mType = type;
		
		    }
		
		    /**
		     * Returns the ordinal, which matches the column's position in PROJECTION because
		     * PROJECTION lists the constants in declaration order; for example, JOB_STATE is 9, so
		     * a cursor built from PROJECTION can be read with getIndex.
		     */
		    public int getIndex() {
		        return ordinal();
		    }
		
		    public String getName() {
		        return mName;
		    }
		
		    public String getType() {
		        return mType;
		    }
	    }
	    
	    /**
	     * Column names in enum order; keeping this order is what makes Columns.getIndex a valid
	     * cursor index.
	     */
	    public static final String[] PROJECTION = new String[] {
	        Columns.ID.getName(),
			Columns.JOB_ID.getName(),
	    	Columns.DESCRIPTION.getName(),
	    	Columns.PICK_UP_ADDRESS.getName(),
	    	Columns.DROP_OFF_ADDRESS.getName(),
	    	Columns.ASSIGNED_BY.getName(),
	    	Columns.ASSIGNED_TO.getName(),
	    	Columns.SPECIAL_INSTRUCTION.getName(),
	    	Columns.DATE.getName(),
	    	Columns.JOB_STATE.getName(),
	    	Columns.DRIVER_NOTES.getName(),
	    	Columns.JOB_SOURCE.getName(),
	    	Columns.CLIENT_IDENTIFIER.getName(),
	    	Columns.CLIENT_NAME.getName(),
	    	Columns.JOB_ACCEPTED_DATE.getName(),
	    	Columns.JOB_FINISHED_DATE.getName(),
	    	Columns.AGENT_ID.getName()
	    };
	    
	
	    /**
	     * Builds "CREATE TABLE Job (_id integer primary key autoincrement, job_id text, ...)" from
	     * each column's name and type; it fails if the table already exists, because it has no IF
	     * NOT EXISTS clause.
	     */
	    public static void createTable(SQLiteDatabase db) {
	        String sql = "CREATE TABLE " + TABLE_NAME + " (" +
	        		Columns.ID.getName() + " " + Columns.ID.getType() +" primary key autoincrement, " +
	        		Columns.JOB_ID.getName() + " " + Columns.JOB_ID.getType() +", "+
	        		Columns.DESCRIPTION.getName() + " " + Columns.DESCRIPTION.getType() +", "+
	        		Columns.PICK_UP_ADDRESS.getName() + " " + Columns.PICK_UP_ADDRESS.getType() +", "+
	        		Columns.DROP_OFF_ADDRESS.getName() + " " + Columns.DROP_OFF_ADDRESS.getType() +", "+
	        		Columns.ASSIGNED_BY.getName() + " " + Columns.ASSIGNED_BY.getType() +", "+
	        		Columns.ASSIGNED_TO.getName() + " " + Columns.ASSIGNED_TO.getType() +", "+
	        		Columns.SPECIAL_INSTRUCTION.getName() + " " + Columns.SPECIAL_INSTRUCTION.getType() +", "+
	        		Columns.DATE.getName() + " " + Columns.DATE.getType() +", "+
	        		Columns.JOB_STATE.getName() + " " + Columns.JOB_STATE.getType() +", "+
	        		Columns.DRIVER_NOTES.getName() + " " + Columns.DRIVER_NOTES.getType() +", "+
	        		Columns.JOB_SOURCE.getName() + " " + Columns.JOB_SOURCE.getType() +", "+
	        		Columns.CLIENT_IDENTIFIER.getName() + " " + Columns.CLIENT_IDENTIFIER.getType() +", "+
	        		Columns.CLIENT_NAME.getName() + " " + Columns.CLIENT_NAME.getType() +", "+
	        		Columns.JOB_ACCEPTED_DATE.getName() + " " + Columns.JOB_ACCEPTED_DATE.getType() +", "+
	        		Columns.JOB_FINISHED_DATE.getName() + " " + Columns.JOB_FINISHED_DATE.getType() +", "+
	        		Columns.AGENT_ID.getName() + " " + Columns.AGENT_ID.getType() +");";
	        db.execSQL(sql);
	    }
	
	
	    /**
	     * Every row is lost whatever the two versions are: the versions only feed the log line,
	     * and the table is dropped and recreated empty.
	     */
	    public static void upgradeTable(SQLiteDatabase db, 
	            int oldVersion, int newVersion) {
	        Log.i(LOG_TAG, "Upgrading from version " + 
	        	oldVersion + " to " +
	        	newVersion + ", data will be lost!");

	        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
	        createTable(db);
	    }
	    
	    /**
	     * Lists all 17 columns in enum order with 17 placeholders, including _id, so every
	     * inserted row carries its own id rather than getting one from autoincrement.
	     */
	    static String getBulkInsertString() {
            return "INSERT INTO " + TABLE_NAME + " ( " 
                    + Columns.ID.getName() + ", "
                    + Columns.JOB_ID.getName() + ", "
            		+ Columns.DESCRIPTION.getName() + ", "
            		+ Columns.PICK_UP_ADDRESS.getName() + ", "
            		+ Columns.DROP_OFF_ADDRESS.getName() + ", "
            		+ Columns.ASSIGNED_BY.getName() + ", "
            		+ Columns.ASSIGNED_TO.getName() + ", "
            		+ Columns.SPECIAL_INSTRUCTION.getName() + ", "
            		+ Columns.DATE.getName() + ", "
            		+ Columns.JOB_STATE.getName() + ", "
            		+ Columns.DRIVER_NOTES.getName() + ", "
            		+ Columns.JOB_SOURCE.getName() + ", "
            		+ Columns.CLIENT_IDENTIFIER.getName() + ", "
            		+ Columns.CLIENT_NAME.getName() + ", "
            		+ Columns.JOB_ACCEPTED_DATE.getName() + ", "
            		+ Columns.JOB_FINISHED_DATE.getName() + ", "
            		+ Columns.AGENT_ID.getName() + " ) VALUES (?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?)";
        }
        
        /**
         * Binds one row into a statement compiled from getBulkInsertString; parameter indexes
         * start at 1 as SQLite requires and advance in the same column order as the INSERT text.
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues cv) {
            int bindIndex = 1;
            // The id has no fallback: bindString rejects null, so every row must carry _id;
            // numeric text such as "42" is stored as the integer 42 because the column has integer
            // affinity.
            stmt.bindString(bindIndex++, cv.getAsString(Columns.ID.getName()));
            String job_id = cv.getAsString(Columns.JOB_ID.getName()); 
            // Missing values are bound as empty strings, not NULL, so once stored an absent field
            // cannot be told apart from an empty one.
            stmt.bindString(bindIndex++, job_id == null ? "" : job_id );
            String description = cv.getAsString(Columns.DESCRIPTION.getName()); 
            stmt.bindString(bindIndex++, description == null ? "" : description );
            String pick_up_address = cv.getAsString(Columns.PICK_UP_ADDRESS.getName()); 
            stmt.bindString(bindIndex++, pick_up_address == null ? "" : pick_up_address );
            String drop_off_address = cv.getAsString(Columns.DROP_OFF_ADDRESS.getName()); 
            stmt.bindString(bindIndex++, drop_off_address == null ? "" : drop_off_address );
            String assigned_by = cv.getAsString(Columns.ASSIGNED_BY.getName()); 
            stmt.bindString(bindIndex++, assigned_by == null ? "" : assigned_by );
            String assigned_to = cv.getAsString(Columns.ASSIGNED_TO.getName()); 
            stmt.bindString(bindIndex++, assigned_to == null ? "" : assigned_to );
            String special_instruction = cv.getAsString(Columns.SPECIAL_INSTRUCTION.getName()); 
            stmt.bindString(bindIndex++, special_instruction == null ? "" : special_instruction );
            String dateString = cv.getAsString(Columns.DATE.getName()); 
            stmt.bindString(bindIndex++, dateString == null ? "" : dateString );
            String job_state = cv.getAsString(Columns.JOB_STATE.getName()); 
            stmt.bindString(bindIndex++, job_state == null ? "" : job_state );
            String driver_notes = cv.getAsString(Columns.DRIVER_NOTES.getName()); 
            stmt.bindString(bindIndex++, driver_notes == null ? "" : driver_notes );
            String job_source = cv.getAsString(Columns.JOB_SOURCE.getName()); 
            stmt.bindString(bindIndex++, job_source == null ? "" : job_source );
            String client_identifier = cv.getAsString(Columns.CLIENT_IDENTIFIER.getName()); 
            stmt.bindString(bindIndex++, client_identifier == null ? "" : client_identifier );
            String client_name = cv.getAsString(Columns.CLIENT_NAME.getName()); 
            stmt.bindString(bindIndex++, client_name == null ? "" : client_name );
            String job_accepted_date = cv.getAsString(Columns.JOB_ACCEPTED_DATE.getName()); 
            stmt.bindString(bindIndex++, job_accepted_date == null ? "" : job_accepted_date );
            String job_finished_date = cv.getAsString(Columns.JOB_FINISHED_DATE.getName()); 
            stmt.bindString(bindIndex++, job_finished_date == null ? "" : job_finished_date );
            String agent_id = cv.getAsString(Columns.AGENT_ID.getName()); 
            stmt.bindString(bindIndex++, agent_id == null ? "" : agent_id );
        }
	
	}
}
