package com.norvetra.activity.study.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.activity.study.model.StudyItem;

import java.util.ArrayList;

/**
 * The downloaded study items. Rows are matched by study_id, not by the autoincrement _id.
 */
public class StudyTable {

	final static String TABLE_NAME = "study_cache_table";

	/**
	 * Positions in COLUMNS. Every query projects COLUMNS in this order, so they are also cursor
	 * column indexes.
	 */
	public static final int ID = 0;
	public static final int STUDY_ID = 1;
	public static final int TITLE = 2;
	public static final int FILE_TYPE = 3;
	public static final int FILE_PATH = 4;
	public static final int DURATION = 5;
	public static final int IMAGE_URL = 6;

	final static String[] COLUMNS = { "_id", "study_id", "title", "file_type",
		"file_path", "duration", "image_url" };

	public final static String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_NAME + " ("
		+ COLUMNS[ID] 		+ " INTEGER PRIMARY KEY AUTOINCREMENT"
		+","+ COLUMNS[STUDY_ID] 	+ " INTEGER"
		+","+ COLUMNS[TITLE] 		+ " VARCHAR"
		+","+ COLUMNS[FILE_TYPE] 	+ " INT"
		+","+ COLUMNS[FILE_PATH] 	+ " VARCHAR"
		+","+ COLUMNS[DURATION] 	+ " VARCHAR"
		+","+ COLUMNS[IMAGE_URL] 	+ " VARCHAR"
		+ ")";

	private SQLiteDatabase database;

	StudyTable( SQLiteDatabase mSQLiteDatabase ) {
		this.database = mSQLiteDatabase;
	}

	long insert(StudyItem mStudyItem) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[STUDY_ID], 	mStudyItem.getId());
		values.put(COLUMNS[TITLE], 		mStudyItem.getTitle());
		values.put(COLUMNS[FILE_TYPE], 	mStudyItem.getFileType());
		values.put(COLUMNS[FILE_PATH], 	mStudyItem.getUrlPath());
		values.put(COLUMNS[DURATION], 	mStudyItem.getDuration());
		values.put(COLUMNS[IMAGE_URL], 	mStudyItem.getImageUrl());
		return database.insert(TABLE_NAME, null, values);
	}

	boolean isExist( int id ) {
		String[] selectionArgs = { String.valueOf( id ) };
		String selection = COLUMNS[STUDY_ID] +"=?";

		Cursor cursor = database.query(TABLE_NAME, COLUMNS, selection,
				selectionArgs, null, null, null);
		boolean isExist = cursor.moveToNext();
		cursor.close();
		return isExist;
	}

	int delete( int id ) {
		String[] whereArgs = { String.valueOf( id ) };
		String whereClause = COLUMNS[STUDY_ID] + "=?";
		return database.delete( TABLE_NAME, whereClause, whereArgs );
	}

	void clearAll() {
		database.delete(TABLE_NAME, null, null);

		// Resets the AUTOINCREMENT counter so that _id starts again at 1 after clearing.
		ContentValues values = new ContentValues();
		values.put("seq", 0);
		database.update("sqlite_sequence", values, "name=?", new String[] { TABLE_NAME });
	}

	/**
	 * Newest download first.
	 */
	ArrayList<StudyItem> query() {
		Cursor cursor = database.query( TABLE_NAME, COLUMNS, null, null, null, null
				, COLUMNS[ID] + " DESC" );
		ArrayList<StudyItem> itemList = new ArrayList<StudyItem>();
		while( cursor.moveToNext() ) {
			StudyItem mStudyItem = new StudyItem();
			mStudyItem.setId( String.valueOf( cursor.getInt(STUDY_ID)) );
			mStudyItem.setTitle(cursor.getString(TITLE));
			mStudyItem.setFileType(cursor.getInt(FILE_TYPE));
			mStudyItem.setUrlPath(cursor.getString(FILE_PATH));
			mStudyItem.setDuration(cursor.getString(DURATION));
			mStudyItem.setImageUrl(cursor.getString(IMAGE_URL));
			itemList.add( mStudyItem );
		}
		cursor.close();
		return itemList;
	}
}
