/*
 * Keeps a link table between class ids and dynamics, one row per pair, so a dynamic can belong to
 * several classes and a class to many dynamics. insert adds a pair, isExist checks for one, delete
 * drops every link of a dynamic, and updateID moves all links from one dynamic id to another.
 * DynamicTable joins this table on dynamic_id to list a class's dynamics, which is why the table
 * name, columns and two indices are public.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DynamicCategory {
    public static final String TABLE_NAME = "dynamic_category_table";
    public static final String[] COLUMNS = { "_id", "class_id", "dynamic_id" };
    private static final int _ID = 0;
    public static final int CLASS_ID = 1;
    public static final int DYNAMIC_ID = 2;

    /**
     * class_id is text while dynamic_id is an integer, and no constraint forbids the same pair
     * being stored twice.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMNS[_ID]
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMNS[CLASS_ID] + " VARCHAR," + COLUMNS[DYNAMIC_ID]
            + " INTEGER);";

    long insert(SQLiteDatabase db, String classId, int dynamicId) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[CLASS_ID], classId);
        values.put(COLUMNS[DYNAMIC_ID], dynamicId);
        return db.insert(TABLE_NAME, null, values);
    }

    boolean isExist(SQLiteDatabase db, String classId, int dynamicId) {
        String selection = COLUMNS[CLASS_ID] + "=? and " + COLUMNS[DYNAMIC_ID] + "=?";
        String[] selectionArgs = { classId, String.valueOf(dynamicId) };
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);
        boolean isExist = false;
        while (cursor.moveToNext()) {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }

    int delete(SQLiteDatabase db, int dynamicId) {
        String whereClause = COLUMNS[DYNAMIC_ID] + "=?";
        String[] whereArgs = { String.valueOf(dynamicId) };
        return db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * This moves the dynamic's links to its new id (after upload).
     */
    int updateID(SQLiteDatabase db, int dynamicId, int newDynamicId) {
        // Every link row holding the old id is rewritten; for example -2 becomes 57 for all of its
        // classes, and the number of changed rows is returned.
        String clause = COLUMNS[DYNAMIC_ID] + "=?";
        String[] whereArgs = { String.valueOf(dynamicId) };
        ContentValues values = new ContentValues();
        values.put(COLUMNS[DYNAMIC_ID], newDynamicId);
        return db.update(TABLE_NAME, values, clause, whereArgs);
    }
}
