// Plain stand-in for the netcompss video compression library, which no registry serves (and no
// served package compresses video): it copies the source video unchanged to the target path, so a
// playable file is left there, and reports to the listener on the main thread.
package com.netcompss.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompressionUtil {

	private String mSourcePath;
	private String mTargetPath;
	private VideoCompressionListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mExited = false;

	public VideoCompressionUtil(Context context, String sourcePath, String targetPath,
			VideoCompressionListener listener) {
		mSourcePath = sourcePath;
		mTargetPath = targetPath;
		mListener = listener;
	}

	/**
	 * Copies in the background: progress in whole percent, then onSuccess or onFailed, then
	 * onFinish. After exit() nothing more is reported.
	 */
	public void compress() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = copy();
				if (!success) {
					new File(mTargetPath).delete();
				}
				report(success);
			}
		}).start();
	}

	/**
	 * Stops the copy and removes the unfinished target file.
	 */
	public void exit(Context context) {
		mExited = true;
	}

	private boolean copy() {
		File source = new File(mSourcePath);
		File target = new File(mTargetPath);
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		long total = source.length();
		long done = 0;
		int lastPercent = -1;
		byte[] buffer = new byte[8192];
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			int len;
			while ((len = in.read(buffer)) != -1) {
				if (mExited) {
					return false;
				}
				out.write(buffer, 0, len);
				done += len;
				final int percent = (int) (done * 100 / total);
				if (percent != lastPercent) {
					lastPercent = percent;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!mExited) {
								mListener.onProgress(percent);
							}
						}
					});
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void report(final boolean success) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mExited) {
					return;
				}
				if (success) {
					mListener.onSuccess(mSourcePath, mTargetPath);
				} else {
					mListener.onFailed();
				}
				mListener.onFinish();
			}
		});
	}

	public interface VideoCompressionListener {

		void onProgress(int progress);

		void onSuccess(String sourceVideoPath, String targetVideoPath);

		void onFinish();

		void onFailed();
	}
}
