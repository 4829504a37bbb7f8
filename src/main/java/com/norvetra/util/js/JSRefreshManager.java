package com.norvetra.util.js;

import java.util.ArrayList;

/**
 * Every open web page registers a watcher; a page's RefreshWindow(url) tells all of them, and each
 * watcher decides whether the url is its own page.
 */
public class JSRefreshManager {
	private static JSRefreshManager mRefreshManager;
	private ArrayList<WebViewRefresher> watchers;

	private JSRefreshManager() {
		watchers = new ArrayList<WebViewRefresher>();
	}

	public static synchronized JSRefreshManager getInstance() {
		if (mRefreshManager == null) {
			mRefreshManager = new JSRefreshManager();
		}
		return mRefreshManager;
	}

	public synchronized void addWatcher(WebViewRefresher watcher) {
		if (!watchers.contains(watcher)) {
			watchers.add(watcher);
		}
	}

	public synchronized void removeWatcher(WebViewRefresher watcher) {
		watchers.remove(watcher);
	}

	/**
	 * Called from the page script's bridge thread; each watcher hands the url to its own UI thread.
	 */
	public synchronized void refresh(String url) {
		for (WebViewRefresher watcher : watchers) {
			watcher.refresh(url);
		}
	}

	public interface WebViewRefresher {
		void refresh(String url);
	}
}
