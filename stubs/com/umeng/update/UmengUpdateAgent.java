// Plain stand-in for the Umeng update SDK (com.umeng), which no registry serves. There is no update
// server: every check answers the listener with 1 ("no update") on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener sListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/**
	 * The automatic check.
	 */
	public static void update(Context context) {
		answerNoUpdate();
	}

	/**
	 * The check the user asks for.
	 */
	public static void forceUpdate(Context context) {
		answerNoUpdate();
	}

	/**
	 * Never reached, since no update is offered.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}

	private static void answerNoUpdate() {
		final UmengUpdateListener listener = sListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(1, null);
			}
		});
	}
}
