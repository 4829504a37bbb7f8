/*
 * Exercises sharing from a web page. The page's JavaScript bridge object "external" receives share
 * content as JSON on a non-UI thread. The share dialog then appears on the UI thread, listing only
 * the platforms whose entries it accepts. Picking one shares and closes the dialog. The test also
 * checks how the share utility validates an image link to a file kept by the test server.
 */
package com.norvetra.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import com.ihimee.chs.R;
import com.norvetra.TestServer;
import com.norvetra.WebActivity;
import com.norvetra.base.model.BaseURL;
import com.norvetra.util.js.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

	private ActivityController<WebActivity> controller;
	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		// The test always builds the controller, so no null check is needed here.
		controller.pause().stop().destroy();
	}

	@Test
	public void pageShareContentOpensTheDialogOnTheUiThreadAndTheChosenPlatformShares() throws Exception {
		Intent intent = new Intent().putExtra("UrlPath", BaseURL.BASE_URL + "MobilePage/School.aspx");
		controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
		WebActivity activity = controller.get();
		final JSCallback external = (JSCallback) shadowOf((WebView) activity.findViewById(R.id.web_webview))
				.getJavascriptInterface("external");
		// The bridge is called from a separate thread, as a WebView does with JavaScript
		// interfaces. The dialog must still be shown on the UI thread.
		Thread bridge = new Thread(new Runnable() {
			public void run() {
				// Of the four share entries, only types "1" and "6" become grid items. The
				// non-numeric type and the bare string "7" are dropped.
				external.GetShareContent("{\"Title\":\"School news\",\"LinkUrl\":\"http://x.example/n\","
						+ "\"ShareList\":[{\"type\":\"1\"},{\"type\":\"x\"},\"7\",{\"type\":\"6\"}]}");
			}
		});
		bridge.start();
		bridge.join();
		// The dialog is shown asynchronously after the bridge call returns, so the test polls for
		// it.
		TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);

		ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.share_str),
				((TextView) dialog.findViewById(R.id.share_dialog_title)).getText().toString());
		GridView grid = (GridView) dialog.findViewById(R.id.share_dialog_grid);
		String[] names = activity.getResources().getStringArray(R.array.share_platform);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(names[0], ((PlatformModel) grid.getAdapter().getItem(0)).getTitle());
		// Type "6" shows the sixth platform name (index 5) and type "1" the first (index 0), so a
		// type maps to the platform name at type minus one.
		assertEquals(names[5], ((PlatformModel) grid.getAdapter().getItem(1)).getTitle());

		// Clicking the first item shares to that platform and dismisses the dialog. The share
		// reports completion through a log line, which the test waits for.
		grid.performItemClick(null, 0, 0);
		assertFalse(dialog.isShowing());
		TestServer.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Wechat分享 成功")));

		// an image link is checked as written, upper case included
		File image = File.createTempFile("cover", ".png");
		// The returned link names the kept file, uppercase extension included. Appending one
		// character gives a link that isUrlValid rejects.
		String url = server.keep(image, "Cover.PNG");
		assertTrue(new ShareUtil(activity).isUrlValid(url));
		assertFalse(new ShareUtil(activity).isUrlValid(url + "x"));
	}
}
