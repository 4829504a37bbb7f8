package com.norvetra.chat.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One row per contact holding the newest server chat id fetched for that conversation (the LastId
 * sent with the next GetChatList request).
 */
public class LinkTable {

	static final String TABLE_NAME = "jx_link_table";
	static final String[] COLUMNS = new String[] { "_id", "user_id", "last_id" };

	public static final int ID = 0;
	public static final int USER_ID = 1;
	public static final int LAST_ID = 2;

	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMNS[ID] + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMNS[USER_ID]
			+ " VARCHAR," + COLUMNS[LAST_ID] + " INT)";

	private SQLiteDatabase database;

	LinkTable(SQLiteDatabase mSQLiteDatabase) {
		database = mSQLiteDatabase;
	}

	/**
	 * Stores lastId for the contact, adding its row the first time.
	 */
	int updateLastId(String userId, int lastId) {
		if (isClosed()) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put(COLUMNS[USER_ID], userId);
		values.put(COLUMNS[LAST_ID], lastId);
		String[] whereArgs = { userId };
		int row = database.update(TABLE_NAME, values, COLUMNS[USER_ID] + "=?", whereArgs);
		if (row < 1) {
			database.insert(TABLE_NAME, null, values);
		}
		return lastId;
	}

	/**
	 * The last id of the contact, or 0 when none is stored.
	 */
	int getLastId(String userId) {
		int lastId = 0;
		if (!isClosed()) {
			String[] selectionArgs = { userId };
			Cursor mCursor = database.query(TABLE_NAME, COLUMNS, COLUMNS[USER_ID] + "=?", selectionArgs, null, null, null);
			if (mCursor.moveToNext()) {
				lastId = mCursor.getInt(LAST_ID);
			}
			mCursor.close();
		}
		return lastId;
	}

	/**
	 * The highest last id of all contacts, or 0.
	 */
	int getMaxLastId() {
		int lastId = 0;
		if (!isClosed()) {
			Cursor mCursor = database.rawQuery("SELECT MAX(" + COLUMNS[LAST_ID] + ") FROM " + TABLE_NAME, null);
			if (mCursor.moveToNext()) {
				lastId = mCursor.getInt(0);
			}
			mCursor.close();
		}
		return lastId;
	}

	private boolean isClosed() {
		return !database.isOpen();
	}
}
