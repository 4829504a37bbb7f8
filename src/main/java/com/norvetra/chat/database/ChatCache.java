package com.norvetra.chat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * Chat records of one person (ChatTable) and the last fetched chat id of each contact (LinkTable).
 * Background tasks use it too, so every call holds the same lock.
 */
public class ChatCache {

	private DatabaseHelper databaseHelper;
	private SQLiteDatabase database;
	private ChatTable chatTable;
	private LinkTable linkTable;

	public ChatCache(Context context, String personId) {
		databaseHelper = new DatabaseHelper(context, personId);
		database = databaseHelper.getWritableDatabase();
		chatTable = new ChatTable(database);
		linkTable = new LinkTable(database);
	}

	public synchronized void close() {
		if (null != databaseHelper) {
			databaseHelper.close();
		}
	}

	public synchronized String queryLastChatTime(String myId, String friendId) {
		return chatTable.queryLastShowTime(myId, friendId);
	}

	/**
	 * One page of the conversation, oldest first. Page 1 holds the newest rows.
	 */
	public synchronized ArrayList<ChatItem> queryChatList(String myId, String friendId, int page, int pageSize) {
		return chatTable.getChatList(myId, friendId, page, pageSize);
	}

	public synchronized ChatItem queryLastChatItem(String myId, String friendId) {
		return chatTable.queryLastItem(myId, friendId);
	}

	public synchronized ArrayList<ChatItem> queryPrgressChatItem(String myId, String friendId, int state) {
		return chatTable.queryPrgressState(myId, friendId, state);
	}

	public synchronized ChatItem getChatItemById(int chatId) {
		return chatTable.getChatItemById(chatId);
	}

	/**
	 * A new chat id for a message not yet on the server: below every stored id and below 1.
	 */
	public synchronized int getLocalMinChatId() {
		int minId = chatTable.getMinLocationId();
		return Math.min(minId, 0) - 1;
	}

	/**
	 * Inserts the item and gives it the new row id.
	 */
	public synchronized void insertChatItem(ChatItem item) {
		long rowId = chatTable.insert(item);
		item.setId((int) rowId);
	}

	/**
	 * Inserts the items whose chat id is not stored yet.
	 */
	public synchronized void insertChatList(ArrayList<ChatItem> itemList) {
		for (ChatItem item : itemList) {
			if (!chatTable.chatItemIsExist(item.getChatID())) {
				long rowId = chatTable.insert(item);
				item.setId((int) rowId);
			}
		}
	}

	public synchronized int updateChatItem(ChatItem item) {
		return chatTable.update(item);
	}

	public synchronized int updateChatItemState(int oldChatId, int chatId, int state) {
		return chatTable.update(oldChatId, chatId, state);
	}

	public synchronized void updateChatItemState(ArrayList<ChatItem> itemList, int state) {
		for (ChatItem item : itemList) {
			chatTable.update(item.getChatID(), item.getChatID(), state);
		}
	}

	public synchronized int updateFileTypeRecall(int chatId, int fileType, String content) {
		return chatTable.updateFileType(chatId, fileType, content);
	}

	public synchronized int updateChatVoiceUnRead(int chatId, boolean unRead) {
		return chatTable.update(chatId, unRead);
	}

	public synchronized int deleteChatItem(ChatItem item, String friendId) {
		linkTable.updateLastId(friendId, getChatMaxId(friendId));
		return chatTable.deleteByChatId(item.getChatID());
	}

	public synchronized int deleteChatItem(String myId, String friendId) {
		linkTable.updateLastId(friendId, getChatMaxId(friendId));
		return chatTable.delete(myId, friendId);
	}

	/**
	 * The newest server chat id known for the contact, fetched or stored, 0 before any.
	 */
	public synchronized int getChatMaxId(String friendId) {
		return Math.max(linkTable.getLastId(friendId), chatTable.getMaxChatId(friendId));
	}

	/**
	 * The newest server chat id fetched over all contacts.
	 */
	public synchronized int getChatMaxId() {
		return linkTable.getMaxLastId();
	}

	public synchronized int updateLastId(String friendId, int lastId) {
		return linkTable.updateLastId(friendId, lastId);
	}
}
