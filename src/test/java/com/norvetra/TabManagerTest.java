/*
 * Checks that switching tabs in MainActivity detaches the fragment it leaves and later re-attaches
 * that same instance with the same view, rather than creating a new one. The home fragment is
 * found by its "home" tag before and after a round trip through the study tab.
 */
package com.norvetra;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.ihimee.chs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabManagerTest {

	@Before
	public void setUp() throws Exception {
		// The server must run before the main screen is built, since its tabs request data when
		// they open.
		TestServer.start();
	}

	@Test
	public void aTabKeepsItsFragmentAndViewWhileAnotherTabIsShown() throws Exception {
		LoggedIn.parent1();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentManager fragments = main.getSupportFragmentManager();
		Fragment home = fragments.findFragmentByTag("home");
		// Kept to check by identity that re-attaching does not rebuild the view.
		View homeView = home.getView();

		main.findViewById(R.id.tabbar_item_study).performClick();
		// Detached, not removed: the fragment manager still returns it by tag.
		assertTrue(home.isDetached());
		assertFalse(fragments.findFragmentByTag("study").isDetached());

		main.findViewById(R.id.tabbar_item_main).performClick();
		assertSame(home, fragments.findFragmentByTag("home"));
		assertFalse(home.isDetached());
		// Same view object, so the home tab's scroll position and loaded content survive a tab
		// switch.
		assertSame(homeView, home.getView());
	}
}
