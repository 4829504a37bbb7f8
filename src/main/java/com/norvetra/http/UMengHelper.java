/*
 * Sends analytics events and error reports through MobclickAgent, logging each one first with
 * Helper.log. Each public event method fixes its own event id and routes through event(). Int
 * arguments become labels as their decimal text, for example studyItem(ctx, 2) sends "study_item"
 * with label "2".
 */
package com.norvetra.http;

import android.content.Context;

import com.norvetra.util.Helper;
import com.umeng.analytics.MobclickAgent;

/**
 * Usage counts and error reports for the analytics SDK. Event ids name the job; the label tells
 * the kind (platform, item type, file type).
 */
public class UMengHelper {

	private static final String TAG = UMengHelper.class.getSimpleName();

	public static void reportError(Context context, String error) {
		Helper.log(TAG, "reportError: " + error);
		MobclickAgent.reportError(context, error);
	}

	/**
	 * Sends the given id with no label.
	 */
	public static void onEvent(Context context, String eventId) {
		event(context, eventId, null);
	}

	public static void login(Context context) {
		event(context, "login", null);
	}

	public static void share(Context context, String platformName) {
		event(context, "share", platformName);
	}

	public static void studyItem(Context context, int type) {
		event(context, "study_item", String.valueOf(type));
	}

	public static void studyDownload(Context context, int fileType) {
		event(context, "study_download", String.valueOf(fileType));
	}

	public static void teacherTalk(Context context, String fileType) {
		event(context, "teacher_talk", fileType);
	}

	public static void friendCircle(Context context, int releaseType) {
		event(context, "friend_circle", String.valueOf(releaseType));
	}

	/**
	 * A null label adds nothing to the log line, so login logs "onEvent: login", while share(ctx,
	 * "x") logs "onEvent: share, x". The label goes to MobclickAgent unchanged.
	 */
	private static void event(Context context, String eventId, String label) {
		Helper.log(TAG, "onEvent: " + eventId + (label == null ? "" : ", " + label));
		MobclickAgent.onEvent(context, eventId, label);
	}
}
