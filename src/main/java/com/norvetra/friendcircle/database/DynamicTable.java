/*
 * Stores dynamics in the SQLite table friend_circle_table and rebuilds them as DynamicItem objects
 * through one shared cursor mapper, getDynamic. The sign of dynamic_id splits the rows: the unsent
 * queries select ids below zero, the paged lists select ids above zero, and updateID swaps an old
 * id for a new one along with the share URL. List queries page with LIMIT and OFFSET and order by
 * create_time, and the class listing joins DynamicCategory on dynamic_id. Each method runs one
 * statement on a database the caller supplies.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.util.Helper;

import java.util.ArrayList;

/**
 * 动态表
 * 
 */
public class DynamicTable {
    private static final String TABLE_NAME = "friend_circle_table";
    /**
     * The index constants below are positions in this array and in every cursor, since the array
     * is both each query's projection and the column order CREATE_SQL declares.
     */
    private static final String[] COLUMNS = {"_id", "dynamic_id","user_id","_content","voice_url","voice_duration","create_location","create_time","visible_range","dynamic_type","share_url"};
    private static final int _ID = 0;
    private static final int DYNAMIC_ID = 1;
    private static final int USER_ID = 2;
    private static final int CONTENT = 3;
    private static final int VOICE_URL = 4;
    private static final int VOICE_DURATION = 5;
    private static final int CREATE_LOCATION = 6;
    private static final int CREATE_TIME = 7;
    private static final int VISIBLE_RANGE = 8;
    private static final int TYPE = 9;
    private static final int SHARE_URL = 10;
    /**
     * create_time and visible_range are text columns, so ordering by create_time compares strings,
     * not numbers or dates.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +"("+ COLUMNS[_ID] + " INTEGER PRIMARY KEY AUTOINCREMENT," 
                                     + COLUMNS[DYNAMIC_ID] +" INTEGER," + COLUMNS[USER_ID] + " INTEGER," + COLUMNS[CONTENT] + " VARCHAR,"
                                     + COLUMNS[VOICE_URL] + " VARCHAR,"  + COLUMNS[VOICE_DURATION] + " VARCHAR," 
                                     + COLUMNS[CREATE_LOCATION] + " VARCHAR,"+ COLUMNS[CREATE_TIME] + " VARCHAR,"
                                     + COLUMNS[VISIBLE_RANGE] + " VARCHAR, "
                                     + COLUMNS[TYPE] + " INTEGER," + COLUMNS[SHARE_URL] + " VARCHAR" +");";
    /**
     * 插入
     * @param db
     * @param dynamic
     * @return id
     */
    long insert(SQLiteDatabase db, DynamicItem dynamic) {

        // _id is omitted so SQLite assigns it; the returned row id is -1 on failure.
        ContentValues values = new ContentValues();
        values.put(COLUMNS[DYNAMIC_ID], dynamic.getDynamicID());
        values.put(COLUMNS[USER_ID], dynamic.getUserID());
        values.put(COLUMNS[CONTENT], dynamic.getContent());
        values.put(COLUMNS[VOICE_URL], dynamic.getVoiceURL());
        values.put(COLUMNS[VOICE_DURATION], dynamic.getVoiceDuration());
        values.put(COLUMNS[CREATE_LOCATION], dynamic.getCreateLocation());
        values.put(COLUMNS[CREATE_TIME], dynamic.getCreateTime());
        values.put(COLUMNS[VISIBLE_RANGE], dynamic.getVisibleRange());
        values.put(COLUMNS[TYPE], dynamic.getType());
        values.put(COLUMNS[SHARE_URL], dynamic.getShareUrl());
        return db.insert(TABLE_NAME, null, values);
    }
    
    /**
     * 删除DynamicItem
     * @param db
     * @param dynamicID
     * @return
     */
    int delete(SQLiteDatabase db,int dynamicID){
        String whereClause = COLUMNS[DYNAMIC_ID] + "=?";
        // Only rows of this table are removed; links in DynamicCategory and rows of the comment
        // table need their own deletes.
        String[] whereArgs = {""+ dynamicID};
        return db.delete(TABLE_NAME, whereClause, whereArgs);
    }
    
