/*
 * A single lazily created player that plays one audio path at a time through one MediaPlayer and
 * reports to one SongPlayCallBack. setAudioPath must come before play from the idle state. play
 * prepares asynchronously, and onPrepared records the duration, starts playback and starts a
 * chronometer. The chronometer's ticks push the current position and the duration to the callback
 * while the player is preparing or playing. pause stops the chronometer. stop and completion go
 * idle and clear the path, so a new path must be set before the next play.
 */
package com.norvetra.util.audiopaly;

import android.media.MediaPlayer;

import com.norvetra.util.CustomChronometer2;
import com.norvetra.util.Helper;

public class SongPlayer implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	private String TAG = "SongPlayer";

	public static final int STATE_IDLE = 0; // 空闲
	public static final int STATE_PREPARING = 1; // 准备中
	public static final int STATE_PLAYING = 2; // 播放
	public static final int STATE_PAUSED = 3; // 暂停
	public static final int STATE_ERROR = 4; //错误
	/**
	 * Numbered differently from the MusicPlayer state constants.
	 */
	private int playState = STATE_IDLE; // 播放状态
	private static SongPlayer songPlayer;
	/**
	 * Stays -1 until the first onPrepared, then holds the last prepared track's duration in
	 * milliseconds, even after stop.
	 */
	private int audioDuration = -1;
	private MediaPlayer mMediaPlayer;
	private String songPath;//歌曲路径
	private CustomChronometer2 mChronometer = new CustomChronometer2();

	private SongPlayer() {
		// 监听计时器 得到当前播放百分比
		mChronometer.onChronometerListener(mOnChronometerListener);
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		playState = STATE_IDLE;
	}

	/**
	 * 播放器单例
	 * 
	 * @return
	 */
	public static SongPlayer getInstance() {
		if (songPlayer == null) {
			synchronized (SongPlayer.class) {
				// The second check under the lock keeps two racing callers from each constructing
				// an instance.
				if (songPlayer == null) {
					songPlayer = new SongPlayer();
				}
			}
		}
		return songPlayer;
	}

	/**
	 * 开始执行计时器计数
	 */
	/** 开始计时器 */
	private void startTime() {
		mChronometer.start();
	}

	/**
	 * 播放
	 */
	public void play() {
			try {
				// Loads and prepares from IDLE and resumes from PAUSED; PREPARING, PLAYING and
				// ERROR do nothing. After an exception the state is ERROR, and only stop returns
				// it to IDLE.
				if (playState == STATE_IDLE) {
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(songPath);
					mMediaPlayer.prepareAsync();
					playState = STATE_PREPARING;
					if (songPlayCallBack!=null) {
						songPlayCallBack.onPrepare();
					}
				} else if (playState == STATE_PAUSED) {
					mMediaPlayer.start();
					playState = STATE_PLAYING;
					if (songPlayCallBack != null) {
						songPlayCallBack.onPlay();
						songPlayCallBack.setTotalDuration(mMediaPlayer.getDuration());
					}
					startTime();
				}
			} catch (Exception e) {
				e.printStackTrace();
				playState = STATE_ERROR;
			}
	}
	/**
	 * 暂停
	 */
	public void pause() {
		mChronometer.stop();
		mMediaPlayer.pause();
		// The state is set to PAUSED whatever it was, including PREPARING; onPrepared then skips
		// the start, and the next play resumes with start.
		playState = STATE_PAUSED;
		if (songPlayCallBack!=null) {
			songPlayCallBack.onPause();
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		mChronometer.stop();
		mMediaPlayer.reset();
		playState = STATE_IDLE;
		// After stop, play from IDLE needs setAudioPath again.
		songPath="";
		if (songPlayCallBack!=null) {
			songPlayCallBack.onStop();
		}
	}

	/**
	 * 关闭
	 */
	public void release() {
		mChronometer.stop();
		// Only release and getPosition guard against the null player left behind.
		if(mMediaPlayer!=null){
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * 设置音频路径
	 */
	public void setAudioPath(String audioPath) {
		songPath = audioPath;
	}

	/** 播放到 */
	public void seekTo(int progress) {
		// Seeks are ignored unless the track is playing.
		if (playState==STATE_IDLE||playState==STATE_PREPARING||playState==STATE_PAUSED) {
			
		}else if(playState==STATE_PLAYING){
			mMediaPlayer.seekTo(progress);
		}
	}

	public int getDuration() {
			// A cached value, not a query to MediaPlayer.
			return audioDuration;
	}

	public int getPosition() {
		if (mMediaPlayer != null
				&& playState == STATE_PLAYING) {
			return mMediaPlayer.getCurrentPosition();
		} else {
			return -1;
		}
	}

	// 监听计时器，实时向播放器返回当前进度
	CustomChronometer2.OnChronometerListener2 mOnChronometerListener = new CustomChronometer2.OnChronometerListener2() {
		@Override
		public void onChronometerTick(int currentSecond, int countSecond) {
				Helper.log(TAG,"onChronometerTick, getPlayerState(): "+getPlayerState()+", current:"+mMediaPlayer.getCurrentPosition()+", count:"+getDuration());
				// Progress is sent only while getPlayerState is true, so paused or idle ticks are
				// logged but not reported.
				if (getPlayerState()) {
					if (songPlayCallBack!=null) {
						songPlayCallBack.setProgress(mMediaPlayer.getCurrentPosition(), getDuration());
					}
				}
		}
		@Override
		public void onChronometerFinish(int currentSecond, int countSecond) {

		}
	};

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {//音频错误
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			Helper.log(TAG, "URL is not valid");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Helper.log(TAG, " media player error_unknown " + songPath);
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Helper.log(TAG, "Media server died");
			break;
		default:
			Helper.log(TAG, " MediaPlayer onError: " + what);
			break;
		}
		// Returning false lets MediaPlayer follow with onCompletion, which sets the state to IDLE
		// and clears the path.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Helper.log(TAG, "onCompletion");
		mChronometer.stop();
		// The MediaPlayer itself is not reset here; play's idle branch resets it before setting
		// the next source.
		playState = STATE_IDLE;
		songPath="";
		if (songPlayCallBack!=null) {
			songPlayCallBack.onComplete();
		}
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		Helper.log(TAG, " onPrepared path:" + songPath);
		try {
			// stop() or pause() during preparation leaves another state, so the loaded track is not
			// started; play() after the pause starts it.
			audioDuration=mMediaPlayer.getDuration();
			if (playState==STATE_PREPARING) {
				mMediaPlayer.start();
				startTime();
				playState = STATE_PLAYING;
				if (songPlayCallBack!=null) {
					songPlayCallBack.onPlay();
					songPlayCallBack.setTotalDuration(audioDuration);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean getPlayerState() {
		// True while preparing as well as playing.
		return playState==SongPlayer.STATE_PLAYING||playState==SongPlayer.STATE_PREPARING;
	}
	
	/**
	 * Holds a single listener; each setPlayCallBack replaces the previous one.
	 */
	private SongPlayCallBack songPlayCallBack;
	
	public void setPlayCallBack(SongPlayCallBack audioPlayCallBack) {
		songPlayCallBack =audioPlayCallBack;
	}

	public SongPlayCallBack getPlayCallBack() {
		return songPlayCallBack;
	}
}
