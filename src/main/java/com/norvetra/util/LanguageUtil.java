package com.norvetra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the language chosen in the app ("zh" or "en") to the resources. An empty choice (or
 * none stored) follows the system language.
 */
public class LanguageUtil {

	public static final String PREFS_NAME = "app_language";
	public static final String KEY_LANGUAGE = "language";

	public void initAppLanguage(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String language = sp.getString(KEY_LANGUAGE, "");
		Locale locale = TextUtils.isEmpty(language) ? Resources.getSystem().getConfiguration().locale
				: new Locale(language);
		updateLocale(context.getResources(), locale);
		// The application's resources too, so Helper.isChinese agrees on every context.
		updateLocale(context.getApplicationContext().getResources(), locale);
	}

	private void updateLocale(Resources resources, Locale locale) {
		Configuration config = resources.getConfiguration();
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
