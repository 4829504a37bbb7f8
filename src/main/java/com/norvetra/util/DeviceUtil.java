/*
 * Reads the display size in pixels from a context's resources, and builds a small JSON object
 * naming the device by its Android ID setting and its model.
 */
package com.norvetra.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDispalyHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Device identity as JSON, for registering a test device with the analytics service.
	 */
	public static String getUmengDeviceInfo(Context context) {
		JSONObject json = new JSONObject();
		try {
			json.put("device_id", Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID));
			json.put("model", Build.MODEL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The catch only logs, so the method still returns a string holding whatever was put
		// before the failure.
		return json.toString();
	}
}
