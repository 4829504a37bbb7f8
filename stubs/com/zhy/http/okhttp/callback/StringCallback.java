// Working replacement for the okhttputils library (com.zhy.http.okhttp): delivers the body as text.
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

	@Override
	public String parseNetworkResponse(Response response) throws IOException {
		return response.body().string();
	}
}
