/*
 * Caches the home, study, JX and chat lists as Gson JSON strings in a SharedPreferences file named
 * after the user, with one key per list. The save methods skip null or empty lists. The get
 * methods return an empty list when the key is missing or reading fails. clearAllCache removes all
 * four keys in one write.
 */
package com.norvetra.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvetra.activity.home.HomeItem;
import com.norvetra.activity.jx.view.JxItem;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.chat.model.LinkGroupItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

/** 主页缓存  页面 */
public class MainActivityCache {
	
	/**
	 * These four keys share one preferences file per user, and clearAllCache removes exactly these
	 * keys.
	 */
	private static final String HOME_PAGE = "home_page";
	private static final String STUDY_CACHE = "study_cache";
	private static final String JX_CACHE = "jx_cache";
	private static final String CHAT_CACHE = "chat_cache";

	public static void saveHomeLocal(Context context, String username, ArrayList<HomeItem> list) {
		// An empty list returns early, so it never overwrites a list cached earlier; the older
		// entry stays until clearAllCache runs.
		if(list == null || list.size() == 0){
			return;
		}
		Gson gson = new Gson();
		String info = gson.toJson(list);

		// The file is named by username, so a different username reads and writes a separate
		// cache.
		SharedPreferences share = context.getSharedPreferences(username, Context.MODE_PRIVATE);
		Editor edit = share.edit();
		edit.putString(HOME_PAGE, info);
		// commit writes synchronously, unlike the apply used by the other save methods, which
		// writes in the background.
		edit.commit();
	}

	public static ArrayList<HomeItem> getHomeList(Context context, String username) {
		ArrayList<HomeItem> list;
		try {
			SharedPreferences share = context.getSharedPreferences(username, Context.MODE_PRIVATE);
			String json = share.getString(HOME_PAGE, "");

			if (TextUtils.isEmpty(json)) {
				list = new ArrayList<HomeItem>();
			} else {
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
				// HomeItem objects instead of plain maps.
				Type type = new TypeToken<ArrayList<HomeItem>>() {
				}.getType();
				list = gson.fromJson(json, type);
			}

		} catch (Exception e) {
			// Any failure, such as malformed JSON, is printed and replaced by an empty list.
			list = new ArrayList<HomeItem>();
			e.printStackTrace();
		}
		return list;
	}

	public static void saveStudyLocal(Context context, String username, ArrayList<StudyItem> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		Gson gson = new Gson();
		String info = gson.toJson(list);

		SharedPreferences share = context.getSharedPreferences(username, Context.MODE_PRIVATE);
		Editor edit = share.edit();
		edit.putString(STUDY_CACHE, info);
		edit.apply();
	}

	public static ArrayList<StudyItem> getStudylList(Context context, String username) {
		ArrayList<StudyItem> list;
		try {
			SharedPreferences share = context.getSharedPreferences(username, Context.MODE_PRIVATE);
			String json = share.getString(STUDY_CACHE, "");
			if (TextUtils.isEmpty(json)) {
				list = new ArrayList<StudyItem>();
			} else {
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<StudyItem>>() {
				}.getType();
				list = gson.fromJson(json, type);
			}

		} catch (Exception e) {
			list = new ArrayList<StudyItem>();
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The nested list is stored as one JSON array of arrays, so the inner grouping is kept when
	 * getJXList reads it back.
	 */
	public static void saveJXLocal(Context context, String username, ArrayList<ArrayList<JxItem>> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		Gson gson = new Gson();
		String info = gson.toJson(list);

		SharedPreferences share = context.getSharedPreferences(username, Context.MODE_PRIVATE);
		Editor edit = share.edit();
		edit.putString(JX_CACHE, info);
		edit.apply();
	}

	public static ArrayList<ArrayList<JxItem>> getJXList(Context context, String username) {
		ArrayList<ArrayList<JxItem>> list;
		try {
			SharedPreferences share = context.getSharedPreferences(username, Context.MODE_PRIVATE);
			String json = share.getString(JX_CACHE, "");
			if (TextUtils.isEmpty(json)) {
				list = new ArrayList<ArrayList<JxItem>>();
			} else {
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<ArrayList<JxItem>>>() {
				}.getType();
				list = gson.fromJson(json, type);
			}
		} catch (Exception e) {
			list = new ArrayList<ArrayList<JxItem>>();
			e.printStackTrace();
		}
		return list;
	}

	public static void saveChatLocal(Context context, String username, ArrayList<LinkGroupItem> chatList) {
		if(chatList == null || chatList.size() == 0){
			return;
		}
		Gson gson = new Gson();
		String info = gson.toJson(chatList);

		SharedPreferences share = context.getSharedPreferences(username, Context.MODE_PRIVATE);
		Editor edit = share.edit();
		edit.putString(CHAT_CACHE, info);
		edit.apply();
	}

	public static ArrayList<LinkGroupItem> getChatList(Context context, String username) {
		ArrayList<LinkGroupItem> list;
		try {
			SharedPreferences share = context.getSharedPreferences(username, Context.MODE_PRIVATE);
			String json = share.getString(CHAT_CACHE, "");
			if (TextUtils.isEmpty(json)) {
				list = new ArrayList<LinkGroupItem>();
			} else {
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<LinkGroupItem>>() {
				}.getType();
				list = gson.fromJson(json, type);
			}
		} catch (Exception e) {
			list = new ArrayList<LinkGroupItem>();
			e.printStackTrace();
		}
		return list;
	}
	
	public static void clearAllCache(Context context, String username) {
		SharedPreferences share = context.getSharedPreferences(username, Context.MODE_PRIVATE);
		Editor edit = share.edit();
		edit.remove(HOME_PAGE);
		edit.remove(STUDY_CACHE);
		edit.remove(JX_CACHE);
		edit.remove(CHAT_CACHE);
		
		// commit applies the four removals together in one synchronous write.
		edit.commit();
	}
}
