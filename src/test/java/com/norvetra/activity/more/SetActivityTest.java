/*
 * Covers the settings screen SetActivity and the screens it opens: feedback, cache clearing, the
 * update check with the about screen, and language choice. setUp starts the server, logs parent1
 * in and builds a SetActivity that each test drives. The cache test builds it again after seeding
 * files, so that the size shown counts them. Checks go to toasts, the server's stored arrays,
 * files under the BasePath folders, shared preferences, and the result codes the activities set
 * for their callers.
 */
package com.norvetra.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ihimee.chs.R;
import com.norvetra.LoggedIn;
import com.norvetra.MyApplication;
import com.norvetra.TestServer;
import com.norvetra.base.BasePath;
import com.norvetra.util.Helper;
import com.norvetra.util.LanguageUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

	/**
	 * The server is read after requests to see what the app actually stored.
	 */
	private SchoolServer server;
	private MyApplication application;
	private SetActivity set;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		application = LoggedIn.as("parent1");
		// Built after the login so the screen starts with a logged-in application.
		set = Robolectric.buildActivity(SetActivity.class).setup().get();
	}

	@Test
	public void feedbackIsSentOnlyWithTextAndTheServersAnswerIsShown() throws Exception {
		set.findViewById(R.id.feedback_view).performClick();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
				shadowOf(set).getNextStartedActivity()).setup().get();
		View send = feedback.findViewById(R.id.feedback_topbar).findViewById(R.id.topbar_right_text_btn);
		// With the text field still empty, tapping send must not finish the screen.
		send.performClick();
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.feedback_edit)).setText(" More songs please ");
		send.performClick();
		// The screen closes only after the server has answered, so the test waits for it.
		TestServer.await(() -> feedback.isFinishing());
		assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
		// Exactly one feedback entry is stored, so the earlier empty tap sent nothing.
		assertEquals(1, server.array("feedback").size());
		JsonObject stored = server.array("feedback").get(0).getAsJsonObject();
		assertEquals("More songs please", stored.get("ContentDesc").getAsString());
		// The app's version name is sent along with each feedback.
		assertEquals(Helper.getVersionName(feedback), stored.get("Version").getAsString());
	}

	@Test
	public void clearCacheShowsTheSizeThenEmptiesTheFoldersAndCaches() throws Exception {
		File cached = new File(BasePath.CACHE_PATH, "page.bin");
		File chat = new File(BasePath.CHAT_PATH, "voice.amr");
		cached.getParentFile().mkdirs();
		chat.getParentFile().mkdirs();
		// Gives the cache folder 4096 bytes and the chat folder 1024 bytes, so the size shown has
		// something to count.
		Files.write(cached.toPath(), new byte[4096]);
		Files.write(chat.toPath(), new byte[1024]);
		// Seeds the DynamicParam preferences so the clearing can be shown to empty them as well.
		application.getSharedPreferences("DynamicParam", Context.MODE_PRIVATE).edit().putInt("LastId", 9).commit();
		// The activity from setUp was built before these files existed, so the screen is built
		// again to show a size that includes them.
		set = Robolectric.buildActivity(SetActivity.class).setup().get();
		View row = set.findViewById(R.id.clear_cache_view);
		String sizeLabel = set.getString(R.string.more_cache_size_str);
		String before = MeTab.rightText(row);
		// Only the label prefix is pinned; the formatted size itself is not.
		assertTrue(before.startsWith(sizeLabel));

		row.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
		// The clearing finishes off the main thread and then rewrites the label, so the test waits
		// until the label differs from before.
		TestServer.await(() -> !MeTab.rightText(row).equals(before));
		assertTrue(MeTab.rightText(row).startsWith(sizeLabel));
		assertFalse(cached.exists());
		assertFalse(chat.exists());
		// The cache folder survives as a directory; only its contents are removed.
		assertTrue(new File(BasePath.CACHE_PATH).isDirectory());
		assertTrue(application.getSharedPreferences("DynamicParam", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void updateCheckAnswersNoUpdateAndAboutShowsTheVersion() throws Exception {
		set.findViewById(R.id.update_version_view).performClick();
		// Idling the main looper runs the queued work, so the update check's answer shows its
		// toast before the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(set.getString(R.string.more_refresh_already_latest), ShadowToast.getTextOfLatestToast());

		set.findViewById(R.id.about_view).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(set).getNextStartedActivity()).setup().get();
		View version = about.findViewById(R.id.about_view);
		// The about screen's version row shows the same version name that the feedback sends.
		assertEquals(Helper.getVersionName(about), MeTab.rightText(version));
		// five quick taps show the push state
		for (int i = 0; i < 5; i++) {
			version.performClick();
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("PushState:"));
	}

	@Test
	public void aNewLanguageIsStoredAppliedAndReportedButTheSameOneIsNot() throws Exception {
		set.findViewById(R.id.language_view).performClick();
		// The language row is started for a result with LANGUAGE_CODE, and that request is kept to
		// answer SetActivity later.
		ShadowActivity.IntentForResult request = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(MyFragment.LANGUAGE_CODE, request.requestCode);
		LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, request.intent).setup().get();
		ListView list = (ListView) language.findViewById(R.id.language_listview);
		// Position 0 is checked at first, so the current language is the list's first entry.
		assertEquals(0, list.getCheckedItemPosition());
		// Choosing position 1 stores "zh", switches the application to Chinese and finishes with
		// RESULT_OK.
		list.performItemClick(null, 1, 1);
		assertTrue(language.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());
		assertEquals("zh", application.getSharedPreferences(LanguageUtil.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(LanguageUtil.KEY_LANGUAGE, null));
		assertTrue(Helper.isChinese(application));

		LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class).setup().get();
		ListView againList = (ListView) again.findViewById(R.id.language_listview);
		// A fresh LanguageActivity reads the stored choice back, so position 1 is now checked.
		assertEquals(1, againList.getCheckedItemPosition());
		againList.performItemClick(null, 1, 1);
		assertTrue(again.isFinishing());
		// Picking the language already chosen finishes with RESULT_CANCELED, so the caller has
		// nothing to apply.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());

		// With RESULT_OK, SetActivity finishes and passes LANGUAGE_CODE up as its own result code.
		shadowOf(set).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(set.isFinishing());
		assertEquals(MyFragment.LANGUAGE_CODE, shadowOf(set).getResultCode());
	}
}
