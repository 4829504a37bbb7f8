/*
 * Drives the chat contact list screen under Robolectric against the test server, with teacher1
 * logged in before each test. Each test opens the screen through open, which builds and resumes
 * the activity, delivers window focus and then waits until the expandable list holds the expected
 * number of class groups, because the contacts arrive asynchronously. The first test covers the
 * class grouping, the new-message dots, the collapsed-class summary, opening a chat and the copy
 * saved on pause that serves the list offline. The second adds classes on the server, triggers a
 * refresh and checks how many groups start expanded.
 */
package com.norvetra.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ihimee.chs.R;
import com.norvetra.TestServer;
import com.norvetra.chat.model.LinkItem;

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
public class ChatLinkActivityTest {

	/**
	 * Server handle used to seed chats and to add classes to the seeded data the screen reads.
	 */
	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// Besides logging in, this clears the chat folder and stops the shared player, so no voice
		// or file from an earlier test is left.
		ChatTestSupport.login("teacher1");
	}

	/**
	 * The adapter of this list holds classes as groups and contacts as children.
	 */
	private static ExpandableListView contacts(ChatLinkActivity activity) {
		return (ExpandableListView) activity.findViewById(R.id.chat_link_lv);
	}

	/**
	 * groups is the class count the caller expects from the seeded data, e.g. 2 for teacher1. The
	 * await lets the asynchronous load finish before any assertion reads the adapter.
	 */
	private static ActivityController<ChatLinkActivity> open(int groups) throws Exception {
		ActivityController<ChatLinkActivity> controller = Robolectric.buildActivity(ChatLinkActivity.class).setup();
		// Window focus is delivered by hand, as openChat in the chat helpers does too.
		controller.get().onWindowFocusChanged(true);
		ExpandableListView list = contacts(controller.get());
		TestServer.await(() -> list.getExpandableListAdapter().getGroupCount() == groups);
		return controller;
	}

	@Test
	public void contactsComeByClassWithNewDotsAreCachedForOfflineAndOpenTheChat() throws Exception {
		// A text message (type 0, no url) from user 2 to user 1, giving that contact a preview
		// text and an unread dot.
		ChatTestSupport.serverChat(server, "2", "1", 0, "Hello teacher", "");
		ActivityController<ChatLinkActivity> controller = open(2);
		ChatLinkActivity activity = controller.get();
		ExpandableListView list = contacts(activity);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals("Class 1A", adapter.getGroup(0));
		assertEquals("Class 2B", adapter.getGroup(1));
		// up to three classes are all expanded
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));

		// Rows are built straight from the adapter with no convertView. The first child of the
		// first class is user 2, the sender of the seeded message, so its dot shows and its
		// description is the message text.
		View parentChen = adapter.getChildView(0, 0, false, null, list);
		assertEquals("Parent Chen", ((TextView) parentChen.findViewById(R.id.username_view)).getText().toString());
		assertEquals("Hello teacher", ((TextView) parentChen.findViewById(R.id.desc_view)).getText().toString());
		assertEquals(View.VISIBLE, parentChen.findViewById(R.id.new_view).getVisibility());
		View parentWang = adapter.getChildView(1, 0, false, null, list);
		// A contact with nothing new keeps its dot INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, parentWang.findViewById(R.id.new_view).getVisibility());
		// a collapsed class shows the dot of its contacts
		list.performItemClick(null, 0, 0);
		// Flat position 0 is the first class header, so the click collapses that class.
		assertFalse(list.isGroupExpanded(0));
		View classView = adapter.getGroupView(0, false, null, list);
		assertEquals(View.VISIBLE, classView.findViewById(R.id.group_new_view).getVisibility());
		// The count in brackets counts the collapsed class's contacts, here one.
		assertEquals("(1)", ((TextView) classView.findViewById(R.id.child_num)).getText().toString());
		// Clicking the header again expands the class, so flat position 1 below is its first
		// contact.
		list.performItemClick(null, 0, 0);

		// tapping a contact opens the chat with them
		list.performItemClick(null, 1, 0);
		// The chat gets the contact as the "FriendItem" parcelable extra, the key chatIntent also
		// uses.
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("2", ((LinkItem) chat.getParcelableExtra("FriendItem")).getUserId());

		// leaving saves the list; without a network it comes back from that copy
		controller.pause();
		// The shadow lets the active network be swapped. It is null only while the second activity
		// is built, then restored for the rest of the test.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// No await follows, so the offline screen must fill its groups from the saved copy during
		// setup and focus.
		ChatLinkActivity offline = Robolectric.buildActivity(ChatLinkActivity.class).setup().get();
		offline.onWindowFocusChanged(true);
		shadowOf(cm).setActiveNetworkInfo(online);
		assertEquals(2, contacts(offline).getExpandableListAdapter().getGroupCount());
		assertEquals("Parent Wang", ((LinkItem) contacts(offline).getExpandableListAdapter().getChild(1, 0)).getUserName());
	}

	@Test
	public void moreThanThreeClassesStartCollapsed() throws Exception {
		// Starts from the two seeded classes. The loop adds classes 3 and 4 to the server and to
		// the teacher's ClassIds, making four.
		ChatLinkActivity activity = open(2).get();
		// The first entry of the users array is taken to be teacher1.
		JsonObject teacher = server.array("users").get(0).getAsJsonObject();
		JsonArray classIds = teacher.getAsJsonArray("ClassIds");
		for (int id = 3; id <= 4; id++) {
			JsonObject c = new JsonObject();
			c.addProperty("Id", id);
			c.addProperty("Name", "Class " + id);
			server.array("classes").add(c);
			classIds.add(id);
		}
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout);
		// The listener is read from SwipeRefreshLayout's private mListener field and called
		// directly, as a pull-to-refresh would call it.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
		ExpandableListView list = contacts(activity);
		TestServer.await(() -> list.getExpandableListAdapter().getGroupCount() == 4);
		// With four classes, more than three, no group starts expanded.
		for (int i = 0; i < 4; i++) {
			assertFalse(list.isGroupExpanded(i));
		}
		// A tap on a collapsed header still expands it.
		list.performItemClick(null, 0, 0);
		assertTrue(list.isGroupExpanded(0));
	}
}
