/*
 * Checks the per-user store of downloaded study items on Robolectric's database. Inserting the
 * same id twice keeps the first row, and rows come back newest first. Another user id sees no
 * rows, and delete and clearAll remove them. The item helper fills every stored field so that each
 * one can be compared after a read.
 */
package com.norvetra.activity.study.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.norvetra.activity.study.model.StudyItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StudyCacheTest {

	private static StudyItem item(String id, int type, String title) {
		StudyItem item = new StudyItem();
		item.setId(id);
		item.setFileType(type);
		item.setTitle(title);
		item.setUrlPath("http://host/" + id);
		item.setDuration("01:00");
		return item;
	}

	@Test
	public void keepsEachDownloadOncePerPersonNewestFirstUntilDeletedOrCleared() {
		Context context = RuntimeEnvironment.getApplication();
		StudyCache cache = new StudyCache(context, "2");
		cache.insert(item("101", 0, "Video"));
		cache.insert(item("105", 4, "Book"));
		// The second insert of id 101 is ignored, which is why the title read back below is still
		// "Video".
		cache.insert(item("101", 0, "Video again"));
		ArrayList<StudyItem> rows = cache.query();
		assertEquals(2, rows.size());
		// Item 105 was inserted after 101, so it comes first.
		assertEquals("105", rows.get(0).getId());
		assertEquals(4, rows.get(0).getFileType());
		assertEquals("Video", rows.get(1).getTitle());
		assertEquals("http://host/101", rows.get(1).getUrlPath());
		assertEquals("01:00", rows.get(1).getDuration());

		StudyCache other = new StudyCache(context, "3");
		assertEquals(0, other.query().size());
		other.close();

		// A freshly built item with the same fields as the stored one is enough to delete that
		// row.
		cache.delete(item("105", 4, "Book"));
		assertEquals("101", cache.query().get(0).getId());
		cache.clearAll();
		assertEquals(0, cache.query().size());
		cache.close();
	}
}
