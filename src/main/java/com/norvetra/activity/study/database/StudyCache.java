package com.norvetra.activity.study.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * The study items a person has downloaded, one database file per person.
 */
public class StudyCache {

	private DatabaseHelper databaseHelper;
	private SQLiteDatabase database;
	private StudyTable studyTable;

	public StudyCache(Context context, String personId ) {
		databaseHelper = new DatabaseHelper(context, "StudyCache_" + personId);
		database = databaseHelper.getWritableDatabase();
		studyTable = new StudyTable(database);
	}

	public void close() {
		if( null != databaseHelper ) {
			databaseHelper.close();
		}
	}

	/**
	 * An item downloaded again is not added a second time. The id must parse as an integer.
	 */
	public void insert( StudyItem mStudyItem ) {
		if (!studyTable.isExist( Integer.valueOf(mStudyItem.getId()) )) {
			studyTable.insert(mStudyItem);
		}
	}

	public void delete( StudyItem mStudyItem ) {
		studyTable.delete( Integer.valueOf(mStudyItem.getId()) );
	}

	public void clearAll() {
		studyTable.clearAll();
	}

	public ArrayList<StudyItem> query() {
		return studyTable.query();
	}
}
