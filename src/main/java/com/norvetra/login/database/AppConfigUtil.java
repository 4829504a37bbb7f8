/*
 * Stores four app-level strings (name, logo URL, invite text, invite URL) in the private
 * SharedPreferences file "app_config", each under its own key through save and get. getAppLogoPath
 * is separate: it writes the launcher icon to a JPEG in the cache directory and returns that path.
 */
package com.norvetra.login.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.norvetra.base.BasePath;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

import java.io.File;

/**
 * What the login reply tells about the app: its name, logo URL, invite text and invite URL.
 */
public class AppConfigUtil {

	private static final String SHARE_NAME = "app_config";
	private static final String APP_NAME = "app_name";
	private static final String LOGO_IMAGE = "logo_image";
	private static final String INVITE_DESC = "invite_desc";
	private static final String INVITE_URL = "invite_url";
	private static final String APP_LOGO_FILE = "app_logo.jpg";

	public static void saveAppName(Context context, String appName) {
		save(context, APP_NAME, appName);
	}

	public static String getAppName(Context context) {
		return get(context, APP_NAME);
	}

	public static void saveLogoImage(Context context, String logoUrl) {
		save(context, LOGO_IMAGE, logoUrl);
	}

	public static String getLogoImage(Context context) {
		return get(context, LOGO_IMAGE);
	}

	public static void saveInviteDesc(Context context, String inviteDesc) {
		save(context, INVITE_DESC, inviteDesc);
	}

	public static String getInviteDesc(Context context) {
		return get(context, INVITE_DESC);
	}

	public static void saveInviteUrl(Context context, String inviteUrl) {
		save(context, INVITE_URL, inviteUrl);
	}

	public static String getInviteUrl(Context context) {
		return get(context, INVITE_URL);
	}

	/**
	 * A local file of the app's icon, for sharing when no logo URL works. Written on first use.
	 */
	public static String getAppLogoPath(Context context) {
		// The file lives under BasePath.CACHE_PATH, so it is written only when missing. If the
		// cache is cleared, the next call writes it again.
		File file = new File(BasePath.CACHE_PATH, APP_LOGO_FILE);
		if (!file.exists()) {
			// Decodes the launcher mipmap into a bitmap and hands it to Helper.savePic with the
			// target path.
			Helper.savePic(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher), file.getPath());
		}
		return file.getPath();
	}

	private static void save(Context context, String key, String value) {
		SharedPreferences share = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a get right after a save already sees the new value.
		share.edit().putString(key, value).apply();
	}

	private static String get(Context context, String key) {
		SharedPreferences share = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		// A key never saved returns "", not null. Callers therefore get an empty string until a
		// value is stored.
		return share.getString(key, "");
	}
}
