package com.norvetra.activity.jx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import com.norvetra.friendcircle.FriendCircleActivity;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JxMainFragmentTest {

	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
	}

	/** The item view of group g, row r: a RelativeLayout whose children are icon, arrow, title, dot. */
	private static ViewGroup item(ViewGroup groups, int g, int r) {
		return (ViewGroup) ((JxGroupView) groups.getChildAt(g)).getChildAt(r);
	}

	private static View dot(ViewGroup item) {
		return item.getChildAt(3);
	}

	private static Intent tap(MainActivity main, ViewGroup item) {
		item.performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void groupsShowDotsAndATapRoutesByTypeAndClearsTheDot() throws Exception {
		LoggedIn.parent1();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.tabbar_item_jx).performClick();
		ViewGroup groups = (ViewGroup) main.findViewById(R.id.jx_group_container);
		TestServer.await(() -> groups.getChildCount() == 3);

		ViewGroup talk = item(groups, 1, 0);
		assertEquals("Teacher talk", ((TextView) talk.getChildAt(2)).getText().toString());
		assertEquals(View.VISIBLE, dot(talk).getVisibility());
		Intent chat = tap(main, talk);
		assertEquals(ChatLinkActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("Teacher talk", chat.getStringExtra("Title"));
		assertEquals(View.GONE, dot(talk).getVisibility());

		Intent circle = tap(main, item(groups, 1, 1));
		assertEquals(FriendCircleActivity.class.getName(), circle.getComponent().getClassName());
		assertEquals("Class circle", circle.getStringExtra(FriendCircleActivity.TITLE));
		Intent study = tap(main, item(groups, 2, 0));
		assertEquals(StudyListActivity.class.getName(), study.getComponent().getClassName());
		assertEquals("0", study.getStringExtra("itemId"));
		assertEquals(VoteListActivity.class.getName(), tap(main, item(groups, 2, 1)).getComponent().getClassName());
		Intent school = tap(main, item(groups, 0, 0));
		assertEquals(WebActivity.class.getName(), school.getComponent().getClassName());
		assertEquals("School news", school.getStringExtra("Title"));
		assertEquals(BaseURL.BASE_URL + "MobilePage/School.aspx", school.getStringExtra("UrlPath"));

		NoticeManageCenter.getInstance().sendNotice(new Intent(NoticeAction.PUSH_MESSAGE)
				.putExtra("function_type", 4).putExtra("extra_extra", "{\"tabId\":2}"));
		TestServer.await(() -> dot(item(groups, 1, 1)).getVisibility() == View.VISIBLE);
	}
}
