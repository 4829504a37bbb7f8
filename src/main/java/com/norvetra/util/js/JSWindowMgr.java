package com.norvetra.util.js;

import android.app.Activity;
import android.content.Intent;

import com.norvetra.WebActivity;

import java.util.Locale;

/**
 * Window actions of the page script: open a window, open a window with a share button, refresh
 * windows, close the current one.
 */
public class JSWindowMgr {
	private Activity activity;

	public JSWindowMgr(Activity activity) {
		this.activity = activity;
	}

	public void OpenWindow(String url) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("UrlPath", url);
		activity.startActivity(intent);
	}

	public void OpenShareWindow(String url) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("UrlPath", url);
		intent.putExtra("share", true);
		activity.startActivity(intent);
	}

	/**
	 * WebFragment compares the url with its own lower-cased current url.
	 */
	public void RefreshWindow(String url) {
		JSRefreshManager.getInstance().refresh(url.toLowerCase(Locale.getDefault()));
	}

	public void CloseWindow() {
		activity.finish();
	}
}
