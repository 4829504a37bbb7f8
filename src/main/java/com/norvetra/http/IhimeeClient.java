/*
 * Wraps OkHttpUtils: init configures its shared instance with the certificate in CER_12306 and
 * timeouts, and get and post build a request from IhimeeHttpParams, tag it with the calling
 * Context and hand it to one private helper that runs it asynchronously. That helper turns the
 * string reply into a JSONObject for the caller's RequestInterface, calls onFinish before any
 * success or failure callback, and sends parse and network failures to an error report.
 */
package com.norvetra.http;

import android.content.Context;

import com.norvetra.util.Helper;
import com.ihimee.chs.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络Util
 * 
 */
public class IhimeeClient {

	private static String TAG = IhimeeClient.class.getSimpleName();
	/**
	 * PEM text that init reads as a stream and passes to setCertificates.
	 */
	private static String CER_12306 = "-----BEGIN CERTIFICATE-----\n"
			+ "MIICmjCCAgOgAwIBAgIIbyZr5/jKH6QwDQYJKoZIhvcNAQEFBQAwRzELMAkGA1UEBhMCQ04xKTAn\n"
			+ "BgNVBAoTIFNpbm9yYWlsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MQ0wCwYDVQQDEwRTUkNBMB4X\n"
			+ "DTA5MDUyNTA2NTYwMFoXDTI5MDUyMDA2NTYwMFowRzELMAkGA1UEBhMCQ04xKTAnBgNVBAoTIFNp\n"
			+ "bm9yYWlsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MQ0wCwYDVQQDEwRTUkNBMIGfMA0GCSqGSIb3\n"
			+ "DQEBAQUAA4GNADCBiQKBgQDMpbNeb34p0GvLkZ6t72/OOba4mX2K/eZRWFfnuk8e5jKDH+9BgCb2\n"
			+ "9bSotqPqTbxXWPxIOz8EjyUO3bfR5pQ8ovNTOlks2rS5BdMhoi4sUjCKi5ELiqtyww/XgY5iFqv6\n"
			+ "D4Pw9QvOUcdRVSbPWo1DwMmH75It6pk/rARIFHEjWwIDAQABo4GOMIGLMB8GA1UdIwQYMBaAFHle\n"
			+ "tne34lKDQ+3HUYhMY4UsAENYMAwGA1UdEwQFMAMBAf8wLgYDVR0fBCcwJTAjoCGgH4YdaHR0cDov\n"
			+ "LzE5Mi4xNjguOS4xNDkvY3JsMS5jcmwwCwYDVR0PBAQDAgH+MB0GA1UdDgQWBBR5XrZ3t+JSg0Pt\n"
			+ "x1GITGOFLABDWDANBgkqhkiG9w0BAQUFAAOBgQDGrAm2U/of1LbOnG2bnnQtgcVaBXiVJF8LKPaV\n"
			+ "23XQ96HU8xfgSZMJS6U00WHAI7zp0q208RSUft9wDq9ee///VOhzR6Tebg9QfyPSohkBrhXQenvQ\n"
			+ "og555S+C3eJAAVeNCTeMS3N/M5hzBRJAoffn3qoYdAO1Q8bTguOi+2849A==\n"
			+ "-----END CERTIFICATE-----";

	/**
	 * 180 * 1000 ms, three minutes, used alike for connect, read and write.
	 */
	private static int TIME_OUT = 180 * 1000;

	public static void init() {
		OkHttpUtils.getInstance().setCertificates(//
				new Buffer().writeUtf8(CER_12306).inputStream()//
		);
		OkHttpUtils.getInstance().setConnectTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
		OkHttpUtils.getInstance().setReadTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
		OkHttpUtils.getInstance().setWriteTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
	}


	public static RequestCall get(final Context context, final String url, IhimeeHttpParams params, final RequestInterface requestInterface) {
		// Adds lang, zh or en from Helper.isChinese, to the caller's params object itself, so it
		// goes into the query and into the logged URL.
		params.put("lang", Helper.isChinese(context) ? "zh" : "en");
		RequestCall mRequestCall = OkHttpUtils.get()//
				.url(url)//
				.params(params.getParams())//
				.tag(context)//
				.build();//
		// The private post overload only logs and executes the call, so GET requests share its
		// callbacks.
		return post(context, mRequestCall, url, params, requestInterface);
	}

	/**
	 * 通用，支持文件上传
	 * @param url
	 * @param params
	 * @param requestInterface
	 */
	public static RequestCall post(final Context context, final String url, IhimeeHttpParams params, final RequestInterface requestInterface) {
		params.put("lang", Helper.isChinese(context) ? "zh" : "en");
		PostFormBuilder mPostFormBuilder = OkHttpUtils.post();
		// Each entry of getParamFiles becomes a multipart file part named by its key, with the
		// file's own name as the upload name.
		Iterator<Entry<String, File>> iterator = params.getParamFiles().entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, File> entry = iterator.next();
			File mFile = entry.getValue();
			mPostFormBuilder.addFile(entry.getKey(), mFile.getName(), mFile);
		}
		RequestCall mRequestCall = mPostFormBuilder //
				.url(url)//
				.params(params.getParams())//
				.tag(context)//
				.build();//

		return post(context, mRequestCall, url, params, requestInterface);
	}

	private static RequestCall post(final Context context, RequestCall mRequestCall, final String url, IhimeeHttpParams params, final RequestInterface requestInterface) {
		// The request was built from params, lang included, above. urlStr is only used for the log
		// and error reports.
		final String urlStr = url + "?" + params.toString();
		Helper.log(TAG, urlStr);
		mRequestCall.execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				// A call dropped through cancel(Context) also lands here; the check below keeps it
				// from showing a failure to the user.
				Helper.log(TAG, "onError-isCanceled:" + call.isCanceled());
				requestInterface.onFinish();
				if (!call.isCanceled() && context != null) {
					requestInterface.onFailure(context.getString(R.string.network_data_no));
					StringBuilder sb = new StringBuilder("onError:");
					sb.append('\n').append("URL:").append(urlStr).append('\n');
					sb.append("Exception:").append(e == null ? "NULL" : e.toString());
					// The error report is sent only while a network connection exists.
					if (Helper.isNetworkOnline(context))
						UMengHelper.reportError(context, sb.toString());
				}
			}

			@Override
			public void inProgress(float progress) {
				super.inProgress(progress);
				Helper.log(TAG, "inProgress" + progress);
				// Progress arrives as a fraction, so 0.425 becomes 42 after the int cast
				// truncates.
				requestInterface.onProgress((int) (100 * progress));
			}

			@Override
			public void onResponse(String response) {
				requestInterface.onFinish();
				Helper.log(TAG, "onResponse" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The status passed on is always 200; any reply that parses as JSON reaches
					// onSuccess whatever its ResultCode.
					requestInterface.onSuccess(200, jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON is shown with the same message as a network error,
					// and the report below carries the raw response.
					if (context != null)
						requestInterface.onFailure(context.getString(R.string.network_data_no));
					StringBuilder sb = new StringBuilder("JSON格式错误");
					sb.append('\n').append("URL:").append(urlStr).append('\n');
					sb.append("JSONResponse:").append(response);
					if (context != null)
						UMengHelper.reportError(context, sb.toString());
				}
			}
		});
		return mRequestCall;
	}

	public static void cancel(Context mContext) {
		// Cancels every request that get or post built with this same Context as tag.
		Helper.log("Http cancel");
		//取消以该Context为tag的请求
		OkHttpUtils.getInstance().cancelTag(mContext);
			
	}

	public static void cancelAll() {
	}



}
