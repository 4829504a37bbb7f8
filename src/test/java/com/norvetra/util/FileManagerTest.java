package com.norvetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvetra.activity.study.model.CPictureBook;
import com.norvetra.base.BasePath;
import com.norvetra.util.download.IPicutreBookManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

	@Test
	public void aSavedPictureBookGetsItsOwnFolderAndIsReadBackAndDeleted() {
		IPicutreBookManager manager = IPicutreBookManager.getInstance();
		File folder = new File(manager.getPictureBookPath("7")).getParentFile();
		assertFalse(folder.exists());

		CPictureBook book = new CPictureBook();
		book.setAudioUrl("/sdcard/record.amr");
		assertTrue(manager.savePictureBook("7", book));
		assertTrue(folder.isDirectory());
		assertEquals("/sdcard/record.amr", manager.getPictureBook2("7").getAudioUrl());

		manager.deletePictureBook("7");
		assertFalse(folder.exists());
	}

	@Test
	public void cacheFoldersAreSizedWithAllTheyHoldAndEmptiedButKept() {
		FileManager fileManager = FileManager.getInstance();
		fileManager.writeInputString(new File(BasePath.CACHE_PATH + "a.txt"), "12345");
		fileManager.writeInputString(new File(BasePath.CACHE_PATH + "inner/b.txt"), "1234567890");

		assertEquals(15, fileManager.getFileSize(new File(BasePath.CACHE_PATH)));
		assertEquals("15B", fileManager.formatFileSize(15));
		assertEquals("1.50KB", fileManager.formatFileSize(1536));
		assertEquals("3.00MB", fileManager.formatFileSize(3 * 1024 * 1024));

		fileManager.deleteFileChildren(BasePath.CACHE_PATH);
		assertTrue(new File(BasePath.CACHE_PATH).isDirectory());
		assertEquals(0, new File(BasePath.CACHE_PATH).list().length);
	}
}
