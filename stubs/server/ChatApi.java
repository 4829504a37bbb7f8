/*
 * Server replacement: the chat endpoints of the school server (see SchoolServer).
 * GetTalkList_7_0 lists the contacts of the user grouped by class (the other seeded users of each
 * of the user's classes, see "users"/"classes" in seed.json) with the last message of each
 * conversation. AddChat_7_0 and ForwardChat store messages (uploads are kept and served back),
 * one row per receiver, and GetChatList_7_0 returns a conversation's rows after LastId in
 * ascending Id, which is how the other side receives them. RecallChatMessage adds a recall row.
 * The messages live in memory under "chats".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

class ChatApi {

	/** Everyone may send everything (the app's ChatStyle.CHAT_ALL). */
	static final int MAY_SEND_ALL = 2;
	static final int TEXT = 0, VOICE = 1, PHOTO = 2, VIDEO = 3, IMAGE_VOICE = 4, PHOTO_TASK = 5, RECALL = 6;
	/** What the contact list shows for a message without text. */
	static final String[] PREVIEW = {"", "[Voice]", "[Photo]", "[Video]", "[Photo with voice]", "[Photo task]", ""};

	static void install(SchoolServer s) {
		s.route("GetTalkList_7_0.ashx", req -> {
			JsonObject me = s.userByKey(req);
			if (me == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			MainApi.noteSeen(s, me, "chats");
			String myId = me.get("UserId").getAsString();
			JsonArray list = new JsonArray();
			for (JsonElement classId : me.getAsJsonArray("ClassIds")) {
				JsonObject c = SchoolServer.byId(s.array("classes"), classId.getAsInt());
				if (c == null) continue;
				JsonArray users = new JsonArray();
				for (JsonElement u : s.array("users")) {
					JsonObject user = u.getAsJsonObject();
					String userId = user.get("UserId").getAsString();
					if (userId.equals(myId) || !user.getAsJsonArray("ClassIds").contains(classId)) continue;
					JsonObject link = new JsonObject();
					link.addProperty("UserId", userId);
					link.addProperty("NickName", user.get("NickName").getAsString());
					link.addProperty("HeadImg", user.get("Avatar").getAsString());
					JsonObject last = lastChat(s, myId, userId);
					link.addProperty("LastId", last == null ? 0 : last.get("Id").getAsInt());
					link.addProperty("LastTime", last == null ? "" : last.get("AddTime").getAsString());
					link.addProperty("Content", last == null ? "" : last.get("Content").getAsString());
					link.addProperty("ChatType", last == null ? TEXT : last.get("Type").getAsInt());
					link.addProperty("MaySend", MAY_SEND_ALL);
					users.add(link);
				}
				JsonObject group = new JsonObject();
				group.addProperty("ClassName", c.get("Name").getAsString());
				group.addProperty("ClassId", c.get("Id").getAsString());
				group.add("UserList", users);
				list.add(group);
			}
			JsonObject result = new JsonObject();
			result.add("List", list);
			return SchoolServer.ok(result);
		});

		s.route("GetChatList_7_0.ashx", req -> {
			JsonObject me = s.userByKey(req);
			if (me == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			String myId = me.get("UserId").getAsString();
			String friendId = req.get("UserId");
			int lastId = req.getInt("LastId", 0);
			int pageSize = req.getInt("PageSize", 100);
			JsonArray data = new JsonArray();
			// rows are kept in ascending Id
			for (JsonElement e : s.array("chats")) {
				JsonObject chat = e.getAsJsonObject();
				if (chat.get("Id").getAsInt() > lastId && between(chat, myId, friendId) && data.size() < pageSize) {
					data.add(chat.deepCopy());
				}
			}
			JsonObject result = new JsonObject();
			result.add("Data", data);
			return SchoolServer.ok(result);
		});

		s.route("AddChat_7_0.ashx", req -> {
			JsonObject me = s.userByKey(req);
			if (me == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			int type = req.getInt("FileType", -1);
			JsonObject message = new JsonObject();
			message.addProperty("Type", type);
			message.addProperty("Duration", req.getInt("Duration", 0));
			message.addProperty("Width", 0);
			message.addProperty("Height", 0);
			message.addProperty("Url", "");
			message.addProperty("SmallImg", "");
			if (type == TEXT) {
				String content = req.get("Content");
				if (content == null || content.trim().isEmpty()) return SchoolServer.error("Nothing to send");
				message.addProperty("Content", content);
			} else if (type > TEXT && type < RECALL) {
				File file = req.files.get("file1");
				File thumb = req.files.get("VideoThumb");
				if (file == null || ((type == VIDEO || type == IMAGE_VOICE) && thumb == null)) {
					return SchoolServer.error("The file is missing");
				}
				message.addProperty("Content", PREVIEW[type]);
				message.addProperty("Url", s.keep(file, file.getName()));
				File image = type == PHOTO || type == PHOTO_TASK ? file : thumb;
				if (image != null) {
					message.addProperty("SmallImg", image == file ? message.get("Url").getAsString() : s.keep(thumb, thumb.getName()));
					BufferedImage size = null;
					try {
						size = ImageIO.read(image);
					} catch (java.io.IOException e) {
						// not an image the JDK reads: no size
					}
					if (size != null) {
						message.addProperty("Width", size.getWidth());
						message.addProperty("Height", size.getHeight());
					}
				}
			} else {
				return SchoolServer.error("Unknown FileType");
			}
			return send(s, me, req.get("UserId"), message);
		});

		s.route("ForwardChat.ashx", req -> {
			JsonObject me = s.userByKey(req);
			if (me == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			JsonObject original = SchoolServer.byId(s.array("chats"), req.getInt("id", 0));
			if (original == null) return SchoolServer.error("The message does not exist");
			return send(s, me, req.get("UserId"), original.deepCopy());
		});

		s.route("RecallChatMessage.ashx", req -> {
			JsonObject me = s.userByKey(req);
			if (me == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			String myId = me.get("UserId").getAsString();
			JsonArray result = new JsonArray();
			for (String id : String.valueOf(req.get("ChatID")).split(",")) {
				JsonObject chat = SchoolServer.byId(s.array("chats"), Integer.parseInt(id.trim()));
				if (chat == null || !chat.get("SenderId").getAsString().equals(myId)) continue;
				JsonObject recall = new JsonObject();
				recall.addProperty("Id", s.newId());
				recall.addProperty("Type", RECALL);
				recall.addProperty("RecallChatId", chat.get("Id").getAsInt());
				recall.addProperty("SenderId", myId);
				recall.addProperty("ReceiverId", chat.get("ReceiverId").getAsString());
				recall.addProperty("AddTime", SchoolServer.now());
				recall.addProperty("Content", "");
				s.array("chats").add(recall);
				JsonObject item = new JsonObject();
				item.addProperty("ChatId", chat.get("Id").getAsInt());
				result.add(item);
			}
			return SchoolServer.ok(result);
		});
	}

	/** Stores the message once per receiver ("a,b,c") and answers Result [{UserId, ChatId}]. */
	private static JsonObject send(SchoolServer s, JsonObject me, String receivers, JsonObject message) {
		if (receivers == null || receivers.trim().isEmpty()) return SchoolServer.error("No receiver");
		JsonArray result = new JsonArray();
		for (String receiver : receivers.split(",")) {
			JsonObject chat = message.deepCopy();
			chat.addProperty("Id", s.newId());
			chat.addProperty("SenderId", me.get("UserId").getAsString());
			chat.addProperty("ReceiverId", receiver.trim());
			chat.addProperty("AddTime", SchoolServer.now());
			s.array("chats").add(chat);
			JsonObject item = new JsonObject();
			item.addProperty("UserId", receiver.trim());
			item.addProperty("ChatId", chat.get("Id").getAsInt());
			result.add(item);
		}
		return SchoolServer.ok(result);
	}

	private static boolean between(JsonObject chat, String a, String b) {
		String sender = chat.get("SenderId").getAsString();
		String receiver = chat.get("ReceiverId").getAsString();
		return (sender.equals(a) && receiver.equals(b)) || (sender.equals(b) && receiver.equals(a));
	}

	/** The newest message (not a recall row) of the conversation, or null. */
	private static JsonObject lastChat(SchoolServer s, String a, String b) {
		JsonObject last = null;
		for (JsonElement e : s.array("chats")) {
			JsonObject chat = e.getAsJsonObject();
			if (chat.get("Type").getAsInt() != RECALL && between(chat, a, b)) last = chat;
		}
		return last;
	}
}
