/*
 * Server replacement: the main-screen endpoints of the school server (see SchoolServer).
 * GetNewList_7_1.ashx answers the unread count per tab: the Jx tab (2) counts the chats sent to
 * the user and the friend-circle posts of others the user may see that are newer than the ids the
 * app sends (chat max id under the app's unnamed parameter, or JxTalkId; friend circle under
 * JxCircleId). Each count object carries its tab index under the same unnamed key the app reads,
 * and the count under "New"; the other tabs count 0.
 * GetHomePage_7_0.ashx answers the entries of seed "home", GetJxList_7_1.ashx the groups of seed
 * "jx" (an array of groups, each an array of {Title, Type, Url, LastId, Image, New}, the fields
 * JxParse reads). Each entry's "New" counts, for the asking user, what came after that user last
 * fetched the area's list (noteSeen): chats to the user (GetTalkList), visible posts of others
 * (get_trends_list_0) and votes (GetVoteList); entries with no state here count 0.
 * MobilePage/School.aspx is the plain page the school entries link to.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MainApi {

	static final int TAB_COUNT = 4;
	static final int JX_TAB = 2;
	/** The Jx entry types (the app's FunctionType) whose "New" the server counts. */
	static final int TEACHER_TALK = 3, FRIEND_CIRCLE = 4, VOTE = 10;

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
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			int userId = user.get("UserId").getAsInt();
			JsonArray groups = s.array("jx").deepCopy();
			for (JsonElement group : groups) {
				for (JsonElement e : group.getAsJsonArray()) {
					JsonObject item = e.getAsJsonObject();
					int type = item.get("Type").getAsInt();
					item.addProperty("New", type == TEACHER_TALK ? newChats(s, userId, seen(user, "chats"))
							: type == FRIEND_CIRCLE ? newPosts(s, user, seen(user, "dynamics"))
							: type == VOTE ? newVotes(s, seen(user, "votes")) : 0);
				}
			}
			return SchoolServer.ok(groups);
		});

		s.route("school.aspx", req -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>School news</title></head>"
				+ "<body><h1>School news</h1><p>The spring term starts on Monday. Classes begin at 8:00.</p></body></html>");
	}

	/** Notes that the user has fetched the list of an area (a seed array) as it stands now. */
	static void noteSeen(SchoolServer s, JsonObject user, String area) {
		int max = 0;
		for (JsonElement e : s.array(area)) max = Math.max(max, e.getAsJsonObject().get("Id").getAsInt());
		user.addProperty("Seen_" + area, max);
	}

	/** The highest id of the area the user had when last fetching its list (0 before the first). */
	static int seen(JsonObject user, String area) {
		return user.has("Seen_" + area) ? user.get("Seen_" + area).getAsInt() : 0;
	}

	/** Votes newer than the id the user already has. */
	static int newVotes(SchoolServer s, int maxId) {
		int n = 0;
		for (JsonElement e : s.array("votes")) {
			if (e.getAsJsonObject().get("Id").getAsInt() > maxId) n++;
		}
		return n;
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
