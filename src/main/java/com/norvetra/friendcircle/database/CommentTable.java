/*
 * Stores the comments and praises of dynamics in the SQLite table comment_table and reads them
 * back as DynamicComment objects. Each row holds the owning dynamic_id beside the comment's own
 * comment_id, so queries select either all rows of one dynamic or one comment by its id. Every
 * method takes an open SQLiteDatabase from the caller and runs one statement on it, and the table
 * must first be created with CREATE_SQL. A praise is stored as a row whose comment_type equals
 * CommentType.PRAISE.type, which is how isPraise tells it apart from other comments.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.friendcircle.model.CommentType;
import com.norvetra.friendcircle.model.DynamicComment;

import java.util.ArrayList;

/**
 * 评论表CRUD类
 * 
 */
public class CommentTable {
    private static final String TABLE_NAME = "comment_table";
    /**
     * The index constants below are positions in this array, and the array is the projection of
     * every query, so they also serve as cursor column positions; reordering one means reordering
     * the other.
     */
    private static final String[] COLUMNS = {"_id", "dynamic_id","comment_id","user_id","_content","voice_url","voice_duration","create_time","comment_type"};
    private static final int _ID = 0;
    private static final int DYNAMIC_ID = 1;
    private static final int COMMENT_ID = 2;
    private static final int USER_ID = 3;
    private static final int CONTENT = 4;
    private static final int VOICE_URL = 5;
    private static final int VOICE_DURATION = 6;
    private static final int CREATE_TIME = 7;
    private static final int COMMENT_TYPE = 8;
  
    /**
     * comment_id has no UNIQUE constraint, so nothing stops a second row with the same comment id;
     * the lookups below tolerate several matches.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +" (" + COLUMNS[_ID] +
            " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMNS[DYNAMIC_ID] +" INTEGER," + COLUMNS[COMMENT_ID] + " INTEGER," + COLUMNS[USER_ID] + " INTEGER," +
            COLUMNS[CONTENT] + " VARCHAR," + COLUMNS[VOICE_URL] + " VARCHAR,"  + COLUMNS[VOICE_DURATION] 
            + " VARCHAR," + COLUMNS[CREATE_TIME] + " VARCHAR,"+ COLUMNS[COMMENT_TYPE] + " INTEGER);";
    /**
     * 插入
     * @param db
     * @param dynamicID
     * @param comment
     * @return  id
     */
    long insertComment(SQLiteDatabase db,int dynamicID,DynamicComment comment){
        // _id is left out so SQLite assigns it; the returned value is that new row id, or -1 if
        // the insert fails.
        ContentValues values =new ContentValues();
        values.put(COLUMNS[DYNAMIC_ID], dynamicID);
        values.put(COLUMNS[COMMENT_ID], comment.getCommentID());
        values.put(COLUMNS[USER_ID], comment.getUserID());
        values.put(COLUMNS[CONTENT], comment.getContent());
        values.put(COLUMNS[VOICE_URL], comment.getVoiceURL());
        values.put(COLUMNS[VOICE_DURATION], comment.getVoiceDuration());
        values.put(COLUMNS[CREATE_TIME], comment.getCreateTime());
        values.put(COLUMNS[COMMENT_TYPE], comment.getType());
        return db.insert(TABLE_NAME, null, values);
    }
    
    /** 
     * 删除评论
     * @param db
     * @param commentId
     * @return 
     */
    int deleteComment(SQLiteDatabase db,int commentId){
        
        String whereClause = COLUMNS[COMMENT_ID] + "=?";
        // The id is bound as text, and SQLite applies the INTEGER column's affinity when
        // comparing, so "42" still matches a stored 42. Every row with this comment_id is removed
        // and the count is returned.
        String[] whereArgs = {String.valueOf(commentId)};
        return db.delete(TABLE_NAME, whereClause, whereArgs);
    }
    
