package com.norvetra.http;

import org.json.JSONObject;

/**
 * Callbacks of one request (IhimeeClient). Every one does nothing here; callers override the
 * ones they need. onFinish comes first, then onSuccess or onFailure.
 */
public class RequestInterface {

	public void onSuccess(int statusCode, JSONObject jsonObject) {
	}

	public void onFailure(String errorResponse) {
	}

	public void onFinish() {
	}

	/**
	 * @param progress whole percent, 0..100
	 */
	public void onProgress(int progress) {
	}
}
