/*
 * Exercises the picture-book reader: book 105 is downloaded from the study tab and opened from the
 * downloads screen. The reader is then stepped through its hear, manual-paging, read-after and
 * read modes by advancing the main looper's clock. A second set of tests records a narration over
 * the pages, saves it, lists it, shares it to chat and deletes it. The shadow MediaPlayer set at
 * login makes every file last 12 s, and play() is the only way simulated time passes, so each
 * assertion after a play() describes the state at that instant. openDownloadedBook downloads the
 * book directly through the manager for tests that only need the reader.
 */
package com.norvetra.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.TestServer;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BasePath;
import com.norvetra.base.model.BaseURL;
import com.norvetra.chat.ChatLinkGroupActivity;
import com.norvetra.util.audiopaly.SongPlayer;
import com.norvetra.util.download.INorvetraDownloadListener;
import com.norvetra.util.download.IPicutreBookManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class StudyPictureActivityTest {

	/**
	 * The local path of book 105; once this file exists, the download has finished.
	 */
	private final File book = new File(IPicutreBookManager.getInstance().getPictureBookPath("105"));

	@Before
	public void setUp() throws Exception {
		SchoolServer server = TestServer.start();
		StudyTestSupport.login(server);
	}

	/**
	 * Advances the main looper's clock by the given number of milliseconds and runs every timer
	 * due in that span. Narration, page turns and recording only move forward through this call.
	 */
	private static void play(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void pictureBookDownloadsAndReadsInHearReadAfterAndReadModes() throws Exception {
		FragmentActivity tab = StudyTestSupport.showStudyTab(7).get();
		ListView list = tab.findViewById(R.id.pull_refresh_list);
		// Position 6 is the picture-book row; a plain click brings up the download dialog, whose
		// action is clicked next.
		StudyTestSupport.click(list, 6);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action_view)).performClick();
		TestServer.await(book::exists);

		// the downloads screen lists the book and opens it
		StudyCacheActivity downloads = Robolectric.buildActivity(StudyCacheActivity.class).setup().get();
		StudyTestSupport.click((ListView) downloads.findViewById(R.id.list_view), 0);
		Intent intent = shadowOf(downloads).getNextStartedActivity();
		StudyPictureActivity reader = Robolectric.buildActivity(StudyPictureActivity.class, intent).setup().get();
		ViewPager pager = reader.findViewById(R.id.picture_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("A little seed sleeps in the ground.", text(reader, R.id.desc_view));

		// hear: pages turn at each page's start time in the narration
		reader.findViewById(R.id.study_hear_btn).performClick();
		// After 4.3 s of narration the pager has moved on to index 1, the page whose start time
		// has been reached.
		play(4300);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Rain falls and the seed wakes up.", text(reader, R.id.desc_view));
		// manual paging: the narration waits at the next page until the reader turns it
		reader.findViewById(R.id.study_auto_btn).performClick();
		assertEquals(reader.getString(R.string.hand_page_up), ShadowToast.getTextOfLatestToast());
		// Another 5.3 s brings the narration to the next page's start. With manual paging on, the
		// pager stays at 1 and the song player pauses instead of turning the page.
		play(5300);
		assertEquals(1, pager.getCurrentItem());
		assertFalse(SongPlayer.getInstance().getPlayerState());
		// Turning the page by hand resumes the paused narration.
		pager.setCurrentItem(2);
		assertTrue(SongPlayer.getInstance().getPlayerState());
		// The remaining time carries the narration to its end, which opens the dialog with the
		// completion message.
		play(3500);
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_view);
		assertEquals(reader.getString(R.string.study_play_sccess), message.getText().toString());

		// read after: the narration stops after each page for as long as the page took
		reader.findViewById(R.id.study_auto_btn).performClick();
		reader.findViewById(R.id.study_read_after_btn).performClick();
		// In read-after mode, once the first page's narration ends the player pauses with the
		// pager still on page 0, leaving the reader time to repeat the page.
		play(4300);
		assertEquals(0, pager.getCurrentItem());
		assertFalse(SongPlayer.getInstance().getPlayerState());
		// After a pause about as long as the page took, the pager moves to page 1 and the
		// narration resumes.
		play(4000);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(SongPlayer.getInstance().getPlayerState());
		// Leaving read-after mode here means read mode starts without that mode still active.
		reader.findViewById(R.id.study_read_after_btn).performClick();

		// read: no narration, the pages follow its timing
		reader.findViewById(R.id.study_read_btn).performClick();
		// Read mode never starts the player, yet the pages still turn on the book's timing.
		assertFalse(SongPlayer.getInstance().getPlayerState());
		play(4300);
		assertEquals(1, pager.getCurrentItem());
	}

	/**
	 * Downloads book 105 through the manager, using the study URL formatted with the test user's
	 * key, and waits for the file to appear. It then opens the reader with the item passed as the
	 * "PictureItem" extra.
	 */
	private StudyPictureActivity openDownloadedBook() throws Exception {
		StudyItem item = new StudyItem();
		item.setId("105");
		item.setTitle("The little seed");
		IPicutreBookManager.getInstance().downdoadPictureBook(item, null,
				String.format(BaseURL.STUDY_PICTURE_BOOK, "study-key", "105", "en"), new INorvetraDownloadListener());
		TestServer.await(book::exists);
		Intent intent = new Intent().putExtra("PictureItem", item);
		return Robolectric.buildActivity(StudyPictureActivity.class, intent).setup().get();
	}

	@Test
	public void aRecordingThatGetsNoSoundReleasesTheMicrophone() throws Exception {
		StudyPictureActivity reader = openDownloadedBook();
		reader.findViewById(R.id.study_record_btn).performClick();
		// The recorder sits inside the reader's audioRecord field; reflection reaches it so the
		// test can read its shadow state.
		MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(reader, "audioRecord"), "mMediaRecorder");
		// Nothing is written to the recording file here, so after 3.3 s the silent take ends with
		// the recorder released.
		play(3300);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}

	@Test
	public void recordedNarrationIsSavedListedOpenedSharedToChatAndDeleted() throws Exception {
		StudyPictureActivity reader = openDownloadedBook();
		ViewPager pager = reader.findViewById(R.id.picture_pager);

		// the recording follows the pages; the test plays the microphone by filling the file
		reader.findViewById(R.id.study_record_btn).performClick();
		// Starting a recording creates a file in the chat folder, which login emptied, so index 0
		// is the take just started.
		File[] recordings = new File(BasePath.CHAT_PATH).listFiles();
		try (FileOutputStream out = new FileOutputStream(recordings[0])) {
			// The take gets 2048 bytes, and that length is checked again on every path the
			// recording is later handed to.
			out.write(new byte[2048]);
		}
		play(4300);
		assertEquals(1, pager.getCurrentItem());
		// Eight more seconds carry the recording past the book's end and bring up the choice
		// dialog; its item 1 saves the narration.
		play(8000);
		ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view);
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		assertEquals(reader.getString(R.string.study_save_already), ShadowToast.getTextOfLatestToast());
		// the saved page starts keep their fraction of a second
		assertEquals(3800, IPicutreBookManager.getInstance().getPictureBook("Cache105_-1").getContent().get(1).getStartTime());
		// The top-bar right button shares the take just recorded; its FILE_PATH extra points at
		// the 2048-byte file.
		reader.findViewById(R.id.topbar_right_text_btn).performClick();
		Intent justRecorded = shadowOf(reader).getNextStartedActivity();
		assertEquals(2048, new File(justRecorded.getStringExtra("FILE_PATH")).length());

		// The saved-narrations screen lists one entry. Opening it starts the reader with the
		// record button hidden, because this copy is already a recording.
		StudyPictureCacheActivity mine = Robolectric.buildActivity(StudyPictureCacheActivity.class).setup().get();
		ListView saved = mine.findViewById(R.id.list_view);
		assertEquals(1, saved.getAdapter().getCount());
		StudyTestSupport.click(saved, 0);
		Intent open = shadowOf(mine).getNextStartedActivity();
		StudyPictureActivity recorded = Robolectric.buildActivity(StudyPictureActivity.class, open).setup().get();
		assertEquals(View.INVISIBLE, recorded.findViewById(R.id.study_record_btn).getVisibility());
		// Sharing from the saved copy goes to the chat contact chooser with the same recording.
		recorded.findViewById(R.id.topbar_right_text_btn).performClick();
		Intent share = shadowOf(recorded).getNextStartedActivity();
		assertEquals(ChatLinkGroupActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(2048, new File(share.getStringExtra("FILE_PATH")).length());

		// The saved narration has its own folder, the parent of its book path; deleting the list
		// entry removes that whole folder.
		File folder = new File(IPicutreBookManager.getInstance().getPictureBookPath("Cache105_-1")).getParentFile();
		assertTrue(folder.exists());
		StudyTestSupport.longClick(saved, 0);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action_view)).performClick();
		assertEquals(0, saved.getAdapter().getCount());
		assertFalse(folder.exists());
	}
}
