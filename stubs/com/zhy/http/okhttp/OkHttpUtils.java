// Working replacement for the okhttputils library (com.zhy.http.okhttp), which no registry serves.
// Built on okhttp3 3.12; only the members the app calls.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUtils {

	private static OkHttpUtils mInstance;

	private OkHttpClient mOkHttpClient;

	private OkHttpUtils() {
		mOkHttpClient = new OkHttpClient();
	}

	public static synchronized OkHttpUtils getInstance() {
		if (mInstance == null) {
			mInstance = new OkHttpUtils();
		}
		return mInstance;
	}

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	public synchronized OkHttpClient getOkHttpClient() {
		return mOkHttpClient;
	}

	/**
	 * Runs the task on the Android main thread: at once when already there, otherwise posted.
	 */
	public void runOnMainThread(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}

	/**
	 * Trusts only the given certificates (X.509, PEM or DER). If they cannot be read, the client
	 * keeps its default trust.
	 */
	public void setCertificates(InputStream... certificates) {
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null);
			int index = 0;
			for (InputStream certificate : certificates) {
				keyStore.setCertificateEntry(Integer.toString(index++),
						certificateFactory.generateCertificate(certificate));
				certificate.close();
			}
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keyStore);
			TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagers, new SecureRandom());
			synchronized (this) {
				mOkHttpClient = mOkHttpClient.newBuilder()
						.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0])
						.build();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void setConnectTimeout(long timeout, TimeUnit units) {
		mOkHttpClient = mOkHttpClient.newBuilder().connectTimeout(timeout, units).build();
	}

	public synchronized void setReadTimeout(long timeout, TimeUnit units) {
		mOkHttpClient = mOkHttpClient.newBuilder().readTimeout(timeout, units).build();
	}

	public synchronized void setWriteTimeout(long timeout, TimeUnit units) {
		mOkHttpClient = mOkHttpClient.newBuilder().writeTimeout(timeout, units).build();
	}

	/**
	 * Cancels every waiting or running call whose request carries this tag.
	 */
	public void cancelTag(Object tag) {
		for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}
}
