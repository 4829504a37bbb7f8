package com.norvetra.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ihimee.chs.R;
import com.norvetra.MyApplication;
import com.norvetra.LoggedIn;
import com.norvetra.base.BasePath;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatStyle;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.login.LoginHelper;
import com.norvetra.util.audiopaly.SongPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.SchoolServer;

/** Shared set-up of the chat tests: a user logged in through the app, the other side's messages, the screens. */
public final class ChatTestSupport {

	private ChatTestSupport() {
	}

	/** Logs a seeded user in through LoginHelper, as the login screen does. */
	static MyApplication login(String userName) throws InterruptedException {
		MyApplication application = LoggedIn.as(userName);
		// every file "plays" for 3 s under the MediaPlayer shadow; no voice is left from an earlier test
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		SongPlayer.getInstance().stop();
		File chatFolder = new File(BasePath.CHAT_PATH);
		chatFolder.mkdirs();
		for (File old : chatFolder.listFiles()) {
			old.delete();
		}
		return application;
	}

	/** A message the other side sent: stored on the server as AddChat_7_0 stores it. */
	public static JsonObject serverChat(SchoolServer server, String from, String to, int type, String content, String url) {
		JsonObject chat = new JsonObject();
		chat.addProperty("Id", server.newId());
		chat.addProperty("Type", type);
		chat.addProperty("Content", content);
		chat.addProperty("SenderId", from);
		chat.addProperty("ReceiverId", to);
		chat.addProperty("AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		chat.addProperty("Url", url);
		chat.addProperty("SmallImg", type == 2 ? url : "");
		chat.addProperty("Duration", type == 1 ? 3 : 0);
		chat.addProperty("Width", 0);
		chat.addProperty("Height", 0);
		server.array("chats").add(chat);
		return chat;
	}

	/** The server's messages between two users, oldest first. */
	static List<JsonObject> serverChats(SchoolServer server, String a, String b) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : server.array("chats")) {
			JsonObject chat = e.getAsJsonObject();
			String from = chat.get("SenderId").getAsString();
			String to = chat.get("ReceiverId").getAsString();
			if ((from.equals(a) && to.equals(b)) || (from.equals(b) && to.equals(a))) list.add(chat);
		}
		return list;
	}

	static LinkItem friend(String userId, String name) {
		LinkItem item = new LinkItem();
		item.setUserId(userId);
		item.setUserName(name);
		item.setChatStyle(ChatStyle.CHAT_ALL.value);
		return item;
	}

	/** The chat screen with one contact, as the contact list opens it, after its first load. */
	static ActivityController<ChatActivity> openChat(Intent intent) {
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		controller.get().onWindowFocusChanged(true);
		return controller;
	}

	static Intent chatIntent(LinkItem friend, boolean group) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("FriendItem", friend);
		intent.putExtra("Group", group);
		return intent;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.jx_chat_listview);
	}

	static int count(Activity activity) {
		return list(activity).getAdapter().getCount();
	}

	static ChatItem row(Activity activity, int position) {
		return (ChatItem) list(activity).getAdapter().getItem(position);
	}

	static ChatItem last(Activity activity) {
		return row(activity, count(activity) - 1);
	}

	/** The row's view as the list shows it. */
	static ViewGroup rowView(Activity activity, int position) {
		ListView list = list(activity);
		return (ViewGroup) list.getAdapter().getView(position, null, list);
	}

	/** The n-th view of a row's content line (avatar, bubble, ... as the row adds them). */
	static View part(ViewGroup rowView, int index) {
		return ((ViewGroup) rowView.getChildAt(1)).getChildAt(index);
	}

	static void typeAndSend(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.text_content_edit)).setText(text);
		activity.findViewById(R.id.send_text_btn).performClick();
	}

	/** Picks a choice of the long-press list dialog by its text. */
	static void choose(String choice) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView choices = (ListView) dialog.findViewById(R.id.dialog_list_view);
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			if (choice.equals(choices.getAdapter().getItem(i))) {
				choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
				return;
			}
		}
		throw new AssertionError("no choice " + choice);
	}

	static File file(String name, int size) throws IOException {
		File dir = new File(BasePath.CACHE_PATH);
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}

	/** The intent the screen started for a result, answered with data. */
	static Intent answer(Activity activity, int resultCode, Intent data) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		return started.intent;
	}
}
