/*
 * Runs the friend circle screens against the test server as teacher1. A Robolectric-built
 * VideoUploadService is registered as the binder for its component, so the feed binds to that very
 * instance. open builds the feed, with an optional int extra, and waits until its adapter lists
 * the expected number of posts. Rows are read after scrolling to them, so the app's adapter lays
 * them out. Uploads never start by themselves: runUpload takes the service intent the feed started
 * and hands it to onStartCommand. The tests cover the class, user and single-post feeds, paging
 * and the offline fallback, the class filter, publishing through the editor activity with a
 * resend, comments, praise and deletes, photos, video, sharing and the cover.
 */
package com.norvetra.friendcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ihimee.chs.R;
import com.norvetra.MyApplication;
import com.norvetra.LoggedIn;
import com.norvetra.TestServer;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.priview.DynamicBrowseActivity;
import com.norvetra.service.VideoUploadService;
import com.norvetra.sharesdk.ShareDialog;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.view.CommentDialog;
import com.norvetra.util.view.CommentLayout;
import com.norvetra.util.view.CommentListener;
import com.norvetra.util.view.TopBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import server.SchoolServer;

/** The friend circle against the server replacement, logged in as teacher1 (classes 1 and 2). */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleTest {

	/**
	 * Its arrays (dynamics, users, albums, dynamic_covers) are what the tests seed, mutate and
	 * assert against.
	 */
	private SchoolServer server;
	private MyApplication application;
	/**
	 * The instance the feed binds to. runUpload calls onStartCommand on it by hand.
	 */
	private VideoUploadService uploadService;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		application = LoggedIn.as("teacher1");
		// the feed binds the upload service; the uploads it starts run in this same service
		uploadService = Robolectric.buildService(VideoUploadService.class).create().get();
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName(application, VideoUploadService.class), uploadService.onBind(null));
	}

	/**
	 * extra is an int extra such as USER_ID or DYNAMIC_ID, and null opens the class feed. count is
	 * the number of posts waited for, e.g. 4 for the seeded feed or 20 for a first page.
	 */
	private FriendCircleActivity open(String extra, int value, int count) throws Exception {
		Intent intent = new Intent(application, FriendCircleActivity.class);
		if (extra != null) intent.putExtra(extra, value);
		FriendCircleActivity activity = Robolectric.buildActivity(FriendCircleActivity.class, intent).setup().get();
		activity.onWindowFocusChanged(true);
		TestServer.await(() -> items(activity).size() == count);
		return activity;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.dynamic_listview);
	}

	/**
	 * In the class feed the list has a header, so its adapter comes wrapped in
	 * HeaderViewListAdapter. Unwrapping keeps the indices as post indices. A null adapter gives an
	 * empty list.
	 */
	private static ArrayList<DynamicItem> items(Activity activity) {
		ArrayList<DynamicItem> items = new ArrayList<DynamicItem>();
		ListAdapter adapter = list(activity).getAdapter();
		if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			items.add((DynamicItem) adapter.getItem(i));
		}
		return items;
	}

	/**
	 * Ids in feed order, newest first, joined by spaces, e.g. "4 3 2 1".
	 */
	private static String ids(Activity activity) {
		StringBuilder sb = new StringBuilder();
		for (DynamicItem item : items(activity)) sb.append(item.getDynamicID()).append(' ');
		return sb.toString().trim();
	}

	/** The laid-out row of item i (rows are built by the app's adapter). */
	private static View row(Activity activity, int i) {
		ListView listView = list(activity);
		// The header count is added to get the list position. Idling the main looper for 100 ms
		// lets the scroll and layout happen.
		listView.setSelection(i + listView.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// getChildAt counts only visible children, so the first visible position is subtracted.
		// E.g. item 19 with one header, when position 15 is first visible, is child 5.
		return listView.getChildAt(i + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
	}

	private static void pickFromList(int position) {
		// Works on whichever dialog was shown last. The clicked view is passed as null, so only
		// the position matters.
		ListView listView = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view);
		listView.performItemClick(null, position, 0);
	}

	private View popupButton(Activity activity, int i, int id) {
		// Opens the row's "more" popup and looks the button up in the latest PopupWindow.
		row(activity, i).findViewById(R.id.more).performClick();
		PopupWindow popup = shadowOf(application).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}

	private static void sendComment(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.text_content_edit)).setText(text);
		// Sends through the newest dialog's own send button.
		dialog.findViewById(R.id.send_text_btn).performClick();
	}

	private JsonObject post(int id) {
		// Linear search by Id. Returns null for a deleted or unknown post.
		for (JsonElement e : server.array("dynamics")) {
			if (e.getAsJsonObject().get("Id").getAsInt() == id) return e.getAsJsonObject();
		}
		return null;
	}

	/** Runs the upload the feed asked for in VideoUploadService. */
	private void runUpload() {
		Intent intent;
		// Other started services may come first, so intents are skipped until one carries a
		// dynamic_id extra.
		do {
			intent = shadowOf(application).getNextStartedService();
		} while (!intent.hasExtra("dynamic_id"));
		assertEquals(VideoUploadService.class.getName(), intent.getComponent().getClassName());
		// Delivered with flags 0 and start id 1.
		uploadService.onStartCommand(intent, 0, 1);
	}

	private static void pullUp(Activity activity) {
		View layout = activity.findViewById(R.id.refresh_layout);
		long t = SystemClock.uptimeMillis();
		// A press at y 300 and a release at y 50 within 50 ms, a drag upward that is taken as
		// pull-up for the next page.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	@Test
	public void classFeedUserFeedAndSinglePostComeFromTheServer() throws Exception {
		// The seeded class feed lists posts 4 down to 1 below a single header view.
		FriendCircleActivity classFeed = open(null, 0, 4);
		assertEquals("4 3 2 1", ids(classFeed));
		assertEquals(1, list(classFeed).getHeaderViewsCount());

		// USER_ID 2 narrows the feed to that user's one post, 3, with no header.
		FriendCircleActivity userFeed = open(FriendCircleActivity.USER_ID, 2, 1);
		assertEquals("3", ids(userFeed));
		assertEquals(0, list(userFeed).getHeaderViewsCount());

		// DYNAMIC_ID 2 loads just that post with both its images and comments, and the top bar
		// shows the details title.
		FriendCircleActivity single = open(FriendCircleActivity.DYNAMIC_ID, 2, 1);
		DynamicItem post = items(single).get(0);
		assertEquals(2, post.getImagesURL().size());
		assertEquals(2, post.getComments().size());
		assertEquals(application.getString(R.string.jx_details),
				((TopBar) single.findViewById(R.id.friend_cricle_topbar)).getTitleView().getText().toString());
	}

	@Test
	public void feedPagesFurtherAndFallsBackToTheCacheOffline() throws Exception {
		// Copies of post 4 get ids 100 to 120 and minutes 00 to 20, so 120 is newest. With the
		// seeded four that is 25 posts: 20 on the first page and 5 more after a pull-up.
		for (int i = 0; i < 21; i++) {
			JsonObject extra = post(4).deepCopy();
			extra.addProperty("Id", 100 + i);
			extra.addProperty("CreateTime", String.format("2026-12-16 10:%02d:00", i));
			server.array("dynamics").add(extra);
		}
		FriendCircleActivity online = open(null, 0, 20);
		assertEquals(120, items(online).get(0).getDynamicID());
		// Scrolls to the last loaded row, so the pull-up happens at the end of the list.
		row(online, 19);
		pullUp(online);
		TestServer.await(() -> items(online).size() == 25);

		// With the server stopped, a new feed must show both pages from what the online run
		// stored, down to post 1 as the 25th.
		server.stop();
		FriendCircleActivity offline = open(null, 0, 20);
		assertEquals(120, items(offline).get(0).getDynamicID());
		row(offline, 19);
		pullUp(offline);
		TestServer.await(() -> items(offline).size() == 25);
		assertEquals(1, items(offline).get(24).getDynamicID());
	}

	@Test
	public void titleMenuFiltersTheFeedByClass() throws Exception {
		FriendCircleActivity activity = open(null, 0, 4);
		TopBar topBar = (TopBar) activity.findViewById(R.id.friend_cricle_topbar);
		// The title opens a class list. Entry 2 narrows the feed to Class 2B's posts 2 and 1, and
		// entry 0 brings back all four.
		topBar.getTitleView().performClick();
		pickFromList(2);
		TestServer.await(() -> ids(activity).equals("2 1"));
		assertEquals("Class 2B", topBar.getTitleView().getText().toString());

		topBar.getTitleView().performClick();
		pickFromList(0);
		TestServer.await(() -> ids(activity).equals("4 3 2 1"));
	}

	@Test
	public void textImageAndVideoPostsUploadAndFailedOnesCanBeResent() throws Exception {
		FriendCircleActivity feed = open(null, 0, 4);

		// text: the editor caches the post and the feed shows it as uploading at once
		WndGroupDynamicTextEditor textEditor = editorFromMenu(feed, 2);
		((EditText) textEditor.findViewById(R.id.write_edittext)).setText("Hello class");
		publish(feed, textEditor);
		// A new post goes to the top with a negative id until its upload succeeds. Its retry
		// button stays hidden meanwhile.
		DynamicItem text = items(feed).get(0);
		assertTrue(text.getDynamicID() < 0);
		assertEquals(View.GONE, row(feed, 0).findViewById(R.id.retry_send).getVisibility());
		// After the upload the same item holds the server id. The stored post keeps the text and
		// class 1, and its share url ends in that id.
		runUpload();
		TestServer.await(() -> text.getDynamicID() > 0);
		assertEquals("Hello class", post(text.getDynamicID()).get("Content").getAsString());
		assertEquals("1", post(text.getDynamicID()).get("ClassId").getAsString());
		assertTrue(text.getShareUrl().endsWith("Id=" + text.getDynamicID()));

		// pictures and text: the "+" cell opens the picker
		WndGroupDynamicTextEditor imageEditor = editorFromMenu(feed, 0);
		((GridView) imageEditor.findViewById(R.id.image_gridview)).performItemClick(null, 0, 0);
		// The picture is a real 8×6 PNG, so decoding it does not fail. It comes back under
		// "select_images" as the picker would send it.
		FileItem picture = new FileItem();
		picture.setPath(picture("photo.png").getPath());
		ArrayList<FileItem> pictures = new ArrayList<FileItem>();
		pictures.add(picture);
		pick(imageEditor, new Intent().putParcelableArrayListExtra("select_images", pictures));
		publish(feed, imageEditor);
		DynamicItem image = items(feed).get(0);
		runUpload();
		TestServer.await(() -> image.getDynamicID() > 0);
		assertEquals(1, post(image.getDynamicID()).getAsJsonArray("Images").size());

		// video: the picker opens at once; a failing upload (session key gone) offers resend
		WndGroupDynamicTextEditor videoEditor = editorFromMenu(feed, 1);
		// The video file is only four bytes. The 3000 ms duration set here must come back as the
		// server's Video Duration "3000".
		FileItem video = new FileItem();
		video.setPath(file("clip.mp4").getPath());
		video.setThumbnailPath(picture("clip.png").getPath());
		video.setDuration(3000);
		pick(videoEditor, new Intent().putExtra("select_video", video));
		// rotated: the chosen video stays and the picker does not open again
		editor.recreate();
		// recreate replaces the activity instance, so the editor is read back from the controller.
		videoEditor = (WndGroupDynamicTextEditor) editor.get();
		// Any picker opened by the recreated editor would show up here.
		assertNull(shadowOf(videoEditor).getNextStartedActivityForResult());
		publish(feed, videoEditor);
		DynamicItem videoPost = items(feed).get(0);
		// The removed Key is kept so it can be put back before the resend.
		JsonObject teacher = server.array("users").get(0).getAsJsonObject();
		JsonElement key = teacher.remove("Key");
		runUpload();
		TestServer.await(() -> row(feed, 0).findViewById(R.id.retry_send).getVisibility() == View.VISIBLE);
		assertTrue(videoPost.getDynamicID() < 0);

		teacher.add("Key", key);
		// A resend starts a new upload intent, which runUpload then delivers.
		row(feed, 0).findViewById(R.id.retry_send).performClick();
		runUpload();
		TestServer.await(() -> videoPost.getDynamicID() > 0);
		assertEquals("3000", post(videoPost.getDynamicID()).getAsJsonObject("Video").get("Duration").getAsString());
		// A second FriendCache for user "1" reads the same store: no unsent posts are left, and
		// the post is kept as VIDEO under its server id. It is closed after use.
		FriendCache cache = new FriendCache(application, "1");
		assertEquals(0, cache.queryUnSendDynamic().size());
		assertEquals(DynamicType.VIDEO.value, cache.getDynamic(videoPost.getDynamicID()).getType());
		cache.close();
	}

	/** Opens the editor the "+" menu offers at this position. */
	private WndGroupDynamicTextEditor editorFromMenu(FriendCircleActivity feed, int position) throws Exception {
		// The menu positions as used here: 0 is pictures, 1 is video, 2 is text.
		feed.findViewById(R.id.topbar_right_view_btn).performClick();
		pickFromList(position);
		Intent intent = shadowOf(feed).getNextStartedActivityForResult().intent;
		// The editor class comes from the intent the feed started. The controller is kept in
		// editor, so a test can recreate it.
		Class<?> editorClass = Class.forName(intent.getComponent().getClassName());
		editor = Robolectric.buildActivity(editorClass.asSubclass(Activity.class), intent).setup();
		return (WndGroupDynamicTextEditor) editor.get();
	}

	/** The last editor opened, to rotate it. */
	private ActivityController<? extends Activity> editor;

	/** Answers the picker the editor opened. */
	private static void pick(Activity editor, Intent result) {
		// The newest for-result intent is answered with RESULT_OK and the given data.
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				result);
	}

	/** Publishes to the first class and hands the editor's result to the feed. */
	private static void publish(FriendCircleActivity feed, WndGroupDynamicTextEditor editor) {
		((ListView) editor.findViewById(R.id.class_listview)).performItemClick(null, 0, 0);
		// The first class row is chosen first. The editor must finish, and its result code and
		// intent are then passed to the feed as a returning activity would pass them.
		editor.findViewById(R.id.topbar_right_text_btn).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(feed).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
	}

	private File file(String name) throws Exception {
		// Its content is four bytes only, enough for a file to exist and upload.
		File file = new File(application.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {1, 2, 3, 4});
		}
		return file;
	}

	private File picture(String name) throws Exception {
		File file = new File(application.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 8×6 ARGB bitmap compressed as PNG at quality 100.
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void commentsRepliesPraiseAndDeletes() throws Exception {
		FriendCircleActivity feed = open(null, 0, 4);
		// Post 4, first in the feed, is teacher1's own post.
		DynamicItem own = items(feed).get(0);

		// A praise is counted in the item's comments, so one praise makes the count 1.
		popupButton(feed, 0, R.id.praise_view_btn).performClick();
		TestServer.await(() -> own.getComments().size() == 1);
		popupButton(feed, 0, R.id.comment_view_btn).performClick();
		sendComment("Bring a book");
		TestServer.await(() -> own.getComments().size() == 2);
		assertEquals("Bring a book", post(4).getAsJsonArray("Comments").get(1).getAsJsonObject().get("Content").getAsString());

		// voice, as the record dialog hands it to the comment layout
		popupButton(feed, 0, R.id.comment_view_btn).performClick();
		// The layout is found by walking the dialog's decor view. Its private mCommentListener
		// receives a 4-second voice file as the record dialog would hand it over.
		CommentLayout layout = findLayout(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		Field listener = CommentLayout.class.getDeclaredField("mCommentListener");
		listener.setAccessible(true);
		((CommentListener) listener.get(layout)).onVoiceSuccess(file("voice.amr").getPath(), 4);
		TestServer.await(() -> own.getComments().size() == 3);
		assertEquals("4", own.getComments().get(2).getVoiceDuration());

		// unpraise: the popup now removes the praise
		popupButton(feed, 0, R.id.praise_view_btn).performClick();
		// Removing the praise takes the count back to 2, on the server as well.
		TestServer.await(() -> own.getComments().size() == 2);
		assertEquals(2, post(4).getAsJsonArray("Comments").size());

		// reply to Parent Chen's comment on post 2 (third in the feed)
		DynamicItem art = items(feed).get(2);
		View reply = ((ViewGroup) row(feed, 2).findViewById(R.id.comment_layout)).getChildAt(2);
		reply.performClick();
		sendComment("Thank you");
		// The reply is stored with the replied-to user's name as ReplyUserName.
		TestServer.await(() -> art.getComments().size() == 3);
		JsonArray comments = post(2).getAsJsonArray("Comments");
		assertEquals("Parent Chen", comments.get(2).getAsJsonObject().get("ReplyUserName").getAsString());

		// delete own comment by long press, then the own post
		View mine = ((ViewGroup) row(feed, 2).findViewById(R.id.comment_layout)).getChildAt(3);
		// Child 3 is the reply sent above. Entry 1 of the long-press list deletes it.
		mine.performLongClick();
		pickFromList(1);
		TestServer.await(() -> art.getComments().size() == 2);

		// Deleting the post needs the confirm button of the dialog that follows. The post then
		// leaves both the feed and the server.
		row(feed, 0).findViewById(R.id.album_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
		TestServer.await(() -> ids(feed).equals("3 2 1"));
		assertNull(post(4));
	}

	@Test
	public void aCommentDialogShownAgainAfterAVoiceStillSends() throws Exception {
		ArrayList<String> sent = new ArrayList<String>();
		// The dialog is built straight on an open feed, with a listener that records each text
		// send. After a voice is handed over, showing the dialog again and sending text must reach
		// onSendText once: the list holds only "[And a pen]".
		CommentDialog dialog = new CommentDialog(open(null, 0, 4), new CommentListener() {
			@Override
			public void onSendText(String content) {
				sent.add(content);
			}
		});
		dialog.showCommentDialog();
		CommentLayout layout = findLayout(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		Field listener = CommentLayout.class.getDeclaredField("mCommentListener");
		listener.setAccessible(true);
		((CommentListener) listener.get(layout)).onVoiceSuccess(file("voice.amr").getPath(), 2);
		dialog.showCommentDialog();
		sendComment("And a pen");
		assertEquals("[And a pen]", sent.toString());
	}

	/**
	 * Depth-first search that returns the first CommentLayout found, or null.
	 */
	private static CommentLayout findLayout(View view) {
		if (view instanceof CommentLayout) return (CommentLayout) view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				CommentLayout found = findLayout(group.getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void photosSaveToAlbumVideoPlaysAndPostsShare() throws Exception {
		FriendCircleActivity feed = open(null, 0, 4);

		((ViewGroup) ((ViewGroup) row(feed, 2).findViewById(R.id.media_layout)).getChildAt(0))
				.getChildAt(1).performClick();
		// Tapping the second picture of post 2 opens the browser at position 1.
		Intent browse = shadowOf(feed).getNextStartedActivity();
		assertEquals(DynamicBrowseActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals(1, browse.getIntExtra("position", -1));
		DynamicBrowseActivity photos = Robolectric.buildActivity(DynamicBrowseActivity.class, browse).setup().get();
		// The album count before saving, so the new entry is the one at index saved.
		int saved = server.array("albums").size();
		photos.findViewById(R.id.save_to_album_btn).performClick();
		TestServer.await(() -> server.array("albums").size() == saved + 1);
		TestServer.await(() -> application.getString(R.string.favorites_success_str).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.array("albums").get(saved).getAsJsonObject().get("BigImage").getAsString().endsWith("friend_photo2.png"));

		((ViewGroup) row(feed, 1).findViewById(R.id.media_layout)).getChildAt(0).performClick();
		// The media of post 3 (row 1) starts the video player with the video's path.
		Intent play = shadowOf(feed).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getStringExtra("VideoPath").endsWith("friend_video.mp4"));

		// Share from the popup shows a ShareDialog.
		popupButton(feed, 0, R.id.share_view_btn).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void coverUploadsAndItsProgressShowsAgainAfterBackCancelsIt() throws Exception {
		// Two rounds with the same cover. Each shows a progress dialog, cancels it as back would,
		// and waits for one more stored cover. The second round checks that the progress dialog
		// comes back after a cancel.
		FriendCircleActivity feed = open(null, 0, 4);
		FileItem cover = new FileItem();
		cover.setPath(picture("cover.png").getPath());
		ArrayList<FileItem> covers = new ArrayList<FileItem>();
		covers.add(cover);
		for (int i = 1; i <= 2; i++) {
			feed.findViewById(R.id.cover_view).performClick();
			pick(feed, new Intent().putParcelableArrayListExtra("select_images", covers));
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			progress.cancel();
			final int uploads = i;
			TestServer.await(() -> server.array("dynamic_covers").size() == uploads);
		}
	}
}
