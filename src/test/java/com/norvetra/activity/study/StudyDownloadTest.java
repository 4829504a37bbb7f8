/*
 * Drives the study tab's download flow under Robolectric against the local test server. A video
 * download is started and then cancelled through the long-press dialog, and an audio lesson is
 * downloaded until its file exists. The downloads screen then lists the lesson and plays it
 * through the bound music service, and a long-press deletes it. setUp starts the server and logs
 * in before each test, so every step reads seeded server data and storage folders that the login
 * helper has emptied. tapDialog returns the dialog's action label before clicking it, so each step
 * can check which choice the dialog offered.
 */
package com.norvetra.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.TestServer;
import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.util.FileManager;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.download.INorvetraDownload;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class StudyDownloadTest {

	/**
	 * AUDIO and VIDEO must match the URLs of the seeded rows at list positions 4 and 2, because
	 * download state and local file paths are both looked up by these strings.
	 */
	private static final String AUDIO = "http://api.learning-service.example/api/media/lesson103.mp3";
	private static final String VIDEO = "http://api.learning-service.example/api/media/lesson101.mp4";

	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		StudyTestSupport.login(server);
	}

	/**
	 * Reads the label of the most recent dialog's action view and then clicks it. Returning the
	 * label lets a caller assert whether the dialog offered download, cancel or delete before it
	 * acted.
	 */
	private static String tapDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView action = dialog.findViewById(R.id.dialog_action_view);
		String text = action.getText().toString();
		action.performClick();
		return text;
	}

	@Test
	public void downloadCancelPlayFromDownloadsAndDelete() throws Exception {
		// The service is bound first so that playback started from the downloads screen goes to a
		// player the test can inspect later through its mPlayer field.
		MusicPlayer player = StudyTestSupport.bindMusicService();
		// 7 is the row count that showStudyTab waits for before it returns.
		FragmentActivity tab = StudyTestSupport.showStudyTab(7).get();
		ListView list = tab.findViewById(R.id.pull_refresh_list);
		File audioFile = new File(FileManager.getInstance().getStudyFilePath(AUDIO));

		// a video download is cancelled before it completes
		StudyTestSupport.longClick(list, 2);
		// The first long-press on an idle row offers download, and isDownloading then confirms the
		// request is in flight.
		assertEquals(tab.getString(R.string.download), tapDialog());
		assertTrue(INorvetraDownload.getInstance().isDownloading(VIDEO));
		// A second long-press on the same row offers clear_download instead, because the row is
		// still downloading; tapping it stops the download.
		StudyTestSupport.longClick(list, 2);
		assertEquals(tab.getString(R.string.clear_download), tapDialog());
		assertFalse(INorvetraDownload.getInstance().isDownloading(VIDEO));

		// the audio lesson downloads with its progress shown on the row
		StudyTestSupport.longClick(list, 4);
		tapDialog();
		list.getAdapter().getView(4, null, list);
		StudyItem item = (StudyItem) list.getAdapter().getItem(4);
		// Both conditions must hold: the assertions below need the finished download state, not
		// just a file on disk.
		TestServer.await(() -> audioFile.exists() && !INorvetraDownload.getInstance().isDownloading(AUDIO));
		assertEquals(100, item.getProgress());
		// A fresh row view is rendered so that its state text reflects the finished download.
		TextView state = list.getAdapter().getView(4, null, list).findViewById(R.id.state_view);
		assertEquals(tab.getString(R.string.cacheed), state.getText().toString());

		// the downloads screen lists it and plays the downloaded file
		StudyCacheActivity downloads = Robolectric.buildActivity(StudyCacheActivity.class).setup().get();
		ListView cached = downloads.findViewById(R.id.list_view);
		// Exactly one entry is listed, because the cancelled video never completed.
		assertEquals(1, cached.getAdapter().getCount());
		StudyTestSupport.click(cached, 0);
		Intent play = shadowOf(downloads).getNextStartedActivity();
		assertEquals(MusicPlayActivity.class.getName(), play.getComponent().getClassName());
		// Playing also reports a study to the server, so the count for lesson 103 reaching 1 shows
		// that the report arrived.
		TestServer.await(() -> StudyTestSupport.studyCount(server, 103) == 1);
		// The private mPlayer field is read to check that the player was given the local file
		// path.
		MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mPlayer");
		assertEquals(DataSource.toDataSource(audioFile.getPath()), shadowOf(mediaPlayer).getDataSource());

		// deleting removes the file and the row
		StudyTestSupport.longClick(cached, 0);
		assertEquals(downloads.getString(R.string.delete), tapDialog());
		assertEquals(0, cached.getAdapter().getCount());
		assertFalse(audioFile.exists());
		// Downloads are stored per user; "2" is the user id the login helper saves, so this opens
		// the same store the downloads screen used.
		StudyCache cache = new StudyCache(downloads, "2");
		assertEquals(0, cache.query().size());
		cache.close();
	}
}
