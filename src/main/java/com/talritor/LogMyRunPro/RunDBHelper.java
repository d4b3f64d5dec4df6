/*
 * Wraps the SQLite table of logged runs: it creates and migrates the schema, checks and inserts or
 * updates a run, deletes runs, and queries by date range, row id, shoe, run type or a
 * caller-supplied filter. open() must run before any other database method, since db stays null
 * until then, and close() releases it. Caller dates pass through DateDisplayHelper, which checks
 * their format and converts them to the stored form. Date ranges compare that stored text, so they
 * order correctly only if the stored form sorts as text in date order.
 */
package com.talritor.LogMyRunPro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class RunDBHelper {  
   public static final String KEY_ROWID = "_id";
   public static final String KEY_DATE = "date";
   public static final String KEY_TIME = "time";  
   public static final String KEY_TYPE = "type"; 
   public static final String KEY_DISTANCE = "distance";
   public static final String KEY_DURATION = "duration";
   public static final String KEY_PACE = "pace";
   public static final String KEY_NOTES = "notes";
   public static final String KEY_SHOES = "shoes";
   public static final String KEY_HEART_RATE = "heart_rate";
   public static final String KEY_RE_SCORE = "re_score";
   public static final String KEY_RATING = "rating";

   private static final String DATABASE_NAME = "run_log";
   private static final String DATABASE_TABLE = "runs";
   /**
    * Raising this makes SQLiteOpenHelper call onUpgrade with the old number, so each new column
    * needs both a DATABASE_CREATE entry and an onUpgrade step.
    */
   private static final int DATABASE_VERSION = 3;

   private DBOpenHelper DBHelper;
   private SQLiteDatabase db;

   private final Context context; 

   /**
    * Already holds every column of version 3, so a fresh install runs only onCreate and never
    * onUpgrade.
    */
   private static final String DATABASE_CREATE = 
			"create table runs (_id integer primary key autoincrement, date text not null, time integer, type integer not null, distance real not null, duration integer, pace integer, notes text, shoes integer," +
		   		" heart_rate integer DEFAULT 0, re_score real, rating real DEFAULT 0)";
   
   private static class DBOpenHelper extends SQLiteOpenHelper{
	   
		DBOpenHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
	 
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// The steps add up: a version 1 database runs both blocks, while a version 2 database
			// runs only the second.
			if (oldVersion < 2) {
				// add shoes column for version 2
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN shoes INTEGER DEFAULT 0");
			}
			if (oldVersion < 3) {
				// add heart_rate, re_score, and rating columns for version 3
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN heart_rate INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN re_score REAL DEFAULT 0");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN rating REAL DEFAULT 0");
			}
		}
	}    
    
    public RunDBHelper(Context ctx){
        context = ctx;
        DBHelper = new DBOpenHelper(context);
    }
     
    /**
     * getWritableDatabase creates or upgrades the file on first use; returning this lets a caller
     * chain open() onto the constructor.
     */
    public RunDBHelper open() throws SQLException{
        db = DBHelper.getWritableDatabase();
	  return this;
    }
        
	public void close(){
	  DBHelper.close();
	} 
   
   //Insert a run; returns a negative code when a field is invalid
    public long insert(String date, int time, int type, double distance, int duration, String notes, int shoes, int heartRate, double reScore, double rating){
	  DateDisplayHelper dateDisp = new DateDisplayHelper(context);

      // Checks run in this order and the first failure returns its code without writing anything;
      // distance is not checked, so a negative distance is stored and gets pace 0.
      if(!dateDisp.IsDateFormatValid(date)){
    	  return -1;
      }
      
      // time is an hour of the day, 0 to 23; 24 is rejected.
      if(time <0 || time >= 24){
    	  return -2;
      }

      if(duration < 0){
    	  return -4;
      }

      if(heartRate < 0){
    	  return -5;
      }

      if(reScore < 0){
    	  return -6;
      }

      if(rating < 0){
    	  return -7;
      }

      // The date is converted only after it has passed the format check above.
      String newdate = dateDisp.GetDBDateFormat(date);

	  ContentValues newRunValues = new ContentValues();  
      
	  newRunValues.put(KEY_DATE, newdate);
	  newRunValues.put(KEY_TIME, time);
	  newRunValues.put(KEY_TYPE, type);
	  newRunValues.put(KEY_DISTANCE, distance);
	  newRunValues.put(KEY_DURATION, duration);
	  newRunValues.put(KEY_NOTES, notes);
      // Pace is derived here, not supplied. Duration 1800 with distance 5.0 stores 360; any
      // fraction is truncated. A run with no distance has no pace and stores 0.
      newRunValues.put(KEY_PACE, distance > 0 ? (int)(duration/distance) : 0);
      newRunValues.put(KEY_SHOES, shoes);
      newRunValues.put(KEY_HEART_RATE, heartRate);
      newRunValues.put(KEY_RE_SCORE, reScore);
      newRunValues.put(KEY_RATING, rating);

      // SQLiteDatabase.insert returns the new row id, or -1 on failure, which is the same value as
      // the invalid-date code.
      Log.w("RunDBHelper", "Insert record with date of: " + newdate);

      //Insert it into db
      return db.insert(DATABASE_TABLE, null, newRunValues);
   }
   

   /**
    * Applies the same checks and codes as insert; otherwise returns how many rows changed, which
    * is 0 when no run has that id.
    */
   public long update(int run_id, String date, int time, int type, double distance, int duration, String notes, int shoes, int heartRate, double reScore, double rating){
	   
		   DateDisplayHelper dateDisp = new DateDisplayHelper(context);
		   
		   if(!dateDisp.IsDateFormatValid(date)){
		    	  return -1;
		   }
		  
		   if(time <0 || time >= 24){
			   return -2;
		   }

		   if(duration < 0){
			   return -4;
		   }

		   if(heartRate < 0){
			   return -5;
		   }
		   
		   if(reScore < 0){
			   return -6;
		   }

		   if(rating < 0){
			   return -7;
		   }
		  
		   String newdate = dateDisp.GetDBDateFormat(date);
	
		   Log.w("RunDBHelper", "Update record with date of: " + newdate);
		   
		   ContentValues updateRunValue = new ContentValues();  
		      
		   updateRunValue.put(KEY_DATE, newdate);
		   updateRunValue.put(KEY_TIME, time);
		   updateRunValue.put(KEY_TYPE, type);
		   updateRunValue.put(KEY_DISTANCE, distance);
		   updateRunValue.put(KEY_DURATION, duration);
		   updateRunValue.put(KEY_NOTES, notes);
		   // Pace is recomputed from the new values in the same way as insert, so it stays in step
		   // with any edited distance or duration.
		   updateRunValue.put(KEY_PACE, distance > 0 ? (int) (duration/distance) : 0);
		   updateRunValue.put(KEY_SHOES, shoes);
	       updateRunValue.put(KEY_HEART_RATE, heartRate);
	       updateRunValue.put(KEY_RE_SCORE, reScore);
	       updateRunValue.put(KEY_RATING, rating);
	
	       //Update it in db
	       return db.update(DATABASE_TABLE, updateRunValue, KEY_ROWID + " = '" + run_id + "'", null);
   }

   //Remove all records from the table
   public void deleteAll(){  
	  // A null where clause makes SQLite delete every row.
	  db.delete(DATABASE_TABLE, null, null);
   }   
   
   //Removes a single run based on record ID (not date)
   public void deleteSingle(int id){
	  // The id is compared as a quoted literal; _id has integer affinity, so SQLite turns '5' into
	  // 5 before comparing.
	  db.delete(DATABASE_TABLE, KEY_ROWID + " = '" + id + "'", null);
   }   
   
   //Returns records between two dates (sorted by date ascending)
   public Cursor query_date(String start_date, String end_date) {
	   DateDisplayHelper dateDisp = new DateDisplayHelper(context);
	    
	   // Both bounds are converted to the stored form and both are inclusive, so runs on the start
	   // and end dates are returned.
	   String start_date_where = dateDisp.GetDBDateFormat(start_date);
	   String end_date_where = dateDisp.GetDBDateFormat(end_date);
	   
	   String l_where = KEY_DATE + " >= '" + start_date_where + "' AND " + KEY_DATE + " <= '" + end_date_where + "'";
	   
	   Log.w("DB Helper", "Query date with l_where of " + l_where);
	   
	   // Null columns selects every column of the table.
	   return db.query(DATABASE_TABLE, null, l_where, null, null, null, KEY_DATE + " ASC");

   }

   //Returns a record (cursor)based on record ID
   public Cursor query_key(int keyID){
	   // _id is the primary key, so the cursor holds at most one row.
	   String l_where = KEY_ROWID + " = '" + keyID + "'";
	   return db.query(DATABASE_TABLE, null, l_where, null, null, null, null);

   }
   
 //Returns records based on shoe
   public Cursor query_shoe(int shoe_id) {
	   // Runs whose shoe was cleared by removeShoe hold NULL, which equals no shoe_id, so they
	   // never appear here.
	   String l_where = KEY_SHOES + " = '" + shoe_id + "'";
	   
	   return db.query(DATABASE_TABLE, null, l_where, null, null, null, null);
   }   

   //Returns records matching the where clause (newest first, up to limit)
   public Cursor query_where(String where_clause, int limit) {
		   
		   // where_clause goes to SQLite unchanged, and a null clause returns all rows; the limit
		   // is passed as text, as SQLiteDatabase.query takes it.
		   return db.query(DATABASE_TABLE, null, where_clause, null, null, null, KEY_DATE + " DESC", String.valueOf(limit));
   }  

   //Returns records based on type
   public Cursor query_run_type(int type_id) {
	   String l_where = KEY_TYPE + " = '" + type_id + "'";
	   
	   return db.query(DATABASE_TABLE, null, l_where, null, null, null, null);

   }  

   //Returns records of a run type between two dates
   public Cursor query_date_run_type(String start_date, String end_date, int run_type_id) {
	   
	   DateDisplayHelper dateDisp = new DateDisplayHelper(context);
	    
	   String start_date_where = dateDisp.GetDBDateFormat(start_date);
	   String end_date_where = dateDisp.GetDBDateFormat(end_date);
	   

	   // All three conditions must hold, so the result is the date-range rows narrowed to one
	   // type.
	   String l_where = KEY_DATE + " >= '" + start_date_where + "' AND " + KEY_DATE + " <= '" + end_date_where + "'"
	   				+ " AND " + KEY_TYPE + " = '" + run_type_id + "'";

	   
	   Log.w("RunDBHelper", "Query Calle with WHERE clause: " + l_where);
	   
	   return db.query(DATABASE_TABLE, null, l_where, null, null, null, KEY_DATE + " ASC");
   }  
   
   //Clears the shoe of the run whose record ID matches the given ID
   public void removeShoe(int run_id){

	   ContentValues updateShoeNull = new ContentValues();
	   
	   // NULL rather than 0 is stored, so the run drops out of every query_shoe result.
	   updateShoeNull.putNull(KEY_SHOES);

	   db.update(DATABASE_TABLE, updateShoeNull, KEY_ROWID + " = '" + run_id + "'", null);
   }

   //Resets the run type of the run whose record ID matches the given ID
   public void removeRunType(int run_id){

	   ContentValues updateRunType = new ContentValues();
	   
	   // The type column is not null, so it is reset to 0 instead of NULL.
	   updateRunType.put(KEY_TYPE, 0);

	   db.update(DATABASE_TABLE, updateRunType, KEY_ROWID + " = '" + run_id + "'", null);
   }
}
