/*
 * Server replacement: the main-screen endpoints of the school server (see SchoolServer).
 * GetNewList_7_1.ashx answers the unread count per tab: the Jx tab (2) counts the chats sent to
 * the user and the friend-circle posts of others the user may see that are newer than the ids the
 * app sends (chat max id under the app's unnamed parameter, or JxTalkId; friend circle under
 * JxCircleId). Each count object carries its tab index under the same unnamed key the app reads,
 * and the count under "New"; the other tabs count 0.
 * GetHomePage_7_0.ashx answers the entries of seed "home", GetJxList_7_1.ashx the groups of seed
 * "jx" (an array of groups, each an array of {Title, Type, Url, LastId, Image, New}, the fields
 * JxParse reads). MobilePage/School.aspx is the plain page the school entries link to.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MainApi {

	static final int TAB_COUNT = 4;
	static final int JX_TAB = 2;

	static void install(SchoolServer s) {
		s.route("GetNewList_7_1.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			int userId = user.get("UserId").getAsInt();
			int chatMaxId = req.get("JxTalkId") != null ? req.getInt("JxTalkId", 0) : req.getInt("", 0);
			int circleMaxId = req.getInt("JxCircleId", 0);
			JsonArray result = new JsonArray();
			for (int tab = 0; tab < TAB_COUNT; tab++) {
				JsonObject count = new JsonObject();
				count.addProperty("", tab);
				count.addProperty("New", tab == JX_TAB ? newChats(s, userId, chatMaxId) + newPosts(s, user, circleMaxId) : 0);
				result.add(count);
			}
			return SchoolServer.ok(result);
		});

		s.route("GetHomePage_7_0.ashx", req -> {
			if (s.userByKey(req) == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			return SchoolServer.ok(s.array("home").deepCopy());
		});

		s.route("GetJxList_7_1.ashx", req -> {
			if (s.userByKey(req) == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			return SchoolServer.ok(s.array("jx").deepCopy());
		});

		s.route("school.aspx", req -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>School news</title></head>"
				+ "<body><h1>School news</h1><p>The spring term starts on Monday. Classes begin at 8:00.</p></body></html>");
	}

	/** Chats to this user newer than the id the app already has (recall rows not counted). */
	static int newChats(SchoolServer s, int userId, int maxId) {
		int n = 0;
		for (JsonElement e : s.array("chats")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("Id").getAsInt() > maxId && c.get("ReceiverId").getAsInt() == userId && c.get("Type").getAsInt() != ChatApi.RECALL) n++;
		}
		return n;
	}

	/** Friend-circle posts of others that the user may see, newer than the id the app already has. */
	static int newPosts(SchoolServer s, JsonObject user, int maxId) {
		int n = 0;
		for (JsonObject post : FriendApi.visible(s, user, null, null)) {
			if (post.get("Id").getAsInt() > maxId && post.get("UserId").getAsInt() != user.get("UserId").getAsInt()) n++;
		}
		return n;
	}
}
