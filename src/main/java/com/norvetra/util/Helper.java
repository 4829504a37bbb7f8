package com.norvetra.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetra.base.BasePath;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small helpers used across the app.
 */
public class Helper {

	private static final String TAG = "norvetra";
	private static final String LIFECYCLE_TAG = "norvetra_lifecycle";

	private static final String APP_STATE_PREFS = "app_state";
	private static final String FIRST_START = "first_start";

	/**
	 * Keeps temp file names apart when several are asked for within one millisecond.
	 */
	private static final AtomicInteger TEMP_COUNTER = new AtomicInteger();

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void logLifecycle(String msg) {
		Log.v(LIFECYCLE_TAG, msg);
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isChinese(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getLanguage().startsWith("zh");
	}

	public static boolean isNetworkOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (serviceClass.getName().equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True while the app has not been through its first start (welcome pages).
	 */
	public static boolean getAppFirstState(Context context) {
		SharedPreferences sp = context.getSharedPreferences(APP_STATE_PREFS, Context.MODE_PRIVATE);
		return sp.getBoolean(FIRST_START, true);
	}

	/**
	 * Ends (false) the first-start state once the welcome pages have been seen.
	 */
	public static void setAppFirstState(Context context, boolean isFirst) {
		SharedPreferences sp = context.getSharedPreferences(APP_STATE_PREFS, Context.MODE_PRIVATE);
		sp.edit().putBoolean(FIRST_START, isFirst).apply();
	}

	/**
	 * A new path in the cache folder on every call.
	 */
	public static String getTempImagePath() {
		return getTempPath("IMG", ".jpg");
	}

	public static String getTempVideoPath() {
		return getTempPath("VIDEO", ".mp4");
	}

	public static String getTempVoicePath() {
		return getTempPath("VOICE", ".amr");
	}

	private static String getTempPath(String prefix, String suffix) {
		new File(BasePath.CACHE_PATH).mkdirs();
		return BasePath.CACHE_PATH + prefix + System.currentTimeMillis() + "_"
				+ TEMP_COUNTER.incrementAndGet() + suffix;
	}

	public static String getCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	public static void hideInputMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideInputMethod(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void showInputMethod(EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void copyTextToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/**
	 * Links keep working but lose their underline. The spans are swapped in place, so links added
	 * by autoLink are not added again.
	 */
	public static void removeUnderlines(TextView textView) {
		if (!(textView.getText() instanceof Spannable)) {
			return;
		}
		Spannable text = (Spannable) textView.getText();
		URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			int flags = text.getSpanFlags(span);
			text.removeSpan(span);
			text.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, flags);
		}
	}

	private static class URLSpanNoUnderline extends URLSpan {

		URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Loads the image (from the image cache or the network) and saves a copy in the download
	 * folder, then tells the user where it is.
	 */
	public static void savePhoto(final Activity activity, String imageUrl) {
		final String path = BasePath.RESOURCE_PATH + "IMG" + String.valueOf(imageUrl.hashCode()) + ".jpg";
		String uri = imageUrl;
		if (!imageUrl.contains("://")) {
			uri = "file://" + imageUrl;
		}
		ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (savePic(loadedImage, path)) {
					activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.fromFile(new File(path))));
					toast(activity, activity.getString(R.string.file_save_path) + path);
				} else {
					toast(activity, activity.getString(R.string.save_photo_failure));
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				toast(activity, activity.getString(R.string.save_photo_failure));
			}
		});
	}

	/**
	 * Writes the bitmap as JPEG, creating the folder when missing. Returns false on failure.
	 */
	public static boolean savePic(Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		ScalePhoto.saveBitmap(bitmap, path);
		return file.length() > 0;
	}

	/**
	 * Where a voice message plays from: a local path is itself; an http URL maps to its copy in the
	 * chat folder (CHAT_PATH plus the URL's hashCode), where ChatPlayManager downloads it.
	 */
	public static String formatAudioUrl(String url) {
		if (FileManager.getInstance().isHttpFile(url)) {
			return BasePath.CHAT_PATH + String.valueOf(url.hashCode());
		}
		return url;
	}

	/**
	 * Text as it is sent: line breaks as "\n" and runs of blank lines cut to one blank line.
	 */
	public static String formatSendMessage(String text) {
		return text.replace("\r\n", "\n").replace('\r', '\n').replaceAll("\n{3,}", "\n\n");
	}
}
