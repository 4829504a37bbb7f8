// Working replacement for the okhttputils library (com.zhy.http.okhttp): the part both request
// builders share.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

	protected String url;
	protected Object tag;
	protected Map<String, String> params = new LinkedHashMap<String, String>();

	@SuppressWarnings("unchecked")
	public T url(String url) {
		this.url = url;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T tag(Object tag) {
		this.tag = tag;
		return (T) this;
	}

	/**
	 * The values are copied now; later changes to the map are not sent.
	 */
	@SuppressWarnings("unchecked")
	public T params(Map<String, String> params) {
		this.params.putAll(params);
		return (T) this;
	}

	public abstract RequestCall build();
}
