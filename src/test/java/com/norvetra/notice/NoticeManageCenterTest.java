/*
 * Checks how the notice center dispatches. A receiver registered with an intent filter gets only
 * notices whose action the filter matches. A notice sent from a background thread is still handed
 * to receivers on the main looper's thread. Once a receiver is unregistered, it gets nothing.
 */
package com.norvetra.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.norvetra.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeManageCenterTest {

	// app screens of earlier tests stay registered in the singleton, so the actions here are the test's own
	@Test
	public void noticesReachOnlyReceiversOfTheirActionOnTheMainThread() throws Exception {
		final List<String> got = new ArrayList<String>();
		final List<Thread> threads = new ArrayList<Thread>();
		NoticeManageCenter.NoticeReceiver account = new NoticeManageCenter.NoticeReceiver() {
			@Override
			public void onReceive(Intent intent) {
				got.add("account:" + intent.getAction());
				threads.add(Thread.currentThread());
			}
		};
		NoticeManageCenter.NoticeReceiver avatar = new NoticeManageCenter.NoticeReceiver() {
			@Override
			public void onReceive(Intent intent) {
				got.add("avatar:" + intent.getAction());
			}
		};
		IntentFilter filter = new IntentFilter("test.action.ACCOUNT");
		// One filter with two actions lets a single receiver listen for both ACCOUNT and PUSH.
		filter.addAction("test.action.PUSH");
		NoticeManageCenter center = NoticeManageCenter.getInstance();
		center.registerReceiver(account, filter);
		center.registerReceiver(avatar, new IntentFilter("test.action.AVATAR"));

		center.sendNotice(new Intent("test.action.AVATAR"));
		// The PUSH notice is sent from a fresh thread, and the account receiver records which
		// thread it ran on, so the assertion below checks the hand-off to the main thread.
		Thread background = new Thread(() -> center.sendNotice(new Intent("test.action.PUSH")));
		background.start();
		background.join();
		// Delivery from the background thread is asynchronous, so the test polls until both
		// entries arrive. The expected order follows the order of sending.
		TestServer.await(() -> got.size() == 2);
		assertEquals("avatar:test.action.AVATAR", got.get(0));
		assertEquals("account:test.action.PUSH", got.get(1));
		assertSame(Looper.getMainLooper().getThread(), threads.get(0));

		center.unregisterReceiver(account);
		center.unregisterReceiver(avatar);
		center.sendNotice(new Intent("test.action.ACCOUNT"));
		// With both receivers removed, an ACCOUNT notice leaves the count at two.
		assertEquals(2, got.size());
	}
}
