/*
 * Drives the whole app by hand under Robolectric and prints each screen's visible text.
 * Robolectric only queues the intents an activity starts, so each step takes the queued intent,
 * builds that activity, clicks through it and feeds its result back to LogoActivity, which then
 * starts the next screen. The first pass goes Logo, Welcome, Login, Main. The second start clears
 * the queue and waits for Logo to go straight to Main. showMain clicks each of the four tabs,
 * settle lets delayed and network work finish, and show and collect walk the view tree to print
 * it.
 */
package com.norvetra;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.login.LoginActivity;
import com.norvetra.util.view.TabBarItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: its name keeps it out of the test run). Starts the server
 * replacement, opens LogoActivity under Robolectric and lets the app go on as it does: the welcome
 * pages on a first run, then login with the seeded user parent1/123456, then the main tabs; then a
 * second start, which logs in with the saved password. Prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		SchoolServer server = TestServer.start();
		// Port 0 lets the server choose a free port, so the real one is printed.
		System.out.println("server replacement on 127.0.0.1:" + server.port());

		Activity logo = startLogo();
		// Logo asks for Welcome with startActivityForResult; the intent waits in the queue until
		// the test builds Welcome from it.
		Intent welcomeIntent = shadowOf(logo).getNextStartedActivityForResult().intent;
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
		show("Welcome", welcome);
		welcome.findViewById(R.id.welcome_start).performClick();
		// Hands Welcome's result code back to Logo, as the system would, so Logo moves on to
		// login.
		shadowOf(logo).receiveResult(welcomeIntent, shadowOf(welcome).getResultCode(), null);

		Intent loginIntent = shadowOf(logo).getNextStartedActivityForResult().intent;
		Activity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		show("Login", login);
		((EditText) login.findViewById(R.id.username_edit)).setText("parent1");
		((EditText) login.findViewById(R.id.password_edit)).setText("123456");
		System.out.println("   typed parent1 / 123456, tapped login");
		login.findViewById(R.id.login_btn).performClick();
		// Login finishes only after the server has answered, so the test waits on isFinishing.
		TestServer.await(login::isFinishing);
		shadowOf(logo).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		// After a successful login Logo starts Main with plain startActivity, hence
		// getNextStartedActivity rather than the for-result variant.
		showMain(shadowOf(logo).getNextStartedActivity());

		System.out.println("\n---- second start: the saved login ----");
		// The first start's Welcome and Login intents are still queued; only the new start's count.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Builds a new LogoActivity in the same process, so the account saved by the first pass is
		// still there.
		logo = startLogo();
		// An effectively final copy of the reassigned logo, so the lambda below can use it.
		Activity firstLogo = logo;
		// The saved-password login runs asynchronously, so this waits until Logo has queued its
		// next screen.
		TestServer.await(() -> shadowOf(firstLogo).peekNextStartedActivity() != null);
		showMain(shadowOf(logo).getNextStartedActivity());
	}

	private Activity startLogo() throws Exception {
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		show("Logo", logo);
		// Advances the main looper's clock by 1.5 s, running any work Logo posted for that span
		// before the caller reads its queued intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return logo;
	}

	private void showMain(Intent intent) throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = controller.get();
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// The four tab bar items in their layout order; the printed title reads index and tag back
		// from the TabHost instead of assuming them.
		int[] tabs = {R.id.tabbar_item_main, R.id.tabbar_item_study, R.id.tabbar_item_jx, R.id.tabbar_item_more};
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			settle();
			show("Main, tab " + tabHost.getCurrentTab() + " (tag \"" + tabHost.getCurrentTabTag() + "\")", main);
		}
	}

	/** Lets the screen's delayed work and its server answers come in (about 1.5 s). */
	private static void settle() throws InterruptedException {
		// Thirty turns of 50 ms give about 1.5 s: each advances the looper clock for posted work
		// and sleeps real time so background server calls can post their replies.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Prints the screen's name and the texts now visible on it. */
	private static void show(String name, Activity activity) {
		// A screen's name is printed with its class, e.g. "== Login (LoginActivity)".
		System.out.println("\n== " + name + " (" + activity.getClass().getSimpleName() + ")");
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		for (String text : texts) {
			System.out.println("   " + text);
		}
		ShadowActivity shadow = shadowOf(activity);
		// The result code is only shown for an activity that has already called finish.
		if (activity.isFinishing()) {
			System.out.println("   (finishing, result " + shadow.getResultCode() + ")");
		}
	}

	private static String activityTabName(View badge) {
		// Starts from the parent and climbs until a TabBarItemView; a badge outside any tab item
		// yields "?".
		View tab = (View) badge.getParent();
		while (tab != null && !(tab instanceof TabBarItemView)) {
			tab = (View) tab.getParent();
		}
		// Prints the id's resource entry name, e.g. tabbar_item_jx, rather than its number.
		return tab == null ? "?" : tab.getResources().getResourceEntryName(tab.getId());
	}

	private static void collect(View view, List<String> texts) {
		// A hidden or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				// EditText is a TextView too, so typed field contents are printed with a "[field]
				// " prefix.
				texts.add((view instanceof EditText ? "[field] " : "") + text);
			}
		}
		if (view instanceof ViewPager) {
			// A pager prints only its page count here; as a ViewGroup its attached children are
			// still walked below.
			texts.add("[" + ((ViewPager) view).getAdapter().getCount() + " pages]");
		}
		if (view.getId() == R.id.tab_new_view) {
			// Badge views have no text, so their presence is reported with the tab they belong to.
			texts.add("[badge on " + activityTabName(view) + "]");
		}
		// List rows are built fresh from the adapter so rows not yet laid out still print; the
		// return keeps the attached children from being printed a second time.
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, (ViewGroup) view), texts);
			}
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
