/*
 * Stores shoes in their own SQLite database as one table of id, title, description, retired flag
 * and starting mileage. A caller constructs the helper, calls open() to get a writable connection
 * in db, runs queries or writes, and then calls close(). Every other method uses db, so open()
 * must come first. insert and update return -1 for an empty title and -2 for a title already taken
 * by another shoe; otherwise they pass back SQLite's result.
 */
package com.talritor.LogMyRunPro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShoeDBHelper {

	// Key names for the database fields
	public static final String KEY_ROWID = "_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESC  = "description";
	public static final String KEY_RETIRED = "retired";
    public static final String KEY_OLD_MILES = "old_miles";


	// Database details
	private static final String DATABASE_NAME = "run_log_shoe";
	private static final String DATABASE_TABLE = "shoes";
	/**
	 * Databases created at version 1 lack old_miles; raising the version makes onUpgrade add that
	 * column.
	 */
	private static final int DATABASE_VERSION = 2;

	// SQL statements for creating the database
	private static final String DATABASE_CREATE =
			"create table shoes(_id integer primary key autoincrement, "
					+ "title text not null, description text, retired integer not null, old_miles REAL DEFAULT 0)";

	// Context of the application using the database
	private final Context context;

	// Variables for the database and helper objects
	private DBOpenHelper DBHelper;
	private SQLiteDatabase db;

	public ShoeDBHelper(Context ctx)
	{
		this.context = ctx;
		DBHelper = new DBOpenHelper(context);
	}

	private static class DBOpenHelper extends SQLiteOpenHelper
	{
		DBOpenHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Fresh installs get old_miles from DATABASE_CREATE, so only upgrades from below 2 add
			// it. Rows that existed before the upgrade get 0.
			if (oldVersion < 2) {
                db.execSQL(
                        "ALTER TABLE shoes ADD COLUMN old_miles REAL DEFAULT 0");
            }
		}
	}

	/**
	 * Open a connection to allow queries on the database
	 */
	public ShoeDBHelper open() throws SQLException
	{
		// On the first call, this creates the file or runs onUpgrade as needed. It returns this so
		// calls can be chained.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Close the database connection
	 */
	public void close()
	{
		DBHelper.close();
	}

	public long insert(String title, String desc, boolean retired, double oldMiles)
	{
		String qu = KEY_TITLE + " = ?";

		// An empty title is rejected with -1 before the database is touched.
		if (title.length() == 0) {
			return -1;
		} else {
			// An exact match on title; SQLite's default comparison is case-sensitive, so "Trail"
			// and "trail" count as different shoes.
			Cursor cursor = db.query(DATABASE_TABLE, null, qu, new String[] {title}, null,null,null);
			int count = cursor.getCount();
			cursor.close();

			// check if we already have a shoe with this name
			if (count >= 1) {
				return -2;
			} else {
				ContentValues values = new ContentValues();
				values.put(KEY_TITLE, title);
				values.put(KEY_DESC, desc);
				values.put(KEY_RETIRED, retired ? 1 : 0);
                values.put(KEY_OLD_MILES, oldMiles);

				// Returns the new row id, or -1 if SQLite rejects the row.
				return db.insert(DATABASE_TABLE, null, values);
			}
		}
	}

	/**
	 * Returns -1 for an empty title, -2 if another shoe has the title, or otherwise the number of
	 * rows changed, which is 0 when no row has shoeKey.
	 */
	public long update(int shoeKey, String title, String desc, boolean retired, double oldMiles)
	{
		String qu = KEY_TITLE + " = ?";

		long status = 0;

		if (title.length() == 0) {
			status = -1;
		} else {
			Cursor cursor = db.query(DATABASE_TABLE, null, qu, new String[] {title}, null,null,null);

			cursor.moveToFirst();

			boolean alreadyExists = false;

			while (cursor.isAfterLast() == false) {
				if (title.equals(cursor.getString(1))) {
					// A match with the same id is the shoe keeping its own title. For example,
					// saving shoe 3 unchanged finds only row 3, so status stays 0.
					if (cursor.getInt(0) != shoeKey) {
						alreadyExists = true;
					}
				}
				cursor.moveToNext();
			}
			cursor.close();

			if (alreadyExists) {
				status = -2;
			}
		}

		if (status == 0) {
			ContentValues values = new ContentValues();
			values.put(KEY_TITLE, title);
			values.put(KEY_DESC, desc);
			values.put(KEY_RETIRED, retired ? 1 : 0);
            values.put(KEY_OLD_MILES, oldMiles);

			return db.update(DATABASE_TABLE, values,
					KEY_ROWID + " = '" + shoeKey + "'", null);
		} else {
			return status;
		}
	}

	public void deleteAll()
	{
		db.delete(DATABASE_TABLE, null, null);
	}

	public void deleteSingle(int shid) {
		// Deletes only the shoe row; runs that point to it are handled by the caller.
		db.delete(DATABASE_TABLE, KEY_ROWID + " = " + shid, null);
	}

	public Cursor query_all()
	{
		return db.query(DATABASE_TABLE, null, null	, null, null, null, null);
	}
	
	public Cursor query_active()
	{
		// Retired is stored as 1 or 0, so this returns the shoes still in use.
		return db.query(DATABASE_TABLE, null, KEY_RETIRED + " = 0" , null, null, null, null);
	}

	public Cursor query_key(int shoeKey) {
		// Returns a cursor with one row, or none if the key is unknown.
		String where = KEY_ROWID + " = '" + shoeKey + "'";
		return db.query(DATABASE_TABLE, null, where, null, null, null, null);
	}


}
