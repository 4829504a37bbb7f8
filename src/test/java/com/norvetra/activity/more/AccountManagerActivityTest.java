/*
 * Tests the account manager reached from the Me tab. Logging in as teacher1 and then parent1
 * leaves two saved accounts in LoginCache with parent1 current. The first test taps the other
 * account and checks that the app switches user, the Me tab shows it, and only it stays marked as
 * last login. The second test checks that a long press deletes another account but not the current
 * one, and that adding an account opens LoginActivity as a new login.
 */
package com.norvetra.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ihimee.chs.R;
import com.norvetra.LoggedIn;
import com.norvetra.MainActivity;
import com.norvetra.MyApplication;
import com.norvetra.TestServer;
import com.norvetra.base.model.UserInfo;
import com.norvetra.login.LoginActivity;
import com.norvetra.login.database.LoginCache;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@After
	public void tearDown() {
		// Run after each test, whether or not it passed.
		MeTab.closeAll();
	}

	private static int positionOf(ListView list, String userName) {
		// Rows are looked up by user name, so the test does not depend on the order of the saved
		// accounts.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((UserInfo) list.getAdapter().getItem(i)).getUserName().equals(userName)) return i;
		}
		// Fails the test, naming the user, when no row has that name.
		throw new AssertionError(userName);
	}

	@Test
	public void tappingAnotherSavedAccountLogsItInAndTheTabReloads() throws Exception {
		LoggedIn.as("teacher1");
		// Logging in twice leaves both accounts saved, and the second login is the current one.
		MyApplication application = LoggedIn.as("parent1");
		MainActivity main = MeTab.open();
		View me = MeTab.meView(main);
		me.findViewById(R.id.more_account_view).performClick();
		AccountManagerActivity activity = Robolectric.buildActivity(AccountManagerActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.account_manager_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Only the current login carries the last-login mark.
		assertTrue(((UserInfo) list.getAdapter().getItem(positionOf(list, "parent1"))).isLastLogin());

		list.performItemClick(null, positionOf(list, "teacher1"), 0);
		// Switching accounts logs in through the server, so the test waits for the manager to
		// finish.
		TestServer.await(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("teacher1", application.getPerson().getUserName());
		// The Me tab view taken before the switch now shows teacher1's name, so the tab reloaded
		// in place.
		assertEquals("Teacher Lin", MeTab.text(me, R.id.user_name));
		assertEquals("teacher1", MeTab.rightText(me.findViewById(R.id.my_account_view)));
		// only the new account stays marked as the last login
		LoginCache cache = new LoginCache(application);
		// Collects every cached account still marked as last login; exactly one, teacher1, must
		// remain.
		ArrayList<String> lastLogin = new ArrayList<String>();
		for (UserInfo user : cache.getAll()) {
			if (user.isLastLogin()) lastLogin.add(user.getUserName());
		}
		cache.close();
		assertEquals("[teacher1]", lastLogin.toString());
	}

	@Test
	public void addOpensANewLoginAndALongPressDeletesAnotherAccountButNotTheCurrentOne() throws Exception {
		LoggedIn.as("teacher1");
		MyApplication application = LoggedIn.as("parent1");
		AccountManagerActivity activity = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.account_manager_listview);

		list.getOnItemLongClickListener().onItemLongClick(list, null, positionOf(list, "parent1"), 0);
		// A long press on the current account opens no dialog, so nothing can delete it.
		assertNull(ShadowDialog.getLatestDialog());
		list.getOnItemLongClickListener().onItemLongClick(list, null, positionOf(list, "teacher1"), 0);
		// The dialog's action confirms deleting teacher1 from the list and from LoginCache.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action_view).performClick();
		assertEquals(1, list.getAdapter().getCount());
		LoginCache cache = new LoginCache(application);
		assertNull(cache.getLoginUser("teacher1"));
		cache.close();

		activity.findViewById(R.id.add_account_view).performClick();
		// Add starts LoginActivity for a result, with NEW_LOGIN set so it opens as a fresh login.
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra(LoginActivity.NEW_LOGIN, false));
		// Handing back RESULT_OK makes the manager finish.
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
	}
}
