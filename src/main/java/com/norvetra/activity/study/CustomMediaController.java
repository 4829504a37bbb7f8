package com.norvetra.activity.study;

import android.content.Context;
import android.widget.MediaController;

/**
 * The video controls, telling the screen when they appear and disappear so its own top bar can
 * follow them.
 */
public class CustomMediaController extends MediaController {

	private HideCallBack mHideCallBack;

	public CustomMediaController(Context context) {
		super(context);
	}

	public void setHideCallBack(HideCallBack hideCallBack) {
		mHideCallBack = hideCallBack;
	}

	@Override
	public void show(int timeout) {
		super.show(timeout);
		if (mHideCallBack != null) {
			mHideCallBack.show();
		}
	}

	@Override
	public void hide() {
		super.hide();
		if (mHideCallBack != null) {
			mHideCallBack.hide();
		}
	}

	public interface HideCallBack {
		void show();

		void hide();
	}
}
