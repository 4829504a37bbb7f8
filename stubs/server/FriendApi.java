/*
 * Server replacement: the friend-circle endpoints of the school server (see SchoolServer): the feed
 * (class feed, one user's posts, one class, one post), new posts with pictures or a video
 * (trends_add, multipart as VideoUploadService sends it), deleting posts, comments (text, voice,
 * praise, replies), the feed cover, and savePicture (a post's picture into the user's album).
 *
 * Seed "dynamics": the posts, newest last, each as the app receives it:
 *   {"Id", "UserId", "NickName", "HeadImg", "Content", "Location", "CreateTime": "yyyy-MM-dd HH:mm:ss",
 *    "ClassId": "1,2", "Type": 0 text / 1 pictures / 2 video, "ShareUrl",
 *    "Images": [{"Id", "SmallImg", "BigImg", "Width", "Height"}], "Video": {"Thumb", "Url", "Duration"},
 *    "Comments": [{"Id", "TrendId", "UserId", "NickName", "HeadImg", "Content", "VoiceUrl",
 *                  "VoiceDuration", "CreateTime", "Type": 0 text / 1 voice / 2 praise,
 *                  "ReplyUserId", "ReplyUserName"}]}
 * A list answers {"Data": [posts]}; get_trends_list_0 (the first page of the class feed) adds
 * "Cover", "LastId" and the posts and comments deleted after the caller's LastId ("DeleteTrends",
 * "DeleteComments"). Saved pictures go to "albums" in the form MoreApi documents.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

class FriendApi {

	static final int TYPE_TEXT = 0;
	static final int TYPE_IMAGE = 1;
	static final int TYPE_VIDEO = 2;
	static final int COMMENT_TEXT = 0;
	static final int COMMENT_VOICE = 1;
	static final int COMMENT_PRAISE = 2;
	static final String SHARE_URL = "http://api.learning-service.example/api/trend_share.ashx?Id=";

	static void install(SchoolServer s) {
		s.route("get_trends_list_0.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			MainApi.noteSeen(s, user, "dynamics");
			int lastId = req.getInt("LastId", 0);
			JsonObject result = page(visible(s, user, null, null), 1, req.getInt("PageSize", 20));
			JsonArray deletedTrends = new JsonArray();
			JsonArray deletedComments = new JsonArray();
			for (JsonElement e : s.array("dynamic_deletions")) {
				JsonObject deletion = e.getAsJsonObject();
				if (deletion.get("Id").getAsInt() <= lastId) continue;
				if (deletion.has("TrendId")) deletedTrends.add(deletion.get("TrendId"));
				else deletedComments.add(deletion.get("CommentId"));
			}
			result.add("DeleteTrends", deletedTrends);
			result.add("DeleteComments", deletedComments);
			result.addProperty("LastId", lastId(s));
			result.addProperty("Cover", cover(s, user));
			return SchoolServer.ok(result);
		});

		s.route("get_trends_list_page.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			return SchoolServer.ok(page(visible(s, user, null, null), req.getInt("CurrentPage", 1), req.getInt("PageSize", 20)));
		});

		s.route("get_user_trends_list_page.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			return SchoolServer.ok(page(visible(s, user, req.getInt("UserId", 0), null), req.getInt("CurrentPage", 1), req.getInt("PageSize", 20)));
		});

		s.route("get_class_trends_list_page.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			return SchoolServer.ok(page(visible(s, user, null, req.get("ClassId")), req.getInt("CurrentPage", 1), req.getInt("PageSize", 20)));
		});

		s.route("get_trend.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			JsonObject post = SchoolServer.byId(s.array("dynamics"), req.getInt("Id", 0));
			if (post == null) return SchoolServer.error("This post has been deleted");
			return SchoolServer.ok(post);
		});

		s.route("trends_add.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			int type = req.getInt("Type", -1);
			String content = req.get("Content") == null ? "" : req.get("Content");
			JsonObject post = new JsonObject();
			int id = s.newId();
			post.addProperty("Id", id);
			post.addProperty("UserId", user.get("UserId").getAsInt());
			post.addProperty("NickName", user.get("NickName").getAsString());
			post.addProperty("HeadImg", user.get("Avatar").getAsString());
			post.addProperty("Content", content);
			post.addProperty("Location", req.get("Location") == null ? "" : req.get("Location"));
			post.addProperty("CreateTime", SchoolServer.now());
			post.addProperty("ClassId", req.get("ClassId") == null ? "" : req.get("ClassId"));
			post.addProperty("Type", type);
			post.addProperty("ShareUrl", SHARE_URL + id);
			JsonArray images = new JsonArray();
			if (type == TYPE_TEXT) {
				if (content.trim().isEmpty()) return SchoolServer.error("The post is empty");
			} else if (type == TYPE_IMAGE) {
				int number = req.getInt("PhotoNum", 0);
				for (int i = 1; i <= number; i++) {
					File file = req.files.get("PicFile" + i);
					if (file == null) return SchoolServer.error("A picture is missing");
					JsonObject image = new JsonObject();
					String url = s.keep(file, file.getName());
					image.addProperty("Id", s.newId());
					image.addProperty("SmallImg", url);
					image.addProperty("BigImg", url);
					int[] size = size(file);
					image.addProperty("Width", size[0]);
					image.addProperty("Height", size[1]);
					images.add(image);
				}
				if (images.size() == 0) return SchoolServer.error("No picture received");
			} else if (type == TYPE_VIDEO) {
				File file = req.files.get("PicFile1");
				if (file == null) return SchoolServer.error("No video received");
				JsonObject video = new JsonObject();
				File thumb = req.files.get("VideoThumb");
				video.addProperty("Thumb", thumb == null ? "" : s.keep(thumb, thumb.getName()));
				video.addProperty("Url", s.keep(file, file.getName()));
				video.addProperty("Duration", req.get("Duration") == null ? "0" : req.get("Duration"));
				post.add("Video", video);
			} else {
				return SchoolServer.error("Unknown post type");
			}
			post.add("Images", images);
			post.add("Comments", new JsonArray());
			s.array("dynamics").add(post);
			JsonObject result = new JsonObject();
			result.addProperty("Id", id);
			result.addProperty("ShareUrl", SHARE_URL + id);
			return SchoolServer.ok(result);
		});

		s.route("trend_share.ashx", req -> {
			JsonObject post = SchoolServer.byId(s.array("dynamics"), req.getInt("Id", 0));
			if (post == null) return "<html><body>This post has been deleted</body></html>";
			return "<html><body><h3>" + post.get("NickName").getAsString() + "</h3><p>"
					+ post.get("Content").getAsString().replace("<", "&lt;") + "</p></body></html>";
		});

		s.route("trends_delete.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			int id = req.getInt("Id", 0);
			for (Iterator<JsonElement> it = s.array("dynamics").iterator(); it.hasNext(); ) {
				JsonObject post = it.next().getAsJsonObject();
				if (post.get("Id").getAsInt() != id) continue;
				if (post.get("UserId").getAsInt() != user.get("UserId").getAsInt()) {
					return SchoolServer.error("You can only delete your own posts");
				}
				it.remove();
				deleted(s, "TrendId", id);
				return SchoolServer.ok(null);
			}
			return SchoolServer.error("This post has been deleted");
		});

		s.route("trends_comment.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			JsonObject post = SchoolServer.byId(s.array("dynamics"), req.getInt("TrendId", 0));
			if (post == null) return SchoolServer.error("This post has been deleted");
			int type = req.getInt("Type", -1);
			int userId = user.get("UserId").getAsInt();
			String content = req.get("Content") == null ? "" : req.get("Content");
			JsonObject comment = new JsonObject();
			comment.addProperty("Content", content);
			comment.addProperty("VoiceUrl", "");
			comment.addProperty("VoiceDuration", "");
			if (type == COMMENT_TEXT) {
				if (content.trim().isEmpty()) return SchoolServer.error("The comment is empty");
			} else if (type == COMMENT_VOICE) {
				File voice = req.files.get("VoiceFile");
				if (voice == null) return SchoolServer.error("No voice received");
				comment.addProperty("VoiceUrl", s.keep(voice, voice.getName()));
				comment.addProperty("VoiceDuration", req.get("VoiceDuration"));
			} else if (type == COMMENT_PRAISE) {
				for (JsonElement e : post.getAsJsonArray("Comments")) {
					JsonObject old = e.getAsJsonObject();
					if (old.get("Type").getAsInt() == COMMENT_PRAISE && old.get("UserId").getAsInt() == userId) {
						return SchoolServer.error("You already like this post");
					}
				}
			} else {
				return SchoolServer.error("Unknown comment type");
			}
			comment.addProperty("Id", s.newId());
			comment.addProperty("TrendId", post.get("Id").getAsInt());
			comment.addProperty("UserId", userId);
			comment.addProperty("NickName", user.get("NickName").getAsString());
			comment.addProperty("HeadImg", user.get("Avatar").getAsString());
			comment.addProperty("CreateTime", SchoolServer.now());
			comment.addProperty("Type", type);
			JsonObject replyUser = userById(s, req.getInt("ReplyUserId", 0));
			comment.addProperty("ReplyUserId", replyUser == null ? 0 : replyUser.get("UserId").getAsInt());
			comment.addProperty("ReplyUserName", replyUser == null ? "" : replyUser.get("NickName").getAsString());
			post.getAsJsonArray("Comments").add(comment);
			return SchoolServer.ok(comment);
		});

		s.route("trends_comment_delete.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			int id = req.getInt("Id", 0);
			for (JsonElement p : s.array("dynamics")) {
				for (Iterator<JsonElement> it = p.getAsJsonObject().getAsJsonArray("Comments").iterator(); it.hasNext(); ) {
					JsonObject comment = it.next().getAsJsonObject();
					if (comment.get("Id").getAsInt() != id) continue;
					if (comment.get("UserId").getAsInt() != user.get("UserId").getAsInt()) {
						return SchoolServer.error("You can only delete your own comments");
					}
					it.remove();
					deleted(s, "CommentId", id);
					return SchoolServer.ok(null);
				}
			}
			return SchoolServer.error("This comment has been deleted");
		});

		s.route("upload_trends_cover.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			File file = req.files.get("Cover");
			if (file == null) return SchoolServer.error("No picture received");
			String url = s.keep(file, file.getName());
			JsonObject cover = new JsonObject();
			cover.addProperty("UserId", user.get("UserId").getAsInt());
			cover.addProperty("Cover", url);
			s.array("dynamic_covers").add(cover);
			JsonObject result = new JsonObject();
			result.addProperty("Cover", url);
			return SchoolServer.ok(result);
		});

		s.route("savePicture.ashx", req -> {
			JsonObject user = s.userByKey(req);
			if (user == null) return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			int id = req.getInt("Id", 0);
			for (JsonElement p : s.array("dynamics")) {
				for (JsonElement e : p.getAsJsonObject().getAsJsonArray("Images")) {
					JsonObject image = e.getAsJsonObject();
					if (image.get("Id").getAsInt() != id) continue;
					JsonObject picture = new JsonObject();
					picture.addProperty("Id", s.newId());
					picture.addProperty("UserId", user.get("UserId").getAsInt());
					picture.addProperty("SmallImage", image.get("SmallImg").getAsString());
					picture.addProperty("BigImage", image.get("BigImg").getAsString());
					picture.addProperty("CreateTime", SchoolServer.now());
					picture.addProperty("Width", image.get("Width").getAsInt());
					picture.addProperty("Height", image.get("Height").getAsInt());
					s.array("albums").add(picture);
					return SchoolServer.ok(null);
				}
			}
			return SchoolServer.error("This picture does not exist");
		});
	}

	/**
	 * The posts the user may see, newest first: those of the user's classes and the user's own,
	 * narrowed to one author or one class when given.
	 */
	static List<JsonObject> visible(SchoolServer s, JsonObject user, Integer authorId, String classId) {
		List<String> classes = new ArrayList<>();
		if (user.has("ClassIds")) {
			for (JsonElement e : user.getAsJsonArray("ClassIds")) classes.add(e.getAsString());
		}
		int userId = user.get("UserId").getAsInt();
		List<JsonObject> list = new ArrayList<>();
		JsonArray posts = s.array("dynamics");
		for (int i = posts.size() - 1; i >= 0; i--) {
			JsonObject post = posts.get(i).getAsJsonObject();
			List<String> postClasses = Arrays.asList(post.get("ClassId").getAsString().split(","));
			boolean mine = post.get("UserId").getAsInt() == userId;
			if (!mine && postClasses.stream().noneMatch(classes::contains)) continue;
			if (authorId != null && post.get("UserId").getAsInt() != authorId) continue;
			if (classId != null && !postClasses.contains(classId)) continue;
			list.add(post);
		}
		return list;
	}

	/** {"Data": [...]} with one page (1-based) of the list. */
	static JsonObject page(List<JsonObject> list, int page, int size) {
		JsonArray data = new JsonArray();
		for (int i = (page - 1) * size; i >= 0 && i < list.size() && i < page * size; i++) data.add(list.get(i));
		JsonObject result = new JsonObject();
		result.add("Data", data);
		return result;
	}

	static JsonObject userById(SchoolServer s, int id) {
		for (JsonElement e : s.array("users")) {
			if (e.getAsJsonObject().get("UserId").getAsInt() == id) return e.getAsJsonObject();
		}
		return null;
	}

	/** Records a deletion under a new id, so a later LastId tells which deletions a cache missed. */
	static void deleted(SchoolServer s, String what, int id) {
		JsonObject deletion = new JsonObject();
		deletion.addProperty("Id", s.newId());
		deletion.addProperty(what, id);
		s.array("dynamic_deletions").add(deletion);
	}

	/** The newest id of the friend circle: posts, comments and deletions. */
	static int lastId(SchoolServer s) {
		int last = 0;
		for (JsonElement p : s.array("dynamics")) {
			last = Math.max(last, p.getAsJsonObject().get("Id").getAsInt());
			for (JsonElement c : p.getAsJsonObject().getAsJsonArray("Comments")) {
				last = Math.max(last, c.getAsJsonObject().get("Id").getAsInt());
			}
		}
		for (JsonElement d : s.array("dynamic_deletions")) last = Math.max(last, d.getAsJsonObject().get("Id").getAsInt());
		return last;
	}

	static String cover(SchoolServer s, JsonObject user) {
		String cover = "";
		for (JsonElement e : s.array("dynamic_covers")) {
			if (e.getAsJsonObject().get("UserId").getAsInt() == user.get("UserId").getAsInt()) {
				cover = e.getAsJsonObject().get("Cover").getAsString();
			}
		}
		return cover;
	}

	static int[] size(File file) {
		try {
			BufferedImage image = ImageIO.read(file);
			if (image != null) return new int[] { image.getWidth(), image.getHeight() };
		} catch (Exception e) {
			// not a picture the JDK reads: no size
		}
		return new int[] { 0, 0 };
	}
}
