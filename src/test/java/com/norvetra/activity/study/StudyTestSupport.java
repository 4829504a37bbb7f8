package com.norvetra.activity.study;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ihimee.chs.R;
import com.ihimee.chs.ServicePlayerInterface;
import com.norvetra.TestServer;
import com.norvetra.base.BasePath;
import com.norvetra.base.model.UserInfo;
import com.norvetra.login.database.LoginCache;
import com.norvetra.service.MusicService;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.audiopaly.SongPlayer;

import java.io.File;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.SchoolServer;

/** Shared set-up of the study tests: a logged-in parent, media that "plays", the bound player. */
final class StudyTestSupport {

	private StudyTestSupport() {
	}

	/** parent1 (id 2) as the last login, with the Key the server knows. */
	static void login(SchoolServer server) {
		JsonObject user = server.data.getAsJsonArray("users").get(1).getAsJsonObject();
		user.addProperty("Key", "study-key");
		UserInfo info = new UserInfo();
		info.setUserId("2");
		info.setUserName("parent1");
		info.setNickName("Parent Chen");
		info.setPassword("123456");
		info.setKey("study-key");
		info.setLastLogin(true);
		LoginCache cache = new LoginCache(RuntimeEnvironment.getApplication());
		cache.saveUser(info);
		cache.close();
		// every placeholder file "plays" for 12 s under the MediaPlayer shadow
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
		// the storage folders and the shared song player outlive a test: start each one empty
		for (String dir : new String[] { BasePath.STUDY_PATH, BasePath.STUDY_PATH_PICTURE_BOOK, BasePath.CACHE_PATH,
				BasePath.CHAT_PATH }) {
			delete(new File(dir));
		}
		SongPlayer.getInstance().stop();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Creates MusicService and hands its binder to every bindService; returns its player. */
	static MusicPlayer bindMusicService() {
		Application app = RuntimeEnvironment.getApplication();
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		IBinder binder = service.onBind(new Intent(app, MusicService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), binder);
		return (MusicPlayer) ServicePlayerInterface.Stub.asInterface(binder);
	}

	/** The study tab, as MainActivity shows it, once its first page has loaded. */
	static ActivityController<FragmentActivity> showStudyTab(int rows) throws Exception {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity host = controller.get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new StudyMainFragment()).commitNow();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		ListView list = host.findViewById(R.id.pull_refresh_list);
		TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return controller;
	}

	static int studyCount(SchoolServer server, int id) {
		for (com.google.gson.JsonElement e : server.array("study")) {
			JsonObject row = e.getAsJsonObject();
			if (row.get("Id").getAsInt() == id) return row.has("StudyCount") ? row.get("StudyCount").getAsInt() : 0;
		}
		return -1;
	}

	static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static void longClick(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}
}
