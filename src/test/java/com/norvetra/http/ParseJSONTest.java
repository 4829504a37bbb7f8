/*
 * Robolectric tests of ParseJSON's reply check, in which only code 1 passes and any other code
 * shows ErrorInfo as a toast, and of JxParse group parsing.
 */
package com.norvetra.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvetra.base.model.BaseModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParseJSONTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void onlyCodeOneIsAcceptedOtherwiseTheErrorInfoShows() throws Exception {
		// A null model fails without showing anything.
		assertFalse(ParseJSON.baseModel(context, null));

		// Code 1 passes, and the empty ErrorInfo produces no toast.
		assertTrue(ParseJSON.baseModel(context, ParseJSON.baseValidate(new JSONObject("{\"ResultCode\":1,\"ErrorInfo\":\"\"}"))));
		assertNull(ShadowToast.getLatestToast());

		BaseModel error = ParseJSON.baseValidate(new JSONObject("{\"ResultCode\":0,\"ErrorInfo\":\"Key expired\"}"));
		assertEquals(0, error.getCode());
		// Code 0 fails, and its ErrorInfo "Key expired" becomes the latest toast.
		assertFalse(ParseJSON.baseModel(context, error));
		assertEquals("Key expired", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void jxGroupsEndAtAnEntryThatIsNotAGroupAndAnErrorReplyHasNone() throws Exception {
		// The first Result entry is an array and counts as a group. The string "x" after it is not
		// one, so the count is 1.
		assertEquals(1, JxParse.parseJxItem(new JSONObject("{\"ResultCode\":1,\"Result\":[[{\"Title\":\"Votes\"}],\"x\"]}")).size());
		// An error reply gives an empty list, not null.
		assertEquals(0, JxParse.parseJxItem(new JSONObject("{\"ResultCode\":0,\"ErrorInfo\":\"Key expired\"}")).size());
	}
}
