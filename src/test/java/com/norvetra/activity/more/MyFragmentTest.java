/*
 * Drives the me tab of MainActivity under Robolectric against a local test server. The tests check
 * the header and the picture book row, how the tab reacts to an account-change notice, the invite
 * share flow, and logging out through SetActivity. Each test logs a user in with LoggedIn and
 * opens the tab with MeTab.open. tearDown destroys every opened MainActivity through
 * MeTab.closeAll, so notice receivers left over from one test never hear the next test's notices.
 * Results are read from views, the log, local caches and the server, and TestServer.await polls
 * wherever the work finishes off the main thread.
 */
package com.norvetra.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ihimee.chs.R;
import com.norvetra.LoggedIn;
import com.norvetra.LogoActivity;
import com.norvetra.MainActivity;
import com.norvetra.MyApplication;
import com.norvetra.TestServer;
import com.norvetra.database.MainActivityCache;
import com.norvetra.login.database.LoginCache;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.sharesdk.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

	@Before
	public void setUp() throws Exception {
		// Started before every test so the app's requests and image loads have a server to answer
		// them.
		TestServer.start();
	}

	@After
	public void tearDown() {
		MeTab.closeAll();
	}

	@Test
	public void headerShowsTheUserAndThePictureBookRowFollowsTheLogin() throws Exception {
		MyApplication application = LoggedIn.as("parent1");
		View me = MeTab.meView(MeTab.open());
		// The header shows the user's display name and the account row's right text shows the
		// login name, so both come from the logged-in person.
		assertEquals("Parent Chen", MeTab.text(me, R.id.user_name));
		assertEquals("parent1", MeTab.rightText(me.findViewById(R.id.my_account_view)));
		assertEquals(View.VISIBLE, me.findViewById(R.id.my_picture_view).getVisibility());

		// The person is changed in place, and the tab only picks up the change once the
		// CHANGE_ACCOUNT notice is sent on the next line.
		application.getPerson().setShowPicture(false);
		application.getPerson().setAvatar("http://api.learning-service.example/api/media/avatar_parent2.png");
		NoticeManageCenter.getInstance().sendNotice(new Intent(NoticeAction.CHANGE_ACCOUNT));
		// Checked straight after sending the notice, with no looper idle or wait in between.
		assertEquals(View.GONE, me.findViewById(R.id.my_picture_view).getVisibility());
		ImageView photo = (ImageView) me.findViewById(R.id.my_photo_image);
		// The avatar loads through the image loader off the main thread, so the test polls
		// MeTab.shows until the photo view is loading or showing the new uri.
		TestServer.await(() -> MeTab.shows(photo, "http://api.learning-service.example/api/media/avatar_parent2.png"));
	}

	@Test
	public void inviteRowSharesTheInvitationOfTheLogin() throws Exception {
		LoggedIn.as("parent1");
		View me = MeTab.meView(MeTab.open());
		LinearLayout table = (LinearLayout) me.findViewById(R.id.container_view);
		// rows and dividers: invite, line, settings
		assertEquals(3, table.getChildCount());
		// Child 0 is the invite row; child 1 is only the divider.
		table.getChildAt(0).performClick();

		ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
		assertEquals(me.getContext().getString(R.string.invite_friend_str),
				MeTab.text(dialog.getWindow().getDecorView(), R.id.share_dialog_title));
		((GridView) dialog.findViewById(R.id.share_dialog_grid)).performItemClick(null, 0, 0);
		// Waits for the success log line. Then one log entry must carry the invite title and
		// content, with the invite link as the very end of the message.
		TestServer.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Wechat分享 成功")));
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("title:Join me on School")
				&& log.msg.contains("content:Join our class on the school app")
				&& log.msg.endsWith("linkUrl:http://api.learning-service.example/api/MobilePage/Invite.aspx")));
	}

	@Test
	public void logOutClearsThePasswordAndTheUsersCacheAndGoesBackToTheStart() throws Exception {
		MyApplication application = LoggedIn.as("parent1");
		// Seeds a cached home page under parent1's preferences so the logout can be shown to empty
		// it.
		application.getSharedPreferences("parent1", 0).edit().putString("home_page", "[{\"Title\":\"cached\"}]").commit();
		MainActivity main = MeTab.open();
		LinearLayout table = (LinearLayout) MeTab.meView(main).findViewById(R.id.container_view);
		// Child 2 is the settings row, after the invite row and its divider.
		table.getChildAt(2).performClick();
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SetActivity.class.getName(), settings.getComponent().getClassName());

		// Robolectric only records the started intent, so SetActivity is built by hand from it.
		SetActivity set = Robolectric.buildActivity(SetActivity.class, settings).setup().get();
		set.findViewById(R.id.set_table_exit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirms the logout in the dialog that the exit row opened.
		dialog.findViewById(R.id.dialog_sure_btn).performClick();
		assertTrue(set.isFinishing());
		assertEquals(MyFragment.EXIT_CODE, shadowOf(set).getResultCode());
		// The logout empties the cached home list and blanks the stored password, but keeps the
		// user's login row, and it marks the application as logged out.
		assertTrue(MainActivityCache.getHomeList(application, "parent1").isEmpty());
		LoginCache cache = new LoginCache(application);
		assertEquals("", cache.getLoginUser("parent1").getPassword());
		cache.close();
		assertFalse(application.isLogin());

		// Hands the settings result back to MainActivity as if SetActivity had returned; EXIT_CODE
		// makes it start LogoActivity and finish itself.
		shadowOf(main).receiveResult(settings, MyFragment.EXIT_CODE, null);
		assertEquals(LogoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
