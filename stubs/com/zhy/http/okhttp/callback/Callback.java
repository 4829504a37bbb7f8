// Working replacement for the okhttputils library (com.zhy.http.okhttp): the base of the
// callbacks. Every method except parseNetworkResponse runs on the Android main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

	public void onBefore(Request request) {
	}

	/**
	 * Upload progress, from 0 to 1.
	 */
	public void inProgress(float progress) {
	}

	/**
	 * Runs on the background thread that received the response.
	 */
	public abstract T parseNetworkResponse(Response response) throws Exception;

	public abstract void onError(Call call, Exception e);

	public abstract void onResponse(T response);
}
