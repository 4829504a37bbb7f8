/*
 * Tests the photo and video picker against a fake media store. The Media provider, registered
 * under the MediaStore authority, answers every query from one of two static row lists. It picks
 * the list by whether the URI path contains "video", so setUp decides what the picker finds: three
 * images in two folders and one five-second video. The helpers open the picker with a select type
 * and a maximum count, wait until the folder list has its rows, and recreate the picker as a
 * rotation would. The tests cover choosing from a folder, taking a photo, copying a chosen video,
 * surviving rotation, and leaving during the folder scan.
 */
package com.norvetra.util.imageselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.TestServer;
import com.norvetra.base.BasePath;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotoActivityTest {

	/** The device's media: three images in two folders, one video. */
	public static class Media extends ContentProvider {
		/**
		 * MatrixCursor.addRow needs one value per projection column, so image rows give four
		 * values and video rows five, matching what the picker asks for.
		 */
		static final ArrayList<Object[]> IMAGES = new ArrayList<Object[]>();
		static final ArrayList<Object[]> VIDEOS = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, while selection, arguments and sort order
			// are ignored. Rows come back in the order they were added.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : uri.getPath().contains("video") ? VIDEOS : IMAGES) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// getType, insert, delete and update are inert, so only query supplies data.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		// The lists are static and would keep earlier tests' rows, so they are emptied before
		// refilling.
		Media.IMAGES.clear();
		Media.VIDEOS.clear();
		Media.IMAGES.add(new Object[] { 1, 10, "Camera", file("a.jpg") });
		Media.IMAGES.add(new Object[] { 2, 10, "Camera", file("b.jpg") });
		Media.IMAGES.add(new Object[] { 3, 20, "Downloads", file("c.jpg") });
		Media.VIDEOS.add(new Object[] { 4, 30, "Movies", file("d.mp4"), 5000 });
		// Registering under MediaStore.AUTHORITY routes the picker's media queries to this
		// provider.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
	}

	/**
	 * Writes 64 zero bytes so each file exists with a known size. The video test checks that its
	 * result file has the same length.
	 */
	private static String file(String name) throws Exception {
		File file = new File(BasePath.CACHE_PATH, name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[64]);
		}
		return file.getPath();
	}

	private static Activity open(SelectType type, int maxNumber, int folders) throws Exception {
		return start(type, maxNumber, folders).get();
	}

	private static ActivityController<SelectPhotoActivity> start(SelectType type, int maxNumber, int folders)
			throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity.class);
		intent.putExtra("select_type", type.value);
		intent.putExtra("MaxNumber", maxNumber);
		ActivityController<SelectPhotoActivity> controller = Robolectric.buildActivity(SelectPhotoActivity.class, intent)
				.setup();
		// A negative folder count skips the wait, for the test that tears the picker down during
		// the scan.
		if (folders < 0) return controller;
		ListView list = (ListView) controller.get().findViewById(R.id.folder_listview);
		// the capture row, then one row per folder
		TestServer.await(() -> list.getAdapter().getCount() == folders + 1);
		return controller;
	}

	/** Rotation: the activity and its fragments are built anew from the saved state. */
	private static Activity recreate(ActivityController<SelectPhotoActivity> controller) {
		// The looper is idled after recreate so restored fragments and their posted work finish.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private static void click(android.widget.AdapterView<?> list, int position) {
		// A freshly built row view is passed instead of null, and the looper is idled so work the
		// click posts has run before the test continues.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void imagesAreChosenFromAFolderOfTheMediaStoreOrTakenWithTheCamera() throws Exception {
		// A maximum of two images and two folders: Camera holds a.jpg and b.jpg, and Downloads
		// holds c.jpg.
		Activity activity = open(SelectType.IMAGE, 2, 2);
		ListView folders = (ListView) activity.findViewById(R.id.folder_listview);
		// Row 0 is the capture row, so row 1 is the first folder, shown as its name plus its image
		// count.
		View camera = folders.getAdapter().getView(1, null, folders);
		assertEquals("Camera(2)", ((TextView) camera.findViewById(R.id.folder_name)).getText().toString());
		click(folders, 1);
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		click(grid, 0);
		click(grid, 1);
		activity.findViewById(R.id.topbar_right_text_btn).performClick();
		assertTrue(activity.isFinishing());
		ArrayList<FileItem> chosen = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("select_images");
		assertEquals(2, chosen.size());
		// The result keeps the order of the clicks, so the second item is b.jpg.
		assertTrue(chosen.get(1).getPath().endsWith("b.jpg"));

		Activity single = open(SelectType.IMAGE, 1, 2);
		// With a maximum of one, row 0 starts the camera with an output URI. The camera's OK
		// result alone returns one item at that URI's path, with no confirm press.
		click((ListView) single.findViewById(R.id.folder_listview), 0);
		Intent capture = shadowOf(single).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(single).receiveResult(capture, Activity.RESULT_OK, null);
		ArrayList<FileItem> taken = shadowOf(single).getResultIntent().getParcelableArrayListExtra("select_images");
		assertEquals(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), taken.get(0).getPath());
	}

	@Test
	public void aChosenVideoIsCompressedIntoTheResourceFolder() throws Exception {
		Activity activity = open(SelectType.VIDEO, 1, 1);
		click((ListView) activity.findViewById(R.id.folder_listview), 1);
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		View cell = grid.getAdapter().getView(0, null, grid);
		// The video's 5000 ms duration is shown as 00:00:05.
		assertEquals("00:00:05", ((TextView) cell.findViewById(R.id.duration_view)).getText().toString());
		click(grid, 0);
		// Copying the video finishes the picker asynchronously, so the test polls for it.
		TestServer.await(activity::isFinishing);
		FileItem video = shadowOf(activity).getResultIntent().getParcelableExtra("select_video");
		// The result is a copy under the resource folder that keeps the 64-byte length and the
		// 5000 ms duration.
		assertTrue(video.getPath().startsWith(BasePath.RESOURCE_PATH));
		assertEquals(64, new File(video.getPath()).length());
		assertEquals(5000, video.getDuration());
	}

	@Test
	public void aRotatedPickerKeepsItsPlaceItsListenerAndTheCameraPath() throws Exception {
		ActivityController<SelectPhotoActivity> controller = start(SelectType.IMAGE, 2, 2);
		click((ListView) controller.get().findViewById(R.id.folder_listview), 1);
		Activity activity = recreate(controller);
		// Recreation restores two back stack entries, and the opened folder's grid still lists its
		// two images.
		assertEquals(2, ((SelectPhotoActivity) activity).getSupportFragmentManager().getBackStackEntryCount());
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// A click after rotation still reaches a working selection listener, giving b.jpg as the
		// only choice.
		click(grid, 1);
		activity.findViewById(R.id.topbar_right_text_btn).performClick();
		ArrayList<FileItem> chosen = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("select_images");
		assertTrue(chosen.get(0).getPath().endsWith("b.jpg"));

		controller = start(SelectType.IMAGE, 1, 2);
		activity = recreate(controller);
		ListView folders = (ListView) activity.findViewById(R.id.folder_listview);
		// The recreated picker scans again, so the test waits for the capture row and two folders
		// again.
		TestServer.await(() -> folders.getAdapter().getCount() == 3);
		click(folders, 0);
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		// the camera app is open while the picker is rotated
		activity = recreate(controller);
		// The camera's output path has to survive the rotation, or the result would not name the
		// same file.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		ArrayList<FileItem> taken = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("select_images");
		assertEquals(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), taken.get(0).getPath());

		controller = start(SelectType.VIDEO, 1, 1);
		click((ListView) controller.get().findViewById(R.id.folder_listview), 1);
		Activity videos = recreate(controller);
		// Choosing a video after rotation must still finish the picker.
		click((GridView) videos.findViewById(R.id.gridview), 0);
		TestServer.await(videos::isFinishing);
	}

	@Test
	public void leavingWhileTheFoldersAreScannedIsQuiet() throws Exception {
		// Holding the async scan in a paused executor lets the picker be destroyed before the scan
		// runs. Running the scan afterwards and idling the looper must not throw.
		PausedExecutorService scans = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(scans);
		start(SelectType.IMAGE, 1, -1).pause().stop().destroy();
		scans.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
