/*
 * Wraps one MediaPlayer in a small state machine (idle, preparing, playing, paused) and reports
 * each transition to an optional callback. play prepares asynchronously from idle and resumes from
 * paused; the listener methods onPrepared and onCompletion finish those transitions. The path must
 * be set with setAudioPath before play, and stop clears it again. Position, duration and seeking
 * are answered only in the states where the player holds prepared audio.
 */
package com.norvetra.util.audiopaly;

import android.media.MediaPlayer;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    public static final int STATE_IDLE = 0;//空闲
    public static final int STATE_PREPARING = 1;//准备
    public static final int STATE_PLAYING = 2;//播放
    public static final int STATE_PAUSED = 3;//暂停

    /**
     * Shared by the public methods and the listener callbacks; it decides whether play prepares or
     * resumes and whether queries reach the MediaPlayer.
     */
    private int playState = STATE_IDLE;  // 0 正常  1 正在开始播放 2正在播放 3暂停
    private MediaPlayer mMediaPlayer;
    private AudioPlayerCallback callback;

    /**
     * Starts empty and is emptied again by stop, so a play after stop fails unless setAudioPath is
     * called first.
     */
    private String audioPath;

    public AudioPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);

        playState = STATE_IDLE;
        audioPath = "";
    }

    /**
     * Calls made while preparing or playing do nothing; only idle and paused states act.
     */
    public void play() {

        try {
            if (playState == STATE_IDLE) {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(audioPath);
                // Playback does not start here; onPrepared starts it once preparation finishes.
                mMediaPlayer.prepareAsync();
                playState = STATE_PREPARING;//资源准备
                if (callback != null) {
                    callback.onPrepare();
                }
            } else if (playState == STATE_PAUSED) {
                mMediaPlayer.start();
                playState = STATE_PLAYING;//准备完成-播放
                if (callback != null) {
                    callback.onPlay();
                }
            }
        } catch (Exception e) {
            // For example, an empty or missing path makes setDataSource throw; the player returns
            // to idle and onError is reported instead of onPrepare.
            e.printStackTrace();

            playState = STATE_IDLE;
            mMediaPlayer.reset();
            //文件不存在等异常
            if (callback != null) {
                callback.onError();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // If stop() or pause() ran during preparation, the state is no longer PREPARING and
            // the prepared audio is not started; play() after the pause starts it.
            if (playState == STATE_PREPARING) {
                mMediaPlayer.start();
                playState = STATE_PLAYING;//准备完成-播放
                if (callback != null) {
                    callback.onPlay();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets paused whatever the previous state was; if this happens while preparing, onPrepared
     * sees a non-preparing state and leaves playback to a later play.
     */
    public void pause() {
        mMediaPlayer.pause();
        playState = STATE_PAUSED;//暂停
        if (callback != null) {
            callback.onPause();
        }
    }

    /**
     * Reset returns the MediaPlayer to its idle state, matching STATE_IDLE, so the next play
     * prepares from scratch.
     */
    public void stop() {
        mMediaPlayer.reset();

        playState = STATE_IDLE;
        audioPath = "";
        if (callback != null) {
            callback.onStop();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The path is kept, so a later play prepares the same audio again from the start.
        playState = STATE_IDLE;
        if (callback != null) {
            callback.onComplete();
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            // The field is nulled after release so a repeated release call skips the block.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void seekTo(int msec) {
        // Seeking is applied only while playing; all other states return without touching the
        // player.
        if (playState == STATE_IDLE) return;
        if (playState == STATE_PREPARING) return;
        if (playState == STATE_PAUSED) return;
        if (playState == STATE_PLAYING) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public int getDuration() {
        // Returns -1 when no prepared audio is held, i.e. idle or preparing.
        if (playState == STATE_PLAYING || playState == STATE_PAUSED) {
            return mMediaPlayer.getDuration();
        }
        return -1;
    }

    public int getPosition() {
        if (playState == STATE_PLAYING || playState == STATE_PAUSED) {
            return mMediaPlayer.getCurrentPosition();
        }
        return -1;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false means MediaPlayer also calls onCompletion, which resets the state to
        // idle and reports onComplete.
        switch (what) {
            default:
                return false;
        }
    }

    public boolean getPlayerState() {
        // Paused counts as not playing, while preparing counts as playing.
        return playState == STATE_PLAYING || playState == STATE_PREPARING;
    }


    public void setPlayCallBack(AudioPlayerCallback audioPlayCallBack) {
        // Only one callback is held; setting a new one replaces the previous receiver of all
        // events.
        this.callback = audioPlayCallBack;
    }
}
