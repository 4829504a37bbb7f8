/*
 * Covers the date helpers. The date picker dialog must give back the same day it was opened with.
 * The rule-time check puts chat messages less than five minutes apart under one label. Chat labels
 * show only the time for today, "Yesterday" plus the time for the previous day, and the bare date
 * for older messages.
 */
package com.norvetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.ihimee.chs.R;
import com.norvetra.util.dateselect.DateSelectUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DateFormatTest {

	/**
	 * Builds expected strings from the current clock with the default locale, since the today and
	 * yesterday labels depend on when the test runs.
	 */
	private static String format(String pattern, Calendar calendar) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
	}

	@Test
	public void theBirthdayPickerReadsBackTheDateItIsGiven() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Calendar birthday = Calendar.getInstance();
		birthday.set(2019, Calendar.MARCH, 7);
		final String[] picked = new String[1];

		// DateFormat.date turns the millis into the string the picker opens with. Pressing the
		// confirm button without changing anything must return that day in year-month-day form.
		DateSelectUtil.showDateDialog(activity, DateFormat.date(birthday.getTimeInMillis()),
				new DateSelectUtil.OnDateSelectListener() {
					public void onDateSelected(String date) {
						picked[0] = date;
					}
				});
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.sure_btn).performClick();

		assertEquals("2019-03-07", picked[0]);
	}

	@Test
	public void chatTimesShareALabelWithinFiveMinutesAndAreLabelledByDay() {
		// The first argument is the later time. At 4:59 apart the check is inside the window, and
		// at exactly 5:00 it is outside, so the bound is exclusive.
		assertTrue(DateFormat.isInRuleTime("2024-05-01 10:04:59", "2024-05-01 10:00:00"));
		assertFalse(DateFormat.isInRuleTime("2024-05-01 10:05:00", "2024-05-01 10:00:00"));

		Calendar now = Calendar.getInstance();
		assertEquals(format("HH:mm", now),
				DateFormat.formatChatTime(Robolectric.setupActivity(Activity.class), format("yyyy-MM-dd HH:mm:ss", now)));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Fixing the hour at 12 makes yesterday's label predictable: "Yesterday 12:" plus the
		// current minute.
		yesterday.set(Calendar.HOUR_OF_DAY, 12);
		assertEquals("Yesterday 12:" + format("mm", yesterday), DateFormat.formatChatTime(
				Robolectric.setupActivity(Activity.class), format("yyyy-MM-dd HH:mm:ss", yesterday)));
		// A time far in the past is labelled with its date alone, without the clock time.
		assertEquals("2001-02-03", DateFormat.formatChatTime(Robolectric.setupActivity(Activity.class),
				"2001-02-03 08:09:10"));
	}
}
