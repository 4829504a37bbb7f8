package com.norvetra;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import com.norvetra.notice.NoticeManageCenter;

import server.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: a fresh server replacement per test, and waiting for the app's callbacks. */
public final class TestServer {
	private static SchoolServer server;

	private TestServer() {
	}

	/**
	 * Stops the previous server, starts one with fresh seed data and points http:// traffic at it.
	 * Also drops the in-app notice receivers that screens of earlier tests left registered.
	 */
	public static synchronized SchoolServer start() throws Exception {
		java.lang.reflect.Field notices = NoticeManageCenter.class.getDeclaredField("mInstance");
		notices.setAccessible(true);
		notices.set(null, null);
		if (server != null) server.stop();
		server = SchoolServer.start(0);
		server.useAsProxy();
		return server;
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}
}
