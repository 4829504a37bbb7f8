/*
 * Tests the home tab's list: it fills from the server, a tap opens an entry in WebActivity, and
 * the entries survive being offline or refused. Each phase destroys the MainActivity and builds a
 * new one, while the server data and Robolectric's connectivity shadow are changed in between.
 */
package com.norvetra.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.ihimee.chs.R;
import com.norvetra.LoggedIn;
import com.norvetra.MainActivity;
import com.norvetra.TestServer;
import com.norvetra.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	private ActivityController<MainActivity> controller;

	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
	}

	@Test
	public void homeShowsTheServerEntriesOpensThemAndShowsTheCacheOffline() throws Exception {
		LoggedIn.parent1();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView list = (ListView) main.findViewById(R.id.home_list);
		// The three entries arrive from the server asynchronously.
		TestServer.await(() -> list.getAdapter().getCount() == 3);
		HomeItem school = (HomeItem) list.getAdapter().getItem(0);
		assertEquals("School news", school.getTitle());

		// performItemClick with a null view still runs the list's item click listener for position
		// 0.
		list.performItemClick(null, 0, 0);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(school.getUrl(), web.getStringExtra("UrlPath"));
		assertEquals("School news", web.getStringExtra("Title"));

		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the network can be restored for the last phase.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network makes the app see itself offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity offline = controller.get();
		ListView cached = (ListView) offline.findViewById(R.id.home_list);
		// Checked without waiting: the cached entries are shown as soon as the screen is set up.
		assertEquals(3, cached.getAdapter().getCount());
		assertEquals("School news", ((HomeItem) cached.getAdapter().getItem(0)).getTitle());

		// Online again, but the Key is no longer valid (a login on another device): the cache shows.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Changes the stored Key of the second seeded user, so the Key the app sends no longer
		// matches.
		server.data.getAsJsonArray("users").get(1).getAsJsonObject().addProperty("Key", "other-device");
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		ListView refused = (ListView) controller.get().findViewById(R.id.home_list);
		// The list still fills to three entries, from the cache, after the server refuses the
		// request.
		TestServer.await(() -> refused.getAdapter().getCount() == 3);
		// The refusal is reported with this toast.
		assertEquals("Please log in again", ShadowToast.getTextOfLatestToast());
	}
}
