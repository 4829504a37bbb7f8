/*
 * Static login flow used by the login screen and by automatic re-login. loginServer takes the last
 * login user from LoginCache and, if a password is stored, hands off to requestLoginServer. That
 * method sends the user name with an MD5 hash of name plus password and parses the reply. For a
 * valid reply, saveUserInfo runs before the listener's onSuccess: it writes the account to
 * LoginCache as last login, sets the person and key on MyApplication, stores branding and invite
 * settings, and registers push. exitLogin ends the session by blanking the stored key and
 * password.
 */
package com.norvetra.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvetra.MyApplication;
import com.norvetra.base.model.Base;
import com.norvetra.base.model.BaseURL;
import com.norvetra.base.model.MyPerson;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.LoginParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.login.database.LoginCache;
import com.norvetra.login.model.LoginModel;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.MD5;
import com.ihimee.chs.R;

import org.json.JSONObject;

public class LoginHelper {
	/**
	 * Reports onError with an empty message, and makes no request, when there is no last user or
	 * that user's password is empty.
	 */
	public static void loginServer(MyApplication application, final LoginListener listener) {
		LoginCache sql = new LoginCache(application);
		UserInfo user = sql.getLastLoginUser();
		if (user != null) {
			Helper.log(" login server person: " + user.getNickName() + ", " + user.getUserName());
		}
		sql.close();
		if (user == null || TextUtils.isEmpty(user.getPassword())) {
			Helper.log(" login server onError: ");
			listener.onError("");
		} else {
			requestLoginServer(application, user.getUserName(), user.getPassword(), listener);
		}
	}

	public static void requestLoginServer(final MyApplication application, final String userName, final String password, final LoginListener listener) {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("UserName", userName);
		// The hash covers the user name joined directly to the password, so "amy" with "pw" hashes
		// "amypw".
		String hash = MD5.encrypt(userName + password);
		params.put("Hash", hash);
		params.put("ClientType", String.valueOf(Base.ANDROID));
		params.put("Version", Helper.getVersionName(application));
		params.put("oid", application.getString(R.string.app_old));

		IhimeeClient.get(application, BaseURL.LOGIN, params, new RequestInterface() {

			long time = System.currentTimeMillis();

			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				LoginModel model = LoginParse.loginValidate(jsonObject);
				// Only a model accepted by ParseJSON.baseModel is saved. Otherwise its error text
				// goes to the listener.
				if (ParseJSON.baseModel(application, model)) {
					saveUserInfo(application, userName, password, model);
					listener.onSuccess(model);
				} else {
					listener.onError(model.getErrorInfo());
				}

				// Runs after either outcome of a server reply, and also on network failure.
				UMengHelper.login(application);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				time = (System.currentTimeMillis() - time) / 1000L;
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				// Network failures reach the listener as "0" and also show a fixed toast.
				listener.onError("0");
				Helper.toast(application, "网络连接异常");

				UMengHelper.login(application);
			}
		});
	}

	/**
	 * Reuses the cached record for this user name when one exists, otherwise starts a new one. The
	 * password is stored as typed so loginServer can send it again later.
	 */
	private static void saveUserInfo(MyApplication application, String userName, String password, LoginModel model) {
		LoginCache sql = new LoginCache(application);
		MyPerson person = model.getPerson();
		UserInfo user = sql.getLoginUser(userName);
		if (user == null) {
			user = new UserInfo();
		}
		user.setUserName(userName);
		user.setPassword(password);
		user.setAvatar(person.getAvatar());
		user.setNickName(person.getNickName());
		user.setBrithday(person.getBirthday());
		// Marked as the last login, the flag getLastLoginUser is expected to pick up.
		user.setLastLogin(true);
		user.setUserId(person.getId());
		user.setKey(model.getKey());
		user.setClassList(person.getClassStr());
		user.setTeacher(person.isTeacher() ? 1 : 0);
		user.setShowPicture(person.isShowPicture());
		sql.saveUser(user);
		sql.close();

		// Session state on the application is set only after the cache write.
		application.setPerson(person);
		application.setKey(model.getKey());

		AppConfigUtil.saveAppName(application, model.getAppTitle());
		AppConfigUtil.saveLogoImage(application, model.getLogoUrl());
		AppConfigUtil.saveInviteDesc(application, model.getInviteDesc());
		AppConfigUtil.saveInviteUrl(application, model.getInviteUrl());

		NorvetraPush push = NorvetraPush.getInstance();
		// Registers push using the saved user id and class id.
		push.registerPush(application.getBaseContext(), user.getUserId(), user.getClassId());

	}

	/**
	 * Opens LoginActivity for a result. Passing addAccount as true skips the fill-in and the
	 * saved-account arrow.
	 */
	public static void startLogin(Activity mActivity, int request, boolean addAccount) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(LoginActivity.NEW_LOGIN, addAccount);
		IntentUtil.start_activity(mActivity, LoginActivity.class, request, bundle);
	}

	/**
	 * Clears the in-memory session, then blanks the key and password of the last login user while
	 * keeping the user name. A later loginServer call then finds an empty password and reports
	 * onError instead of logging in.
	 */
	public static void exitLogin(MyApplication application) {
		application.setPerson(null);
		application.setKey("");

		LoginCache login = new LoginCache(application);
		UserInfo user = login.getLastLoginUser();
		user.setKey("");
		user.setPassword("");
		login.saveUser(user);
		login.close();

	}

	/**
	 * Exactly one of the two is called per request: onSuccess after a valid reply has been saved,
	 * onError otherwise.
	 */
	public interface LoginListener {
		public void onError(String errorStr);

		public void onSuccess(LoginModel model);
	}

}
