/*
 * Holds one nickname and head-image URL per user id in friend_table and gives FriendCache
 * package-private insert, update, existence check and lookup on it. CREATE_SQL declares no key or
 * unique constraint, so FriendCache calls isExist before choosing between insert and update.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 好友动态 朋友表
 * 与我相关的，存储到本地
 */
public class FriendTable {

    private static final String TABLE_NAME = "friend_table";

    private static final String[] COLUMNS = {
            "user_id",  // userID 0
            "nick_name",// 1
            "head_url"  // 2
    };

    public final static String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + COLUMNS[0] + " INTEGER,"
            + COLUMNS[1] + " VARCHAR,"
            + COLUMNS[2] + " VARCHAR);";

    /**
     * These indexes serve both as COLUMNS positions and as cursor column indexes, which holds
     * because every query here requests COLUMNS in this order.
     */
    private static final int USER_ID = 0;

    private static final int NICK_NAME = 1;

    private static final int HEAD_URL = 2;

    //保存好友信息
    long insert(SQLiteDatabase database, int userId, String nickName, String headUrl) {
        ContentValues values = new ContentValues();

        values.put(COLUMNS[USER_ID], userId);
        values.put(COLUMNS[HEAD_URL], headUrl);
        values.put(COLUMNS[NICK_NAME], nickName);

        // Returns the new row id, or -1 on failure.
        return database.insert(TABLE_NAME, null, values);
    }

    //更改好友信息（主要是nickname和头像）
    long update(SQLiteDatabase database, int userID, String nickName, String headUrl) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[NICK_NAME], nickName);
        values.put(COLUMNS[HEAD_URL], headUrl);

        String where = COLUMNS[USER_ID] + "=?";
        String[] whereValues = {String.valueOf(userID)};
        // Returns the number of rows changed; every row with this user id is updated.
        return database.update(TABLE_NAME, values, where, whereValues);
    }

    //查询好友信息是否存在
    boolean isExist(SQLiteDatabase database, int userID) {
        boolean isExist = false;

        String where = COLUMNS[USER_ID] + "=?";
        String[] whereValues = {String.valueOf(userID)};
        Cursor cursor = database.query(TABLE_NAME, COLUMNS, where, whereValues, null, null, null);
        // Any matching row counts as existing.
        if (cursor.moveToNext()) {
            isExist = true;
        } else {
            isExist = false;
        }
        cursor.close();

        return isExist;
    }

    //查询好友信息returnArr[0] 表示nickname，returnArr[1] 表示头像URL
    String[] queryFriendInfo(SQLiteDatabase database, int userID) {
        String where = COLUMNS[USER_ID] + "=?";
        String[] whereValues = {String.valueOf(userID)};
        String[] returnArr = new String[2];
        // Reads only the first matching row; when none matches, both array entries stay null.
        Cursor cursor = database.query(TABLE_NAME, COLUMNS, where, whereValues, null, null, null);
        if (cursor.moveToNext()) {
            returnArr[0] = cursor.getString(NICK_NAME);
            returnArr[1] = cursor.getString(HEAD_URL);
        }
        cursor.close();
        return returnArr;
    }
}
