package com.norvetra.notice;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

/**
 * In-app notices: a sent Intent goes to every registered receiver whose filter names its action.
 * Receivers touch views, so delivery is always on the main thread.
 */
public class NoticeManageCenter {

	private static NoticeManageCenter mInstance;

	private LinkedHashMap<NoticeReceiver, IntentFilter> mReceivers = new LinkedHashMap<NoticeReceiver, IntentFilter>();

	private Handler mHandler = new Handler(Looper.getMainLooper());

	private NoticeManageCenter() {
	}

	public static synchronized NoticeManageCenter getInstance() {
		if (mInstance == null) {
			mInstance = new NoticeManageCenter();
		}
		return mInstance;
	}

	public synchronized void registerReceiver(NoticeReceiver receiver, IntentFilter filter) {
		mReceivers.put(receiver, filter);
	}

	public synchronized void unregisterReceiver(NoticeReceiver receiver) {
		mReceivers.remove(receiver);
	}

	/**
	 * Delivers at once when called on the main thread, otherwise posts the delivery to it.
	 */
	public void sendNotice(final Intent intent) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(intent);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(intent);
				}
			});
		}
	}

	private void deliver(Intent intent) {
		ArrayList<NoticeReceiver> targets = new ArrayList<NoticeReceiver>();
		synchronized (this) {
			for (Entry<NoticeReceiver, IntentFilter> entry : mReceivers.entrySet()) {
				if (entry.getValue().hasAction(intent.getAction())) {
					targets.add(entry.getKey());
				}
			}
		}
		// a receiver may unregister while notices are handed out
		for (NoticeReceiver receiver : targets) {
			receiver.onReceive(intent);
		}
	}

	public interface NoticeReceiver {
		public void onReceive(Intent intent);
	}
}
