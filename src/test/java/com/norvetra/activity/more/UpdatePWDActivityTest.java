/*
 * Checks the change-password screen. The checks cover the local rules that refuse input before any
 * request, a successful change stored on both the server and the login cache, and a wrong old
 * password that the server refuses. submit fills the three fields, taps the top bar's right button
 * and returns the latest toast; savedPassword reads parent1's password from LoginCache. parent1
 * starts with the password 123456 on the server and in the cache.
 */
package com.norvetra.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.ihimee.chs.R;
import com.norvetra.LoggedIn;
import com.norvetra.MyApplication;
import com.norvetra.TestServer;
import com.norvetra.login.LoginHelper;
import com.norvetra.login.database.LoginCache;
import com.norvetra.login.model.LoginModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatePWDActivityTest {

	private SchoolServer server;
	/**
	 * Each test builds this after the login, and submit reads it, so it must be set before submit
	 * is called.
	 */
	private UpdatePWDActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	/** Fills the three fields, taps Done and returns the toast shown. */
	private String submit(String oldPwd, String newPwd, String repeatPwd) {
		((EditText) activity.findViewById(R.id.change_oldpwd_edit)).setText(oldPwd);
		((EditText) activity.findViewById(R.id.change_newpwd_edit)).setText(newPwd);
		((EditText) activity.findViewById(R.id.change_repeatpwd_edit)).setText(repeatPwd);
		// Cleared so the toast returned belongs to this tap only.
		ShadowToast.reset();
		activity.findViewById(R.id.change_pwd_topbar).findViewById(R.id.topbar_right_text_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private String savedPassword(MyApplication application) {
		// The cache is opened for a single read and closed right after.
		LoginCache cache = new LoginCache(application);
		String password = cache.getLoginUser("parent1").getPassword();
		cache.close();
		return password;
	}

	@Test
	public void emptyShortAndDifferingPasswordsAreRefusedThenTheChangeIsSentAndTakesTheNextLogin() throws Exception {
		MyApplication application = LoggedIn.as("parent1");
		activity = Robolectric.buildActivity(UpdatePWDActivity.class).setup().get();
		// An old password of one space counts as empty.
		assertEquals(activity.getString(R.string.people_changepwd_input_old_pwd), submit(" ", "abcdef", "abcdef"));
		assertEquals(activity.getString(R.string.new_pwd_null), submit("123456", "", ""));
		// Three characters and seventeen characters are both refused with the same message, while
		// six passes, so the allowed length lies between them.
		assertEquals(activity.getString(R.string.pwd_alert), submit("123456", "abc", "abc"));
		assertEquals(activity.getString(R.string.pwd_alert), submit("123456", "abcdefghijklmnopq", "abcdefghijklmnopq"));
		// New and repeated passwords differ only in the last character and are still refused.
		assertEquals(activity.getString(R.string.pwd_not_same), submit("123456", "abcdef", "abcdeg"));
		// None of the refused tries reached the server; its password is unchanged.
		assertEquals("123456", MeTab.user(server, "parent1").get("Password").getAsString());

		submit("123456", "abcdef", "abcdef");
		// The screen finishes only after the server accepts the change.
		TestServer.await(() -> activity.isFinishing());
		assertEquals(activity.getString(R.string.people_changepwd_success_str), ShadowToast.getTextOfLatestToast());
		assertEquals("abcdef", MeTab.user(server, "parent1").get("Password").getAsString());
		// The cached password follows the change, so later logins use the new one.
		assertEquals("abcdef", savedPassword(application));

		final LoginModel[] model = {null};
		// Logs in again with what the app has stored; onError turns a refusal into an
		// AssertionError carrying the server's message.
		LoginHelper.loginServer(application, new LoginHelper.LoginListener() {
			public void onError(String errorStr) {
				throw new AssertionError(errorStr);
			}

			public void onSuccess(LoginModel parser) {
				model[0] = parser;
			}
		});
		// model is filled only by onSuccess, so the wait ends once the new password has been
		// accepted.
		TestServer.await(() -> model[0] != null);
	}

	@Test
	public void aWrongOldPasswordIsRefusedByTheServerAndNothingChanges() throws Exception {
		MyApplication application = LoggedIn.as("parent1");
		activity = Robolectric.buildActivity(UpdatePWDActivity.class).setup().get();
		submit("654321", "abcdef", "abcdef");
		// The refusal text comes from the server, so the test waits for the toast to show it.
		TestServer.await(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
		// The screen stays open, and neither the server nor the cache changes.
		assertFalse(activity.isFinishing());
		assertEquals("123456", MeTab.user(server, "parent1").get("Password").getAsString());
		assertEquals("123456", savedPassword(application));
	}
}