    /**
     * 更新DynamicItem id
     * @param db
     * @param dynamicID
     * @return
     */
    int updateID(SQLiteDatabase db,int dynamicID,int newDynamicId,String shareUrl){
        // Only rows of this table are rewritten. Comments keyed by the old id still carry the old
        // value.
        String clause = COLUMNS[DYNAMIC_ID] + "=?";
        // Every row with the old id is rewritten, and a null shareUrl is stored as NULL over any
        // previous URL.
        String[] whereArgs = {""+ dynamicID};
        ContentValues values = new ContentValues();
        values.put(COLUMNS[DYNAMIC_ID], newDynamicId);
        values.put(COLUMNS[SHARE_URL], shareUrl);
        return db.update(TABLE_NAME,values, clause, whereArgs);
    }
    /**
     * 查询动态是否存在
     * @param db
     * @param dynamicID
     * @return
     */
    boolean isExist(SQLiteDatabase db, int dynamicID){
        String selection =  COLUMNS[DYNAMIC_ID] + "=?";
        String[] selectionArgs = {dynamicID+""};
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);
        boolean exist = false;
        while (cursor.moveToNext()) {
            exist = true;
        }
        cursor.close();
        return exist;   
    }
    /**
     * 得到DynamicItem
     * @param db
     * @param dynamicID
     * @return DynamicItem
     */
    DynamicItem queryDynamic(SQLiteDatabase db, int dynamicID){
        String selection =  COLUMNS[DYNAMIC_ID] + "=?";
        String[] selectionArgs = {dynamicID+""};
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);
        // Null when no row matches; with several rows for one id the last row read wins.
        DynamicItem dynamic = null;
        while (cursor.moveToNext()) {
            dynamic = getDynamic(cursor);
        }
        cursor.close();
        return dynamic;   
    }
    
    /** 获取未上传的DynamicItem
     * @param db
     * @return
     */
    ArrayList<DynamicItem> queryUnSendDynamic(SQLiteDatabase db){
        // Ids below zero are the rows this method treats as not yet uploaded; ascending order puts
        // the most negative first, e.g. -5, -3, -1.
        String selection =  COLUMNS[DYNAMIC_ID] + "<?";
        String[] selectionArgs = {"0"};
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, COLUMNS[DYNAMIC_ID] + " ASC ");
        ArrayList<DynamicItem> dynamics = new ArrayList<DynamicItem>();
        while (cursor.moveToNext()) {
            DynamicItem dynamic = getDynamic(cursor);
            dynamics.add(dynamic);
        }
        cursor.close();
        return dynamics;   
    }
    /**获取未上传的DynamicItem(根据班级id)
     * @param db
     * @param classId
     * @return
     */
    ArrayList<DynamicItem> queryUnSendDynamic(SQLiteDatabase db,int classId){
        // create_location is matched with LIKE against %classId%, so the class id only has to
        // appear somewhere inside that text.
        String selection =  COLUMNS[DYNAMIC_ID] + "<? and " + COLUMNS[CREATE_LOCATION] + " like ?";
        String[] selectionArgs = {"0","%" + classId + "%"};
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, COLUMNS[DYNAMIC_ID] + " ASC ");
        ArrayList<DynamicItem> dynamics = new ArrayList<DynamicItem>();
        while (cursor.moveToNext()) {
            DynamicItem dynamic = getDynamic(cursor);
            dynamics.add(dynamic);
        }
        cursor.close();
        return dynamics;   
    }
    
    

    /**获取动态列表
     * @param db
     * @param currentPage
     * @param pageSize
     * @return
     */
    ArrayList<DynamicItem> queryDynamicList(SQLiteDatabase db,int currentPage, int pageSize) {
        // Only uploaded rows, those with an id above zero, are listed.
        String selection =  COLUMNS[DYNAMIC_ID] + ">?";
        String[] selectionArgs = {"0"};
        // Pages count from 1: page 1 gives offset 0, and page 3 with size 10 gives offset 20.
        String pageStr = " limit " + pageSize + " offset " + (currentPage-1)*pageSize;
        // The LIMIT/OFFSET text rides on the orderBy argument, which query appends after ORDER BY,
        // giving for example "ORDER BY create_time DESC limit 10 offset 20".
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, COLUMNS[CREATE_TIME] + " DESC "+pageStr);
        ArrayList<DynamicItem> dynamics = new ArrayList<DynamicItem>();
        while (cursor.moveToNext()) {
            DynamicItem dynamic = getDynamic(cursor);
            dynamics.add(dynamic);
        }
        cursor.close();
        return dynamics;
    }
    /**根据用户id 获取动态列表
     * @param db
     * @param userID
     * @param currentPage
     * @param pageSize
     * @return
     */
    ArrayList<DynamicItem> queryDynamicList(SQLiteDatabase db,int userID,int currentPage, int pageSize) {
        String pageStr = " limit " + pageSize + " offset " + (currentPage-1)*pageSize;
        // Same paging as the list above, narrowed to one user's uploaded rows.
        String selection =  COLUMNS[USER_ID] + "=? and " + COLUMNS[DYNAMIC_ID] + ">?";
        String[] selectionArgs = {String.valueOf(userID),"0"};
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, COLUMNS[CREATE_TIME] + " DESC "+pageStr);
        ArrayList<DynamicItem> dynamics = new ArrayList<DynamicItem>();
        while (cursor.moveToNext()) {
            DynamicItem dynamic = getDynamic(cursor);
            dynamics.add(dynamic);
        }
        cursor.close();
        return dynamics;
    }
    
    /**获取动态列表中id最小的dynamicid
     * @param db
     * @return
     */
    int getMinDynamicId(SQLiteDatabase db) {
        // Reads the whole table sorted by dynamic_id and keeps only the first row; with ids -3, -1
        // and 8 it returns -3, and an empty table gives 0.
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMNS[DYNAMIC_ID] + " ASC");
        int minID = 0;
        if (cursor.moveToNext()) {
            minID = cursor.getInt(DYNAMIC_ID);
        }
        cursor.close();
        return minID;
    }

    /**
     * Columns are read by fixed position, so the cursor must carry this table's columns in COLUMNS
     * order; _id is not copied.
     */
    private DynamicItem getDynamic(Cursor cursor) {
        DynamicItem dynamic = new DynamicItem();
        dynamic.setDynamicID(cursor.getInt(DYNAMIC_ID));
        dynamic.setUserID(cursor.getInt(USER_ID));
        dynamic.setContent(cursor.getString(CONTENT));
        dynamic.setVoiceURL(cursor.getString(VOICE_URL));
        dynamic.setVoiceDuration(cursor.getString(VOICE_DURATION));
        dynamic.setCreateLocation(cursor.getString(CREATE_LOCATION));
        dynamic.setCreateTime(cursor.getString(CREATE_TIME));
        dynamic.setVisibleRange(cursor.getString(VISIBLE_RANGE));
        dynamic.setType(cursor.getInt(TYPE));
        dynamic.setShareUrl(cursor.getString(SHARE_URL));
        return dynamic;
    }
    
    /**获取动态列表(根据classId)
     * @param db
     * @return
     */
    ArrayList<DynamicItem> queryDynamicListOfClassId(SQLiteDatabase db,String classId,int currentPage,int pageSize){
        String pageStr = " limit " + pageSize + " offset " + (currentPage-1)*pageSize;
        // The table-qualified star returns columns in the table's declared order, which CREATE_SQL
        // builds from COLUMNS, so getDynamic's positions fit the joined rows. The join yields one
        // row per matching link, and create_time needs no table prefix because only this table has
        // that column.
        String sqlStr = "SELECT " + TABLE_NAME + ".* FROM " + TABLE_NAME + ", " + DynamicCategory.TABLE_NAME +" WHERE " + DynamicCategory.TABLE_NAME + "." +DynamicCategory.COLUMNS[DynamicCategory.DYNAMIC_ID] + " = "  
                        + TABLE_NAME + "." + COLUMNS[DYNAMIC_ID] + " and " + DynamicCategory.TABLE_NAME + "." + DynamicCategory.COLUMNS[DynamicCategory.CLASS_ID] + " = ? and "
                        + TABLE_NAME + "." + COLUMNS[DYNAMIC_ID] + " >? " + " ORDER BY " +COLUMNS[CREATE_TIME]+ " DESC " +pageStr;
        // Logs the statement text only; the bound class id does not appear in it.
        Helper.log("sqlStr:" + sqlStr);
        String[] selectionArgs = {classId,"0"};
        // rawQuery binds classId to the first placeholder and "0" to the id threshold, in that
        // order.
        Cursor cursor = db.rawQuery(sqlStr,selectionArgs);
        ArrayList<DynamicItem> dynamics = new ArrayList<DynamicItem>();
        while (cursor.moveToNext()) {
            DynamicItem dynamic = getDynamic(cursor);
            dynamics.add(dynamic);
        }
        cursor.close();
        return dynamics;
        
    }
    
}
