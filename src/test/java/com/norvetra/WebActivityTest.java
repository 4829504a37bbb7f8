/*
 * Tests WebActivity, which loads a page with the user's key appended and exposes a JavaScript
 * bridge named "external". The test opens the school page, checks the loaded URL and title, then
 * calls each bridge method in turn and reads the resulting started intents from Robolectric's
 * queue. Link handling is checked through the WebViewClient: other sites go to the browser, this
 * site's pages load in place.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.base.model.BaseURL;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.js.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	/**
	 * Built from BaseURL.BASE_URL so links under it count as this site's own pages in the override
	 * check.
	 */
	static final String PAGE = BaseURL.BASE_URL + "MobilePage/School.aspx";
	private ActivityController<WebActivity> controller;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@After
	public void tearDown() {
		// Every test calls open, so the controller is always set here.
		controller.pause().stop().destroy();
	}

	private WebActivity open(String url, boolean share) {
		// Title and UrlPath are the extras WebActivity reads; share is false for the plain page.
		Intent intent = new Intent().putExtra("Title", "School news").putExtra("UrlPath", url).putExtra("share", share);
		controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
		return controller.get();
	}

	@Test
	public void pageLoadsWithKeyAndTheBridgeOpensRefreshesCallsAndCloses() throws Exception {
		LoggedIn.parent1();
		WebActivity activity = open(PAGE, false);
		WebView webView = (WebView) activity.findViewById(R.id.web_webview);
		ShadowWebView shadowWebView = shadowOf(webView);
		String loaded = shadowWebView.getLastLoadedUrl();
		// The page gets the key from MyApplication, then clienttype=0 and a lang parameter; only
		// the prefix up to "lang=" is checked.
		assertTrue(loaded, loaded.startsWith(PAGE + "?key=" + ((MyApplication) activity.getApplication()).getKey() + "&clienttype=0&lang="));
		assertEquals("School news", ((TextView) activity.findViewById(R.id.topbar_title_view)).getText().toString());

		// The bridge object is taken from the shadow's registered interfaces and called directly,
		// as page script would.
		JSCallback external = (JSCallback) shadowWebView.getJavascriptInterface("external");
		external.OpenWindow(PAGE + "?id=2");
		Intent window = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), window.getComponent().getClassName());
		assertEquals(PAGE + "?id=2", window.getStringExtra("UrlPath"));
		external.OpenShareWindow(PAGE);
		assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("share", false));

		// A refresh reaches the WebView as a reload; it is awaited because it runs through the
		// main looper.
		external.RefreshWindow(loaded);
		TestServer.await(() -> shadowWebView.getReloadInvocations() == 1);

		external.CallTel("5550100");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());

		// a link to another site opens in the browser, a link on this site in the page itself
		shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "http://other.example/page");
		// Any host other than the base URL's leaves the app as an ACTION_VIEW intent.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://other.example/page", browser.getDataString());
		shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, PAGE + "?id=3");
		// A link on this site is loaded into the same WebView, so it becomes the last loaded URL
		// and no intent is queued.
		assertEquals(PAGE + "?id=3", shadowWebView.getLastLoadedUrl());

		// The second argument arrives as a string and is passed on as the int extra MaxNumber.
		external.ChooseImg("onImage", "3");
		Intent select = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectPhotoActivity.class.getName(), select.getComponent().getClassName());
		assertEquals(3, select.getIntExtra("MaxNumber", 0));

		external.CloseWindow();
		// CloseWindow finishes the activity itself; no result is checked.
		assertTrue(activity.isFinishing());
	}
}
