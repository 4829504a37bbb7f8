/*
 * Stores each post's videos in SQLite, one row per video holding the post id, the thumbnail path,
 * the video path and the duration. CREATE_SQL makes the table; insert adds a video under a post
 * id; queryList reads them back in insertion order; deleteByDynamicId removes them with the post.
 * updateID moves all rows from one post id to another, so a video follows its post when the post's
 * id changes.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.friendcircle.model.DynamicVideo;

import java.util.ArrayList;

/**
 * 动态视频表
 * 
 */
public class DynamicVideoTable {
    private static final String TABLE_NAME = "dynamic_video_table";
    /**
     * The order of this array must match the index constants below, which are also the cursor
     * column positions, since queries pass COLUMNS as the projection.
     */
    private static final String[] COLUMNS = {"_id", "dynamic_id", "thumb_path", "video_path", "duration"};
    private static final int _ID = 0;
    private static final int DYNAMIC_ID = 1;
    private static final int THUMB_PATH = 2;
    private static final int VIDEO_PATH = 3;
    private static final int DURATION = 4;
    /**
     * IF NOT EXISTS lets this run repeatedly; duration is a VARCHAR column because the model keeps
     * it as a String.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMNS[_ID]
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMNS[DYNAMIC_ID] + " INTEGER," + COLUMNS[THUMB_PATH] + " VARCHAR,"
            + COLUMNS[VIDEO_PATH] + " VARCHAR," + COLUMNS[DURATION] + " VARCHAR);";

    /**
     * 插入
     * @param db
     * @param dynamicId
     * @param video
     * @return id
     */
    long insert(SQLiteDatabase db, int dynamicId, DynamicVideo video) {
        ContentValues values = new ContentValues();
        // The post id is the key that the query, delete and update below select on.
        values.put(COLUMNS[DYNAMIC_ID], dynamicId);
        values.put(COLUMNS[THUMB_PATH], video.getThumbPath());
        values.put(COLUMNS[VIDEO_PATH], video.getPath());
        values.put(COLUMNS[DURATION], video.getDuration());
        // Returns the new row's _id, or -1 when the insert fails.
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * 删除动态的视频
     */
    int deleteByDynamicId(SQLiteDatabase db, int dynamicId) {
        String whereClause = COLUMNS[DYNAMIC_ID] + "=?";
        String[] whereArgs = {String.valueOf(dynamicId)};
        // Returns the number of rows deleted, 0 if the post had no video.
        return db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * 获取动态的视频
     */
    ArrayList<DynamicVideo> queryList(SQLiteDatabase db, int dynamicId) {
        String selection = COLUMNS[DYNAMIC_ID] + "=?";
        String[] selectionArgs = {String.valueOf(dynamicId)};
        // Ordering by the AUTOINCREMENT _id gives insertion order; the fixed indexes below rely on
        // COLUMNS being the projection.
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, COLUMNS[_ID] + " ASC");
        ArrayList<DynamicVideo> videos = new ArrayList<DynamicVideo>();
        while (cursor.moveToNext()) {
            DynamicVideo video = new DynamicVideo();
            video.setThumbPath(cursor.getString(THUMB_PATH));
            video.setPath(cursor.getString(VIDEO_PATH));
            video.setDuration(cursor.getString(DURATION));
            videos.add(video);
        }
        cursor.close();
        return videos;
    }

    /**
     * 更新视频对应的动态id（上传成功后）
     */
    int updateID(SQLiteDatabase db, int dynamicId, int newDynamicId) {
        String clause = COLUMNS[DYNAMIC_ID] + "=?";
        String[] whereArgs = {String.valueOf(dynamicId)};
        ContentValues values = new ContentValues();
        values.put(COLUMNS[DYNAMIC_ID], newDynamicId);
        // Returns how many rows now carry the new post id.
        return db.update(TABLE_NAME, values, clause, whereArgs);
    }
}
