/*
 * Main screen with four fragment tabs in a TabHost, mirrored by a custom bottom bar of
 * TabBarItemView items. The bar and tabs are kept in step by setTabIndex, which works by position
 * 0 to 3. Badge counts come from a server request built from the highest ids in local caches, and
 * from push broadcasts that mark a single tab. The tab currently shown always has its badge
 * cleared. A push bundle from the launching or a new intent is acted on once in onResume, and
 * onDestroy stops services, cancels notifications and drops pending requests.
 */
package com.norvetra;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TabHost;

import com.norvetra.activity.home.HomeFragment;
import com.norvetra.activity.jx.JxMainFragment;
import com.norvetra.activity.more.MyFragment;
import com.norvetra.activity.study.StudyMainFragment;
import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.base.model.Base;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.BaseURL;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.service.MusicService;
import com.norvetra.service.VideoUploadService;
import com.norvetra.util.Helper;
import com.norvetra.util.download.INorvetraDownload;
import com.norvetra.util.view.TabBarItemView;
import com.ihimee.chs.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {

	private static final String TAB_ITEM = "tab";
	/**
	 * TAB_TAGS, TAB_FRAGMENTS and tabItems are parallel: index i is the same tab in all three.
	 */
	private static final String[] TAB_TAGS = { "home", "study", "", "set" };
	@SuppressWarnings("rawtypes")
	private static final Class[] TAB_FRAGMENTS = { HomeFragment.class,
			StudyMainFragment.class, JxMainFragment.class,
			MyFragment.class };

	private TabHost mTabHost;
	private ArrayList<TabBarItemView> tabItems;
	private Bundle pushBundle;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setTabIndex(v.getId());
		}
	};

	private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {

		@Override
		public void onReceive(Intent intent) {
			if (intent.getAction().equals("norvetra.action.CHANGE_ACCOUNT")) {
				requestNewMessage();
			} else if (intent.getAction()
					.equals("norvetra.action.PUSH_MESSAGE")) {
				try {
					String message = intent
							.getStringExtra("extra_extra");
					// The whole message is lowercased before parsing, so the key tabid matches
					// whatever case the sender used; string values are lowercased too.
					JSONObject json = new JSONObject(
							message.toLowerCase(Locale.ENGLISH));
					// A missing tabid defaults to 0, the first tab; out-of-range ids are ignored
					// by the check below.
					int tabId = json.optInt("tabid", 0);
					if (tabId >= 0 && tabId < tabItems.size()) {
						tabItems.get(tabId).setMessageTotal(1);
						// Clears the badge of the visible tab, so a push aimed at the tab already
						// open shows nothing.
						updateTabNew();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		TabManager mTabManager = new TabManager(this, mTabHost,
				android.R.id.tabcontent);
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			mTabManager.addTab(
					mTabHost.newTabSpec(TAB_TAGS[i]).setIndicator(TAB_TAGS[i]),
					TAB_FRAGMENTS[i], null);
		}
		// The saved tab must be restored before initTabView, which reads the current tab to check
		// the matching bar item.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString(TAB_ITEM));
		}
		initTabView();
		
		registerReceiver();
		requestNewMessage();
		
		// Read here and consumed in onResume, which runs after onCreate.
		pushBundle = getIntent().getBundleExtra("push_bundle");
		startService(new Intent(this, MusicService.class));
		updateVersion();
	}

	private void initTabView() {
		tabItems = new ArrayList<TabBarItemView>();
		TabBarItemView tabbar_item_main =(TabBarItemView) findViewById(R.id.tabbar_item_main);
		TabBarItemView tabbar_item_study =(TabBarItemView) findViewById(R.id.tabbar_item_study);
		TabBarItemView tabbar_item_jx =(TabBarItemView) findViewById(R.id.tabbar_item_jx);
		TabBarItemView tabbar_item_more = (TabBarItemView) findViewById(R.id.tabbar_item_more);
		
		tabItems.add(tabbar_item_main);
		tabItems.add(tabbar_item_study);
		tabItems.add(tabbar_item_jx);
		tabItems.add(tabbar_item_more);
		
		tabbar_item_main.setOnClickListener(mOnClickListener);
		tabbar_item_study.setOnClickListener(mOnClickListener);
		tabbar_item_jx.setOnClickListener(mOnClickListener);
		tabbar_item_more.setOnClickListener(mOnClickListener);
		
		// Syncs the bar with whatever tab the TabHost holds now, either the first or the restored
		// one.
		setTabIndex(tabItems.get(mTabHost.getCurrentTab()).getId());
	}

	// 设置底部标签选中的效果
	private void setTabIndex(int id) {
		// Every item is unchecked first, so exactly one stays checked for a known id.
		for (TabBarItemView item : tabItems) {
			item.setChecked(false);
		}
		switch (id) {
		case R.id.tabbar_item_main:
			mTabHost.setCurrentTab(0);
			tabItems.get(0).setChecked(true);
			// Opening a tab clears its badge, in each case below.
			tabItems.get(0).setMessageTotal(0);
			break;
		case R.id.tabbar_item_study:
			mTabHost.setCurrentTab(1);
			tabItems.get(1).setChecked(true);
			tabItems.get(1).setMessageTotal(0);
			break;
		case R.id.tabbar_item_jx:
			mTabHost.setCurrentTab(2);
			tabItems.get(2).setChecked(true);
			tabItems.get(2).setMessageTotal(0);
			break;
		case R.id.tabbar_item_more:
			mTabHost.setCurrentTab(3);
			tabItems.get(3).setChecked(true);
			tabItems.get(3).setMessageTotal(0);
			break;

		// An unknown id leaves every item unchecked and the tab unchanged.
		default:
			break;
		}
	}

	private void updateVersion() {

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Only statuses 0 to 3 are handled; any other status is ignored without logging.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(MainActivity.this,
							updateInfo);
					break;
				case 1: // has no update
					Helper.log("");
					break;
				case 2: // none wifi
					Helper.log("UmengUpdate 没有wifi连接， 只在wifi下更新");
					break;
				case 3: // time out
					Helper.log("UmengUpdate 超时");
					break;
				}
			}
		});

		UmengUpdateAgent.update(this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Finishes the activities registered with the application, then stores the new bundle for
		// the onResume that follows.
		application.clearActivity();
		pushBundle = intent.getBundleExtra("push_bundle");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pushBundle != null) {

			// Both values default to -1 when absent, and -1 fails the range check below.
			int pushTabType = pushBundle.getInt("tab_id", -1);
			int functionType = pushBundle.getInt("function_type", -1);

			// Function type 115 opens a shareable web page and takes precedence over switching
			// tabs.
			if (functionType == 115) {
				Intent mIntent = new Intent(this, WebActivity.class);
				mIntent.putExtra("Title", pushBundle.getString("title"));
				mIntent.putExtra("UrlPath", pushBundle.getString("web_page"));
				mIntent.putExtra("share", true);
				startActivity(mIntent);
			} else if (pushTabType >= 0 && pushTabType < tabItems.size()) {
				setTabIndex(tabItems.get(pushTabType).getId());
			}
		}
		// Cleared on every resume, so one push bundle is acted on at most once.
		pushBundle = null;

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The tag saved here is what onCreate restores.
		outState.putString(TAB_ITEM, mTabHost.getCurrentTabTag());
	}

	/**
	 * 请求消息数量
	 * */
	private void requestNewMessage() {
		// Nothing is requested when no user is logged in, so badges keep their current values.
		if (isLogin()) {

			FriendCache mFriendCache = new FriendCache(this, getPerson()
					.getId());
			// The highest locally cached ids are sent so the server can count only items newer
			// than these.
			int clientMaxId = mFriendCache.getLastId(this, getPerson().getId());
			mFriendCache.close();

			ChatCache chatCache = new ChatCache(this, getPerson().getId());
			int jxMaxId = chatCache.getChatMaxId();
			chatCache.close();

			IhimeeHttpParams params = new IhimeeHttpParams();
			params.put("Key", getKey());
			params.put("JxCircleId", clientMaxId + "");
			params.put("", jxMaxId + "");
			params.put("ClientType", String.valueOf(Base.ANDROID));
			params.put("Version", Helper.getVersionName(this));

			IhimeeClient.get(this, BaseURL.GET_NEW_MESSAGE, params,
					new RequestInterface() {

						@Override
						public void onSuccess(int statusCode, JSONObject result) {
							super.onSuccess(statusCode, result);
							newMessageHttpSuccess(result);
						}

						@Override
						public void onFailure(String errorResponse) {
							super.onFailure(errorResponse);
							Helper.log("request message error");
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}

					});
		}
	}

	protected void newMessageHttpSuccess(JSONObject result) {
		// Counts are applied only if the response passes both base checks.
		BaseModel baseModel = ParseJSON.baseValidate(result);
		if (ParseJSON.baseModel(this, baseModel)) {
			JSONArray jsonArray = result.optJSONArray("Result");

			SparseIntArray array = new SparseIntArray();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				// Each entry maps one index to its New count; a later entry with the same index
				// overwrites the earlier one.
				array.put(jsonObj.optInt(""), jsonObj.optInt("New"));
			}

			for (int i = 0; i < tabItems.size(); i++) {
				// SparseIntArray.get returns 0 for missing keys, so a tab absent from the result
				// has its badge reset. For a result holding only index 2 with New 5, tab 2 shows
				// 5, the others show 0, and then the visible tab is cleared.
				tabItems.get(i).setMessageTotal(array.get(i));
			}

			updateTabNew();
		}
	}

	private void updateTabNew() {
		// The visible tab never keeps a badge.
		TabBarItemView itemView = tabItems.get(mTabHost.getCurrentTab());
		itemView.setMessageTotal(0);
	}

	private void registerReceiver() {
		IntentFilter mIntentFilter = new IntentFilter(
				"norvetra.action.CHANGE_ACCOUNT");
		mIntentFilter.addAction("norvetra.action.PUSH_MESSAGE");
		NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver,
				mIntentFilter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Posted notifications are removed when the main screen goes away.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		// Pairs with registerReceiver in onCreate, so broadcasts stop reaching a destroyed
		// activity.
		NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
		INorvetraDownload.getInstance().clearHttpRequest();
		stopService(new Intent(this, MusicService.class));
		stopService(new Intent(this, VideoUploadService.class));
		// Pending HTTP requests are cancelled after the services stop, so no callbacks reach this
		// activity.
		IhimeeClient.cancelAll();
		super.onDestroy();
	}

}
