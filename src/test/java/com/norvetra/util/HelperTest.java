package com.norvetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.norvetra.base.BasePath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

	@Test
	public void voiceMessagesPlayLocalFilesInPlaceAndHttpOnesFromTheChatFolder() {
		String local = BasePath.CACHE_PATH + "VOICE1.amr";
		assertEquals(local, Helper.formatAudioUrl(local));

		String url = "http://media.example/voice/9.amr";
		assertEquals(BasePath.CHAT_PATH + url.hashCode(), Helper.formatAudioUrl(url));
	}

	@Test
	public void everyTempPathIsNewAndInTheCacheFolder() {
		String first = Helper.getTempImagePath();
		String second = Helper.getTempImagePath();
		assertNotEquals(first, second);
		assertTrue(first.startsWith(BasePath.CACHE_PATH));
	}

	@Test
	public void loginHashIsTheLowerCaseHexMd5AndShuffleNeverRepeatsTheTrack() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.encrypt("123456"));
		for (int i = 0; i < 50; i++) {
			int next = RandromUtils.radrom(3, 1);
			assertTrue(next == 0 || next == 2);
		}
	}
}
