package com.norvetra;

import com.norvetra.login.LoginHelper;
import com.norvetra.login.model.LoginModel;

import org.robolectric.RuntimeEnvironment;

/** Test helper: logs a seeded user in through the app's own login (password 123456), as after a first run. */
public final class LoggedIn {

	private LoggedIn() {
	}

	public static MyApplication parent1() throws InterruptedException {
		return as("parent1");
	}

	public static MyApplication as(String userName) throws InterruptedException {
		MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
		final boolean[] done = {false};
		LoginHelper.requestLoginServer(application, userName, "123456", new LoginHelper.LoginListener() {
			public void onError(String errorStr) {
				throw new AssertionError(errorStr);
			}

			public void onSuccess(LoginModel parser) {
				done[0] = true;
			}
		});
		TestServer.await(() -> done[0]);
		return application;
	}
}
