/*
 * Opens meldenia.db at version 1 through SQLiteOpenHelper. SQLiteOpenHelper calls onCreate once,
 * when the file does not exist yet, to make the purchase and person tables, each with an
 * autoincrement id and name and age columns.
 */
package com.meldenia.android.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the SDK's database with the tables that DBManager reads and writes.
 */
public class DBHelper extends SQLiteOpenHelper {
	static final String DATABASE_NAME = "meldenia.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases that already exist.
	 */
	static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS purchase (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, age INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS person (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, age INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
