/*
 * Opens a SQLite database for each user at schema version 2. On first use it creates the
 * friend-circle, chat and study tables, and it adds the study picture table when a version 1
 * database is upgraded.
 */
package com.norvetra.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvetra.activity.study.database.StudyPictureTable;
import com.norvetra.activity.study.database.StudyTable;
import com.norvetra.chat.database.ChatTable;
import com.norvetra.chat.database.LinkTable;
import com.norvetra.friendcircle.database.CommentTable;
import com.norvetra.friendcircle.database.DynamicCategory;
import com.norvetra.friendcircle.database.DynamicImageTable;
import com.norvetra.friendcircle.database.DynamicTable;
import com.norvetra.friendcircle.database.DynamicVideoTable;
import com.norvetra.friendcircle.database.FriendTable;
import com.norvetra.util.Helper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final int CURRENT_VERSION = 2;
	private static final int OLD_VERSION = 1;
	 
	public DatabaseHelper(Context context, String dbName) {
		// The file name includes dbName, so each value gets its own database: user1 opens
		// yzlt_user1_norvetra.db.
		super(context, "yzlt_"+dbName+"_norvetra.db", null, CURRENT_VERSION);
	}

 
	@Override
	public void onCreate(SQLiteDatabase db) {
		Helper.log("onCreate");
		// A failing statement skips the rest and is thrown on, so the creation is rolled back and
		// the database is not marked current.
		try {

			db.execSQL(FriendTable.CREATE_SQL);
			db.execSQL(DynamicTable.CREATE_SQL);
			db.execSQL(CommentTable.CREATE_SQL);
			db.execSQL(DynamicVideoTable.CREATE_SQL);
			db.execSQL(DynamicImageTable.CREATE_SQL);
			db.execSQL(DynamicCategory.CREATE_SQL);			
			db.execSQL(ChatTable.CREATE_SQL);
			db.execSQL(LinkTable.CREATE_SQL);
			db.execSQL(StudyTable.CREATE_SQL);
			db.execSQL(StudyPictureTable.CREATE_SQL);

		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Helper.log("onUpgrade oldVersion:" + oldVersion +", " + newVersion);
		// Only the step from version 1 to 2 is handled, and it creates the study picture table.
		// Any other pair of versions leaves the schema unchanged.
		if(oldVersion == OLD_VERSION && newVersion == CURRENT_VERSION){			
			db.execSQL(StudyPictureTable.CREATE_SQL);		
		} 
	}
	

}
