/*
 * Server replacement: the login endpoints of the school server (see SchoolServer).
 * login_7_0.ashx checks Hash = MD5(UserName + password) against the seeded users ("users" in
 * seed.json, classes in "classes"), hands out a Key (kept on the user, see userByKey) and answers
 * with what the app's LoginParse reads. MobilePage/ResetPwd.aspx is a plain page. media/ serves
 * the placeholder files of stubs/server/media (avatars, logo).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

class LoginApi {

	static final String MEDIA_URL = "http://api.learning-service.example/api/media/";

	static void install(SchoolServer s) {
		s.route("login_7_0.ashx", req -> {
			JsonObject user = userByName(s, req.get("UserName"));
			String hash = req.get("Hash");
			if (user == null || hash == null
					|| !md5(user.get("UserName").getAsString() + user.get("Password").getAsString()).equals(hash)) {
				return SchoolServer.error("Wrong user name or password");
			}
			String key = UUID.randomUUID().toString().replace("-", "");
			user.addProperty("Key", key);

			JsonObject userInfo = new JsonObject();
			for (String field : new String[] {"UserId", "UserName", "NickName", "Avatar", "Birthday", "UserType"}) {
				userInfo.add(field, user.get(field));
			}
			JsonArray classInfo = new JsonArray();
			for (JsonElement id : user.getAsJsonArray("ClassIds")) {
				JsonObject c = SchoolServer.byId(s.array("classes"), id.getAsInt());
				if (c != null) classInfo.add(c.deepCopy());
			}
			JsonObject result = new JsonObject();
			result.addProperty("Key", key);
			result.addProperty("AppName", "School");
			result.addProperty("LogoUrl", MEDIA_URL + "logo.png");
			result.addProperty("InviteInfo", "Join our class on the school app");
			result.addProperty("InviteUrl", "http://api.learning-service.example/api/MobilePage/Invite.aspx");
			result.addProperty("DrawBookFlag", 1);
			result.add("UserInfo", userInfo);
			result.add("ClassInfo", classInfo);
			return SchoolServer.ok(result);
		});

		s.route("resetpwd.aspx", req -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Reset password</title></head>"
				+ "<body><h1>Reset password</h1><p>Ask your class teacher to reset the password of your account.</p></body></html>");

		s.route("media/", req -> {
			String name = req.path.substring(req.path.lastIndexOf('/') + 1);
			try (InputStream in = SchoolServer.class.getResourceAsStream("media/" + name)) {
				return in == null ? null : in.readAllBytes();
			}
		});
	}

	static JsonObject userByName(SchoolServer s, String userName) {
		for (JsonElement u : s.array("users")) {
			JsonObject o = u.getAsJsonObject();
			if (o.get("UserName").getAsString().equals(userName)) return o;
		}
		return null;
	}

	/** Lower-case hex MD5 of the UTF-8 text, the form the app's MD5.encrypt sends. */
	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
