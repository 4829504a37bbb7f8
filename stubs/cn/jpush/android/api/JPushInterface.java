// Plain stand-in for the JPush push SDK (cn.jpush), which no registry serves. There is no push
// server: alias and tags always succeed, and deliverCustomMessage plays the server's part by
// broadcasting a custom message to the app the way the SDK does.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
		setPushStopped(context, true);
	}

	public static void resumePush(Context context) {
		setPushStopped(context, false);
	}

	/**
	 * Kept in the app's preferences, so a stop lasts until resumePush, as with the SDK.
	 */
	public static boolean isPushStopped(Context context) {
		return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE)
				.getBoolean("push_stopped", false);
	}

	private static void setPushStopped(Context context, boolean stopped) {
		context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).edit()
				.putBoolean("push_stopped", stopped).apply();
	}

	public static boolean getConnectionState(Context context) {
		return !isPushStopped(context);
	}

	/**
	 * Answers the callback with 0 (success) on the main thread.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}

	/**
	 * The push server's side of this stand-in: sends a custom message to the app as the
	 * ACTION_MESSAGE_RECEIVED broadcast, with the app's package as category and target. Nothing is
	 * sent while push is stopped.
	 */
	public static void deliverCustomMessage(Context context, String title, String message,
			String contentType, String extraJson) {
		if (isPushStopped(context)) {
			return;
		}
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_CONTENT_TYPE, contentType);
		intent.putExtra(EXTRA_EXTRA, extraJson);
		context.sendBroadcast(intent);
	}
}
