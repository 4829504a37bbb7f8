/*
 * Tests IhimeeHttpParams: a missing file is refused with FileNotFoundException and nothing is
 * stored, while an existing file is kept and shows by name in toString.
 */
package com.norvetra.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Test;

public class IhimeeHttpParamsTest {

	@Test
	public void aMissingFileIsRefusedAndNotSent() throws Exception {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", "abc");
		params.put("PageIndex", 2);
		try {
			params.put("PicFile1", new File("/no/such/dir/photo.jpg"));
			fail("a missing file must throw");
		} catch (FileNotFoundException expected) {
		}
		// The failed put leaves no file entry behind.
		assertTrue(params.getParamFiles().isEmpty());

		File photo = File.createTempFile("photo", ".jpg");
		photo.deleteOnExit();
		params.put("PicFile1", photo);
		assertEquals(photo, params.getParamFiles().get("PicFile1"));
		// Entries join in insertion order with "&", and a file shows only its name, not its path.
		assertEquals("Key=abc&PageIndex=2&PicFile1=" + photo.getName(), params.toString());
	}
}
