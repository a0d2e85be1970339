package com.weldebex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds user_info_table, the signed-in account with its token (at most one row).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 用户信息表，verified 存为 0 或 1
		db.execSQL("CREATE TABLE user_info_table (id INTEGER, screenName TEXT, location TEXT,"
				+ " description TEXT, url TEXT, profileImageUrl TEXT, avatarLarge TEXT,"
				+ " gender TEXT, followersCount INTEGER, friendsCount INTEGER,"
				+ " statusesCount INTEGER, favouritesCount INTEGER, verified INTEGER,"
				+ " verifyDescription TEXT, token TEXT, token_secret TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists, so there is nothing to migrate.
	}
}
