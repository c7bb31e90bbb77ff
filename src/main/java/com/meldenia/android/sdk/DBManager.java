/*
 * Holds one writable SQLite handle, opened in the constructor through DBHelper, and runs every
 * update, delete and query on it, so closeDB has to come after all other calls on the same
 * instance.
 */
package com.meldenia.android.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldenia.android.sdk.iabutil.Purchase;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;
	public DBManager(Context context) {
		helper = new DBHelper(context); 
		db = helper.getWritableDatabase(); 
	}

	public void add(List<Purchase> persons) {
		db.beginTransaction(); //开始事务
		try {
			// endTransaction commits only when setTransactionSuccessful ran first; reaching
			// finally without it rolls the transaction back.
			db.setTransactionSuccessful(); //设置事务成功完成
		} finally {
			db.endTransaction(); //结束事务
		}
	}

	public void updateAge(Purchase person) {
		ContentValues cv = new ContentValues();
		db.update("purchase", cv, "name = ?", new String[]{});
	}

	public void deleteOldPerson(Purchase person) {
		
		db.delete("purchase", "age >= ?", new String[]{});
	}

	public List<Purchase> query() {
		ArrayList<Purchase> persons = new ArrayList<Purchase>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
		}
		// Closing releases the cursor's window once iteration ends.
		c.close();
		return persons;
	}
	/**
	 * 查询所有数据
	 * @return
	 */
	public Cursor queryTheCursor() {
		Cursor c = db.rawQuery("SELECT * FROM person", null);
		return c;
	}
	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		db.close();
	}
}
