/*
 * Covers the study catalogue tab and the screens its rows open. The tab shows category and lesson
 * rows, picks up lessons added on the server when the list is refreshed, and keeps its list so
 * that a tab shown without a network refills from it. A category opens StudyListActivity, which
 * loads 30 rows per page and the rest on pulling up at the end of the list. Video and web lessons
 * start their own activities and count a study on the server. Another test removes a tab while its
 * refresh is still running and lets the late answer arrive afterwards.
 */
package com.norvetra.activity.study;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import com.google.gson.JsonObject;
import com.ihimee.chs.R;
import com.norvetra.TestServer;
import com.norvetra.WebActivity;
import com.norvetra.activity.study.model.StudyItem;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class StudyCatalogueTest {

	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// Logs in against the started server before each test.
		StudyTestSupport.login(server);
	}

	@Test
	public void catalogueTabRefreshesIsCachedOfflineAndOpensAPagedCategory() throws Exception {
		ActivityController<FragmentActivity> tabController = StudyTestSupport.showStudyTab(7);
		FragmentActivity tab = tabController.get();
		ListView list = tab.findViewById(R.id.pull_refresh_list);
		// Row 1 is a category row carrying a title and a description.
		View category = list.getAdapter().getView(1, null, list);
		assertEquals("Nursery songs", ((TextView) category.findViewById(R.id.title_view)).getText().toString());
		assertEquals("Songs to sing along with", ((TextView) category.findViewById(R.id.desc_view)).getText().toString());

		// pull to refresh shows a lesson the server added meanwhile
		JsonObject added = server.array("study").get(2).getAsJsonObject().deepCopy();
		added.addProperty("Id", 106);
		added.addProperty("Title", "Counting to twenty");
		server.array("study").add(added);
		SwipeRefreshLayout refresh = tab.findViewById(R.id.refresh_layout);
		// The refresh listener is read from SwipeRefreshLayout's private mListener field and
		// called directly, standing in for a finished pull gesture.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
		// Seven rows before the refresh, eight after, with the added lesson last at index 7.
		TestServer.await(() -> list.getAdapter().getCount() == 8);
		assertEquals("Counting to twenty", ((StudyItem) list.getAdapter().getItem(7)).getTitle());

		// leaving the tab keeps the list; without a network it comes back from that cache
		tabController.pause();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the next tab can only fill from the kept list. The network comes
		// back right after, so the category screen can still load from the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		FragmentActivity offline = StudyTestSupport.showStudyTab(8).get();
		shadowOf(cm).setActiveNetworkInfo(online);

		// a category opens in its own screen, 30 rows a page, the rest on pulling up at the end
		ListView offlineList = offline.findViewById(R.id.pull_refresh_list);
		StudyTestSupport.click(offlineList, 1);
		Intent intent = shadowOf(offline).getNextStartedActivity();
		// The category row passes its id and type to the list screen as strings.
		assertEquals("20", intent.getStringExtra("itemId"));
		assertEquals("2", intent.getStringExtra("itemType"));
		StudyListActivity songs = Robolectric.buildActivity(StudyListActivity.class, intent).setup().get();
		// 700 ms of main-looper time lets delayed startup work run before loading is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		ListView songList = songs.findViewById(R.id.pull_refresh_list);
		// The first page holds exactly 30 rows.
		TestServer.await(() -> songList.getAdapter().getCount() == 30);
		// Selecting row 29 puts the list at its end, where pulling up asks for the next page.
		songList.setSelection(29);
		shadowOf(Looper.getMainLooper()).idle();
		View pull = songs.findViewById(R.id.refresh_layout);
		// A press at y 400 released at y 100 is an upward drag at the end of the list, which loads
		// the next page.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
		// The second page adds the remaining two songs, 30 + 2 = 32, ending with Song 32.
		TestServer.await(() -> songList.getAdapter().getCount() == 32);
		assertEquals("Song 32", ((StudyItem) songList.getAdapter().getItem(31)).getTitle());
		// The screen's title is the category's name.
		assertEquals("Nursery songs", ((TextView) songs.findViewById(R.id.topbar_title_view)).getText().toString());
	}

	@Test
	public void anEmptyListThatArrivesAfterItsScreenIsGoneIsDropped() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		StudyFragment tab = StudyFragment.getInstance("2", "101");
		// The fragment is added to a bare host activity, without the main tabs.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		SwipeRefreshLayout refresh = host.findViewById(R.id.refresh_layout);
		// Starts a refresh and removes the fragment at once, so the answer arrives after its view
		// is gone.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
		host.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
		OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
		// Waits until the OkHttp dispatcher has no running calls, so the request has completed.
		TestServer.await(() -> client.dispatcher().runningCallsCount() == 0);
		// Runs the callback posted for that answer; the test passes as long as handling it after
		// removal throws nothing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void videoAndWebLessonsOpenAndCountTheStudy() throws Exception {
		FragmentActivity tab = StudyTestSupport.showStudyTab(7).get();
		ListView list = tab.findViewById(R.id.pull_refresh_list);

		// Row 2 is the video lesson 101, and its intent carries the media path for the video
		// player.
		StudyTestSupport.click(list, 2);
		Intent video = shadowOf(tab).getNextStartedActivity();
		assertEquals("http://api.learning-service.example/api/media/lesson101.mp4", video.getStringExtra("VideoPath"));
		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, video).setup().get();
		assertEquals("Counting to ten", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
		// Opening the video counts one study of lesson 101.
		TestServer.await(() -> StudyTestSupport.studyCount(server, 101) == 1);

		// Row 5 is the web lesson 104, which opens in WebActivity with its page path and title.
		StudyTestSupport.click(list, 5);
		Intent web = shadowOf(tab).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://api.learning-service.example/api/media/lesson104.html", web.getStringExtra("UrlPath"));
		assertEquals("Shapes game", web.getStringExtra("Title"));
		// Opening the web lesson also counts one study on the server.
		TestServer.await(() -> StudyTestSupport.studyCount(server, 104) == 1);
	}
}
