/*
 * Robolectric tests of ChatParse and JxParse reading JSON replies into BaseList models. Message
 * rows become ChatItems, send replies become one AddChatItem per receiver, and contact replies
 * become LinkGroupItems per class. They also show which replies give a model carrying the error
 * code and which give null.
 */
package com.norvetra.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvetra.base.model.BaseList;
import com.norvetra.chat.model.AddChatItem;
import com.norvetra.chat.model.ChatFileType;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.chat.model.LinkGroupItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatParseTest {

	@Test
	public void chatListReadsMessagesAsSentAndUnreadAndRecallRowsOnlyByTheirTarget() throws Exception {
		// org.json accepts the unquoted keys and single-quoted strings used in these test replies.
		BaseList<ChatItem> model = ChatParse.getChatList(new JSONObject("{ResultCode:1,Result:{Data:["
				+ "{Id:1001,Type:1,Content:'[Voice]',SenderId:'2',ReceiverId:'1',AddTime:'2026-12-17 10:00:00',"
				+ "Url:'http://h/v.amr',Duration:3,Width:0,Height:0,SmallImg:''},"
				+ "{Id:1002,Type:6,RecallChatId:1001,SenderId:'2',Content:'x'}]}}"));
		assertEquals(1, model.getCode());
		ChatItem voice = model.getList().get(0);
		assertEquals(1001, voice.getChatID());
		assertEquals("http://h/v.amr", voice.getPath());
		assertEquals(3, voice.getDuration());
		// A parsed message is marked as sent (SUCCESS) and unread.
		assertEquals(ChatState.SUCCESS.value, voice.getSendType());
		assertTrue(voice.isUnRead());
		ChatItem recall = model.getList().get(1);
		assertEquals(ChatFileType.RECALL_MESSAGE.value, recall.getFileType());
		assertEquals(1001, recall.getRecallChatID());
		// From a recall row only the target id and file type are read, so its SenderId and Content
		// stay null.
		assertNull(recall.getSenderID());
		assertNull(recall.getContent());
	}

	@Test
	public void errorsKeepTheirInfoAndUnreadableRepliesGiveNull() throws Exception {
		// Code 0 with ErrorInfo keeps both the code and the text.
		BaseList<ChatItem> error = ChatParse.getChatList(new JSONObject("{ResultCode:0,ErrorInfo:'Please log in again'}"));
		assertEquals(0, error.getCode());
		assertEquals("Please log in again", error.getErrorInfo());
		// Code 0 without ErrorInfo, code 1 with a Result lacking Data, and a send reply lacking
		// Result all give null.
		assertNull(ChatParse.getChatList(new JSONObject("{ResultCode:0}")));
		assertNull(ChatParse.getChatList(new JSONObject("{ResultCode:1,Result:{}}")));
		assertNull(ChatParse.parseAddChat(new JSONObject("{ResultCode:1}")));
		// the contact list keeps a code-0 reply without ErrorInfo, but needs each class's UserList
		assertEquals(0, JxParse.getChatList(new JSONObject("{ResultCode:0}")).getCode());
		// A class entry without UserList makes the whole contact reply null.
		assertNull(JxParse.getChatList(new JSONObject("{ResultCode:1,Result:{List:[{ClassName:'A',ClassId:'1'}]}}")));
	}

	@Test
	public void sendingGivesOneChatIdPerReceiverAndContactsComeGroupedByClass() throws Exception {
		// Result is an array of UserId/ChatId pairs, here two receivers getting chats 1003 and
		// 1004.
		BaseList<AddChatItem> added = ChatParse.parseAddChat(new JSONObject(
				"{ResultCode:1,Result:[{UserId:'2',ChatId:1003},{UserId:'3',ChatId:1004}]}"));
		assertEquals(2, added.getList().size());
		assertEquals("3", added.getList().get(1).getUserId());
		assertEquals(1004, added.getList().get(1).getChatId());

		// ClassId becomes the group id, NickName the user name, LastId the last id, and MaySend
		// (2) the chat style.
		BaseList<LinkGroupItem> groups = JxParse.getChatList(new JSONObject("{ResultCode:1,Result:{List:[{ClassName:'Class 1A',"
				+ "ClassId:'1',UserList:[{UserId:'2',NickName:'Parent Chen',HeadImg:'',LastId:1003,LastTime:'2026-12-17 10:00:00',"
				+ "Content:'Hi',ChatType:0,MaySend:2}]}]}}"));
		LinkGroupItem group = groups.getList().get(0);
		assertEquals("1", group.getId());
		assertEquals("Parent Chen", group.getLinkList().get(0).getUserName());
		assertEquals(1003, group.getLinkList().get(0).getLastId());
		assertEquals(2, group.getLinkList().get(0).getChatStyle());
	}
}
