/*
 * Server replacement: the more endpoints of the school server (see SchoolServer): profile (avatar,
 * birthday, password), my album, feedback and the vote list.
 *
 * Seed "albums": the saved pictures, one object each:
 *   {"Id": int, "UserId": owner, "SmallImage": url, "BigImage": url, "CreateTime": "yyyy-MM-dd HH:mm:ss",
 *    "Width": int, "Height": int}
 * (savePicture of the friend circle adds to it in the same form). getAlbumList groups a user's
 * pictures into one album per day (Date, FolderData), newest first.
 * Seed "votes": {"Id", "Title", "ImgUrl", "Content", "Desc", "Date", "Type": int, "ShareUrl"}.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class MoreApi {

	static void install(SchoolServer s) {
		s.route("UpdateHeadImg_7_0.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			File file = req.files.get("file1");
			if (file == null) return SchoolServer.error("No picture received");
			String url = s.keep(file, file.getName());
			user.addProperty("Avatar", url);
			JsonObject result = new JsonObject();
			result.addProperty("Avatar", url);
			return SchoolServer.ok(result);
		});

		s.route("UpdateUserInfo_7_0.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			String birthday = req.get("Birthday");
			if (birthday == null || !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
				return SchoolServer.error("Invalid birthday");
			}
			user.addProperty("Birthday", birthday);
			return SchoolServer.ok(null);
		});

		s.route("UpdatePassword_7_0.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			String oldPwd = req.get("OldPwd");
			String newPwd = req.get("NewPwd");
			if (oldPwd == null || !oldPwd.equals(user.get("Password").getAsString())) {
				return SchoolServer.error("The old password is wrong");
			}
			if (newPwd == null || newPwd.length() < 6 || newPwd.length() > 16) {
				return SchoolServer.error("A password has 6 to 16 characters");
			}
			user.addProperty("Password", newPwd);
			return SchoolServer.ok(null);
		});

		s.route("getAlbumList.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			String userId = user.get("UserId").getAsString();
			Map<String, JsonArray> byDay = new LinkedHashMap<>();
			JsonArray albums = s.array("albums");
			for (int i = albums.size() - 1; i >= 0; i--) {
				JsonObject picture = albums.get(i).getAsJsonObject();
				if (!userId.equals(picture.get("UserId").getAsString())) continue;
				String day = picture.get("CreateTime").getAsString().substring(0, 10);
				byDay.computeIfAbsent(day, d -> new JsonArray()).add(picture);
			}
			JsonArray result = new JsonArray();
			byDay.entrySet().stream().sorted((a, b) -> b.getKey().compareTo(a.getKey())).forEach(e -> {
				JsonObject album = new JsonObject();
				album.addProperty("Date", e.getKey());
				album.add("FolderData", e.getValue());
				result.add(album);
			});
			return SchoolServer.ok(result);
		});

		s.route("deletePicture.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			int id = req.getInt("Id", -1);
			String userId = user.get("UserId").getAsString();
			for (Iterator<JsonElement> it = s.array("albums").iterator(); it.hasNext(); ) {
				JsonObject picture = it.next().getAsJsonObject();
				if (picture.get("Id").getAsInt() == id && userId.equals(picture.get("UserId").getAsString())) {
					it.remove();
					return SchoolServer.ok(null);
				}
			}
			return SchoolServer.error("This picture does not exist");
		});

		s.route("feedback.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			String content = req.get("ContentDesc");
			if (content == null || content.trim().isEmpty()) return SchoolServer.error("Feedback is empty");
			JsonObject feedback = new JsonObject();
			feedback.addProperty("Id", s.newId());
			feedback.addProperty("UserId", user.get("UserId").getAsString());
			feedback.addProperty("ContentDesc", content);
			feedback.addProperty("ClientType", req.get("ClientType"));
			feedback.addProperty("Version", req.get("Version"));
			s.array("feedback").add(feedback);
			JsonObject result = new JsonObject();
			result.addProperty("Desc", "Thank you for your feedback");
			return SchoolServer.ok(result);
		});

		s.route("GetVoteList.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			MainApi.noteSeen(s, user, "votes");
			int page = Math.max(1, req.getInt("CurrentPage", 1));
			int size = Math.max(1, req.getInt("PageSize", 10));
			JsonArray votes = s.array("votes");
			JsonArray result = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(votes.size(), page * size); i++) {
				result.add(votes.get(i));
			}
			return SchoolServer.ok(result);
		});
	}
}
