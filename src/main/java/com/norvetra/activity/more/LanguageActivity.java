package com.norvetra.activity.more;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.LanguageUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.Arrays;

/**
 * Chooses the app's language. The choice is stored where LanguageUtil reads it on start, applied
 * at once, and reported with RESULT_OK so the caller rebuilds its screens.
 */
public class LanguageActivity extends BaseActivity {

	private ListView mListView;
	private String[] languageCodes;
	private SharedPreferences mPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_language);
		TopBar mTopBar = (TopBar) findViewById(R.id.language_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.language_listview);
		languageCodes = getResources().getStringArray(R.array.language_code);
		mPreferences = getSharedPreferences(LanguageUtil.PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	protected void main() {
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.language_name)));
		String current = mPreferences.getString(LanguageUtil.KEY_LANGUAGE, "");
		mListView.setItemChecked(Math.max(0, Arrays.asList(languageCodes).indexOf(current)), true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				changeLanguage(languageCodes[position]);
			}
		});
	}

	private void changeLanguage(String language) {
		String current = mPreferences.getString(LanguageUtil.KEY_LANGUAGE, "");
		if (!language.equals(current)) {
			mPreferences.edit().putString(LanguageUtil.KEY_LANGUAGE, language).commit();
			new LanguageUtil().initAppLanguage(this);
			setResult(RESULT_OK);
		}
		finish();
	}
}
