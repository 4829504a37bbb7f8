package com.norvetra.util;

import android.content.Context;

import com.ihimee.chs.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The app's date texts. Times come from the server and the local caches as "yyyy-MM-dd HH:mm:ss"
 * (a shorter "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" is read too); a text that does not parse is shown
 * as it is.
 */
public class DateFormat {

	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * Chat times closer than this share one time label.
	 */
	private static final long RULE_TIME = 5 * 60 * 1000;

	/**
	 * "yyyy-MM-dd", the form the birthday picker reads back.
	 */
	public static String date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * Today "HH:mm", yesterday "<yesterday> HH:mm", this year "MM-dd HH:mm", otherwise
	 * "yyyy-MM-dd".
	 */
	public static String formatChatTime(Context context, String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		int days = daysBefore(date);
		if (days == 0) {
			return format("HH:mm", date);
		} else if (days == 1) {
			return context.getString(R.string.time_yesterday) + " " + format("HH:mm", date);
		} else if (isThisYear(date)) {
			return format("MM-dd HH:mm", date);
		}
		return format("yyyy-MM-dd", date);
	}

	/**
	 * Within a minute "<just now>", today "<n minutes ago>" or "<n hours ago>", yesterday
	 * "<yesterday>", this year "MM-dd", otherwise "yyyy-MM-dd".
	 */
	public static String formatPhotoTime(Context context, String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		long diff = System.currentTimeMillis() - date.getTime();
		int days = daysBefore(date);
		if (days == 0) {
			if (diff < 60 * 1000) {
				return context.getString(R.string.time_just_now);
			} else if (diff < 60 * 60 * 1000) {
				return context.getString(R.string.time_minutes_ago, (int) (diff / (60 * 1000)));
			}
			return context.getString(R.string.time_hours_ago, (int) (diff / (60 * 60 * 1000)));
		} else if (days == 1) {
			return context.getString(R.string.time_yesterday);
		} else if (isThisYear(date)) {
			return format("MM-dd", date);
		}
		return format("yyyy-MM-dd", date);
	}

	public static String formatPreviewTime(String pattern, String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		return format(pattern, date);
	}

	/**
	 * True when the two times are less than five minutes apart, so the later message needs no
	 * time label of its own.
	 */
	public static boolean isInRuleTime(String time, String lastTime) {
		Date date = parse(time);
		Date lastDate = parse(lastTime);
		if (date == null || lastDate == null) {
			return false;
		}
		return Math.abs(date.getTime() - lastDate.getTime()) < RULE_TIME;
	}

	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		for (String pattern : PATTERNS) {
			try {
				return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
			} catch (ParseException e) {
				// try the next, shorter form
			}
		}
		return null;
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * Calendar days from the date to today: 0 today, 1 yesterday.
	 */
	private static int daysBefore(Date date) {
		Calendar then = startOfDay(date);
		Calendar today = startOfDay(new Date());
		long diff = today.getTimeInMillis() - then.getTimeInMillis();
		return (int) Math.round(diff / (24.0 * 60 * 60 * 1000));
	}

	private static Calendar startOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	private static boolean isThisYear(Date date) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
	}
}
