/*
 * Tests the Jx tab's grouped entries for parent1: unread dots, where each row's tap leads, and how
 * dots clear and return. Rows are read by group and row index from the jx_group_container. Each
 * openJx destroys the previous MainActivity and builds a new one, so the dots are reloaded from
 * the server and the cache. The second test checks that an error reply still shows the cached
 * groups.
 */
package com.norvetra.activity.jx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.LoggedIn;
import com.norvetra.MainActivity;
import com.norvetra.TestServer;
import com.norvetra.WebActivity;
import com.norvetra.activity.jx.view.JxGroupView;
import com.norvetra.activity.study.StudyListActivity;
import com.norvetra.activity.vote.VoteListActivity;
import com.norvetra.base.model.BaseURL;
import com.norvetra.chat.ChatLinkActivity;
import com.norvetra.chat.ChatTestSupport;
import com.norvetra.friendcircle.FriendCircleActivity;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class JxMainFragmentTest {

	/**
	 * Shared by openJx and tearDown so at most one main screen is alive at a time.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
	}

	/** The item view of group g, row r: a RelativeLayout whose children are icon, arrow, title, dot. */
	private static ViewGroup item(ViewGroup groups, int g, int r) {
		// g and r count from 0; each child of the container is a JxGroupView whose children are
		// the rows.
		return (ViewGroup) ((JxGroupView) groups.getChildAt(g)).getChildAt(r);
	}

	private static View dot(ViewGroup item) {
		// Index 3 follows the child order in item's comment.
		return item.getChildAt(3);
	}

	private static Intent tap(MainActivity main, ViewGroup item) {
		item.performClick();
		// The tap's started intent, or null if the tap started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	/** The Jx tab of a new main screen, once its groups show. */
	private ViewGroup openJx() throws Exception {
		// Destroys the previous screen before a new one is built.
		if (controller != null) controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.tabbar_item_jx).performClick();
		ViewGroup groups = (ViewGroup) controller.get().findViewById(R.id.jx_group_container);
		// The groups arrive from the server, so this waits for all three.
		TestServer.await(() -> groups.getChildCount() == 3);
		return groups;
	}

	@Test
	public void groupsShowDotsAndATapRoutesByTypeAndClearsTheDot() throws Exception {
		SchoolServer server = TestServer.start();
		LoggedIn.parent1();
		// Two unread chats from teacher1 to parent1.
		ChatTestSupport.serverChat(server, "1", "2", 0, "Hello", "");
		ChatTestSupport.serverChat(server, "1", "2", 0, "See you", "");
		ViewGroup groups = openJx();
		MainActivity main = controller.get();

		// Group 1, row 0 is the chat row, titled "Teacher talk".
		ViewGroup talk = item(groups, 1, 0);
		assertEquals("Teacher talk", ((TextView) talk.getChildAt(2)).getText().toString());
		assertEquals(View.VISIBLE, dot(talk).getVisibility());
		assertEquals(View.VISIBLE, dot(item(groups, 1, 1)).getVisibility());
		// The school news row in group 0 has no dot.
		assertEquals(View.GONE, dot(item(groups, 0, 0)).getVisibility());
		Intent chat = tap(main, talk);
		assertEquals(ChatLinkActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("Teacher talk", chat.getStringExtra("Title"));
		// The dot clears at the tap, without waiting for the server.
		assertEquals(View.GONE, dot(talk).getVisibility());

		Intent circle = tap(main, item(groups, 1, 1));
		assertEquals(FriendCircleActivity.class.getName(), circle.getComponent().getClassName());
		assertEquals("Class circle", circle.getStringExtra(FriendCircleActivity.TITLE));
		Intent study = tap(main, item(groups, 2, 0));
		assertEquals(StudyListActivity.class.getName(), study.getComponent().getClassName());
		// The study row passes itemId "0" as a string.
		assertEquals("0", study.getStringExtra("itemId"));
		assertEquals(VoteListActivity.class.getName(), tap(main, item(groups, 2, 1)).getComponent().getClassName());
		Intent school = tap(main, item(groups, 0, 0));
		assertEquals(WebActivity.class.getName(), school.getComponent().getClassName());
		assertEquals("School news", school.getStringExtra("Title"));
		assertEquals(BaseURL.BASE_URL + "MobilePage/School.aspx", school.getStringExtra("UrlPath"));

		// A push notice with function_type 4 and extra tabId 2 makes the group 1, row 1 dot
		// visible again.
		NoticeManageCenter.getInstance().sendNotice(new Intent(NoticeAction.PUSH_MESSAGE)
				.putExtra("function_type", 4).putExtra("extra_extra", "{\"tabId\":2}"));
		// Notices are delivered through the main looper, so the dot is awaited.
		TestServer.await(() -> dot(item(groups, 1, 1)).getVisibility() == View.VISIBLE);

		// The server counts only what came after the user last fetched the contact list.
		ActivityController<ChatLinkActivity> contacts = Robolectric.buildActivity(ChatLinkActivity.class, chat).setup();
		// The focus call is made by hand so the contact list is fetched; the wait below ends once
		// it has groups.
		contacts.get().onWindowFocusChanged(true);
		ExpandableListView list = (ExpandableListView) contacts.get().findViewById(R.id.chat_link_lv);
		TestServer.await(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		contacts.pause().stop().destroy();
		ViewGroup again = openJx();
		// After that fetch the server counts no unread chats, so a new Jx screen shows no chat
		// dot, while the class circle row keeps its dot.
		assertEquals(View.GONE, dot(item(again, 1, 0)).getVisibility());
		assertEquals(View.VISIBLE, dot(item(again, 1, 1)).getVisibility());
	}

	@Test
	public void anErrorReplyShowsTheCachedGroups() throws Exception {
		SchoolServer server = TestServer.start();
		LoggedIn.parent1();
		// The first open fetches the groups with a valid Key so there is a cache to fall back on.
		openJx();
		// parent1 logs in on another device: the server hands out a new Key.
		server.data.getAsJsonArray("users").get(1).getAsJsonObject().addProperty("Key", "other-device");
		ViewGroup groups = openJx();
		assertEquals("Please log in again", ShadowToast.getTextOfLatestToast());
		// Despite the refusal, the cached groups are shown, with the chat row's title intact.
		assertEquals("Teacher talk", ((TextView) item(groups, 1, 0).getChildAt(2)).getText().toString());
	}
}
