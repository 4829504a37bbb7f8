/*
 * Robolectric tests of LoginActivity against a local SchoolServer. They walk field checks, a
 * refused and then an accepted login, and what is saved afterwards: the user row, app config, push
 * alias and tag, and the session MyApplication rebuilds. Other tests cover filling the fields from
 * saved accounts, deleting one through the popup and dialog, and opening the reset page in
 * WebActivity.
 */
package com.norvetra.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ihimee.chs.R;
import com.norvetra.MyApplication;
import com.norvetra.TestServer;
import com.norvetra.WebActivity;
import com.norvetra.base.model.BaseURL;
import com.norvetra.base.model.UserInfo;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.login.database.LoginCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * A fresh server is started before each test. Its data holds the users whose keys the login
	 * test compares.
	 */
	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	/**
	 * Sets both text fields without clicking anything.
	 */
	private void type(Activity activity, String userName, String password) {
		((EditText) activity.findViewById(R.id.username_edit)).setText(userName);
		((EditText) activity.findViewById(R.id.password_edit)).setText(password);
	}

	@Test
	public void loginRefusesEmptyFieldsShowsServerErrorThenSavesTheUser() throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		MyApplication application = (MyApplication) activity.getApplication();

		// Empty fields are refused locally: first the user name toast, then, with a name typed,
		// the password toast.
		activity.findViewById(R.id.login_btn).performClick();
		assertEquals(activity.getString(R.string.username_is_null), ShadowToast.getTextOfLatestToast());
		type(activity, "parent1", "");
		activity.findViewById(R.id.login_btn).performClick();
		assertEquals(activity.getString(R.string.password_is_null), ShadowToast.getTextOfLatestToast());

		type(activity, "parent1", "wrong");
		activity.findViewById(R.id.login_btn).performClick();
		// The server's answer is not in when performClick returns, so the test waits for the toast
		// text.
		TestServer.await(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login leaves the activity open and the application logged out.
		assertFalse(activity.isFinishing());
		assertFalse(application.isLogin());

		type(activity, "parent1", "123456");
		activity.findViewById(R.id.login_btn).performClick();
		// Success finishes the activity with RESULT_OK.
		TestServer.await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// Entry 1 of the server's users array is parent1, and the key saved locally must equal its
		// Key.
		String serverKey = server.data.getAsJsonArray("users").get(1).getAsJsonObject().get("Key").getAsString();
		LoginCache cache = new LoginCache(activity);
		UserInfo user = cache.getLastLoginUser();
		cache.close();
		assertEquals("parent1", user.getUserName());
		assertEquals("123456", user.getPassword());
		assertEquals(serverKey, user.getKey());
		assertEquals("1", user.getClassId());
		// The accepted login also stores the app name and a logo path ending in /media/logo.png.
		assertEquals("School", AppConfigUtil.getAppName(activity));
		assertTrue(AppConfigUtil.getLogoImage(activity).endsWith("/media/logo.png"));

		SharedPreferences push = activity.getSharedPreferences("ihimee_share_info", Context.MODE_PRIVATE);
		// The alias and tag land in "ihimee_share_info" after the login, so the alias is awaited.
		// The values are "2" and "1".
		TestServer.await(() -> "2".equals(push.getString("push_alias", "")));
		assertEquals("1", push.getString("push_tag", ""));

		// the session a restarted process rebuilds from the saved row
		application.setPerson(null);
		// With the key and person cleared, the getters must return the server key and parent1's
		// saved nickname, birthday and non-teacher flag.
		application.setKey(null);
		assertEquals(serverKey, application.getKey());
		assertEquals("Parent Chen", application.getPerson().getNickName());
		assertEquals("1988-07-21", application.getPerson().getBirthday());
		assertFalse(application.getPerson().isTeacher());
	}

	@Test
	public void savedAccountsFillTheFieldsAndDelete() {
		Context context = RuntimeEnvironment.getApplication();
		LoginCache cache = new LoginCache(context);
		// Two saved accounts, with teacher1 flagged as last login, so its name fills the field and
		// the arrow button shows.
		cache.saveUser(user("parent2", "pw2", false));
		cache.saveUser(user("teacher1", "pw1", true));
		cache.close();

		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = activity.findViewById(R.id.username_edit);
		EditText password = activity.findViewById(R.id.password_edit);
		assertEquals("teacher1", name.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arrow_btn).getVisibility());

		activity.findViewById(R.id.arrow_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(R.id.account_view);
		// Row 0 is parent2, and picking it fills both its name and its password.
		list.performItemClick(null, 0, 0);
		assertEquals("parent2", name.getText().toString());
		assertEquals("pw2", password.getText().toString());

		activity.findViewById(R.id.arrow_btn).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		list = popup.getContentView().findViewById(R.id.account_view);
		// The delete button is taken from row 0's own view, and the dialog's confirm button
		// carries out the removal.
		list.getAdapter().getView(0, null, list).findViewById(R.id.account_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();

		cache = new LoginCache(context);
		assertNull(cache.getLoginUser("parent2"));
		assertEquals(1, cache.getAll().size());
		cache.close();
		// Deleting the account shown in the fields (parent2) also clears the name field.
		assertEquals("", name.getText().toString());
	}

	@Test
	public void forgotPasswordOpensTheResetPage() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.tv_forget_pwd).performClick();

		// The link opens WebActivity with the URL in the "UrlPath" extra, built from
		// FORGET_PASSWORD with 0, the app_old string and an empty string.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
		String url = started.getStringExtra("UrlPath");
		assertEquals(String.format(BaseURL.FORGET_PASSWORD, 0, activity.getString(R.string.app_old), ""), url);

		// The built URL is fetched from the local server, which must answer 200 with a page
		// containing "Reset password".
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Reset password"));
		}
	}

	/**
	 * Builds a saved account. lastLogin decides which account the login screen pre-fills.
	 */
	private static UserInfo user(String name, String password, boolean lastLogin) {
		UserInfo user = new UserInfo();
		user.setUserName(name);
		user.setPassword(password);
		user.setLastLogin(lastLogin);
		return user;
	}
}
