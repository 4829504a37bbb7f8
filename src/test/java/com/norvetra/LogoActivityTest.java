/*
 * Robolectric tests of the LogoActivity launch flow against a local test server started before
 * each test. On the first run the flow goes through welcome and login to the main screen; later
 * runs log in with the saved password.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ihimee.chs.R;
import com.norvetra.login.LoginActivity;
import com.norvetra.util.Helper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	/**
	 * Builds the activity through its lifecycle, then runs the main looper's tasks due within the
	 * next 1500 ms, so that anything LogoActivity posts with a shorter delay has run before the
	 * checks.
	 */
	private static Activity startLogo() {
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return logo;
	}

	@Test
	public void firstRunShowsWelcomeThenLoginThenMainAndEndsTheFirstRun() throws Exception {
		Activity logo = startLogo();
		Intent welcome = shadowOf(logo).getNextStartedActivityForResult().intent;
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

		// Welcome returning RESULT_OK must clear the first-run flag before login is started.
		shadowOf(logo).receiveResult(welcome, Activity.RESULT_OK, null);
		assertFalse(Helper.getAppFirstState(logo));
		Intent loginIntent = shadowOf(logo).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

		Activity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.username_edit)).setText("parent1");
		((EditText) login.findViewById(R.id.password_edit)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		TestServer.await(login::isFinishing);
		// Hands the login screen's own result code back to the logo screen, which must then start
		// the main screen and finish.
		shadowOf(logo).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		assertEquals(MainActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
		assertTrue(logo.isFinishing());
	}

	@Test
	public void laterRunAutoLogsInWithTheSavedPasswordOrGoesToLoginWhenItFails() throws Exception {
		// Logs parent1 in so that a saved password exists, and marks the first run as done.
		Helper.setAppFirstState(LoggedIn.parent1(), false);

		Activity logo = startLogo();
		TestServer.await(() -> shadowOf(logo).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());

		// Changes the server's password for the second user entry, which the test takes to be
		// parent1. The saved password then fails, and the logo screen must go to login.
		server.data.getAsJsonArray("users").get(1).getAsJsonObject().addProperty("Password", "changed");
		Activity again = startLogo();
		TestServer.await(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
