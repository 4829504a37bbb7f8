/*
 * Tests the local message store of ChatCache, opened for user "1" before each test and closed
 * after it. The item helper makes a message already sent, whose content is "m" plus its chat id.
 * The tests cover negative local ids for unsent messages and how such a row takes the server id,
 * storage without duplicates and paging, deletes that keep the newest fetched id, the unread flag
 * of a received message, and the last fetched ids kept for each contact.
 */
package com.norvetra.chat.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatCacheTest {

	/**
	 * One cache per test. tearDown closes it, so no test reads another's open cache.
	 */
	private ChatCache cache;

	@Before
	public void setUp() {
		cache = new ChatCache(RuntimeEnvironment.getApplication(), "1");
	}

	@After
	public void tearDown() {
		cache.close();
	}

	/**
	 * Sender and receiver decide which conversation the row belongs to. The date is fixed, so
	 * order has to come from the chat id.
	 */
	private static ChatItem item(int chatId, String from, String to) {
		ChatItem item = new ChatItem();
		item.setChatID(chatId);
		item.setSenderID(from);
		item.setReceiverID(to);
		item.setContent("m" + chatId);
		item.setDate("2026-12-17 10:00:00");
		item.setSendType(ChatState.SUCCESS.value);
		return item;
	}

	@Test
	public void unsentRowsGetIdsBelowOneAndTheirRowIdThenTakeTheServerId() {
		ArrayList<ChatItem> fetched = new ArrayList<ChatItem>();
		fetched.add(item(1005, "2", "1"));
		fetched.add(item(1006, "1", "2"));
		// Two server messages, 1005 and 1006, both between users 1 and 2.
		cache.insertChatList(fetched);
		// only server ids stored: the first local id is still below 1, and each next one lower
		assertEquals(-1, cache.getLocalMinChatId());
		// The pending message takes the current local minimum, -1, as its chat id and is marked
		// PROGRESS.
		ChatItem pending = item(cache.getLocalMinChatId(), "1", "2");
		pending.setSendType(ChatState.PROGRESS.value);
		cache.insertChatItem(pending);
		// The insert writes the new row id back into the item.
		assertTrue(pending.getId() > 0);
		// With -1 stored, the next free local id is -2.
		assertEquals(-2, cache.getLocalMinChatId());
		assertEquals(1, cache.queryPrgressChatItem("1", "2", ChatState.PROGRESS.value).size());

		// When the server answers, the row with chat id -1 becomes 1007 and SUCCESS, and the call
		// reports one changed row. The row id stays the same, -1 no longer finds a row, and the
		// message leaves the PROGRESS query.
		assertEquals(1, cache.updateChatItemState(-1, 1007, ChatState.SUCCESS.value));
		ChatItem sent = cache.getChatItemById(1007);
		assertEquals(pending.getId(), sent.getId());
		assertEquals(ChatState.SUCCESS.value, sent.getSendType());
		assertNull(cache.getChatItemById(-1));
		assertEquals(0, cache.queryPrgressChatItem("1", "2", ChatState.PROGRESS.value).size());
	}

	@Test
	public void fetchedRowsAreStoredOnceAndPagedNewestPageFirstOldestRowFirst() {
		ArrayList<ChatItem> fetched = new ArrayList<ChatItem>();
		// Odd ids go from 2 to 1 and even ids from 1 to 2, so all 35 belong to the 1–2
		// conversation. Id 50 belongs to contact 3.
		for (int id = 1; id <= 35; id++) {
			fetched.add(item(id, id % 2 == 0 ? "1" : "2", id % 2 == 0 ? "2" : "1"));
		}
		fetched.add(item(50, "3", "1"));
		cache.insertChatList(fetched);
		// Id 35 is inserted a second time and 36 is new, so the conversation ends with 36 rows,
		// not 37.
		ArrayList<ChatItem> again = new ArrayList<ChatItem>();
		again.add(item(35, "2", "1"));
		again.add(item(36, "1", "2"));
		cache.insertChatList(again);

		// Page 1 of size 30 holds the newest 30, ids 7 to 36, oldest first. Page 2 holds the 6
		// left, ids 1 to 6.
		ArrayList<ChatItem> page1 = cache.queryChatList("1", "2", 1, 30);
		assertEquals(30, page1.size());
		assertEquals(7, page1.get(0).getChatID());
		assertEquals(36, page1.get(29).getChatID());
		ArrayList<ChatItem> page2 = cache.queryChatList("1", "2", 2, 30);
		assertEquals(6, page2.size());
		assertEquals(1, page2.get(0).getChatID());
		assertEquals(36, cache.queryLastChatItem("1", "2").getChatID());

		// deleting one row, then the whole conversation, leaves the other contact's row
		cache.deleteChatItem(page1.get(29), "2");
		// With 36 gone, 35 is the newest row left.
		assertEquals(35, cache.queryLastChatItem("1", "2").getChatID());
		// deleting your own newest message keeps its id, so it is not fetched again
		assertEquals(36, cache.getChatMaxId("2"));
		// Clears every row between users 1 and 2. Contact 3's message 50 stays.
		cache.deleteChatItem("1", "2");
		assertEquals(0, cache.queryChatList("1", "2", 1, 30).size());
		// the cleared conversation's newest id is kept, so it is not fetched again
		assertEquals(36, cache.getChatMaxId("2"));
		assertEquals(50, cache.queryLastChatItem("1", "3").getChatID());
	}

	@Test
	public void receivedVoiceStaysUnreadUntilPlayedAndLastIdsAreKeptPerContact() {
		ArrayList<ChatItem> fetched = new ArrayList<ChatItem>();
		fetched.add(item(1010, "2", "1"));
		cache.insertChatList(fetched);
		// A fetched message from contact 2 is stored unread. updateChatVoiceUnRead clears the
		// flag, found by chat id.
		assertTrue(cache.getChatItemById(1010).isUnRead());
		cache.updateChatVoiceUnRead(1010, false);
		assertFalse(cache.getChatItemById(1010).isUnRead());

		// a stored message counts as well as the last fetched id, the higher one wins
		assertEquals(1010, cache.getChatMaxId("2"));
		// A lower last id, 1006, does not pull the result below the stored 1010.
		cache.updateLastId("2", 1006);
		assertEquals(1010, cache.getChatMaxId("2"));
		// Last ids are kept per contact. Contact 2's 1012 now beats its stored 1010.
		cache.updateLastId("3", 1010);
		cache.updateLastId("2", 1012);
		assertEquals(1012, cache.getChatMaxId("2"));
		assertEquals(1010, cache.getChatMaxId("3"));
		// With no contact given, the highest id over all contacts, 1012, is returned.
		assertEquals(1012, cache.getChatMaxId());
	}
}
