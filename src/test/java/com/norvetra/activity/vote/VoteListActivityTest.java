/*
 * Tests the vote list against the local test server. The two seeded votes are shown with their
 * titles and descriptions, and opening one leads to its details screen. Sharing from the details
 * screen logs the shared title, content and link. Paging loads ten rows per request, and the list
 * empties when page one comes back empty. Page loads are driven by calling the private requestList
 * and setting currentPage through reflection.
 */
package com.norvetra.activity.vote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ihimee.chs.R;
import com.norvetra.LoggedIn;
import com.norvetra.TestServer;
import com.norvetra.sharesdk.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class VoteListActivityTest {

	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@Test
	public void theSeededVotesAreListedAndAVotesDetailsShareIt() throws Exception {
		LoggedIn.parent1();
		VoteListActivity activity = Robolectric.buildActivity(VoteListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.pull_refresh_list);
		// Waits for the asynchronous load to put both seeded votes into the adapter.
		TestServer.await(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Spring outing", ((TextView) row.findViewById(R.id.vote_title)).getText().toString());
		assertEquals("Choose a place", ((TextView) row.findViewById(R.id.vote_desc)).getText().toString());

		list.performItemClick(row, 1, 1);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(VoteDetailsActivity.class.getName(), details.getComponent().getClassName());
		VoteDetailsActivity detailsActivity = Robolectric.buildActivity(VoteDetailsActivity.class, details).setup().get();
		// The top bar's right button opens the ShareDialog, and grid item 0 is its first share
		// target.
		detailsActivity.findViewById(R.id.top_bar).findViewById(R.id.topbar_right_view_btn).performClick();
		ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
		((GridView) dialog.findViewById(R.id.share_dialog_grid)).performItemClick(null, 0, 0);
		// Waits for the log line the share writes on completion, then checks that exactly one log
		// line carries the vote's title, content and link.
		TestServer.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Wechat分享 成功")));
		assertEquals(1, ShadowLog.getLogs().stream().filter(log -> log.msg.contains("title:Spring outing\ncontent:Where should the spring outing go?")
				&& log.msg.endsWith("linkUrl:http://api.learning-service.example/api/MobilePage/Vote.aspx?id=2")).count());
	}

	@Test
	public void theThirdPageFollowsTwoFullOnesAndAnEmptyFirstPageEmptiesTheList() throws Exception {
		JsonArray votes = server.array("votes");
		while (votes.size() < 20) votes.add(votes.get(0));
		LoggedIn.parent1();
		VoteListActivity activity = Robolectric.buildActivity(VoteListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.pull_refresh_list);
		TestServer.await(() -> list.getCount() == 10);
		// A second requestList call loads page 2. After two full pages, currentPage has advanced
		// to 3, the page the next request would fetch.
		ReflectionHelpers.callInstanceMethod(activity, "requestList");
		TestServer.await(() -> list.getCount() == 20);
		assertEquals(3, (int) ReflectionHelpers.getField(activity, "currentPage"));

		// page one again, now empty on the server
		while (votes.size() > 0) votes.remove(0);
		// Setting currentPage back to 1 makes the next request reload page one, which replaces the
		// rows instead of appending to them.
		ReflectionHelpers.setField(activity, "currentPage", 1);
		ReflectionHelpers.callInstanceMethod(activity, "requestList");
		TestServer.await(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, list.getCount());
	}
}
