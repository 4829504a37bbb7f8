package com.norvetra.util.view.listview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomRefreshLayoutTest {

	private static void pullUp(CustomRefreshLayout layout) {
		long time = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 400, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	@Test
	public void pullingUpAtTheEndLoadsOnePageAtATimeAndOnlyWhileEnabled() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		CustomRefreshLayout layout = new CustomRefreshLayout(activity);
		layout.addView(new ListView(activity));
		final int[] loads = { 0 };
		layout.setOnLoadMoreListener(new CustomRefreshLayout.OnLoadMoreListener() {
			public void onLoad() {
				loads[0]++;
			}
		});

		pullUp(layout);
		assertEquals(0, loads[0]);

		layout.setLoadMoreEnabled(true);
		pullUp(layout);
		pullUp(layout);
		assertEquals(1, loads[0]);

		layout.setRefreshing(false);
		pullUp(layout);
		assertEquals(2, loads[0]);
	}
}
