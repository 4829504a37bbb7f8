/*
 * Stores and queries chat messages in one SQLite table, through a SQLiteDatabase passed in by the
 * caller. Each ChatItem is turned into ContentValues by getContentValue for inserts and full
 * updates. Each result row is rebuilt by getChatItemByCursor, which reads columns by position, so
 * the index constants, COLUMNS and the CREATE_SQL column order must stay aligned. Conversation
 * queries match both directions of a sender/receiver pair, and most lookups use chat_id rather
 * than the _id row key. Every non-private operation first checks that the database is open and
 * returns a fallback value instead of touching it.
 */
package com.norvetra.chat.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.chat.model.ChatItem;

import java.util.ArrayList;

public class ChatTable {

	static final String TABLE_NAME = "jx_chat_table";
	/**
	 * Each entry's position must equal its index constant below, because rows are read with
	 * cursor.getInt(CHAT_ID) and similar calls rather than by column name.
	 */
	static final String[] COLUMNS = new String[] { "_id", "chat_id", "sender_id", "receiver_id", "content", "date", "file_type", "file_path", "duration", "send_type",
			"time_show", "p_width", "p_height", "small_url", "un_read" };

	public static final int ID = 0;
	public static final int CHAT_ID = 1;
	public static final int SENDER_ID = 2;
	public static final int RECEIVER_ID = 3;
	public static final int CONTENT = 4;
	public static final int DATE = 5;
	public static final int FILE_TYPE = 6;
	public static final int FILE_PATH = 7;
	public static final int DURATION = 8;
	public static final int SEND_TYPE = 9;
	public static final int TIME_SHOW = 10;
	public static final int PICTURE_WIDTH = 11;
	public static final int PICTURE_HEIGHT = 12;
	public static final int SMALL_IAMGE = 13;
	public static final int UN_READ = 14;

	/**
	 * Builds the columns in COLUMNS order, so SELECT * in getListCursor returns them at the
	 * positions the index constants expect; sender and receiver ids are VARCHAR and are compared
	 * as strings.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMNS[ID] + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMNS[CHAT_ID] + " INTEGER, "
			+ COLUMNS[SENDER_ID] + " VARCHAR," + COLUMNS[RECEIVER_ID] + " VARCHAR," + COLUMNS[CONTENT] + " VARCHAR," + COLUMNS[DATE] + " VARCHAR," + COLUMNS[FILE_TYPE] + " INT," + COLUMNS[FILE_PATH] + " VARCHAR,"
			+ COLUMNS[DURATION] + " INT," + COLUMNS[SEND_TYPE] + " INT," + COLUMNS[TIME_SHOW] + " INT," + COLUMNS[PICTURE_WIDTH] + " INT," + COLUMNS[PICTURE_HEIGHT] + " INT," + COLUMNS[SMALL_IAMGE] + " VARCHAR," + COLUMNS[UN_READ]
			+ " INT)";
	/**
	 * These three statements add the image-size and thumbnail columns to an existing table; SQLite
	 * appends added columns after the existing ones.
	 */
	public static final String ADD_WIDTH_COLUMN_SQL = "ALTER  TABLE  " + TABLE_NAME + "  ADD COLUMN  " + COLUMNS[PICTURE_WIDTH] + " INTEGER";
	public static final String ADD_HEIGHT_COLUMN_SQL = "ALTER  TABLE  " + TABLE_NAME + "  ADD COLUMN  " + COLUMNS[PICTURE_HEIGHT] + " INTEGER";
	public static final String ADD_SMALL_IMAGE_COLUMN_SQL = "ALTER  TABLE  " + TABLE_NAME + "  ADD COLUMN  " + COLUMNS[SMALL_IAMGE] + " VARCHAR";

	private SQLiteDatabase database;

	/**
	 * The class only stores this handle and never opens or closes it.
	 */
	ChatTable(SQLiteDatabase mSQLiteDatabase) {
		database = mSQLiteDatabase;
	}

	long insert(ChatItem mChatItem) {
		ContentValues values = getContentValue(mChatItem);

		// Returns the new row id, or -1 when the database is closed, which is the same value
		// SQLiteDatabase.insert returns on failure.
		return isClosed() ? -1 : database.insert(TABLE_NAME, null, values);
	}

