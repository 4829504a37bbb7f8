/*
 * Opens the account's SQLite file for the login user table. On first open it builds the table from
 * UserTable.CREATE_SQL. An older schema is brought up to version 6 by adding the columns that
 * version lacks.
 */
package com.norvetra.login.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDatabaseHelper extends SQLiteOpenHelper{

	private static final int CURRENT_VERSION = 6;
	private static final int OLD_VERSION_1 = 1;
	private static final int OLD_VERSION_2 = 2;
	private static final int OLD_VERSION_3 = 3;
	private static final int OLD_VERSION_4 = 4;
	private static final int OLD_VERSION_5 = 5;
	/**
	 * The file name is db_name with ".db" appended, so each name passed in gets its own database.
	 */
	public UserDatabaseHelper(Context context, String db_name) {
		super(context, db_name + ".db", null, CURRENT_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// A failing CREATE is only printed, so onCreate still returns normally.
			db.execSQL(UserTable.CREATE_SQL);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each branch is a complete path to version 6; for example a version-3 database gets
		// friend_circle_firstid, usertype and show_picture.
		if(oldVersion == OLD_VERSION_1){
			// Only the version-1 path also sets friend_circle_lastid to 0 in every row.
			db.execSQL(UserTable.UPDATE_LAST_ID);
			db.execSQL(UserTable.ADD_BIRTHDAY_COLUMN_SQL);
			db.execSQL(UserTable.ADD_TAG_COLUMN_SQL);
			db.execSQL(UserTable.ADD_FIRSTID_COLUMN_SQL);
			db.execSQL(UserTable.ADD_USERTYPE_COLUMN_SQL);
			db.execSQL(UserTable.ADD_PICTURE_COLUMN_SQL);
		}else if(oldVersion == OLD_VERSION_2){
			db.execSQL(UserTable.ADD_BIRTHDAY_COLUMN_SQL);
			db.execSQL(UserTable.ADD_TAG_COLUMN_SQL);
			db.execSQL(UserTable.ADD_FIRSTID_COLUMN_SQL);
			db.execSQL(UserTable.ADD_USERTYPE_COLUMN_SQL);
			db.execSQL(UserTable.ADD_PICTURE_COLUMN_SQL);
		}else if(oldVersion == OLD_VERSION_3){
			db.execSQL(UserTable.ADD_FIRSTID_COLUMN_SQL);
			db.execSQL(UserTable.ADD_USERTYPE_COLUMN_SQL);
			db.execSQL(UserTable.ADD_PICTURE_COLUMN_SQL);
		}else if(oldVersion == OLD_VERSION_4){
			db.execSQL(UserTable.ADD_USERTYPE_COLUMN_SQL);
			db.execSQL(UserTable.ADD_PICTURE_COLUMN_SQL);
		}else if(oldVersion == OLD_VERSION_5){
			db.execSQL(UserTable.ADD_PICTURE_COLUMN_SQL);
		}
	}


}
