/*
 * Exposes methods to JavaScript in a WebView, each marked @JavascriptInterface, and routes the
 * calls. Window requests go to a JSWindowMgr built from the activity, a phone number opens the
 * dialer, and share content and image picks go to the subclass through the two abstract methods.
 * The WebView passed to the constructor is not kept.
 */
package com.norvetra.util.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.norvetra.util.Helper;

public abstract class JSCallback {
	private JSWindowMgr windowMgr;
	private Activity activity;

	public JSCallback(Activity activity, WebView webView) {
		this.activity = activity;
		windowMgr = new JSWindowMgr(activity);
	}

	@JavascriptInterface
	public void OpenWindow(String url) {
		Helper.log("OpenWindow:" + url);
		windowMgr.OpenWindow(url);
	}

	@JavascriptInterface
	public void OpenShareWindow(String url) {
		Helper.log("OpenShareWindow1:" + url);
		windowMgr.OpenShareWindow(url);
	}

	@JavascriptInterface
	public void RefreshWindow(String url) {
		Helper.log("RefreshWindow:" + url);
		windowMgr.RefreshWindow(url);
	}

	@JavascriptInterface
	public void CloseWindow() {
		Helper.log("CloseWindow:");
		windowMgr.CloseWindow();
	}

	@JavascriptInterface
	public void CallTel(String phoneNum) {
		Helper.log("CallTel:" + phoneNum);
		// 拨打电话
		Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
		// ACTION_DIAL only fills in the number in the dialer; the user still places the call.
		activity.startActivity(intentCall);
	}

	@JavascriptInterface
	public void GetShareContent(final String shareContent) {
		Helper.log("GetShareContent:" + shareContent);
		setShareContent(shareContent);
	}

	@JavascriptInterface
	public void ChooseImg(final String callBackModel, final String imageNumberStr) {
		// A missing or non-numeric count such as "abc" or null throws inside parseInt, is caught,
		// and leaves the default of 1.
		int imageNumber = 1;
		try {
			imageNumber = Integer.parseInt(imageNumberStr);
		} catch (Exception e) {
		}
		selectImage(callBackModel, imageNumber);
	}

	public abstract void selectImage(String callBackModel, int imageNumber);

	public abstract void setShareContent(final String shareContent);
}
