/*
 * Checks that the login cache keeps at most one user marked as last login. Saving a marked user
 * clears the mark on every other row, and saving a name that already exists replaces that row's
 * fields instead of adding a row.
 */
package com.norvetra.login.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.norvetra.base.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginCacheTest {

	@Test
	public void savingALastLoginUserClearsTheMarkOnTheOthers() {
		// The cache is built on the Robolectric application context and closed at the end of the
		// test.
		LoginCache cache = new LoginCache(RuntimeEnvironment.getApplication());
		cache.saveUser(user("teacher1", true));
		cache.saveUser(user("parent1", true));
		assertEquals("parent1", cache.getLastLoginUser().getUserName());
		assertFalse(cache.getLoginUser("teacher1").isLastLogin());

		// saving an existing name updates its row
		UserInfo again = user("teacher1", true);
		again.setPassword("changed");
		cache.saveUser(again);
		// Two rows remain because the second save of teacher1 updated its row instead of inserting
		// a new one.
		assertEquals(2, cache.getAll().size());
		// teacher1 is the last-login user again, with the new password, so an update also moves
		// the mark.
		assertEquals("changed", cache.getLastLoginUser().getPassword());
		assertFalse(cache.getLoginUser("parent1").isLastLogin());
		cache.close();
	}

	private static UserInfo user(String name, boolean lastLogin) {
		UserInfo user = new UserInfo();
		user.setUserName(name);
		user.setPassword("123456");
		user.setLastLogin(lastLogin);
		return user;
	}
}
