// Plain stand-in for ShareSDK (cn.sharesdk), which no registry serves. There is no share service:
// share() reports success to the listener on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public abstract String getName();

	/**
	 * No account is ever authorised here.
	 */
	public boolean isValid() {
		return false;
	}

	public boolean isSSODisable() {
		return false;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final PlatformActionListener shareListener = listener;
		if (shareListener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				shareListener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}

	/**
	 * Nothing is sent anywhere, so the values are not kept.
	 */
	public static class ShareParams {

		public void setTitle(String title) {
		}

		public void setText(String text) {
		}

		public void setUrl(String url) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setImagePath(String imagePath) {
		}

		public void setShareType(int shareType) {
		}
	}
}
