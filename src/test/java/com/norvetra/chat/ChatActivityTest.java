/*
 * Covers the chat screen end to end against the local test server. Rows are loaded first from the
 * local ChatCache and then from the server. The tests send text, voice, photo, homework, video and
 * image-with-voice messages, play and browse received media, and use the long-press menu. They
 * also cover group sending from the contact list, refresh triggered by a push, and the emoji
 * panel. Each test logs in as a seeded user through ChatTestSupport and opens the chat with an
 * intent built for a friend's id and name. Sending and loading run off the main thread, so the
 * tests wait on server or UI state with TestServer.await. Server rows are seeded with serverChat
 * and read back with serverChats, while a ChatCache opened for a user id shows what was stored on
 * the device.
 */
package com.norvetra.chat;

import static com.norvetra.chat.ChatTestSupport.answer;
import static com.norvetra.chat.ChatTestSupport.chatIntent;
import static com.norvetra.chat.ChatTestSupport.choose;
import static com.norvetra.chat.ChatTestSupport.count;
import static com.norvetra.chat.ChatTestSupport.file;
import static com.norvetra.chat.ChatTestSupport.friend;
import static com.norvetra.chat.ChatTestSupport.last;
import static com.norvetra.chat.ChatTestSupport.openChat;
import static com.norvetra.chat.ChatTestSupport.part;
import static com.norvetra.chat.ChatTestSupport.row;
import static com.norvetra.chat.ChatTestSupport.rowView;
import static com.norvetra.chat.ChatTestSupport.serverChat;
import static com.norvetra.chat.ChatTestSupport.serverChats;
import static com.norvetra.chat.ChatTestSupport.typeAndSend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ihimee.chs.R;
import com.norvetra.TestServer;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.BasePath;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.priview.ChatBrowseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.expression.EmojiconSpan;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	/**
	 * Logs in as teacher1, user id 1, opens the chat with user 2, and waits for the first load to
	 * finish.
	 */
	private ChatActivity chatWithParentChen() throws Exception {
		ChatTestSupport.login("teacher1");
		return loaded(openChat(chatIntent(friend("2", "Parent Chen"), false)).get());
	}

	/**
	 * Loading is over once the refresh spinner stops; tests that count rows need this before
	 * counting.
	 */
	private static ChatActivity loaded(ChatActivity activity) throws InterruptedException {
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout);
		TestServer.await(() -> !refresh.isRefreshing());
		return activity;
	}

	/**
	 * Writes a real PNG of the given size into the cache folder so that the image code receives a
	 * decodable file.
	 */
	private static File png(String name, int width, int height) throws Exception {
		File file = new File(BasePath.CACHE_PATH, name);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/**
	 * A message is done once its send type reaches SUCCESS. The row object is updated in place, so
	 * polling the same object works.
	 */
	private static void awaitSent(ChatItem item) throws InterruptedException {
		TestServer.await(() -> item.getSendType() == ChatState.SUCCESS.value);
	}

	/**
	 * Returns the newest stored chat between the two users, in server order.
	 */
	private JsonObject lastOnServer(String a, String b) {
		List<JsonObject> chats = serverChats(server, a, b);
		return chats.get(chats.size() - 1);
	}

	@Test
	public void openingShowsLocalRowsFirstThenNewerOnesFromTheServerAndOlderOnesOnPull() throws Exception {
		ChatTestSupport.login("teacher1");
		ChatCache cache = new ChatCache(RuntimeEnvironment.getApplication(), "1");
		ArrayList<ChatItem> local = new ArrayList<ChatItem>();
		// The 35 local rows alternate senders: even ids come from user 1 and odd ids from user 2.
		for (int id = 1; id <= 35; id++) {
			ChatItem item = new ChatItem();
			item.setChatID(id);
			item.setSenderID(id % 2 == 0 ? "1" : "2");
			item.setReceiverID(id % 2 == 0 ? "2" : "1");
			item.setContent("old " + id);
			item.setDate("2026-12-01 10:00:00");
			local.add(item);
		}
		cache.insertChatList(local);
		// Recording 35 as the last synced id makes the screen ask the server only for newer rows,
		// which are the two seeded next.
		cache.updateLastId("2", 35);
		serverChat(server, "2", "1", 0, "New one", "");
		int newest = serverChat(server, "2", "1", 0, "Newer one", "").get("Id").getAsInt();

		ChatActivity activity = openChat(chatIntent(friend("2", "Parent Chen"), false)).get();
		// Before any server reply the screen shows one page of 30 local rows ending at id 35, so
		// ids 1 to 5 are left for the pull.
		assertEquals(30, count(activity));
		assertEquals(35, last(activity).getChatID());
		TestServer.await(() -> "Newer one".equals(last(activity).getContent()));
		// The cache's maximum id advances to the newest server id once those rows are stored.
		assertEquals(newest, cache.getChatMaxId("2"));

		SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout);
		// The listener is taken from the SwipeRefreshLayout's private field and called directly to
		// simulate a pull. It adds the five older rows: 30 + 2 new + 5 = 37, with "old 1" now at
		// the top.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
		assertEquals(37, count(activity));
		assertEquals("old 1", row(activity, 0).getContent());
		cache.close();
	}

	@Test
	public void textShowsProgressThenSuccessOrTheFailedMarkThatSendsAgain() throws Exception {
		ChatActivity activity = chatWithParentChen();
		typeAndSend(activity, "Good morning");
		ChatItem sent = last(activity);
		// While sending, the row has PROGRESS state and a local id below 1; after the server
		// stores it, the row takes the server's id.
		assertEquals(ChatState.PROGRESS.value, sent.getSendType());
		assertTrue(sent.getChatID() < 1);
		// Child 1 of the row view is visible while the message is sending and gone once it has
		// been sent.
		assertEquals(View.VISIBLE, part(rowView(activity, 0), 1).getVisibility());
		awaitSent(sent);
		JsonObject stored = lastOnServer("1", "2");
		assertEquals("Good morning", stored.get("Content").getAsString());
		assertEquals(stored.get("Id").getAsInt(), sent.getChatID());
		assertEquals(View.GONE, part(rowView(activity, 0), 1).getVisibility());

		// the server refuses the next one: the row shows the failed mark, which sends it again
		JsonObject teacher = server.array("users").get(0).getAsJsonObject();
		String key = teacher.get("Key").getAsString();
		teacher.addProperty("Key", "expired");
		typeAndSend(activity, "Are you there?");
		ChatItem failed = last(activity);
		TestServer.await(() -> failed.getSendType() == ChatState.FAIL.value);
		// In the failed row, child 0 is the failed mark. Clicking it and confirming the dialog
		// resends the same row, so the count stays 2 instead of growing.
		View failedMark = part(rowView(activity, 1), 0);
		assertEquals(View.VISIBLE, failedMark.getVisibility());
		teacher.addProperty("Key", key);
		failedMark.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action_view).performClick();
		awaitSent(failed);
		assertEquals("Are you there?", lastOnServer("1", "2").get("Content").getAsString());
		assertEquals(2, count(activity));
	}

	@Test
	public void voiceIsRecordedInTheDialogAndSent() throws Exception {
		ChatActivity activity = chatWithParentChen();
		// Switching to record mode and then pressing the record view starts a take in a new .amr
		// file in the chat folder.
		activity.findViewById(R.id.record_model_btn).performClick();
		activity.findViewById(R.id.record_view).performClick();
		File[] recordings = new File(BasePath.CHAT_PATH).listFiles((dir, name) -> name.endsWith(".amr"));
		assertEquals(1, recordings.length);
		// the microphone fills the file while 2.6 s pass
		try (RandomAccessFile out = new RandomAccessFile(recordings[0], "rw")) {
			out.write(new byte[600]);
		}
		// the take stops by itself at the 180 s limit and is kept
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.record_fun_view).getVisibility());
		dialog.findViewById(R.id.send_record_btn).performClick();

		// The voice row has file type 1 and a 180 s duration, and the server stores the same
		// values.
		ChatItem voice = last(activity);
		assertEquals(1, voice.getFileType());
		assertEquals(180, voice.getDuration());
		awaitSent(voice);
		JsonObject stored = lastOnServer("1", "2");
		assertEquals(1, stored.get("Type").getAsInt());
		assertEquals(180, stored.get("Duration").getAsInt());
		assertTrue(stored.get("Url").getAsString().endsWith(".amr"));
	}

	@Test
	public void photosHomeworkVideoAndImageWithVoiceAreSentFromThePlusPanel() throws Exception {
		ChatTestSupport.login("parent1");
		ChatActivity activity = loaded(openChat(chatIntent(friend("1", "Teacher Lin"), false)).get());
		GridView functions = (GridView) activity.findViewById(R.id.gridview);
		// a parent's panel: image, video, photo homework, image with voice
		assertEquals(4, functions.getAdapter().getCount());

		// Grid item 0 picks images. answer delivers the chosen photos to the activity the screen
		// started and returns the intent that was launched.
		functions.getAdapter().getView(0, null, functions).performClick();
		ArrayList<FileItem> photos = new ArrayList<FileItem>();
		for (int i = 0; i < 2; i++) {
			FileItem photo = new FileItem();
			photo.setPath(png("photo" + i + ".png", 80, 60).getPath());
			photos.add(photo);
		}
		Intent picker = answer(activity, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_images", photos));
		assertEquals(SelectType.IMAGE.value, picker.getIntExtra("select_type", 0));
		assertEquals(20, picker.getIntExtra("MaxNumber", 0));
		// Each picked photo becomes its own row, so two photos give two rows that are sent
		// separately.
		assertEquals(2, count(activity));
		awaitSent(row(activity, 0));
		awaitSent(row(activity, 1));

		// Item 2 is photo homework; its single photo is stored on the server with type 5.
		functions.getAdapter().getView(2, null, functions).performClick();
		ArrayList<FileItem> homework = new ArrayList<FileItem>(photos.subList(0, 1));
		answer(activity, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_images", homework));
		awaitSent(last(activity));
		assertEquals(5, lastOnServer("2", "1").get("Type").getAsInt());

		// Item 1 is video; the clip, its thumbnail and its 5000 ms duration reach the server as
		// type 3 with a non-empty thumbnail.
		functions.getAdapter().getView(1, null, functions).performClick();
		FileItem video = new FileItem();
		video.setPath(file("clip.mp4", 700).getPath());
		video.setThumbnailPath(png("thumb.png", 64, 48).getPath());
		video.setDuration(5000);
		Intent videoPicker = answer(activity, Activity.RESULT_OK, new Intent().putExtra("select_video", video));
		assertEquals(SelectType.VIDEO.value, videoPicker.getIntExtra("select_type", 0));
		awaitSent(last(activity));
		JsonObject storedVideo = lastOnServer("2", "1");
		assertEquals(3, storedVideo.get("Type").getAsInt());
		assertEquals(5000, storedVideo.get("Duration").getAsInt());
		assertFalse(storedVideo.get("SmallImg").getAsString().isEmpty());

		// Item 3 opens ChatImageVoiceActivity. Its result, an image, an audio file and a 4 s
		// duration, becomes one type 4 message whose Url is the audio file.
		functions.getAdapter().getView(3, null, functions).performClick();
		Intent imageVoice = new Intent().putExtra("image_path", png("square.png", 64, 64).getPath())
				.putExtra("audio_path", file("talk.amr", 300).getPath()).putExtra("audio_duration", 4);
		Intent recorder = answer(activity, Activity.RESULT_OK, imageVoice);
		assertEquals(ChatImageVoiceActivity.class.getName(), recorder.getComponent().getClassName());
		awaitSent(last(activity));
		JsonObject storedImageVoice = lastOnServer("2", "1");
		assertEquals(4, storedImageVoice.get("Type").getAsInt());
		assertEquals(4, storedImageVoice.get("Duration").getAsInt());
		assertTrue(storedImageVoice.get("Url").getAsString().endsWith(".amr"));
		// Five messages in all: two photos, the homework, the video and the image with voice.
		assertEquals(5, serverChats(server, "2", "1").size());
	}

	@Test
	public void theImageWithVoiceScreenPicksCropsRecordsAndHandsBoth() throws Exception {
		ChatTestSupport.login("parent1");
		// The controller is kept so the screen can be destroyed at the end of the test.
		ActivityController<ChatImageVoiceActivity> controller = Robolectric.buildActivity(ChatImageVoiceActivity.class).setup();
		Activity screen = controller.get();
		ArrayList<FileItem> picked = new ArrayList<FileItem>();
		picked.add(new FileItem());
		picked.get(0).setPath(png("pick.png", 90, 60).getPath());
		// The first answer returns the picked image, which launches a square crop; the second
		// answer returns the cropped file.
		answer(screen, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_images", picked));
		String cropped = png("cropped.png", 60, 60).getPath();
		Intent crop = answer(screen, Activity.RESULT_OK, new Intent().putExtra("resultImagePath", cropped));
		assertTrue(crop.getBooleanExtra("clip_type_square", false));

		screen.findViewById(R.id.record_btn_view).performClick();
		File[] recordings = new File(BasePath.CHAT_PATH).listFiles((dir, name) -> name.endsWith(".amr"));
		try (RandomAccessFile out = new RandomAccessFile(recordings[0], "rw")) {
			out.write(new byte[600]);
		}
		// 2.6 s of clock after data is written into the take gives a duration of 2 whole seconds
		// in the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		screen.findViewById(R.id.record_play_btn_view).performClick();
		screen.findViewById(R.id.send_record_btn).performClick();
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(cropped, result.getStringExtra("image_path"));
		assertEquals(recordings[0].getPath(), result.getStringExtra("audio_path"));
		assertEquals(2, result.getIntExtra("audio_duration", 0));
		// the sent take outlives the screen
		controller.destroy();
		assertTrue(recordings[0].exists());
	}

	@Test
	public void voicePlaysAndLosesItsUnreadMarkPhotosOpenTheBrowserVideosPlayAndSave() throws Exception {
		ChatTestSupport.login("teacher1");
		// server.keep serves each local file under a URL that the seeded messages then carry.
		// Types 1, 2, 5 and 3 are voice, photo, homework and video, as in the sending test.
		String voiceUrl = server.keep(file("hello.amr", 400), "hello.amr");
		String photoUrl = server.keep(png("view.png", 40, 30), "view.png");
		String homeworkUrl = server.keep(png("work.png", 40, 30), "work.png");
		String videoUrl = server.keep(file("trip.mp4", 600), "trip.mp4");
		serverChat(server, "2", "1", 1, "[Voice]", voiceUrl);
		serverChat(server, "2", "1", 2, "[Photo]", photoUrl);
		serverChat(server, "2", "1", 5, "[Homework]", homeworkUrl);
		serverChat(server, "2", "1", 3, "[Video]", videoUrl);
		ChatActivity activity = loaded(openChat(chatIntent(friend("2", "Parent Chen"), false)).get());
		assertEquals(4, count(activity));

		ViewGroup voiceRow = rowView(activity, 0);
		// A received voice row shows child 3 as its unread mark until the row is played.
		assertEquals(View.VISIBLE, part(voiceRow, 3).getVisibility());
		// Clicking the voice bubble marks the row read at once and downloads the audio to the path
		// formatAudioUrl gives. It then plays the audio and stores the read flag in the cache.
		part(voiceRow, 1).performClick();
		ChatItem voice = row(activity, 0);
		assertFalse(voice.isUnRead());
		TestServer.await(() -> activity.playManager.isPlaying());
		assertEquals(400, new File(Helper.formatAudioUrl(voiceUrl)).length());
		ChatCache cache = new ChatCache(activity, "1");
		assertFalse(cache.getChatItemById(voice.getChatID()).isUnRead());
		cache.close();

		// a homework photo opens the browser at its place among the photos
		part(rowView(activity, 2), 1).performClick();
		// The browser receives both the photo and the homework image in message order and opens at
		// the homework one, shown as "2/2".
		Intent browse = shadowOf(activity).getNextStartedActivity();
		ArrayList<BaseImage> photos = browse.getParcelableArrayListExtra("PhotoList");
		assertEquals(2, photos.size());
		assertEquals(photoUrl, photos.get(0).getBigImage());
		assertEquals(homeworkUrl, photos.get(1).getBigImage());
		ChatBrowseActivity browser = Robolectric.buildActivity(ChatBrowseActivity.class, browse).setup().get();
		assertEquals("2/2", ((TextView) browser.findViewById(R.id.topbar_title_view)).getText().toString());
		assertEquals(2, ((ViewPager) browser.findViewById(R.id.viewPager)).getAdapter().getCount());

		// Clicking a video starts the player with the video's URL. A long-press offers saving,
		// which writes the file to the resource folder under a name built from the URL's hashCode.
		View video = part(rowView(activity, 3), 1);
		video.performClick();
		assertEquals(videoUrl, shadowOf(activity).getNextStartedActivity().getStringExtra("VideoPath"));
		video.performLongClick();
		choose(activity.getString(R.string.save_video_local));
		File saved = new File(BasePath.RESOURCE_PATH + "VIDEO" + videoUrl.hashCode() + ".mp4");
		TestServer.await(() -> saved.length() == 600);
	}

	@Test
	public void messagesAreCopiedForwardedDeletedAndTheConversationCleared() throws Exception {
		// Both rows are seeded before the chat opens, so the first load shows them.
		serverChat(server, "2", "1", 0, "Copy me", "");
		serverChat(server, "2", "1", 0, "Keep me", "");
		ChatActivity activity = chatWithParentChen();
		assertEquals(2, count(activity));

		// choose picks an entry of the long-press menu by its label.
		part(rowView(activity, 0), 1).performLongClick();
		choose("Copy");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// forward: pick Parent Wang in the contact chooser and confirm
		part(rowView(activity, 0), 1).performLongClick();
		choose("Forward");
		// Forward starts the contact chooser for a result with FORWARD set. The test drives that
		// chooser, takes its result intent and feeds it back to the chat.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertTrue(chooser.getBooleanExtra("FORWARD", false));
		ChatLinkGroupActivity group = Robolectric.buildActivity(ChatLinkGroupActivity.class, chooser).setup().get();
		group.onWindowFocusChanged(true);
		ExpandableListView contacts = (ExpandableListView) group.findViewById(R.id.chat_link_group_lv);
		TestServer.await(() -> contacts.getExpandableListAdapter().getGroupCount() == 2);
		// Group 1, child 0 is user 3's entry; checking it and confirming returns that contact as
		// ForwardItem.
		contacts.getExpandableListAdapter().getChildView(1, 0, false, null, contacts)
				.findViewById(R.id.chat_child_checkbox).performClick();
		group.findViewById(R.id.group_chat_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
		Intent picked = shadowOf(group).getResultIntent();
		assertEquals("3", ((LinkItem) picked.getParcelableExtra("ForwardItem")).getUserId());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
		// The forwarded copy is sent from user 1 to user 3 and is also cached locally under that
		// pair of users.
		TestServer.await(() -> serverChats(server, "1", "3").size() == 1);
		assertEquals("Copy me", serverChats(server, "1", "3").get(0).get("Content").getAsString());
		ChatCache cache = new ChatCache(activity, "1");
		TestServer.await(() -> cache.queryLastChatItem("1", "3") != null);
		assertEquals("Copy me", cache.queryLastChatItem("1", "3").getContent());

		// Delete removes only the long-pressed row, from both the screen and the cache.
		part(rowView(activity, 0), 1).performLongClick();
		choose("Delete");
		assertEquals(1, count(activity));
		assertEquals("Keep me", row(activity, 0).getContent());
		assertEquals(1, cache.queryChatList("1", "2", 1, 30).size());

		// Clearing the conversation empties only this pair's rows; the forwarded row to user 3
		// remains.
		part(rowView(activity, 0), 1).performLongClick();
		choose("Clear the conversation");
		TestServer.await(() -> count(activity) == 0);
		assertEquals(0, cache.queryChatList("1", "2", 1, 30).size());
		assertEquals(1, cache.queryChatList("1", "3", 1, 30).size());
		cache.close();
	}

	@Test
	public void groupSendFromTheContactListReachesEveryChosenContact() throws Exception {
		ChatTestSupport.login("teacher1");
		ChatLinkActivity contacts = Robolectric.buildActivity(ChatLinkActivity.class).setup().get();
		contacts.onWindowFocusChanged(true);
		ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.chat_link_lv);
		TestServer.await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		// The top-bar button opens the group chooser, where select all checks both contacts and
		// the button reads "Next(2)".
		contacts.findViewById(R.id.topbar_right_text_btn).performClick();
		Intent chooser = shadowOf(contacts).getNextStartedActivityForResult().intent;

		ChatLinkGroupActivity group = Robolectric.buildActivity(ChatLinkGroupActivity.class, chooser).setup().get();
		group.findViewById(R.id.select_all).performClick();
		assertEquals("Next(2)", ((TextView) group.findViewById(R.id.group_chat_btn)).getText().toString());
		group.findViewById(R.id.group_chat_btn).performClick();
		Intent chatIntent = shadowOf(group).getNextStartedActivityForResult().intent;
		assertTrue(chatIntent.getBooleanExtra("Group", false));

		// The chat opened with the Group extra lists both receivers. One send stores a copy for
		// each receiver, and the cache holds the server id of the copy sent to user 3.
		ChatActivity chat = openChat(chatIntent).get();
		assertEquals(chat.getString(R.string.chat_receiver) + "Parent Chen,Parent Wang",
				((TextView) chat.findViewById(R.id.group_link_txt)).getText().toString());
		typeAndSend(chat, "School trip tomorrow");
		awaitSent(last(chat));
		assertEquals("School trip tomorrow", lastOnServer("1", "2").get("Content").getAsString());
		assertEquals("School trip tomorrow", lastOnServer("1", "3").get("Content").getAsString());
		ChatCache cache = new ChatCache(chat, "1");
		assertEquals(lastOnServer("1", "3").get("Id").getAsInt(), cache.queryLastChatItem("1", "3").getChatID());
		cache.close();

		// Going back returns GroupSuccess, and passing that result to the chooser finishes it.
		chat.onBackPressed();
		assertTrue(shadowOf(chat).getResultIntent().getBooleanExtra("GroupSuccess", false));
		shadowOf(group).receiveResult(chatIntent, Activity.RESULT_OK, shadowOf(chat).getResultIntent());
		assertTrue(group.isFinishing());
	}

	@Test
	public void aPushForThisConversationFetchesItsNewMessages() throws Exception {
		ChatActivity activity = chatWithParentChen();
		assertEquals(0, count(activity));
		serverChat(server, "2", "1", 0, "Are you free?", "");
		// The push carries function type 3 and the sender's UserId as JSON. Because it names the
		// open conversation's peer, the screen fetches the new row.
		Intent push = new Intent("norvetra.action.PUSH_MESSAGE");
		push.putExtra("function_type", 3);
		push.putExtra("extra_extra", "{\"UserId\":\"2\"}");
		NoticeManageCenter.getInstance().sendNotice(push);
		TestServer.await(() -> count(activity) == 1);
		assertEquals("Are you free?", row(activity, 0).getContent());
	}

	@Test
	public void theEmojiPanelInsertsKeysThatShowAsImages() throws Exception {
		ChatActivity activity = chatWithParentChen();
		activity.findViewById(R.id.emoji_model_btn).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.face_gridview).getVisibility());
		// A short clock advance lets the emoji pager create its first page before the test reads
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GridView page = (GridView) ((ViewPager) activity.findViewById(R.id.emoji_vpager)).getChildAt(0);
		// the placeholder emoji, then the delete key
		assertEquals(5, page.getAdapter().getCount());
		// Tapping the emoji inserts its text key wrapped in a single EmojiconSpan.
		page.getAdapter().getView(0, null, page).performClick();
		EditText edit = (EditText) activity.findViewById(R.id.text_content_edit);
		assertEquals("[smile]", edit.getText().toString());
		assertEquals(1, edit.getText().getSpans(0, edit.length(), EmojiconSpan.class).length);
		// the delete key takes the whole emoji back
		page.getAdapter().getView(4, null, page).performClick();
		assertEquals("", edit.getText().toString());

		// Keys typed as plain text also become image spans when the sent row is shown, so
		// "[laugh]" gives one span in the bubble.
		typeAndSend(activity, "Hi [laugh]");
		TextView bubble = (TextView) part(rowView(activity, 0), 2);
		android.text.Spanned shown = (android.text.Spanned) bubble.getText();
		assertEquals(1, shown.getSpans(0, shown.length(), EmojiconSpan.class).length);
	}
}
