/*
 * Stores and reads study picture rows in one SQLite table, mapping each item's fields to columns
 * and back. The caller supplies an open database. Lookups, deletes and the duplicate check all
 * match on study_id, which holds the item's own id. _id is an autoincrement row key that only
 * clearAll resets.
 */
package com.norvetra.activity.study.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.activity.study.model.StudyPictureItem;

import java.util.ArrayList;

public class StudyPictureTable {

	final static String TABLE_NAME = "study_picture_cache_table";
	
	/**
	 * Positions into COLUMNS. Cursors here read by these indices, which works only because every
	 * query asks for COLUMNS in this same order.
	 */
	public static final int ID = 0;
	public static final int STUDY_ID = 1;
	public static final int TITLE = 2;
	public static final int FILE_TYPE = 3;
	public static final int FILE_PATH = 4;
	public static final int DURATION = 5;
	public static final int IMAGE_URL = 6;
	public static final int RES_ID = 7;
	public static final int CREATE_TIME = 8;
	
	final static String[] COLUMNS = { "_id", "study_id", "title", "file_type",
		"file_path", "duration", "image_url", "res_id", "time_id"};
	
	public final static String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_NAME + " (" 
		+ COLUMNS[ID] 		+ " INTEGER PRIMARY KEY AUTOINCREMENT"
		+","+ COLUMNS[STUDY_ID] 	+ " INTEGER"
		+","+ COLUMNS[TITLE] 		+ " VARCHAR"
		+","+ COLUMNS[FILE_TYPE] 	+ " INT"
		+","+ COLUMNS[FILE_PATH] 	+ " VARCHAR"
		+","+ COLUMNS[DURATION] 	+ " VARCHAR"
		+","+ COLUMNS[IMAGE_URL] 	+ " VARCHAR"
		+","+ COLUMNS[RES_ID] 		+ " INTEGER"
		+ "," + COLUMNS[CREATE_TIME]	+ " VARCHAR"
		+ ")";

	private SQLiteDatabase database;

	StudyPictureTable( SQLiteDatabase mSQLiteDatabase ) {
		this.database = mSQLiteDatabase;
	}

	/**
	 * _id is left out so SQLite assigns it; returns the new row id, or -1 if SQLiteDatabase.insert
	 * fails.
	 */
	long insert(StudyPictureItem mStudyPicture) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[STUDY_ID], 	mStudyPicture.getId());
		values.put(COLUMNS[TITLE], 		mStudyPicture.getTitle());
		values.put(COLUMNS[FILE_TYPE], 	mStudyPicture.getFileType());
		values.put(COLUMNS[FILE_PATH], 	mStudyPicture.getUrlPath());
		values.put(COLUMNS[DURATION], 	mStudyPicture.getDuration());
		values.put(COLUMNS[IMAGE_URL], 	mStudyPicture.getImageUrl());
		values.put(COLUMNS[RES_ID],		mStudyPicture.getResId());
		values.put(COLUMNS[CREATE_TIME],mStudyPicture.getTime());
		return database.insert(TABLE_NAME, null, values);
	}
	
	/**
	 * True when at least one row has this study id; only the cursor's first row is checked.
	 */
	boolean isExist( int id ) {
		String[] selectionArgs = { String.valueOf( id ) };
		String selection = COLUMNS[STUDY_ID] +"=?";
		
		Cursor cursor = database.query(TABLE_NAME, StudyPictureTable.COLUMNS, selection,
				selectionArgs, null, null, null);
		boolean isExist = cursor.moveToNext();
		cursor.close();
		return isExist;
	}
	
	/**
	 * Returns the number of rows removed, which can be more than one if insert was called directly
	 * for the same id.
	 */
	int delete( int id ) {
		String[] whereArgs = { String.valueOf( id ) };
		String whereClause = COLUMNS[STUDY_ID] + "=?";
		return database.delete( TABLE_NAME, whereClause, whereArgs );
	}
	
	void clearAll() {
		String sql = "delete from " + TABLE_NAME;
		database.execSQL(sql);
		
		// Resetting the sqlite_sequence entry makes the next autoincrement _id start from 1 again;
		// without it, ids continue from the old maximum.
		sql = "update sqlite_sequence SET seq = 0 where name ='" + TABLE_NAME + "'";
		database.execSQL(sql);
	}
	
	/**
	 * Sorting by study_id ascending puts the smallest id in the first row; an empty table returns
	 * 0.
	 */
	int getMinDynamicId() {
		Cursor cursor = database.query( TABLE_NAME, COLUMNS, null, null, null, null
				, COLUMNS[STUDY_ID] + " ASC" );
		int ret = 0;
		if( cursor.moveToNext() ) {
			ret = cursor.getInt( STUDY_ID );
		}
		cursor.close();
		return ret;
	}

	/**
	 * Returns the first row with this study id as a new item, or null when none matches.
	 */
	StudyPictureItem queryById( String keyId  ) {
		String selection = COLUMNS[STUDY_ID] +"=?";
		String[] selectionArgs = { String.valueOf( keyId ) };

		Cursor cursor = database.query( TABLE_NAME, COLUMNS, selection
				, selectionArgs, null, null, null);
		StudyPictureItem mStudyPicture = new StudyPictureItem();
		if(  cursor.moveToNext() ) {	
			mStudyPicture.setId( String.valueOf( cursor.getInt(STUDY_ID)) );
			mStudyPicture.setTitle(cursor.getString(TITLE));
			mStudyPicture.setFileType(cursor.getInt(FILE_TYPE));
			mStudyPicture.setUrlPath(cursor.getString(FILE_PATH));
			mStudyPicture.setDuration(cursor.getString(DURATION));
			mStudyPicture.setImageUrl(cursor.getString(IMAGE_URL));
			mStudyPicture.setResId( cursor.getInt(RES_ID));
			mStudyPicture.setTime(cursor.getString(CREATE_TIME));
		}else {
			mStudyPicture = null;
		}
		cursor.close();
		return mStudyPicture;
	}
	
	/**
	 * Sorts by time_id descending, compared as text because the column is VARCHAR, e.g. "9" sorts
	 * before "10".
	 */
	ArrayList<StudyPictureItem> query() {
		Cursor cursor = database.query( TABLE_NAME, COLUMNS, null, null, null, null
				, COLUMNS[CREATE_TIME] + " DESC " );
		ArrayList<StudyPictureItem> itemList = new ArrayList<StudyPictureItem>();
		while( cursor.moveToNext() ) {
			StudyPictureItem mStudyPicture = new StudyPictureItem();
			mStudyPicture.setId( String.valueOf( cursor.getInt(STUDY_ID)) );
			mStudyPicture.setTitle(cursor.getString(TITLE));
			mStudyPicture.setFileType(cursor.getInt(FILE_TYPE));
			mStudyPicture.setUrlPath(cursor.getString(FILE_PATH));
			mStudyPicture.setDuration(cursor.getString(DURATION));
			mStudyPicture.setImageUrl(cursor.getString(IMAGE_URL));
			mStudyPicture.setResId( cursor.getInt(RES_ID));
			mStudyPicture.setTime(cursor.getString(CREATE_TIME));
			
			itemList.add( mStudyPicture );
		}
		cursor.close();
		return itemList;
	}
}
