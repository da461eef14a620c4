/*
 * Defines the SQLite schema of a table of business entries with their distance and address,
 * reached through a content URI, along with the SQL that creates, rebuilds and fills it. The
 * Columns enum holds each column's name and type. PROJECTION, createTable, getBulkInsertString and
 * bindValuesInBulkInsert each repeat the same columns in enum order, so any change to a column
 * must be made in all of them. Rows are inserted by compiling getBulkInsertString once and binding
 * each ContentValues row with bindValuesInBulkInsert; upgradeTable drops the table and rebuilds it
 * empty.
 */
package com.belvevik.luul.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.belvevik.luul.data.provider.util.ColumnMetadata;

/**
 * Abstract, with a private constructor, so only its nested table classes exist and it is never
 * instantiated.
 */
public abstract class NbsContent {

    private NbsContent() {
        // Empty private constructor
    }

    public static final Uri CONTENT_URI = Uri.parse("content://com.bengaliapp.app.provider.NbsProvider");
			
	/**
	 * Table definition for business entries; it exposes only static members and has a private
	 * constructor.
	 */
	public static final class DbBusinessWrapper extends NbsContent {
	
		private final static String LOG_TAG = DbBusinessWrapper.class.getSimpleName();
	
	    public static final String TABLE_NAME  = "businessWrapper";

	    /**
	     * These MIME types are fixed strings and are not built from TABLE_NAME, so renaming the
	     * table leaves them unchanged while CONTENT_URI does change.
	     */
	    public static final String TYPE_DIR_TYPE =
	        "vnd.android.cursor.dir/nbs-businesswrapper";
	    public static final String TYPE_ELEM_TYPE =
	        "vnd.android.cursor.item/nbs-businesswrapper";

	    public static final Uri CONTENT_URI =
	            Uri.parse(NbsContent.CONTENT_URI + "/" + TABLE_NAME );
	    
	    private DbBusinessWrapper() { }
	
	    /**
	     * Column names here are camelCase apart from _id and business_id; the type strings are the
	     * SQLite keywords integer, real and text, used as written by createTable.
	     */
	    public enum Columns implements ColumnMetadata {
	    
			ID("_id", "integer"),		        
			BUSINESS_ID("business_id", "integer"),
	    	/**
	    	 * Stored as a real and bound as a double; nothing in this class fixes its unit.
	    	 */
	    	DISTANCE("distance", "real"),
	    	BUSINESS_NAME("businessName", "text"),
	    	PROFILE_PHOTO_URL("profilePhotoUrl", "text"),
	    	ADDRESS_ID("addressId", "text"),
	    	ADDRESS_LINE1("addressLine1", "text"),
	    	ADDRESS_LINE2("addressLine2", "text"),
	    	ADDRESS_LINE3("addressLine3", "text"),
	    	TOWN("town", "text"),
	    	COUNTRY("country", "text"),
	    	POSTAL_CODE("postalCode", "text"),
	    	ADDRESS_LAST_UPDATED("addressLastUpdated", "text")
	    	;
	        
			private final String mName;
		    private final String mType;
		
		    Columns(String name, String type) {
		        mName = name;
		        mType = type;
		
		    }
		
