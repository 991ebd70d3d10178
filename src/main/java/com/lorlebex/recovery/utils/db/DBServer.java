/*
 * Keeps a cached list of categories in one SQLite table. insertCategory writes them by id inside a
 * transaction, findAll reads them back in the order they were stored, and deleteAllDate empties
 * the table. Each method opens the database through the shared DBHelper and closes it before
 * returning.
 */
package com.lorlebex.recovery.utils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorlebex.recovery.bean.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * 回收分类的本地缓存（SQLite）
 */
public class DBServer {
	private DBHelper helper;

	public DBServer(Context context) {
		helper = new DBHelper(context);
	}

	/** 取出全部分类，按保存的先后顺序 */
	public List<Category> findAll() {
		List<Category> list = new ArrayList<Category>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Ordering by rowid returns rows in the order they were stored. A row overwritten by
		// replace gets a new rowid, so it moves to the end.
		Cursor cursor = db.rawQuery("select id, typeName from category order by rowid", null);
		while (cursor.moveToNext()) {
			Category category = new Category();
			category.setId(cursor.getString(0));
			category.setTypeName(cursor.getString(1));
			list.add(category);
		}
		cursor.close();
		db.close();
		return list;
	}

	/** 保存分类，id相同的覆盖 */
	public void insertCategory(List<Category> list) {
		if (list == null) {
			return;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// The whole list goes in one transaction. If any statement throws,
		// setTransactionSuccessful is skipped and endTransaction rolls every row back.
		db.beginTransaction();
		try {
			for (Category category : list) {
				db.execSQL("replace into category (id, typeName) values (?, ?)",
						new Object[] { category.getId(), category.getTypeName() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/** 清空分类 */
	public void deleteAllDate() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from category");
		db.close();
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, "recovery.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table category (id text primary key, typeName text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The table holds only cached data, so an upgrade drops it and recreates it empty.
			db.execSQL("drop table if exists category");
			onCreate(db);
		}
	}
}
