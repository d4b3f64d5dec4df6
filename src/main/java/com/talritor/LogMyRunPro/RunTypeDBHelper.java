package com.talritor.LogMyRunPro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Gives access to the run-type table. open() must be called before any query, insert, update or
 * delete, since it is what sets db.
 */
public class RunTypeDBHelper {


		/****************************************************************
		* FUNCTION:	RunTypeDBHelper
		* USE:		Constructor
		*****************************************************************/
		public RunTypeDBHelper(Context ctx)
		{
			this.context = ctx;
			DBHelper = new DBOpenHelper(context);
		}
		
		
		/****************************************************************
		* FUNCTION:	open
		* USE:		Opens the database connection.
		*****************************************************************/
		public RunTypeDBHelper open() throws SQLException
		{
			db = DBHelper.getWritableDatabase();
			return this;
		}
		
		/****************************************************************
		* FUNCTION:	close
		* USE:		Closes the database connection.
		*****************************************************************/
		public void close()
		{
			DBHelper.close();
		}


		public static final String KEY_ROWID = "_id";
		public static final String KEY_TITLE = "title";

		/**
		 * Returns -1 for an empty title and -2 if a row already has exactly this title; otherwise
		 * returns the result of SQLiteDatabase.insert. new_title must not be null.
		 */
		public long insert(String new_title) 
		{			
			// Construct a string that will be used to find duplicates
			final String dupeFind="title = ?";
			
			if (new_title.length()==0) return -1;
			Cursor dupeCursor = db.query(DATABASE_TABLE, null, dupeFind, new String[] {new_title}, null, null, null);
			int dupes = dupeCursor.getCount();
			dupeCursor.close();
			if (dupes>=1) return -2;
						
			
			// Create new row entry
			ContentValues newTypeValues = new ContentValues();
			
			// Place new stuff in row
			newTypeValues.put(KEY_TITLE,new_title);
			
			// Insert the entry
			return db.insert(DATABASE_TABLE, null, newTypeValues);
					
			
		}

		/**
		 * Works like insert, except the row being renamed does not count as a duplicate, so saving
		 * an unchanged title succeeds. Returns -1, -2, or the number of rows updated.
		 */
		public long update(int id, String new_title) 
		{			
			
			// Construct a string that will be used to find duplicates
			final String dupeFind="title = ?";
			
			if (new_title.length()==0) return -1;
			
			// Look for another row that already has this title
			Cursor rowCursor;
			boolean dupeExists=false;
			rowCursor=db.query(DATABASE_TABLE, null, dupeFind, new String[] {new_title}, null, null, null);
			rowCursor.moveToFirst();			
			while (!rowCursor.isAfterLast()) {
			
				// The query already matched the title; the id check is what excludes the row being
				// updated.
				if (
					(new_title.equals(rowCursor.getString(1)))
					&&(rowCursor.getInt(0)!=id)
				) {
					dupeExists=true;
				}				
				rowCursor.moveToNext();
			}
			rowCursor.close();
			if (dupeExists)	{
				return -2;				
			}
			
			// Create new row entry
			ContentValues newTypeValues = new ContentValues();					
			
			// Place new title in row
			newTypeValues.put(KEY_TITLE, new_title);
			return db.update(DATABASE_TABLE, newTypeValues, KEY_ROWID+"='"+id+"'", null);
		}


		
		public void deleteSingle(int id)
		{
			db.delete(DATABASE_TABLE, KEY_ROWID +
			" = " + id, null);	
		}

		public Cursor query_all(){		
		
			// Return cursor over all records
			return db.query(DATABASE_TABLE, null, null, null, null, null, null);

		}
		
		/**
		 * The cursor holds at most one row because _id is the primary key.
		 */
		public Cursor query_key(int key){
			String where=KEY_ROWID+"='"+key+"'";
			return db.query(DATABASE_TABLE, null, where, null , null, null, null);
		}
		

		
		
		// A single table called "type" holds the run types
		private static final String DATABASE_NAME = "run_log_type";
		private static final int DATABASE_VERSION = 1;
		private static final String DATABASE_TABLE = "type";

		// The Activity creates and instance of this helper
		private DBOpenHelper DBHelper;
		
		// Our context
		private final Context context;
		
		// Our database
		private SQLiteDatabase db;
		
		private static final String DATABASE_CREATE = 
			"create table "+DATABASE_TABLE+"("+
			"_id integer primary key autoincrement, "+
			"title text not null"+
			")";
		
		
		// This is the actual database creation/upgrade helper
		private static class DBOpenHelper extends SQLiteOpenHelper{
			DBOpenHelper(Context context){
				super(context,DATABASE_NAME,null,DATABASE_VERSION);
			}
			
			@Override
			public void onCreate(SQLiteDatabase db){
			// Runs only when the database does not exist yet.
			db.execSQL(DATABASE_CREATE);
			// Insert the default run types
			ContentValues newKeyValues = new ContentValues();		
			// The default types get fixed ids 0 to 4. These are the keys query_key is called with
			// for runs of these types.
			newKeyValues.put(KEY_ROWID,0);			
			newKeyValues.put(KEY_TITLE,"Recovery Run");
			db.insert(DATABASE_TABLE, null, newKeyValues);
			newKeyValues.put(KEY_ROWID,1);			
			newKeyValues.put(KEY_TITLE,"Base Run");
			db.insert(DATABASE_TABLE, null, newKeyValues);
			newKeyValues.put(KEY_ROWID,2);			
			newKeyValues.put(KEY_TITLE,"Long Run");
			db.insert(DATABASE_TABLE, null, newKeyValues);
			newKeyValues.put(KEY_ROWID,3);			
			newKeyValues.put(KEY_TITLE,"Interval Run");
			db.insert(DATABASE_TABLE, null, newKeyValues);
			newKeyValues.put(KEY_ROWID,4);			
			newKeyValues.put(KEY_TITLE,"Tempo Run");
			db.insert(DATABASE_TABLE, null, newKeyValues);
			
		}
			
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, 
			int newVersion) 
		{		
		}
		
	}
}
