/*
 * Stores each post's images in SQLite, one row per image holding the post id, the image id, two
 * URLs and the pixel size. CREATE_SQL makes the table; insert adds an image under a post id;
 * queryList reads a post's images back in insertion order; deleteByDynamicId removes them with the
 * post. updateID moves every row from one post id to another, so the images stay attached when the
 * post's id changes.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.activity.more.favorite.BaseImage;

import java.util.ArrayList;

/**
 * 动态图片表
 * 
 */
public class DynamicImageTable {
    /**
     * Shared by every statement below.
     */
    private static final String TABLE_NAME = "dynamic_image_table";
    /**
     * The order of this array must match the index constants below, which are also the cursor
     * column positions, since queries pass COLUMNS as the projection.
     */
    private static final String[] COLUMNS = {"_id", "dynamic_id", "image_id", "small_url", "big_url", "width", "height"};
    private static final int _ID = 0;
    private static final int DYNAMIC_ID = 1;
    private static final int IMAGE_ID = 2;
    private static final int SMALL_URL = 3;
    private static final int BIG_URL = 4;
    private static final int WIDTH = 5;
    private static final int HEIGHT = 6;
    /**
     * IF NOT EXISTS lets this run on every database open without failing when the table already
     * exists.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMNS[_ID]
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMNS[DYNAMIC_ID] + " INTEGER," + COLUMNS[IMAGE_ID] + " INTEGER,"
            + COLUMNS[SMALL_URL] + " VARCHAR," + COLUMNS[BIG_URL] + " VARCHAR," + COLUMNS[WIDTH] + " INTEGER,"
            + COLUMNS[HEIGHT] + " INTEGER);";

    /**
     * 插入
     * @param db
     * @param dynamicId
     * @param image
     * @return id
     */
    long insert(SQLiteDatabase db, int dynamicId, BaseImage image) {
        ContentValues values = new ContentValues();
        // The post id is the only link between an image row and its post; the reads, deletes and
        // updates below all select on it.
        values.put(COLUMNS[DYNAMIC_ID], dynamicId);
        values.put(COLUMNS[IMAGE_ID], image.getId());
        values.put(COLUMNS[SMALL_URL], image.getSmallImage());
        values.put(COLUMNS[BIG_URL], image.getBigImage());
        values.put(COLUMNS[WIDTH], image.getWidth());
        values.put(COLUMNS[HEIGHT], image.getHeight());
        // Returns the new row's _id, or -1 if SQLite could not insert it.
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * 删除动态的所有图片
     */
    int deleteByDynamicId(SQLiteDatabase db, int dynamicId) {
        String whereClause = COLUMNS[DYNAMIC_ID] + "=?";
        String[] whereArgs = {String.valueOf(dynamicId)};
        // Returns how many rows were removed, 0 when the post had no images.
        return db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * 获取动态的图片，按插入顺序
     */
    ArrayList<BaseImage> queryList(SQLiteDatabase db, int dynamicId) {
        String selection = COLUMNS[DYNAMIC_ID] + "=?";
        String[] selectionArgs = {String.valueOf(dynamicId)};
        // Sorting by the AUTOINCREMENT _id, whose values only grow, returns images in the order
        // they were inserted.
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, COLUMNS[_ID] + " ASC");
        ArrayList<BaseImage> images = new ArrayList<BaseImage>();
        while (cursor.moveToNext()) {
            BaseImage image = new BaseImage();
            // The fixed indexes are valid only because the query above passes COLUMNS as the
            // projection.
            image.setId(cursor.getInt(IMAGE_ID));
            image.setSmallImage(cursor.getString(SMALL_URL));
            image.setBigImage(cursor.getString(BIG_URL));
            image.setWidth(cursor.getInt(WIDTH));
            image.setHeight(cursor.getInt(HEIGHT));
            images.add(image);
        }
        cursor.close();
        return images;
    }

    /**
     * 更新图片对应的动态id（上传成功后）
     */
    int updateID(SQLiteDatabase db, int dynamicId, int newDynamicId) {
        String clause = COLUMNS[DYNAMIC_ID] + "=?";
        String[] whereArgs = {String.valueOf(dynamicId)};
        ContentValues values = new ContentValues();
        values.put(COLUMNS[DYNAMIC_ID], newDynamicId);
        // Returns the number of rows moved; 0 if no image had the old post id.
        return db.update(TABLE_NAME, values, clause, whereArgs);
    }
}
