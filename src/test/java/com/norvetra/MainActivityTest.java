/*
 * Robolectric test of MainActivity's tab bar for a logged-in parent1 whose only unread item on the
 * server is one chat. It opens the main screen, checks the home tab's pressed icon and that only
 * the Jx tab's badge lights up, switches to Jx and checks icons, badge and label, then recreates
 * the activity to check the selection survives. It then sends a CHANGE_ACCOUNT notice to show that
 * the badge comes back from the server count. Last, it drains the application's started-service
 * queue to find MusicService.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ihimee.chs.R;
import com.norvetra.chat.ChatTestSupport;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.service.MusicService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Fresh per test from TestServer.start(); its data is edited directly to shape what the app
	 * fetches.
	 */
	private SchoolServer server;
	/**
	 * Kept in a field so tearDown can take down whatever activity the test built, even after a
	 * failed assertion.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		// Restarting the server also resets NoticeManageCenter's instance, so receivers left by
		// earlier tests' screens do not fire here.
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		// Null when the test failed before building the activity.
		if (controller != null) controller.pause().stop().destroy();
	}

	/** A chat from teacher1 to parent1 as ChatApi stores it; the only unread item on the server. */
	private void onlyAChatToParent1() {
		// Empties the dynamics list so the chat is all the server can count as unread.
		server.data.add("dynamics", new JsonArray());
		ChatTestSupport.serverChat(server, "1", "2", 0, "Hello", "");
	}

	private static int iconRes(View tab) {
		// Reads, through Robolectric's drawable shadow, the resource id the tab's icon was loaded
		// from; the tests use it to tell the pressed icon from the normal one.
		return shadowOf(((ImageView) tab.findViewById(R.id.icon_view)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabsSwitchWithTheirCheckedStateAndBadgesFollowTheServerCounts() throws Exception {
		MyApplication application = LoggedIn.parent1();
		onlyAChatToParent1();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		View home = main.findViewById(R.id.tabbar_item_main);
		View jx = main.findViewById(R.id.tabbar_item_jx);
		View jxBadge = jx.findViewById(R.id.tab_new_view);
		assertEquals("home", tabHost.getCurrentTabTag());
		assertEquals(R.drawable.tab_home_press, iconRes(home));
		// The badge is set only once the server's counts arrive, so this waits (idling the main
		// looper) instead of asserting at once.
		TestServer.await(() -> jxBadge.getVisibility() == View.VISIBLE);
		// Home's badge stays hidden: the chat counts only towards the Jx tab.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.tab_new_view).getVisibility());

		jx.performClick();
		// The Jx tab is the third tab, so its index is 2.
		assertEquals(2, tabHost.getCurrentTab());
		assertEquals(R.drawable.tab_jx_press, iconRes(jx));
		assertEquals(R.drawable.tab_home_nor, iconRes(home));
		// Selecting a tab hides that tab's badge even though the chat is still unread on the
		// server.
		assertEquals(View.INVISIBLE, jxBadge.getVisibility());
		TextView jxLabel = (TextView) jx.findViewById(R.id.text_view);
		assertEquals(View.VISIBLE, jxLabel.getVisibility());
		assertEquals("School", jxLabel.getText().toString());

		ViewGroup groups = (ViewGroup) main.findViewById(R.id.jx_group_container);
		// Waits for the three groups so the Jx fragment has finished loading before the activity
		// is torn down and rebuilt.
		TestServer.await(() -> groups.getChildCount() == 3);
		// Recreation must keep the Jx tab current and its icon pressed.
		controller.recreate();
		MainActivity recreated = controller.get();
		assertEquals(2, ((TabHost) recreated.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals(R.drawable.tab_jx_press, iconRes(recreated.findViewById(R.id.tabbar_item_jx)));

		recreated.findViewById(R.id.tabbar_item_main).performClick();
		View recreatedBadge = recreated.findViewById(R.id.tabbar_item_jx).findViewById(R.id.tab_new_view);
		// Leaving the Jx tab and sending CHANGE_ACCOUNT makes the screen fetch counts again; the
		// chat is still unread, so the Jx badge returns.
		NoticeManageCenter.getInstance().sendNotice(new Intent(NoticeAction.CHANGE_ACCOUNT));
		TestServer.await(() -> recreatedBadge.getVisibility() == View.VISIBLE);

		List<String> services = new ArrayList<String>();
		// Drains every service start the application recorded; the loop ends when the queue
		// returns null.
		for (Intent started; (started = shadowOf(application).getNextStartedService()) != null; ) {
			services.add(started.getComponent().getClassName());
		}
		assertTrue(services.contains(MusicService.class.getName()));
	}
}
