/*
 * Tests the picture book download manager against the test server. A book download fetches page
 * images and then narration audio, reporting progress as a fraction of all its files. A book the
 * server refuses fails and leaves no book behind. A second download of a URL that is already
 * running still delivers the file at the second caller's path. A recorded book is saved and
 * deleted under a cache id.
 */
package com.norvetra.util.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvetra.TestServer;
import com.norvetra.activity.study.model.CPictureBook;
import com.norvetra.activity.study.model.PictureBook;
import com.norvetra.activity.study.model.PictureItem;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.model.BaseURL;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class IPicutreBookManagerTest {

	/**
	 * The manager is a singleton, so downloading state and saved books carry across tests.
	 */
	private final IPicutreBookManager manager = IPicutreBookManager.getInstance();
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		SchoolServer server = TestServer.start();
		// Gives the second user in the server data the key that the book URL is built with.
		server.data.getAsJsonArray("users").get(1).getAsJsonObject().addProperty("Key", "book-key");
	}

	private void download(String id) {
		StudyItem item = new StudyItem();
		item.setId(id);
		// The request URL is the study picture book pattern filled with the key, the book id and a
		// language code.
		manager.downdoadPictureBook(item, null, String.format(BaseURL.STUDY_PICTURE_BOOK, "book-key", id, "en"),
				new INorvetraDownloadListener() {
					@Override
					public void onProgress(float progress) {
						events.add(String.valueOf(progress));
					}

					@Override
					public void onSuccess(String filePath) {
						events.add("success");
					}

					@Override
					public void onFailure() {
						events.add("failure");
					}
				});
	}

	@Test
	public void downloadsPagesThenNarrationWithProgressOverTheWholeBook() throws Exception {
		download("105");
		String tag = manager.getPictureBookPath("105");
		// The book's path serves as the download tag. It is marked as downloading straight after
		// the call and cleared once success arrives.
		assertTrue(manager.isDownloading(tag));
		TestServer.await(() -> events.contains("success"));
		assertFalse(manager.isDownloading(tag));
		// Three pages plus one audio file make four downloads, so the first progress is 1/4 = 0.25
		// and the last event before success is 1.0.
		assertEquals("0.25", events.get(0));
		assertEquals("1.0", events.get(events.size() - 2));

		PictureBook book = manager.getPictureBook("105");
		assertEquals(3, book.getContent().size());
		// The third page's start time reads back as 9000.
		assertEquals(9000, book.getContent().get(2).getStartTime());
		for (PictureItem page : book.getContent()) {
			assertTrue(new File(manager.getFilePath("105", page.getPhoto())).exists());
		}
		assertTrue(new File(manager.getFilePath("105", book.getAudioUrl())).exists());
	}

	@Test
	public void aSecondCallerOfARunningDownloadGetsTheFileAtItsOwnPath() throws Exception {
		String url = "http://api.learning-service.example/api/media/lesson103.mp3";
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// The first request has a listener that records nothing. The second request for the same
		// URL, made while the first is running, must still get onSuccess with its own path.
		INorvetraDownload.getInstance().download(url, new File(dir, "one.mp3").getPath(), new INorvetraDownloadListener());
		String second = new File(dir, "two.mp3").getPath();
		INorvetraDownload.getInstance().download(url, second, new INorvetraDownloadListener() {
			@Override
			public void onSuccess(String filePath) {
				events.add(filePath);
			}
		});
		TestServer.await(() -> !events.isEmpty());
		assertEquals(second, events.get(0));
		assertTrue(new File(second).exists());
	}

	@Test
	public void aBookTheServerRefusesFailsAndLeavesNothing() throws Exception {
		download("999");
		// The refused download ends in onFailure, clears its downloading mark, and leaves
		// getPictureBook returning null.
		TestServer.await(() -> events.contains("failure"));
		assertFalse(manager.isDownloading(manager.getPictureBookPath("999")));
		assertEquals(null, manager.getPictureBook("999"));
	}

	@Test
	public void aRecordedBookIsKeptUnderItsCacheIdAndDeletedWithItsFolder() {
		// The cache id joins "Cache", the book id and the second argument with an underscore, so
		// "105" and -1 give "Cache105_-1".
		String resId = manager.getPictureBookCacheId("105", -1);
		assertEquals("Cache105_-1", resId);
		CPictureBook recorded = new CPictureBook();
		recorded.setAudioUrl("/sdcard/rec.amr");
		recorded.setContent(new ArrayList<PictureItem>());
		assertTrue(manager.savePictureBook(resId, recorded));
		assertEquals("/sdcard/rec.amr", manager.getCPictureBook(resId).getAudioUrl());
		manager.deletePictureBook(resId);
		// Deleting removes the whole folder that held the saved book file.
		assertFalse(new File(manager.getPictureBookPath(resId)).getParentFile().exists());
	}
}
