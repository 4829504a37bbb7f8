/*
 * Checks that WelcomeActivity shows three pager pages, keeps its start button gone until the last
 * page, and that tapping it finishes with RESULT_OK.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ihimee.chs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void threePagesAndTheStartButtonOnTheLastReturnsOk() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_vPager);
		View start = welcome.findViewById(R.id.welcome_start);
		assertEquals(3, pager.getAdapter().getCount());
		// Gone, not just invisible, on the first page.
		assertEquals(View.GONE, start.getVisibility());

		// Index 2 is the last of the three pages; smooth scrolling is off so the page change
		// happens at once.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The page-change callback runs on the main looper, so it is idled before checking the
		// button.
		assertEquals(View.VISIBLE, start.getVisibility());

		start.performClick();
		assertTrue(welcome.isFinishing());
		// RESULT_OK is what LogoActivity receives in StartApp before moving on to login.
		assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
	}
}
