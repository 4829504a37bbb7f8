/*
 * Shows the logged-in user name and opens the password change screen; the account-switch row has a
 * listener but is hidden. initView looks up the rows in onCreate, and main attaches click
 * listeners to the fields initView set. When AccountManagerActivity returns RESULT_OK, this screen
 * closes too, so a completed account switch also leaves this screen.
 */
package com.norvetra.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.tabview.UISingleView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

public class MyAccountActivity extends BaseActivity {
	private UISingleView accountManagerView;
	private UISingleView changePassowrdView;
	/**
	 * Request code that onActivityResult matches to detect a completed account switch.
	 */
	private static final int CHANGE_ACCOUNT_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_account);
		initTopBar();
		initView();
	}

	private void initTopBar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.more_account_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				MyAccountActivity.this.finish();
			}
		});
	}

	private void initView() {
		// 当前帐号view
		UISingleView myAccountView = (UISingleView) findViewById(R.id.my_account_view);
		// 修改密码
		changePassowrdView = (UISingleView) findViewById(R.id.update_passowrd_view);
		// 切换帐号
		accountManagerView = (UISingleView) findViewById(R.id.more_account_view);
		// 隐藏
		accountManagerView.setVisibility(View.GONE);

		myAccountView.haveChild(false);
		// 当前帐号
		String userName = this.getPerson().getUserName();
		myAccountView.setRightSubTitle(userName);
	}

	@Override
	protected void main() {
		// 切换帐号
		accountManagerView.setClickListener(new UISingleView.ClickListener() {
			@Override
			public void onClick(int index) {
				// Started for a result so that a completed switch can close this screen as well.
				IntentUtil.start_activity(MyAccountActivity.this, AccountManagerActivity.class, CHANGE_ACCOUNT_CODE);
			}
		});
		// 修改密码
		changePassowrdView.setClickListener(new UISingleView.ClickListener() {
			@Override
			public void onClick(int index) {
				IntentUtil.start_activity(MyAccountActivity.this, UpdatePWDActivity.class);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 切换帐号成功
		if (requestCode == CHANGE_ACCOUNT_CODE && resultCode == RESULT_OK) {
			this.finish();
		}
	}
}
