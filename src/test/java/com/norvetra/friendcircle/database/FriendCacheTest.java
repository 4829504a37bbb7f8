/*
 * Robolectric tests of FriendCache, the post store opened for user "7". They cover how a locally
 * added post gets a negative id and is swapped for the server id after sending. They cover how
 * dbLock makes a reader wait, how pages are ordered and sized, and how the last id is stored per
 * user string. setUp opens a new cache for each test and tearDown closes it.
 */
package com.norvetra.friendcircle.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** The cache rules the feed rests on: unsent posts, the id swap after upload, paging. */
@RunWith(RobolectricTestRunner.class)
public class FriendCacheTest {

	private Context context;
	private FriendCache cache;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The second argument is "7", and post() stamps user id 7 on every item, which
		// getDynamicList(7, 1, 1) later reads back.
		cache = new FriendCache(context, "7");
	}

	@After
	public void tearDown() {
		// Runs after every test, including the locking test, whose reader thread is joined first
		// so no query is still open here.
		cache.close();
	}

	/**
	 * Builds a plain text post visible to "1,2". Because "2" is in that range,
	 * getDynamicListOfClassId("2", ...) finds every post built here.
	 */
	private static DynamicItem post(int id, String time) {
		DynamicItem post = new DynamicItem();
		post.setDynamicID(id);
		post.setUserID(7);
		post.setNickName("Seven");
		post.setContent("post " + id);
		post.setCreateTime(time);
		post.setVisibleRange("1,2");
		post.setType(DynamicType.TEXT.value);
		return post;
	}

	@Test
	public void unsentPostsKeepNegativeIdsUntilTheServerIdReplacesThem() {
		cache.addDynamicList(new ArrayList<DynamicItem>(java.util.Arrays.asList(post(5, "2026-12-01 08:00:00"))));
		// With only the sent post 5 stored, the lowest id handed out for an unsent post is -1.
		assertEquals(-1, cache.getMinDynamicId());

		// The picture post takes -1, and the next call then yields -2, one below the lowest id in
		// use.
		DynamicItem picture = post(cache.getMinDynamicId(), "2026-12-02 08:00:00");
		picture.setType(DynamicType.IMAGE.value);
		BaseImage image = new BaseImage();
		image.setBigImage("/sdcard/a.jpg");
		image.setWidth(640);
		image.setHeight(480);
		// The image is added to the list returned by getImagesURL() before saving, and it is read
		// back from both the unsent query and the re-keyed post.
		picture.getImagesURL().add(image);
		cache.addDynamic(picture);
		assertEquals(-2, cache.getMinDynamicId());

		// only sent posts are listed; the unsent one comes with its pictures on its own
		assertEquals(1, cache.getDynamicList(1, 20).size());
		// Returns the single unsent post (-1) with its local image path attached.
		ArrayList<DynamicItem> unsent = cache.queryUnSendDynamic();
		assertEquals(1, unsent.size());
		assertEquals("/sdcard/a.jpg", unsent.get(0).getImagesURL().get(0).getBigImage());

		// Re-keys -1 to 42 and sets the share URL. The post then leaves the unsent set, its image
		// keeps width 640, and both plain and class "2" lists count 2.
		cache.updateDyamicId(-1, 42, "http://share/42");
		assertEquals(0, cache.queryUnSendDynamic().size());
		assertNull(cache.getDynamic(-1));
		DynamicItem sent = cache.getDynamic(42);
		assertEquals("http://share/42", sent.getShareUrl());
		assertEquals(640, sent.getImagesURL().get(0).getWidth());
		assertEquals(2, cache.getDynamicList(1, 20).size());
		assertEquals(2, cache.getDynamicListOfClassId("2", 1, 20).size());
		// Page 1 with size 1 for user 7 returns one of the two posts.
		assertEquals(1, cache.getDynamicList(7, 1, 1).size());
	}

	@Test
	public void unsentPostsWaitWhileAnotherCallHasTheDatabase() throws Exception {
		// dbLock is private, so it is reached by reflection to hold it from the test thread.
		Field lock = FriendCache.class.getDeclaredField("dbLock");
		lock.setAccessible(true);
		Thread reader = new Thread(cache::queryUnSendDynamic);
		// While the test holds the lock, the reader is polled every 5 ms. If it finished without
		// blocking, the assertion fails.
		synchronized (lock.get(cache)) {
			reader.start();
			while (reader.isAlive() && reader.getState() != Thread.State.BLOCKED) Thread.sleep(5);
			// a call that closes the database when it is done holds the lock
			assertEquals(Thread.State.BLOCKED, reader.getState());
		}
		// Joined only after the lock is released, so the query completes before tearDown closes
		// the cache.
		reader.join();
	}

	@Test
	public void pagesAreNewestFirstAndTheLastIdIsKeptPerUser() {
		ArrayList<DynamicItem> posts = new ArrayList<DynamicItem>();
		// Post i is dated December i, so the ids 1 to 25 also run oldest to newest.
		for (int i = 1; i <= 25; i++) {
			posts.add(post(i, String.format("2026-12-%02d 08:00:00", i)));
		}
		cache.addDynamicList(posts);
		// Page 1 of size 20 holds ids 25 down to 6. Page 2 holds the remaining 5, ending with id
		// 1.
		ArrayList<DynamicItem> first = cache.getDynamicList(1, 20);
		assertEquals(20, first.size());
		assertEquals(25, first.get(0).getDynamicID());
		ArrayList<DynamicItem> second = cache.getDynamicList(2, 20);
		assertEquals(5, second.size());
		assertEquals(1, second.get(4).getDynamicID());
		assertEquals(20, cache.getDynamicListOfClassId("2", 1, 20).size());

		// The last id is keyed by user string: "7" reads 25, and "8", never written, reads 0.
		cache.updateLastId(context, "7", 25);
		assertEquals(25, cache.getLastId(context, "7"));
		assertEquals(0, cache.getLastId(context, "8"));
	}
}