	int deleteByChatId(int chatId) {
		String[] whereArgs = { String.valueOf(chatId) };
		String whereClause = COLUMNS[CHAT_ID] + "=?";
		return isClosed() ? -1 : database.delete(TABLE_NAME, whereClause, whereArgs);
	}

	int delete(String sendId, String recevierId) {
		String[] selectionArgs = { sendId, recevierId, recevierId, sendId };
		// SQL binds AND tighter than OR, so this reads as (sender=a AND receiver=b) OR (sender=b
		// AND receiver=a) and deletes both directions of the conversation.
		String selection = COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID] + "=?" + " OR " + COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID] + "=?";
		return isClosed() ? -1 : database.delete(TABLE_NAME, selection, selectionArgs);
	}

	/**
	 * Rewrites file_type and content on every row with this chat_id and returns the number of rows
	 * changed.
	 */
	int updateFileType(int chatID, int fileType, String content) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[FILE_TYPE], fileType);
		values.put(COLUMNS[CONTENT], content);
		String[] selectionArgs = { String.valueOf(chatID) };
		String selection = COLUMNS[CHAT_ID] + "=?";

		return isClosed() ? -1 : database.update(TABLE_NAME, values, selection, selectionArgs);
	}

	/**
	 * Overwrites every column except _id, including chat_id with the same value, on rows whose
	 * chat_id equals the item's.
	 */
	int update(ChatItem mChatItem) {
		ContentValues values = getContentValue(mChatItem);
		String[] selectionArgs = { String.valueOf(mChatItem.getChatID()) };
		String selection = COLUMNS[CHAT_ID] + "=?";

		return isClosed() ? -1 : database.update(TABLE_NAME, values, selection, selectionArgs);
	}

	/**
	 * Re-keys rows: with oldChatId 7 and chatId 42, each row whose chat_id is 7 gets chat_id 42
	 * and the new send_type, and a later lookup by 7 finds nothing.
	 */
	int update(int oldChatId, int chatId, int sendState) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[CHAT_ID], chatId);
		values.put(COLUMNS[SEND_TYPE], sendState);
		String[] whereArgs = { String.valueOf(oldChatId) };
		String whereClause = COLUMNS[CHAT_ID] + "=?";
		return isClosed() ? -1 : database.update(TABLE_NAME, values, whereClause, whereArgs);
	}

	int update(int chatId, boolean unRead) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[UN_READ], unRead ? 1 : 0);

		String[] whereArgs = { String.valueOf(chatId) };
		String whereClause = COLUMNS[CHAT_ID] + "=?";
		return isClosed() ? -1 : database.update(TABLE_NAME, values, whereClause, whereArgs);
	}

	boolean chatItemIsExist(int chatId) {
		boolean exist = false;
		Cursor mCursor;
		String[] selectionArgs = { String.valueOf(chatId) };
		String selection = COLUMNS[CHAT_ID] + "=?";

		if (!isClosed()) {
			mCursor = database.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);
			// True as soon as one matching row exists; duplicates are not counted.
			exist = mCursor.moveToNext();
			mCursor.close();
		}

		return exist;
	}

	ChatItem getChatItemById(int chatId) {
		Cursor mCursor;
		ChatItem mChatItem = null;
		String[] selectionArgs = { String.valueOf(chatId) };
		String selection = COLUMNS[CHAT_ID] + "=?";

		if (!isClosed()) {
			mCursor = database.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);
			// With duplicate chat_ids, only the first row returned is used; the query has no ORDER
			// BY.
			if (mCursor.moveToNext()) {
				mChatItem = getChatItemByCursor(mCursor);
			}
			mCursor.close();
		}

		return mChatItem;
	}

	/**
	 * @功能描述 ：分页查询
	 */
	ArrayList<ChatItem> getChatList(String sendId, String receiverId, int currentPage, int pageSize) {
		ArrayList<ChatItem> mChatList = new ArrayList<ChatItem>();
		Cursor mCursor = getListCursor(sendId, receiverId, currentPage, pageSize);

		if (mCursor != null) {
			// The cursor is newest-first (chat_id DESC), so inserting each item at index 0 leaves
			// the page in ascending chat_id order.
			while (mCursor.moveToNext()) {
				ChatItem mChatItem = getChatItemByCursor(mCursor);
				mChatList.add(0, mChatItem);
			}
			mCursor.close();
		}
		return mChatList;
	}

	ArrayList<ChatItem> getChatList(String sendId, String receiverId) {
		ArrayList<ChatItem> mChatList = new ArrayList<ChatItem>();
		Cursor mCursor = getListCursor(sendId, receiverId);
		// Unlike the paged overload, which returns an empty list, this one returns null when the
		// database is closed.
		if (mCursor == null) {
			return null;
		}
		while (mCursor.moveToNext()) {
			ChatItem mChatItem = getChatItemByCursor(mCursor);
			mChatList.add(mChatItem);
		}
		mCursor.close();
		return mChatList;
	}

	String queryLastShowTime(String myID,String friendId) {
		Cursor mCursor;
		String sqlStr = "SELECT " + COLUMNS[DATE] + " FROM " + TABLE_NAME + " WHERE (" + COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID] + "=? AND " + COLUMNS[TIME_SHOW]
				+ "=1) OR (" + COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID] + "=? AND " + COLUMNS[TIME_SHOW] + "=1) order by " + COLUMNS[CHAT_ID] + " ASC";
		String[] selectionArgs = { myID, friendId, friendId, myID };
		String lastShowTime = "";
		if (!isClosed()) {
			mCursor = database.rawQuery(sqlStr, selectionArgs);
			if (mCursor.moveToLast()) {
				int columnIndex = mCursor.getColumnIndex(COLUMNS[DATE]);
				lastShowTime = mCursor.getString(columnIndex);
			}
			mCursor.close();
		}
		// Empty string means no matching row or a closed database.
		return lastShowTime;
	}

	ChatItem queryLastItem(String sendId, String reciverId) {
		Cursor mCursor;
		String selection = COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID] + "=?" + " OR " + COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID] + "=?";
		String[] selectionArgs = { sendId, reciverId, reciverId, sendId };
		ChatItem mChatItem = null;
		if (!isClosed()) {
			// Ordered by _id, not chat_id, so the last row is the one with the highest _id, which
			// AUTOINCREMENT assigns in insertion order.
			mCursor = database.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, COLUMNS[ID] + " ASC");
			if (mCursor.moveToLast()) {
				mChatItem = getChatItemByCursor(mCursor);
			}
			mCursor.close();
		}
		return mChatItem;
	}

	ArrayList<ChatItem> queryPrgressState(String myID,String friendId, int prgressState) {
		ArrayList<ChatItem> itemList = null;
		ChatItem chatItem;

		// Unlike the other conversation queries, this matches one direction only: messages sent by
		// myID to friendId with the given send_type.
		String selection = COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID] + "=? AND " + COLUMNS[SEND_TYPE] + "=?";

		String[] selectionArgs = { myID, friendId, String.valueOf(prgressState) };

		if (!isClosed()) {
			Cursor mCursor = database.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);
			itemList = new ArrayList<ChatItem>();
			while (mCursor.moveToNext()) {
				chatItem = getChatItemByCursor(mCursor);
				itemList.add(chatItem);
			}
			mCursor.close();
		}

		// Null when the database is closed, otherwise a list that may be empty.
		return itemList;
	}

	/**
	 * This returns the smallest chat_id, or 0 when the table is empty or closed. getInt(CHAT_ID) reads
	 * chat_id because the projection is COLUMNS.
	 */
	int getMinLocationId() {
		int minID = 0;
		Cursor mCursor;

		if (!isClosed()) {
			// No WHERE clause, so the minimum spans every conversation in the table.
			mCursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMNS[CHAT_ID] + " ASC");

			if (mCursor.moveToNext()) {
				minID = mCursor.getInt(CHAT_ID);
			}
			mCursor.close();
		}

		return minID;
	}

	/**
	 * The highest chat_id of the conversation with userId, or 0.
	 */
	int getMaxChatId(String userId) {
		int maxId = 0;
		if (!isClosed()) {
			String[] selectionArgs = { userId, userId };
			// Matches rows where userId is on either side, and MAX returns exactly one row even
			// when nothing matches, so moveToNext succeeds.
			Cursor mCursor = database.rawQuery("SELECT MAX(" + COLUMNS[CHAT_ID] + ") FROM " + TABLE_NAME + " WHERE " + COLUMNS[SENDER_ID] + "=? OR " + COLUMNS[RECEIVER_ID] + "=?", selectionArgs);
			if (mCursor.moveToNext()) {
				maxId = mCursor.getInt(0);
			}
			mCursor.close();
		}
		return maxId;
	}

	private Cursor getListCursor(String sendId, String receiverId, int currentPage, int pageSize) {
		String CURSOR_SQL = "SELECT * FROM " + TABLE_NAME + " WHERE (" + COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID] + "=?) OR (" + COLUMNS[SENDER_ID] + "=? AND "
				+ COLUMNS[RECEIVER_ID] + "=?) order by " + COLUMNS[CHAT_ID] + " DESC limit " + pageSize + " offset " + ((currentPage - 1) * (pageSize)) + ";";
		String[] selectionArgs = { sendId, receiverId, receiverId, sendId };

		if (isClosed()) {
			return null;
		}

		return database.rawQuery(CURSOR_SQL, selectionArgs);
	}

	private Cursor getListCursor(String sendId, String receiverId) {
		String CURSOR_SQL = "SELECT * FROM " + TABLE_NAME + " WHERE (" + COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID] + "=?) OR (" + COLUMNS[SENDER_ID] + "=? AND "
				+ COLUMNS[RECEIVER_ID] + "=?) order by " + COLUMNS[CHAT_ID] + " ASC";

		String[] selectionArgs = { sendId, receiverId, receiverId, sendId };

		if (isClosed()) {
			return null;
		}

		return database.rawQuery(CURSOR_SQL, selectionArgs);
	}

	/**
	 * _id is left out so SQLite assigns it on insert and full updates never change it; booleans
	 * are stored as 1 or 0.
	 */
	private ContentValues getContentValue(ChatItem item) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[CHAT_ID], item.getChatID());
		values.put(COLUMNS[SENDER_ID], item.getSenderID());
		values.put(COLUMNS[RECEIVER_ID], item.getReceiverID());
		values.put(COLUMNS[CONTENT], item.getContent());
		values.put(COLUMNS[DATE], item.getDate());
		values.put(COLUMNS[FILE_TYPE], item.getFileType());
		values.put(COLUMNS[FILE_PATH], item.getPath());
		values.put(COLUMNS[DURATION], item.getDuration());
		values.put(COLUMNS[SEND_TYPE], item.getSendType());

		values.put(COLUMNS[TIME_SHOW], item.isTimeShow() ? 1 : 0);
		values.put(COLUMNS[PICTURE_WIDTH], item.getImageWidth());
		values.put(COLUMNS[PICTURE_HEIGHT], item.getImageHeight());
		values.put(COLUMNS[SMALL_IAMGE], item.getSmallImage());
		values.put(COLUMNS[UN_READ], item.isUnRead() ? 1 : 0);

		return values;
	}

	/**
	 * Works only for cursors whose columns follow COLUMNS order, which holds for the COLUMNS
	 * projection and for SELECT * on a table built by CREATE_SQL.
	 */
	private ChatItem getChatItemByCursor(Cursor cursor) {
		ChatItem chatItem = new ChatItem();
		chatItem.setId(cursor.getInt(ID));
		chatItem.setChatID(cursor.getInt(CHAT_ID));
		chatItem.setSenderID(cursor.getString(SENDER_ID));
		chatItem.setReceiverID(cursor.getString(RECEIVER_ID));
		chatItem.setContent(cursor.getString(CONTENT));
		chatItem.setContent(cursor.getString(CONTENT));
		chatItem.setDate(cursor.getString(DATE));
		chatItem.setDate(cursor.getString(DATE));
		chatItem.setFileType(cursor.getInt(FILE_TYPE));
		chatItem.setPath(cursor.getString(FILE_PATH));
		chatItem.setDuration(cursor.getInt(DURATION));
		chatItem.setSendType(cursor.getInt(SEND_TYPE));
		// Only a stored 1 reads back as true; 0, or any other value, gives false.
		chatItem.setTimeShow(cursor.getInt(TIME_SHOW) == 1);
		chatItem.setImageWidth(cursor.getInt(PICTURE_WIDTH));
		chatItem.setImageHeight(cursor.getInt(PICTURE_HEIGHT));
		chatItem.setSmallImage(cursor.getString(SMALL_IAMGE));
		chatItem.setUnRead(cursor.getInt(UN_READ) == 1);
		return chatItem;
	}

	/**
	 * Each operation calls this first, so a closed database yields -1, null, false, 0 or an empty
	 * string rather than an exception from SQLite.
	 */
	private boolean isClosed() {
		return !database.isOpen();
	}

}
