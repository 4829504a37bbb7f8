/*
 * Lists saved accounts that have a stored password and lets the user switch to one, delete one or
 * add one. main fills datas from LoginCache, and the adapter holds that same list, so editing
 * datas and then calling notifyDataSetChanged updates the screen. A switch made by tapping a row
 * and a successful add-account login both end in changeSuccess. changeSuccess stops playback,
 * announces the account change, returns RESULT_OK and closes the screen.
 */
package com.norvetra.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.norvetra.activity.more.model.AccountManagerAdapter;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.UserInfo;
import com.norvetra.login.LoginHelper;
import com.norvetra.login.database.LoginCache;
import com.norvetra.login.model.LoginModel;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.tabview.UISingleView;
import com.norvetra.util.view.NonScrollableListView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class AccountManagerActivity extends BaseActivity {

	/**
	 * Request code for the login screen opened to add an account; onActivityResult matches on it.
	 */
	private static final int ADD_ACCOUNT = 101;

	private NonScrollableListView mListView;
	/**
	 * Shared by reference with the adapter; the positions in the click callbacks index into this
	 * list.
	 */
	private ArrayList<UserInfo> datas;

	private AccountManagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_account_manager);
		mListView = (NonScrollableListView) findViewById(R.id.account_manager_listview);
		initTopBar();
		initListener();
	}

	private void initTopBar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.account_manager_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				AccountManagerActivity.this.finish();
			}
		});
	}

	@Override
	protected void main() {
		datas = new ArrayList<UserInfo>();
		mAdapter = new AccountManagerAdapter(datas);
		mListView.setAdapter(mAdapter);
		loadLocalUser();
	}

	private void loadLocalUser() {
		datas.clear();
		LoginCache loginCache = new LoginCache(this);
		ArrayList<UserInfo> array = loginCache.getAll();
		// The cache is closed as soon as the list has been read, before the loop runs.
		loginCache.close();
		for (UserInfo userInfo : array) {
			// 排除没有密码的用户
			if (!TextUtils.isEmpty(userInfo.getPassword())) {
				datas.add(userInfo);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void initListener() {
		// 长按删除用户
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				deleteAccountDialog(position);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		// 点击切换用户
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserInfo mUserInfo = datas.get(position);
				// Tapping the current account does nothing; tapping another account logs in to the
				// server with its stored credentials.
				if (!getPerson().getUserName().equals(mUserInfo.getUserName())) {
					login(mUserInfo.getUserName(), mUserInfo.getPassword());
				}
			}
		});
		// 添加用户
		UISingleView addAccountView = (UISingleView) findViewById(R.id.add_account_view);
		addAccountView.setClickListener(new UISingleView.ClickListener() {
			@Override
			public void onClick(int index) {
				LoginHelper.startLogin(AccountManagerActivity.this, ADD_ACCOUNT, true);
			}
		});
	}

	private void deleteAccountDialog(final int position) {
		UserInfo userInfo = datas.get(position);
		// 不能删除当前登录的用户
		if (!getPerson().getUserName().equals(userInfo.getUserName())) {
			DialogUtil.showSimpleDialog(this, getString(R.string.del_account_str), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On confirm, the row is removed from the list and the screen first, then from
					// the cache.
					UserInfo mUserInfo = datas.get(position);
					datas.remove(position);
					mAdapter.notifyDataSetChanged();
					LoginCache loginCache = new LoginCache(AccountManagerActivity.this);
					loginCache.deleteUser(mUserInfo);
					loginCache.close();
				}
			});
		}
	}

	private void login(String userName, String password) {
		// The progress dialog is removed on both outcomes; on error the user stays on this screen
		// and sees a toast.
		showCustomDialog(getString(R.string.change_accounting_str));
		LoginHelper.requestLoginServer(application, userName, password, new LoginHelper.LoginListener() {
			@Override
			public void onSuccess(LoginModel model) {
				removeCustomDialog();
				changeSuccess();
			}

			@Override
			public void onError(String error) {
				removeCustomDialog();
				Helper.toast(getApplicationContext(), error);
			}
		});
	}

	private void changeSuccess() {
		// 发消息停止当前播放
		Intent intent = new Intent("norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST");
		sendBroadcast(intent);
		// 发消息通知切换帐号
		NoticeManageCenter.getInstance().sendNotice(new Intent("norvetra.action.CHANGE_ACCOUNT"));
		setResult(RESULT_OK);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful add-account login triggers the switch; cancelling the login screen
		// leaves this screen open.
		if (requestCode == ADD_ACCOUNT && resultCode == RESULT_OK) {
			changeSuccess();
		}
	}
}
