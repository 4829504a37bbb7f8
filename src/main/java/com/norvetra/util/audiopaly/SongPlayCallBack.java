package com.norvetra.util.audiopaly;

/**
 * Events of SongPlayer. Every method does nothing here, so users override only what they need.
 */
public class SongPlayCallBack {

	public void onPrepare() {

	}

	public void onPlay() {

	}

	public void onPause() {

	}

	public void onStop() {

	}

	public void onComplete() {

	}

	public void onError() {

	}

	/**
	 * @param duration 总时长(ms)
	 */
	public void setTotalDuration(int duration) {

	}

	/**
	 * @param progress 当前位置(ms)
	 * @param duration 总时长(ms)
	 */
	public void setProgress(int progress, int duration) {

	}
}
