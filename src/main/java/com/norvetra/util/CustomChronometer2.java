/*
 * Runs a 200-millisecond tick loop on a Handler and reports the running count to one listener.
 * start() sets the count and the optional limit and arms the loop through updateRunning, which
 * fires one tick at once and posts the first delayed message. Each handled message adds 200 to the
 * count and either ticks and reposts or, once the limit is reached, stops and reports finish.
 * mStarted records what callers asked for and mRunning what the loop is doing, and updateRunning
 * acts only when the two differ.
 */
package com.norvetra.util;

import android.os.Handler;
import android.os.Message;

/**
 * 计时器，每200毫秒回调一次。<br>
 * sumTime 为 -1 时一直计时，直到stop()；否则到达 sumTime 时回调结束。<br>
 * startSecond现时间<br>
 * sumTime总时间<br>
 */
public class CustomChronometer2 {
    private String TAG = "CustomChronometer2";
    private static final int TICK_WHAT = 2;
    private boolean mRunning;
    private boolean mStarted;
    private OnChronometerListener2 mOnChronometerListener;
    private int sumTime = -1;
    private int currentSecond = -1;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates this object, and that thread must have one.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message m) {
             if (mRunning) {
                // The count advances by a fixed 200 per message: start(0, 1000) ticks with 0 at
                // once, then 200, 400, 600 and 800, and the fifth message reaches 1000 and
                // finishes instead of ticking.
                currentSecond += 200;
                if (sumTime != -1 && currentSecond >= sumTime) {
                    dispatchChronometerFinish(currentSecond);
                } else {
                    dispatchChronometerTick(currentSecond);
                    Message msg = Message.obtain(mHandler, TICK_WHAT);
                    mHandler.sendMessageDelayed(msg, 200);
                }
            }
        };
    };

    /**
     * callback when current chronometer changes.
     *
     * @see #onChronometerListener(OnChronometerListener2)
     */
    public interface OnChronometerListener2 {
        abstract void onChronometerTick(int currentSec, int totalSec);

        abstract void onChronometerFinish(int currentSec, int totalSec);
    }

    public void onChronometerListener(OnChronometerListener2 listener) {
        mOnChronometerListener = listener;
    }

    public void start() {
        start(-1, -1);
    }

    /**
     * 启动计时器
     *
     * @param sumTime 计时器总时间
     */
    public void start(int sumTime) {
        start(0, sumTime);
    }

    /**
     * 启动计时器
     *
     * @param sumTime       计时器总时间
     * @param startSecond   现时间
     */
    public void start(int startSecond, int sumTime) {
        Helper.log(TAG, "倒计时Handler updateRunning start:" + startSecond + ", sumTime:" + sumTime);
        // When already running, only the fields are reset: mStarted is still true, so
        // updateRunning changes nothing and the pending message carries the loop on without an
        // extra immediate tick.
        this.sumTime = sumTime;
        this.currentSecond = startSecond;
        mStarted = true;
        updateRunning();
    }

    /**
     * 计时器停止。
     */
    public void stop() {
        sumTime = -1;
        currentSecond = -1;
        mStarted = false;
        updateRunning();
    }

    /**
     * 获取现时间
     */
    public int getCurrentTime() {
        return this.currentSecond;
    }

    private void updateRunning() {
        boolean running = mStarted;
        if (running != mRunning) {
            if (running) {
                dispatchChronometerTick(currentSecond);// 启动即调用该监听，让监听者能立即处理时间数据
                Message msg = Message.obtain(mHandler, TICK_WHAT);
                mHandler.sendMessageDelayed(msg, 200);

            } else {
                mHandler.removeMessages(TICK_WHAT);
            }
            mRunning = running;
        }
    }

    void dispatchChronometerTick(int currentSecond) {
        if (mOnChronometerListener != null) {
            if (sumTime == -1) {
                Helper.log(TAG, "dispatchChronometerTick:" + currentSecond);
            } else {
                Helper.log(TAG, "dispatchChronometerTick:" + currentSecond + ", " + sumTime);
            }
            mOnChronometerListener.onChronometerTick(currentSecond, sumTime);
        }
    }

    void dispatchChronometerFinish(int currentSecond) {
        if (mOnChronometerListener != null) {
            if (sumTime == -1) {
                Helper.log(TAG, "dispatchChronometerFinish:" + currentSecond);
            } else {
                Helper.log(TAG, "dispatchChronometerFinish:" + currentSecond + ", " + sumTime);
            }
            // stop() resets sumTime to -1, so the limit is saved first; stopping before the
            // callback lets the listener call start() again from onChronometerFinish.
            int tempSum = sumTime;
            stop();
            mOnChronometerListener.onChronometerFinish(currentSecond, tempSum);
        } else {
            // The end is reached without a listener too, so a later start() ticks again.
            stop();
        }
    }

}
