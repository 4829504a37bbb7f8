/*
 * Stores saved login accounts in the login_user table and converts rows to and from UserInfo.
 * UserDatabaseHelper creates and upgrades the table with the SQL strings here, while an instance
 * wraps an already opened SQLiteDatabase for row operations. Delete, update and lookups match rows
 * by user_name, and last_login marks the account to restore. Reads fetch every column in COLUMNS
 * order, and getUserByCursor maps them back by position.
 */
package com.norvetra.login.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.base.model.UserInfo;

import java.util.ArrayList;

public class UserTable {
	private static final String TABLE_NAME = "login_user";
	//数据库字段
	private static final String[] COLUMNS = { "_id", "user_name", "password",
			"nick_name", "avatar", "last_login", "user_id", "class_id","friend_circle_lastid","_birthday","_user_tag","friend_circle_firstid","usertype","show_picture" };
	//database columns
	private static final int ID = 0;
	/**
	 * Each index constant must equal its name's position in COLUMNS, because queries project
	 * COLUMNS in that order and getUserByCursor reads by these indexes.
	 */
	private static final int USER_NAME = 1;
	private static final int PASSWORD = 2;
	private static final int NICK_NAME = 3;
	private static final int AVATAR = 4;
	private static final int LAST_LOGIN = 5;
	private static final int USER_ID = 6;
	private static final int CLASS_ID = 7;
	private static final int FRIEND_CIRCLE_LAST_ID = 8;
	private static final int BIRTHDAY = 9;
	private static final int USER_TAG = 10;
	private static final int FRIEND_CIRCLE_FIRST_ID = 11;
	private static final int USERTYPE = 12;
	private static final int SHOW_PICTURE = 13;

	/**
	 * Each ALTER adds a column that CREATE_SQL already defines, with the same type, so upgraded
	 * and freshly created tables end up alike.
	 */
	public static final String  ADD_BIRTHDAY_COLUMN_SQL = "ALTER " + " TABLE  " + TABLE_NAME + " ADD COLUMN " + " " + COLUMNS[BIRTHDAY] +" VARCHAR";
	public static final String  ADD_TAG_COLUMN_SQL = "ALTER " + " TABLE  " + TABLE_NAME + " ADD COLUMN " + " " + COLUMNS[USER_TAG] + " VARCHAR";
	public static final String  ADD_FIRSTID_COLUMN_SQL = "ALTER " + " TABLE  " + TABLE_NAME + " ADD COLUMN " + " " + COLUMNS[FRIEND_CIRCLE_FIRST_ID] + " INTEGER";
	public static final String  ADD_USERTYPE_COLUMN_SQL = "ALTER " + " TABLE  " + TABLE_NAME + " ADD COLUMN " + " " + COLUMNS[USERTYPE] + " INTEGER";
	public static final String  ADD_PICTURE_COLUMN_SQL = "ALTER " + " TABLE  " + TABLE_NAME + " ADD COLUMN " + " " + COLUMNS[SHOW_PICTURE] + " INTEGER";
	/**
	 * _id autoincrements, the boolean fields are stored as INTEGER 1 or 0, and IF NOT EXISTS
	 * leaves an existing table untouched.
	 */
	static final String CREATE_SQL = "CREATE " + "TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + COLUMNS[ID] + "  INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMNS[USER_NAME] + " VARCHAR," + COLUMNS[PASSWORD] + " VARCHAR,"
			+ COLUMNS[NICK_NAME] + " VARCHAR," + COLUMNS[AVATAR] + " VARCHAR,"
			+ COLUMNS[LAST_LOGIN] + " INTEGER," + COLUMNS[USER_ID]
			+ " VARCHAR," + COLUMNS[CLASS_ID] + " VARCHAR," + COLUMNS[FRIEND_CIRCLE_LAST_ID] + " INTEGER,"
					+ COLUMNS[BIRTHDAY] + " VARCHAR," + 
					COLUMNS[USER_TAG] + " VARCHAR," + COLUMNS[FRIEND_CIRCLE_FIRST_ID] + " INTEGER," +COLUMNS[USERTYPE] +" INTEGER," + 
					COLUMNS[SHOW_PICTURE] + " INTEGER" + ");";
	//升级时将FRIEND_CIRCLE_LAST_ID重置为0
	static final String UPDATE_LAST_ID = "UPDATE login_user SET " + COLUMNS[FRIEND_CIRCLE_LAST_ID] + "=0";
	/**
	 * Opened database supplied by the caller; nothing in this class opens or closes it.
	 */
	private SQLiteDatabase database;

