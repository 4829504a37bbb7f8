/*
 * Process-wide state for the app. onCreate sets up image loading, push, analytics, the HTTP client
 * and the storage folders. The session key and the person are cached lazily from the last login
 * user in LoginCache. A user counts as logged in when that record exists and has a non-empty
 * password. Activities registered here can all be finished at once, and key and person can be
 * copied to and from a Bundle by callers.
 */
package com.norvetra;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvetra.base.BasePath;
import com.norvetra.base.model.MyPerson;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.login.database.LoginCache;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyApplication extends Application {

	private String key;

	private MyPerson person;

	private ArrayList<Activity> activities;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Loading AsyncTask here runs its static initialization on the thread calling
			// onCreate, which is the main thread.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Helper.log(getClass().getName() + "onCreate - Pid:"
				+ System.currentTimeMillis());
		activities = new ArrayList<Activity>();
		CustomImageLoader.getInstance().initImageLoader(getApplicationContext());
		NorvetraPush.getInstance().init(this);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(false);
		Helper.log("<<" + DeviceUtil.getUmengDeviceInfo(this));
		IhimeeClient.init();
		BasePath.createFileDirectory();
	}

	public String getKey() {
		// An empty key is read again from the cache on every call, so a user who logs in later is
		// picked up.
		if (TextUtils.isEmpty(key)) {
			LoginCache mLoginCache = new LoginCache(this);
			UserInfo userItem = mLoginCache.getLastLoginUser();
			mLoginCache.close();
			// When no user is logged in, the key becomes an empty string rather than null.
			key = isLogin(userItem) ? userItem.getKey() : "";
		}

		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Reads the cache on every call; nothing is cached, so the result reflects the latest stored
	 * user.
	 */
	public boolean isLogin() {
		LoginCache mLoginCache = new LoginCache(this);
		UserInfo userInfo = mLoginCache.getLastLoginUser();
		mLoginCache.close();
		return isLogin(userInfo);
	}

	private boolean isLogin(UserInfo userInfo) {
		return userInfo != null && !TextUtils.isEmpty(userInfo.getPassword());
	}

	public MyPerson getPerson() {

		// Built once from the cached user; getPerson also sets key. It returns null without
		// caching when nobody is logged in, so later calls retry.
		if (person == null) {
			LoginCache mLoginCache = new LoginCache(this);
			UserInfo userItem = mLoginCache.getLastLoginUser();
			mLoginCache.close();
			if (!isLogin(userItem)) {
				return null;
			}
			key = userItem.getKey();
			person = new MyPerson();
			person.setNickName(userItem.getNickName());
			person.setAvatar(userItem.getAvatar());
			person.setBirthday(userItem.getBrithday());
			person.setId(userItem.getUserId());
			person.setUserName(userItem.getUserName());
			person.setClassList(userItem.getClassList());
			person.setTeacher(userItem.isTeacher());
			person.setShowPicture(userItem.showPicture());
		}

		return person;
	}

	public void setPerson(MyPerson person) {
		this.person = person;
	}

	public void addActivity(Activity mActivity) {
		activities.add(mActivity);
	}

	public void removeActivity(Activity mActivity) {
		activities.remove(mActivity);
	}

	/**
	 * Each registered activity is finished, but entries leave the list only through
	 * removeActivity.
	 */
	public void clearActivity() {
		for (Activity mActivity : activities) {
			mActivity.finish();
		}
	}

	/**
	 * Application has no such callback, so a caller must pass in the bundle to save into.
	 */
	public void onSaveInstanceState(Bundle outStates) {
		outStates.putString("Key", key);
		outStates.putParcelable("PersonInfo", person);
	}

	/**
	 * A null bundle leaves both cached values as they are; otherwise the restored values replace
	 * them, even if null.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			key = savedInstanceState.getString("Key");
			person = (MyPerson) savedInstanceState.getParcelable("PersonInfo");
		}
	}

}
