/*
 * Four overloads start an activity of the given class, with or without a Bundle of extras and with
 * or without a request code; the request-code forms use startActivityForResult, so the result
 * comes back to the calling activity's onActivityResult.
 */
package com.norvetra.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts activities. A Bundle goes in as top-level extras, so targets read its keys directly.
 */
public class IntentUtil {

	public static void start_activity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	public static void start_activity(Activity activity, Class<?> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}

	public static void start_activity(Activity activity, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(activity, cls);
		intent.putExtras(extras);
		activity.startActivity(intent);
	}

	public static void start_activity(Activity activity, Class<?> cls, int requestCode, Bundle extras) {
		Intent intent = new Intent(activity, cls);
		intent.putExtras(extras);
		activity.startActivityForResult(intent, requestCode);
	}
}
