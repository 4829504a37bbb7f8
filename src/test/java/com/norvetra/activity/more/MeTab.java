package com.norvetra.activity.more;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ihimee.chs.R;
import com.norvetra.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.SchoolServer;

/** Test helper of the me tab's tests: opening the tab, reading rows and the server's users. */
final class MeTab {

	private MeTab() {
	}

	private static final ArrayList<ActivityController<MainActivity>> opened = new ArrayList<ActivityController<MainActivity>>();

	/** The main tabs with the me tab chosen. */
	static MainActivity open() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		opened.add(controller);
		MainActivity main = controller.get();
		main.findViewById(R.id.tabbar_item_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Destroys the tabs opened, so their notice receivers leave with the test. */
	static void closeAll() {
		for (ActivityController<MainActivity> controller : opened) {
			controller.pause().stop().destroy();
		}
		opened.clear();
	}

	static View meView(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("set").getView();
	}

	/** Whether the image loader is loading uri into the view or has shown it there. */
	static boolean shows(ImageView view, String uri) {
		String loading = ImageLoader.getInstance().getLoadingUriForView(view);
		if (loading != null) return loading.startsWith(uri + "_");
		for (Bitmap bitmap : MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache())) {
			if (view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() == bitmap) return true;
		}
		return false;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The right-hand text of a UISingleView row. */
	static String rightText(View row) {
		return text(row, R.id.tb_view_right_subtitle);
	}

	static JsonObject user(SchoolServer server, String userName) {
		for (JsonElement u : server.array("users")) {
			if (u.getAsJsonObject().get("UserName").getAsString().equals(userName)) return u.getAsJsonObject();
		}
		return null;
	}
}
