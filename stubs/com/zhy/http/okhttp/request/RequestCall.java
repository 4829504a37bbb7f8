// Working replacement for the okhttputils library (com.zhy.http.okhttp): one built request, run
// on okhttp3 with its callbacks delivered on the Android main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

	private Request request;
	private Call call;

	public RequestCall(Request request) {
		this.request = request;
	}

	/**
	 * Sends the request in the background. A request body reports its upload progress to
	 * inProgress(float).
	 */
	public <T> void execute(final Callback<T> callback) {
		// A null callback fails below, whereas okhttputils substitutes a default callback.
		final OkHttpUtils utils = OkHttpUtils.getInstance();
		Request sent = request;
		if (request.body() != null) {
			sent = request.newBuilder().method(request.method(),
					new CountingRequestBody(request.body(), new CountingRequestBody.Listener() {
						@Override
						public void onRequestProgress(final long bytesWritten, final long contentLength) {
							utils.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									callback.inProgress(bytesWritten * 1.0f / contentLength);
								}
							});
						}
					})).build();
		}
		call = utils.getOkHttpClient().newCall(sent);
		callback.onBefore(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendError(utils, call, e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (call.isCanceled()) {
						sendError(utils, call, new IOException("Canceled!"), callback);
						return;
					}
					if (!response.isSuccessful()) {
						sendError(utils, call, new IOException("request failed , reponse's code is : "
								+ response.code()), callback);
						return;
					}
					final T result = callback.parseNetworkResponse(response);
					utils.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(result);
						}
					});
				} catch (Exception e) {
					sendError(utils, call, e, callback);
				} finally {
					response.close();
				}
			}
		});
	}

	private static <T> void sendError(OkHttpUtils utils, final Call call, final Exception e,
			final Callback<T> callback) {
		utils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Only onError runs here; okhttputils follows both onError and onResponse with
				// onAfter, which this Callback lacks.
				callback.onError(call, e);
			}
		});
	}

	public void cancel() {
		if (call != null) {
			call.cancel();
		}
	}
}