	UserTable(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Writes every column except _id, turning booleans into 1 or 0, and returns
	 * SQLiteDatabase.insert's row id, which is -1 on failure; user_name uniqueness is not checked
	 * here.
	 */
	long insert(UserInfo userInfo) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[USER_NAME], userInfo.getUserName());
		values.put(COLUMNS[PASSWORD], userInfo.getPassword());
		values.put(COLUMNS[NICK_NAME], userInfo.getNickName());
		values.put(COLUMNS[AVATAR], userInfo.getAvatar());
		values.put(COLUMNS[LAST_LOGIN], userInfo.isLastLogin() ? 1 : 0);
		values.put(COLUMNS[USER_ID], userInfo.getUserId());
		values.put(COLUMNS[CLASS_ID], userInfo.getClassList());
		values.put(COLUMNS[FRIEND_CIRCLE_LAST_ID], userInfo.getLastId());
		values.put(COLUMNS[FRIEND_CIRCLE_FIRST_ID], userInfo.getFirstId());
		values.put(COLUMNS[USER_TAG], userInfo.getKey());
		values.put(COLUMNS[BIRTHDAY], userInfo.getBrithday());
		values.put(COLUMNS[USERTYPE], userInfo.isTeacher()?1:0);
		values.put(COLUMNS[SHOW_PICTURE], userInfo.showPicture()? 1:0);
		return database.insert(TABLE_NAME, null, values);
	}

	/**
	 * Removes every row whose user_name equals this user's name and returns how many went, 0 when
	 * none matched.
	 */
	long delete(UserInfo mUserInfo) {
		String whereClause = COLUMNS[USER_NAME] + "=?";
		String[] whereArgs = { mUserInfo.getUserName() };
		return database.delete(TABLE_NAME, whereClause, whereArgs);
	}

	long deleteAll() {
		return database.delete(TABLE_NAME, null, null);
	}

	/**
	 * Rewrites all other fields of rows with this user_name, leaving the name unchanged; the
	 * returned count is 0 when no stored row has that name.
	 */
	long update(UserInfo userInfo) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[PASSWORD], userInfo.getPassword());
		values.put(COLUMNS[NICK_NAME], userInfo.getNickName());
		values.put(COLUMNS[AVATAR], userInfo.getAvatar());
		values.put(COLUMNS[LAST_LOGIN], userInfo.isLastLogin() ? 1 : 0);
		values.put(COLUMNS[USER_ID], userInfo.getUserId());
		values.put(COLUMNS[CLASS_ID], userInfo.getClassList());
		values.put(COLUMNS[FRIEND_CIRCLE_LAST_ID], userInfo.getLastId());
		values.put(COLUMNS[FRIEND_CIRCLE_FIRST_ID], userInfo.getFirstId());
		values.put(COLUMNS[USER_TAG], userInfo.getKey());
		values.put(COLUMNS[BIRTHDAY], userInfo.getBrithday());
		values.put(COLUMNS[USERTYPE], userInfo.isTeacher()?1:0);
		values.put(COLUMNS[SHOW_PICTURE], userInfo.showPicture()? 1:0);
		String whereClause = COLUMNS[USER_NAME] + "=?";
		String[] whereArgs = { userInfo.getUserName() };
		return database.update(TABLE_NAME, values, whereClause, whereArgs);
	}

	/**
	 * Sets last_login to 0 on every row, so afterwards no account counts as last logged in until
	 * one is written with the flag set.
	 */
	long resetLoginState() {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[LAST_LOGIN], 0);
		return database.update(TABLE_NAME, values, null, null);
	}

	boolean isExist(String username) {
		String selection = COLUMNS[USER_NAME] + "=?";
		String[] selectionArgs = { username };
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, selection,
				selectionArgs, null, null, null);
		boolean exist = false;
		// The loop stops at the first match, so this only asks whether any row has the name.
		while (cursor.moveToNext()) {
			exist = true;
			break;
		}
		cursor.close();
		return exist;
	}

	/**
	 * Returns the first row with last_login 1, or null when none has it; if several rows carry the
	 * flag, which comes first is left to the unordered query.
	 */
	UserInfo queryLastLoginUser() {
		String selection = COLUMNS[LAST_LOGIN] + "=?";
		String[] selectionArgs = { "1" };
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, selection,
				selectionArgs, null, null, null);
		UserInfo mUserInfo = null;
		while (cursor.moveToNext()) {
			mUserInfo = getUserByCursor(cursor);
			break;
		}
		cursor.close();
		return mUserInfo;
	}

	ArrayList<UserInfo> queryAll() {
		ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null,
				null, null);
		while (cursor.moveToNext()) {
			UserInfo user = getUserByCursor(cursor);
			userList.add(user);
		}
		cursor.close();
		return userList;
	}

	UserInfo query(String userName) {
		String selection = COLUMNS[USER_NAME] + "=?";
		String[] selectionArgs = { userName };
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, selection,
				selectionArgs, null, null, null);
		UserInfo user = null;
		// There is no break here, so when several rows share the name the last one read is
		// returned; null when none match.
		while (cursor.moveToNext()) {
			user = getUserByCursor(cursor);
		}
		cursor.close();
		return user;
	}

	/**
	 * Builds a UserInfo from the cursor's current row using the index constants, which only works
	 * because every query here projects COLUMNS.
	 */
	private UserInfo getUserByCursor(Cursor cursor) {
		UserInfo user = new UserInfo();
		user.setUserName(cursor.getString(USER_NAME));
		user.setPassword(cursor.getString(PASSWORD));
		user.setNickName(cursor.getString(NICK_NAME));
		user.setAvatar(cursor.getString(AVATAR));
		// Any stored value other than 1 becomes false, as with show_picture below.
		user.setLastLogin(cursor.getInt(LAST_LOGIN) == 1);
		user.setUserId(cursor.getString(USER_ID));
		user.setClassList(cursor.getString(CLASS_ID));
		user.setLastId(cursor.getInt(FRIEND_CIRCLE_LAST_ID));
		user.setFirstId(cursor.getInt(FRIEND_CIRCLE_FIRST_ID));
		user.setBrithday(cursor.getString(BIRTHDAY));
		user.setKey(cursor.getString(USER_TAG));
		// usertype reaches setTeacher as the raw integer, unlike the flags compared with 1.
		user.setTeacher(cursor.getInt(USERTYPE));
		user.setShowPicture(cursor.getInt(SHOW_PICTURE) == 1);
		return user;

	}
}