    /**
     * 根据动态id删除所有评论
     * @param db
     * @param dynamicID
     * @return
     */
    int deleteByDynamicId(SQLiteDatabase db, String dynamicID){
        String whereClause = COLUMNS[DYNAMIC_ID] + "=?";
        // The id arrives as a string and is bound unchanged; all comments of that dynamic go in
        // one statement.
        String[] whereArgs = {dynamicID}; 
        return db.delete(TABLE_NAME, whereClause, whereArgs);
    }
    /**
     * 获取动态下评论 
     * @param db
     * @param dynamicID
     * @return
     */
    ArrayList<DynamicComment> queryComments(SQLiteDatabase db, int dynamicID){
        String selection =  COLUMNS[DYNAMIC_ID] + "=?";
        String[] selectionArgs = {dynamicID+""};
        // Sorting by comment_id ASC returns the comments in id order, not by create_time.
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, COLUMNS[COMMENT_ID] + " ASC");
        ArrayList<DynamicComment> comments = new ArrayList<DynamicComment>();
        // An unknown dynamic yields an empty list, not null; each row's _id and dynamic_id are not
        // copied into the object.
        while (cursor.moveToNext()) {
            DynamicComment comment = new DynamicComment();
            comment.setCommentID(cursor.getInt(COMMENT_ID));
            comment.setUserID(cursor.getInt(USER_ID));
            comment.setContent(cursor.getString(CONTENT));
            comment.setVoiceURL(cursor.getString(VOICE_URL));
            comment.setVoiceDuration(cursor.getString(VOICE_DURATION));
            comment.setCreateTime(cursor.getString(CREATE_TIME));
            comment.setType(cursor.getInt(COMMENT_TYPE));
            comments.add(comment);
        }
        cursor.close();
        return comments;
    }
    /**
     *  获取Comment
     * @param db
     * @param commentID
     * @return DynamicComment
     */
    DynamicComment queryComment(SQLiteDatabase db,int commentID){
        String selection = COLUMNS[COMMENT_ID] + "=?";
        String[] selectionArgs = {String.valueOf(commentID)};
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);
        // Stays null when no row matches; if several rows share the id, each pass replaces the
        // object, so the last row read is returned.
        DynamicComment comment = null;
        while (cursor.moveToNext()) {
            comment = new DynamicComment();
            comment.setCommentID(cursor.getInt(COMMENT_ID));
            comment.setUserID(cursor.getInt(USER_ID));
            comment.setContent(cursor.getString(CONTENT));
            comment.setVoiceURL(cursor.getString(VOICE_URL));
            comment.setVoiceDuration(cursor.getString(VOICE_DURATION));
            comment.setCreateTime(cursor.getString(CREATE_TIME));
            comment.setType(cursor.getInt(COMMENT_TYPE));
        }
        cursor.close();
        return comment;
    }
    /**
     * 获取是否点赞
     * @param db
     * @param dynamicID
     * @param userID
     * @return
     */
    boolean isPraise(SQLiteDatabase db,int dynamicID,int userID) {
        // A row counts only when the dynamic, the user and the praise type all match.
        String selection = COLUMNS[DYNAMIC_ID] + "=? and " + COLUMNS[USER_ID] + "=? and " +COLUMNS[COMMENT_TYPE] + "=?" ;
        String[] selectionArgs = {dynamicID+"",String.valueOf(userID),CommentType.PRAISE.type + ""};
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);
        boolean praise = false;
        // One matching row is enough to return true; the loop still walks any further rows without
        // using them.
        while (cursor.moveToNext()) {
            praise = true;
        }
        cursor.close();
        return praise;
    }
    /** 评论是否已经存在
     * @param db
     * @param commentID
     * @return
     */
    boolean isExist(SQLiteDatabase db,int commentID) {
        String selection = COLUMNS[COMMENT_ID] + "=?";
        String[] selectionArgs = {String.valueOf(commentID)};
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);
        boolean isExist = false;
        while (cursor.moveToNext()) {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }
}
