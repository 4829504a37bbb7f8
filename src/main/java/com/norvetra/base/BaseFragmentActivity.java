/*
 * Base for activities that host support fragments. It shares BaseActivity's lifecycle logging,
 * analytics resume and pause calls and application state handling, but has no main hook, no
 * progress dialog and no registration with the application's activity list. On destroy it calls
 * IhimeeClient.cancel with this activity.
 */
package com.norvetra.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norvetra.MainActivity;
import com.norvetra.MyApplication;
import com.norvetra.base.model.MyPerson;
import com.norvetra.http.IhimeeClient;
import com.norvetra.util.Helper;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity {
	protected MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.logLifecycle(getClass().getSimpleName() + "-->onCreate()");
		application = (MyApplication) getApplication();
		application.onRestoreInstanceState(savedInstanceState);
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
		Helper.logLifecycle(getClass().getSimpleName()
				+ "-->onSaveInstanceState()");
		// Application state goes into the bundle before super saves the fragments, so both end up
		// in the same outState that onCreate later hands back to the application.
		application.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onStart()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onResume()");
		MobclickAgent.onResume(this);
		// INorvetraAgent.isBackground runs with the application on both resume and stop, so it is
		// reached at each foreground and background change of this activity.
		INorvetraAgent.isBackground(application);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onPause()");
		MobclickAgent.onPause(this);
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
		IhimeeClient.cancel(this);
		// Only MainActivity's destruction reaches INorvetraAgent.onDestroy.
		if (this instanceof MainActivity) {
			INorvetraAgent.onDestroy(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Helper.logLifecycle(getClass().getSimpleName() + "onActivityResult");
	}

	protected boolean isLogin() {
		return application.isLogin();
	}

	protected final MyPerson getPerson() {
		return application.getPerson();
	}

	protected final String getKey() {
		return application.getKey();
	}

	/**
	 * The default only logs. Subclasses can override it to start animations each time the window
	 * regains focus.
	 */
	protected void startLoadAnimation() {
		Helper.logLifecycle(getClass().getSimpleName()
				+ "-->startLoadAnimation()");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			startLoadAnimation();
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
