/*
 * Keeps study picture records in a separate SQLite database for each person, named from the person
 * id. The constructor opens that database once and hands it to a table helper, which the other
 * methods use. close releases the helper.
 */
package com.norvetra.activity.study.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.database.DatabaseHelper;

import java.util.ArrayList;

public class StudyPictureCache {

	private DatabaseHelper databaseHelper;
	private SQLiteDatabase database;
	private StudyPictureTable studyTable;
	
	public StudyPictureCache(Context context, String personId ) {
		databaseHelper = new DatabaseHelper(context, "PictureCache_" + personId);
		database = databaseHelper.getWritableDatabase();
		studyTable = new StudyPictureTable(database);
	}
	
	public void close() {
		if( null != databaseHelper ) {
			databaseHelper.close();
		}
	}
	
	public void insert( StudyPictureItem mStudyPicture) {
		// Inserts only when no row has this study id, so repeated inserts of one item keep one
		// row.
		if (!studyTable.isExist( Integer.valueOf(mStudyPicture.getId()) )) {
			studyTable.insert(mStudyPicture);
		}
	}
	
	public void delete( StudyPictureItem mStudyPicture ) {
		studyTable.delete( Integer.valueOf(mStudyPicture.getId()) );
	}

	public void clearAll() {
		studyTable.clearAll();
	}
	
	public StudyPictureItem getStudyItem( String id ) {
		return studyTable.queryById( id);
	}
	
	public int getMinDynamicId() {
		int ret = studyTable.getMinDynamicId();
		// Returns one below the smallest study id, e.g. 5 gives 4; an empty table gives -1.
		return ret == 0 ? -1 : ret - 1;
	}
	
	public ArrayList<StudyPictureItem> query() {
		return studyTable.query();
	}
}
