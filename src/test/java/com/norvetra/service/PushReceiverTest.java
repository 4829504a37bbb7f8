/*
 * Drives the push receiver end to end through the push library's custom message hook. Each message
 * becomes a notification whose id is the message type. Where its tap leads depends on whether the
 * main screen is running. With no main screen, the tap opens the launch screen. With the main
 * screen on top, type 115 carries a web page that opens a shareable web screen, and type 2 badges
 * a tab and switches to it when tapped.
 */
package com.norvetra.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.ihimee.chs.R;
import com.norvetra.LoggedIn;
import com.norvetra.LogoActivity;
import com.norvetra.MainActivity;
import com.norvetra.TestServer;
import com.norvetra.WebActivity;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

	/**
	 * Stays null until the main screen is built, which is why tearDown checks it before shutting
	 * it down.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
	}

	/** Delivers a custom message and returns the notification it made. */
	private static Notification push(Context context, String type, String extra) {
		JPushInterface.deliverCustomMessage(context, "School trip", "Read the notice", type, extra);
		// Runs the work the receiver posted to the main looper, so the notification exists before
		// it is read back.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the message type parsed as an integer, so type "115" is looked up
		// as 115.
		return shadowOf(manager).getNotification(Integer.parseInt(type));
	}

	private static void appOnTop(Context context) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Faking the running task list with the main screen on top makes the next push target the
		// main screen instead of the launch screen.
		task.topActivity = new ComponentName(context, MainActivity.class);
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setTasks(Collections.singletonList(task));
	}

	@Test
	public void aPushOpensAWebPageOrBadgesAndSwitchesATab() throws Exception {
		Context context = LoggedIn.parent1();
		Notification cold = push(context, "115", "{\"webPage\":\"http://api.learning-service.example/api/MobilePage/School.aspx\"}");
		assertEquals("School trip", cold.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Read the notice", cold.extras.getString(Notification.EXTRA_TEXT));
		// No main screen exists yet, so the tap intent points at the launch screen.
		assertEquals(LogoActivity.class.getName(), shadowOf(cold.contentIntent).getSavedIntent().getComponent().getClassName());

		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		appOnTop(context);
		Notification web = push(context, "115", "{\"webPage\":\"http://api.learning-service.example/api/MobilePage/School.aspx\"}");
		Intent tapped = shadowOf(web.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
		// Delivering the tapped intent to the running main screen as a new intent makes it start
		// the web screen.
		controller.pause().newIntent(tapped).resume();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		// The test expects the pushed address lower-cased before it is passed to the web screen,
		// with sharing switched on.
		assertEquals("http://api.learning-service.example/api/mobilepage/school.aspx", page.getStringExtra("UrlPath"));
		assertTrue(page.getBooleanExtra("share", false));

		// A type 2 message with tabId 3 badges the "more" tab item and, when tapped, selects the
		// tab tagged "set".
		Notification tab = push(context, "2", "{\"tabId\":3}");
		View moreBadge = main.findViewById(R.id.tabbar_item_more).findViewById(R.id.tab_new_view);
		assertEquals(View.VISIBLE, moreBadge.getVisibility());
		controller.pause().newIntent(shadowOf(tab.contentIntent).getSavedIntent()).resume();
		assertEquals("set", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		// Switching to the tab hides its badge again.
		assertEquals(View.INVISIBLE, moreBadge.getVisibility());
	}
}