		    /**
		     * The ordinal equals the column's position in PROJECTION; for example, TOWN is 9, so
		     * reordering the constants shifts every cursor index that comes from getIndex.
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
	    
	    public static final String[] PROJECTION = new String[] {
	        Columns.ID.getName(),
			Columns.BUSINESS_ID.getName(),
	    	Columns.DISTANCE.getName(),
	    	Columns.BUSINESS_NAME.getName(),
	    	Columns.PROFILE_PHOTO_URL.getName(),
	    	Columns.ADDRESS_ID.getName(),
	    	Columns.ADDRESS_LINE1.getName(),
	    	Columns.ADDRESS_LINE2.getName(),
	    	Columns.ADDRESS_LINE3.getName(),
	    	Columns.TOWN.getName(),
	    	Columns.COUNTRY.getName(),
	    	Columns.POSTAL_CODE.getName(),
	    	Columns.ADDRESS_LAST_UPDATED.getName()
	    };
	    
	
	    /**
	     * Produces "_id integer primary key autoincrement, business_id integer, distance real,
	     * businessName text, ..." and runs it once; it fails if the table already exists.
	     */
	    public static void createTable(SQLiteDatabase db) {
	        String sql = "CREATE TABLE " + TABLE_NAME + " (" +
	        		Columns.ID.getName() + " " + Columns.ID.getType() +" primary key autoincrement, " +
	        		Columns.BUSINESS_ID.getName() + " " + Columns.BUSINESS_ID.getType() +", "+
	        		Columns.DISTANCE.getName() + " " + Columns.DISTANCE.getType() +", "+
	        		Columns.BUSINESS_NAME.getName() + " " + Columns.BUSINESS_NAME.getType() +", "+
	        		Columns.PROFILE_PHOTO_URL.getName() + " " + Columns.PROFILE_PHOTO_URL.getType() +", "+
	        		Columns.ADDRESS_ID.getName() + " " + Columns.ADDRESS_ID.getType() +", "+
	        		Columns.ADDRESS_LINE1.getName() + " " + Columns.ADDRESS_LINE1.getType() +", "+
	        		Columns.ADDRESS_LINE2.getName() + " " + Columns.ADDRESS_LINE2.getType() +", "+
	        		Columns.ADDRESS_LINE3.getName() + " " + Columns.ADDRESS_LINE3.getType() +", "+
	        		Columns.TOWN.getName() + " " + Columns.TOWN.getType() +", "+
	        		Columns.COUNTRY.getName() + " " + Columns.COUNTRY.getType() +", "+
	        		Columns.POSTAL_CODE.getName() + " " + Columns.POSTAL_CODE.getType() +", "+
	        		Columns.ADDRESS_LAST_UPDATED.getName() + " " + Columns.ADDRESS_LAST_UPDATED.getType() +");";
	        db.execSQL(sql);
	    }
	
	
	    /**
	     * Any version change drops all business rows; the version numbers are used only in the log
	     * message.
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
	     * 13 columns in enum order with 13 placeholders; the placeholder count and order must
	     * match bindValuesInBulkInsert exactly.
	     */
	    static String getBulkInsertString() {
            return "INSERT INTO " + TABLE_NAME + " ( " 
                    + Columns.ID.getName() + ", "
                    + Columns.BUSINESS_ID.getName() + ", "
            		+ Columns.DISTANCE.getName() + ", "
            		+ Columns.BUSINESS_NAME.getName() + ", "
            		+ Columns.PROFILE_PHOTO_URL.getName() + ", "
            		+ Columns.ADDRESS_ID.getName() + ", "
            		+ Columns.ADDRESS_LINE1.getName() + ", "
            		+ Columns.ADDRESS_LINE2.getName() + ", "
            		+ Columns.ADDRESS_LINE3.getName() + ", "
            		+ Columns.TOWN.getName() + ", "
            		+ Columns.COUNTRY.getName() + ", "
            		+ Columns.POSTAL_CODE.getName() + ", "
            		+ Columns.ADDRESS_LAST_UPDATED.getName() + " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }
        
        /**
         * Binds one row into a statement compiled from getBulkInsertString, starting at parameter
         * 1 and following enum order.
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues contentValues) {
            int bindIndex = 1;
            // getAsLong and getAsDouble return null when a key is missing or cannot be converted,
            // and unboxing that null throws NullPointerException, so _id, business_id and distance
            // must be present in every row.
            stmt.bindLong(bindIndex++, contentValues.getAsLong(Columns.ID.getName()));
            stmt.bindLong(bindIndex++, contentValues.getAsLong(Columns.BUSINESS_ID.getName()));
            stmt.bindDouble(bindIndex++, contentValues.getAsDouble(Columns.DISTANCE.getName()));
            String businessName = contentValues.getAsString(Columns.BUSINESS_NAME.getName()); 
            // Text columns fall back to an empty string, so missing text values are stored as ""
            // rather than NULL.
            stmt.bindString(bindIndex++, businessName == null ? "" : businessName );
            String profilePhotoUrl = contentValues.getAsString(Columns.PROFILE_PHOTO_URL.getName()); 
            stmt.bindString(bindIndex++, profilePhotoUrl == null ? "" : profilePhotoUrl );
            String addressId = contentValues.getAsString(Columns.ADDRESS_ID.getName()); 
            stmt.bindString(bindIndex++, addressId == null ? "" : addressId );
            String addressLine1 = contentValues.getAsString(Columns.ADDRESS_LINE1.getName()); 
            stmt.bindString(bindIndex++, addressLine1 == null ? "" : addressLine1 );
            String addressLine2 = contentValues.getAsString(Columns.ADDRESS_LINE2.getName()); 
            stmt.bindString(bindIndex++, addressLine2 == null ? "" : addressLine2 );
            String addressLine3 = contentValues.getAsString(Columns.ADDRESS_LINE3.getName()); 
            stmt.bindString(bindIndex++, addressLine3 == null ? "" : addressLine3 );
            String town = contentValues.getAsString(Columns.TOWN.getName()); 
            stmt.bindString(bindIndex++, town == null ? "" : town );
            String country = contentValues.getAsString(Columns.COUNTRY.getName()); 
            stmt.bindString(bindIndex++, country == null ? "" : country );
            String postalCode = contentValues.getAsString(Columns.POSTAL_CODE.getName()); 
            stmt.bindString(bindIndex++, postalCode == null ? "" : postalCode );
            String addressLastUpdated = contentValues.getAsString(Columns.ADDRESS_LAST_UPDATED.getName()); 
            stmt.bindString(bindIndex++, addressLastUpdated == null ? "" : addressLastUpdated );
        } 
	
	}

}
