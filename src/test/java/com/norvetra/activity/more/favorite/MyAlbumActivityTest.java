/*
 * Tests the album list screen MyAlbumActivity. The screen loads the server's pictures grouped into
 * dated albums, and tapping a picture opens AlbumBrowseActivity with every photo in one flat list
 * plus the tapped one's position. Deleting the picture from the browser removes it on the server
 * and from the open list's album. serverPictureIds lists the ids still in the server's albums
 * array, in array order, to check the delete.
 */
package com.norvetra.activity.more.favorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.ihimee.chs.R;
import com.norvetra.LoggedIn;
import com.norvetra.TestServer;
import com.norvetra.priview.AlbumBrowseActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MyAlbumActivityTest {

	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	private ArrayList<Integer> serverPictureIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (JsonElement picture : server.array("albums")) {
			ids.add(picture.getAsJsonObject().get("Id").getAsInt());
		}
		return ids;
	}

	@Test
	public void albumsFromTheServerOpenInTheBrowserWhereAPictureIsDeleted() throws Exception {
		LoggedIn.parent1();
		ActivityController<MyAlbumActivity> controller = Robolectric.buildActivity(MyAlbumActivity.class).setup();
		controller.windowFocusChanged(true);
		MyAlbumActivity album = controller.get();
		ListView list = (ListView) album.findViewById(R.id.pull_refresh_list);
		// Albums arrive off the main thread; two are expected, the newest first.
		TestServer.await(() -> list.getAdapter().getCount() == 2);
		View newest = list.getAdapter().getView(0, null, list);
		View older = list.getAdapter().getView(1, null, list);
		assertEquals("2026-12-10", ((TextView) newest.findViewById(R.id.album_date)).getText().toString());
		// The newest album holds one picture and the older one two, three pictures in all.
		assertEquals(1, ((GridView) newest.findViewById(R.id.album_grid)).getAdapter().getCount());
		GridView olderGrid = (GridView) older.findViewById(R.id.album_grid);
		assertEquals(2, olderGrid.getAdapter().getCount());

		// the second picture of the older album is the third of all
		olderGrid.performItemClick(null, 1, 1);
		// Picture 1 of the older album becomes flat index 2: the newest album's single picture
		// takes index 0, then 0 + 1 + 1 = 2.
		Intent browse = shadowOf(album).getNextStartedActivity();
		assertEquals(AlbumBrowseActivity.class.getName(), browse.getComponent().getClassName());
		ArrayList<BaseImage> photos = browse.getParcelableArrayListExtra("PhotoList");
		assertEquals(3, photos.size());
		assertEquals(2, browse.getIntExtra("position", -1));
		// The tapped picture is the one with id 501.
		assertEquals(501, photos.get(2).getId());

		AlbumBrowseActivity browser = Robolectric.buildActivity(AlbumBrowseActivity.class, browse).setup().get();
		// The browser's title shows the tapped picture's date and time.
		assertEquals("2026-12-01 09:30", ((TextView) browser.findViewById(R.id.topbar_title_view)).getText().toString());
		// This tap leads to a confirmation dialog, and confirming it ends in the delete success
		// toast.
		browser.findViewById(R.id.save_to_album_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
		TestServer.await(() -> browser.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
		// 501 is gone from the server's array; the other ids keep their order.
		assertEquals("[502, 503, 504]", serverPictureIds().toString());
		// The open list's older album drops to one picture, without the screen being opened again.
		assertEquals(1, ((GridView) list.getAdapter().getView(1, null, list).findViewById(R.id.album_grid))
				.getAdapter().getCount());
	}
}
