package com.norvetra.login.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.base.model.UserInfo;

import java.util.ArrayList;

/**
 * The saved accounts (table login_user). Open one, use it, close it.
 */
public class LoginCache {

	private static final String DB_NAME = "norvetra_user";

	private UserDatabaseHelper mHelper;

	private SQLiteDatabase mDatabase;

	private UserTable mUserTable;

	public LoginCache(Context context) {
		mHelper = new UserDatabaseHelper(context, DB_NAME);
		mDatabase = mHelper.getWritableDatabase();
		mUserTable = new UserTable(mDatabase);
	}

	/**
	 * The account marked last-login, or null.
	 */
	public UserInfo getLastLoginUser() {
		return mUserTable.queryLastLoginUser();
	}

	public ArrayList<UserInfo> getAll() {
		return mUserTable.queryAll();
	}

	public UserInfo getLoginUser(String userName) {
		return mUserTable.query(userName);
	}

	/**
	 * Inserts the account or updates it by user name. Only one account can be last-login, so
	 * saving one that is marked clears the mark on all others first.
	 */
	public void saveUser(UserInfo user) {
		if (user.isLastLogin()) {
			mUserTable.resetLoginState();
		}
		if (mUserTable.isExist(user.getUserName())) {
			mUserTable.update(user);
		} else {
			mUserTable.insert(user);
		}
	}

	public void deleteUser(UserInfo user) {
		mUserTable.delete(user);
	}

	public void close() {
		mHelper.close();
	}
}
