// Working replacement for the okhttputils library (com.zhy.http.okhttp): saves the body into
// destFileDir/destFileName, reporting download progress on the Android main thread.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {

	private String destFileDir;
	private String destFileName;

	public FileCallBack(String destFileDir, String destFileName) {
		this.destFileDir = destFileDir;
		this.destFileName = destFileName;
	}

	/**
	 * Download progress, from 0 to 1, and the body's length in bytes.
	 */
	public abstract void inProgress(float progress, long total);

	@Override
	public File parseNetworkResponse(Response response) throws IOException {
		InputStream is = null;
		FileOutputStream fos = null;
		byte[] buf = new byte[2048];
		try {
			is = response.body().byteStream();
			final long total = response.body().contentLength();
			long sum = 0;
			File dir = new File(destFileDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, destFileName);
			fos = new FileOutputStream(file);
			int len;
			while ((len = is.read(buf)) != -1) {
				sum += len;
				fos.write(buf, 0, len);
				final long finalSum = sum;
				OkHttpUtils.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						inProgress(finalSum * 1.0f / total, total);
					}
				});
			}
			fos.flush();
			return file;
		} finally {
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}
}
