/*
 * SQLiteOpenHelper runs onCreate to create search.db on first open. When DB_VERSION rises above
 * the stored version, onUpgrade drops the table and recreates it, so every stored search word is
 * lost on an upgrade.
 */
package com.skplanet.taekwondo.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of past search words: table "test" with one column, title.
 */
public class SearchDataHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "search.db";
	private static final int DB_VERSION = 1;

	public SearchDataHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE test (title TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS test");
		onCreate(db);
	}
}
