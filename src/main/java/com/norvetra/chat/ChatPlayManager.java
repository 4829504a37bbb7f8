/*
 * Plays chat voice messages one at a time through the shared SongPlayer, first downloading remote
 * audio to a local path when no local copy exists. The state lives in three fields: the URL being
 * played, the URL being downloaded, and the row view showing it. playAudio always calls
 * stopPlayAudio first, so starting a new clip cancels the current one, and tapping the same clip
 * again stops it. setChatState re-attaches a recycled row view to whichever clip is active, and
 * results reach the owner through IPlayCallBack.
 */
package com.norvetra.chat;

import android.text.TextUtils;

import com.norvetra.chat.view.ChatItemView;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.norvetra.util.download.INorvetraDownload;
import com.norvetra.util.download.INorvetraDownloadListener;

public class ChatPlayManager {

	private IPlayCallBack mIPlayCallBack;

	private ChatItemView chatItemView;

	/**
	 * A non-empty tagPlaying is what isPlaying tests, and a non-empty tagDownloading marks a
	 * download in progress.
	 */
	private String tagPlaying;
	private String tagDownloading;

	private SongPlayer songPlayer;

	ChatPlayManager(IPlayCallBack mIPlayCallBack) {
		Helper.log("ChatPlayManager");
		this.mIPlayCallBack = mIPlayCallBack;
		songPlayer = SongPlayer.getInstance();
	}

	public void playAudio(ChatItemView mItemView, String mAudioUrl) {

		Helper.log("playAudio  view:" + mAudioUrl);
		Helper.log("playAudio audio:" + mAudioUrl);
		// The callback is set on every call so that events from the shared player are routed back
		// to this manager.
		songPlayer.setPlayCallBack(mSongPlayCallBack);

		// A second tap on the clip that the held view is already showing stops it and reports
		// completion instead of restarting it.
		if (equalsPlayAudio(mAudioUrl)) {
			stopPlayAudio();
			mIPlayCallBack.onPlayComplete();
		} else {
			stopPlayAudio();
			// An existing local file plays at once, an http URL is downloaded first, and any other
			// address is reported through onPlayError.
			String localPath = Helper.formatAudioUrl(mAudioUrl);
			if (FileManager.getInstance().isFileExist(localPath)) {
				if (mItemView != null) {
					((IPlayListener) mItemView).playAnimation();
				}
				chatItemView = mItemView;
				tagPlaying = mAudioUrl;
				songPlayer.setAudioPath(localPath);
				songPlayer.play();
			} else if (FileManager.getInstance().isHttpFile(mAudioUrl)) {
				if (mItemView != null) {
					((IPlayListener) mItemView).startDownload();
				}
				chatItemView = mItemView;
				tagDownloading = mAudioUrl;
				startDownloadAudio(mAudioUrl, localPath);
			} else {
				Helper.log("download 语音地址不对: " + mAudioUrl);
				mIPlayCallBack.onPlayError("语音地址错误");
			}
		}
	}

	public void stopPlayAudio() {

		// The row's animation or download indicator is reset only while the held view still shows
		// that URL, because the row may have been rebound to another message.
		if (isPlaying()) {
			if (equalsPlayAudio(tagPlaying)) {
				((IPlayListener) chatItemView).stopAnimation();
			}
			songPlayer.stop();
		} else if (!TextUtils.isEmpty(tagDownloading)) {
			if (equalsPlayAudio(tagDownloading)) {
				((IPlayListener) chatItemView).stopDownload();
			}
			INorvetraDownload.getInstance().cancel(tagDownloading);
		}

		tagPlaying = null;
		tagDownloading = null;
		chatItemView = null;
	}

	private boolean equalsPlayAudio(String audioURL) {
		return !TextUtils.isEmpty(audioURL) && chatItemView != null
				&& chatItemView.getCurrentUrl().equals(audioURL);
	}

	private void startDownloadAudio(String mAudioUrl, final String localPath) {

		INorvetraDownload.getInstance().download(mAudioUrl, localPath,
				new INorvetraDownloadListener() {

					@Override
					public void onSuccess(String mFilePath) {
						super.onSuccess(mFilePath);
						// A finished download goes straight into playback, and the URL moves from
						// the downloading tag to the playing tag.
						if (equalsPlayAudio(tagDownloading)) {
							((IPlayListener) chatItemView).stopDownload();
							((IPlayListener) chatItemView).playAnimation();
						}
						tagPlaying = tagDownloading;
						tagDownloading = null;
						songPlayer.setAudioPath(localPath);
						songPlayer.play();
					}

					@Override
					public void onFailure() {
						super.onFailure();
						if (equalsPlayAudio(tagDownloading)) {
							((IPlayListener) chatItemView).stopDownload();
						}
						tagDownloading = null;
						chatItemView = null;
						mIPlayCallBack.onPlayError("语音播放失败,请稍后再试");
					}

					@Override
					public void onProgress(float progress) {
						super.onProgress(progress);
						Helper.log("down_audio  progress:" + progress);
					}
				});
	}

	private SongPlayCallBack mSongPlayCallBack = new SongPlayCallBack() {

		@Override
		public void onPlay() {
			super.onPlay();
			Helper.log("playAudio  onPlay:");
		}

		@Override
		public void onPause() {
			Helper.log("playAudio  onPause:");
			super.onPause();
		}

		@Override
		public void onStop() {
			Helper.log("playAudio  onStop:");
			// Only notifies the owner. The tags are cleared by stopPlayAudio itself.
			mIPlayCallBack.onStopPlay();
		}

		@Override
		public void onComplete() {
			Helper.log("playAudio  onComplete:");
			// When a clip completes, all three state fields are cleared before the owner is told,
			// so isPlaying is already false inside onPlayComplete.
			if (equalsPlayAudio(tagPlaying)) {
				((IPlayListener) chatItemView).stopAnimation();
			}
			Helper.log("=========== end play===============");
			tagPlaying = null;
			tagDownloading = null;
			chatItemView = null;

			mIPlayCallBack.onPlayComplete();
		}
	};

	public void setChatState(ChatItemView itemView, String chatID) {

		// Rows that do not implement IPlayListener are ignored. chatID is compared against the
		// stored audio URLs.
		if (itemView == null || !(itemView instanceof IPlayListener)) {
			return;
		}

		if (isPlaying()) {
			if (tagPlaying.equals(chatID)) {
				// The matching row becomes chatItemView, so later stop or completion events update
				// the view that is currently visible.
				chatItemView = itemView;
				((IPlayListener) itemView).playAnimation();
			} else {
				((IPlayListener) itemView).stopAnimation();
			}
		}

		if (!TextUtils.isEmpty(tagDownloading)) {
			if (tagDownloading.equals(chatID)) {
				chatItemView = itemView;
				((IPlayListener) itemView).startDownload();
			} else {
				((IPlayListener) itemView).stopDownload();
			}
		}
	}

	public boolean isPlaying() {
		return !TextUtils.isEmpty(tagPlaying);
	}

	public interface IPlayListener {

		public void playAnimation();

		public void stopAnimation();

		public void startDownload();

		public void stopDownload();
	}

	public interface IPlayCallBack {
		void onStopPlay();

		void onPlayError(String errorMessage);

		void onPlayComplete();
	}
}
