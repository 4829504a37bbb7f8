/*
 * Base for plain activities. It logs each lifecycle step, registers the activity with
 * MyApplication on create and unregisters it on destroy, and lets the application restore and save
 * its own state through the activity's bundles. Subclasses put their start-up work in main, which
 * runs on the first onStart only. At most one progress dialog is held at a time: showing is a
 * no-op while one exists, and cancelling or destroying clears it. On destroy, IhimeeClient.cancel
 * is also called with this activity.
 */
package com.norvetra.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norvetra.MyApplication;
import com.norvetra.base.model.MyPerson;
import com.norvetra.http.IhimeeClient;
import com.norvetra.util.Helper;
import com.norvetra.util.view.CustomProgressDialog;
import com.ihimee.chs.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {
	/**
	 * True until the first onStart, so main runs once per instance and not again when the activity
	 * restarts after being stopped.
	 */
	private boolean init = true;
	private CustomProgressDialog mProgressDialog;
	protected MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.logLifecycle(getClass().getSimpleName() + "-->onCreate()");
		application = (MyApplication) getApplication();
		application.onRestoreInstanceState(savedInstanceState);
		application.addActivity(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Helper.logLifecycle(getClass().getSimpleName() + "-->onNewIntent()");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Helper.logLifecycle(getClass().getSimpleName()
				+ "-->onRestoreInstanceState()");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Helper.logLifecycle(getClass().getSimpleName()
				+ "-->onSaveInstanceState()");
		application.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (init) {
			// main runs after onCreate, so subclasses can rely on views looked up in onCreate, as
			// VoteListActivity does.
			main();
			init = false;
		}
		Helper.logLifecycle(getClass().getSimpleName() + "-->onStart()");
	}

	protected abstract void main();

	protected boolean isLogin() {
		return application.isLogin();
	}

	protected final MyPerson getPerson() {
		return application.getPerson();
	}

	protected final String getKey() {
		return application.getKey();
	}

	protected void startLoadAnimation() {
	}

	/**
	 * The null check turns repeat calls into no-ops while a dialog exists, so a later call with a
	 * title does not retitle the current one.
	 */
	protected final synchronized void showCustomDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = getDefaultDialog();
			mProgressDialog.show();
		}
	}

	protected final synchronized void showCustomDialog(String titleStr) {
		if (mProgressDialog == null) {
			mProgressDialog = getDefaultDialog();
			mProgressDialog.setTitle(titleStr);
			mProgressDialog.show();
		}
	}

	protected final boolean isCustomDialogShowing() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

	protected final void removeCustomDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private CustomProgressDialog getDefaultDialog() {
		DialogInterface.OnCancelListener cancelListener;
		CustomProgressDialog mProgressDialog = new CustomProgressDialog(this,
				R.style.myDialog);
		// Touches outside do not dismiss the dialog, but back still cancels it, and the cancel
		// listener then drops the reference so a later call can show a new one.
		mProgressDialog.setCanceledOnTouchOutside(false);
		cancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				removeCustomDialog();
			}
		};
		mProgressDialog.setOnCancelListener(cancelListener);
		return mProgressDialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onResume()");
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		INorvetraAgent.isBackground(application);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onPause()");
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this); // 保证 onPageEnd 在onPause()之前调用
	}

	@Override
	protected void onStop() {
		super.onStop();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onStop()");
		INorvetraAgent.isBackground(application);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onDestroy()");
		application.removeActivity(this);
		// Dismisses any dialog still held so it does not outlive the activity's window.
		removeCustomDialog();
		IhimeeClient.cancel(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Helper.logLifecycle(getClass().getSimpleName() + "onActivityResult");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Hook for subclasses, called every time the window regains focus, not only the first
			// time; empty by default.
			startLoadAnimation();
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
