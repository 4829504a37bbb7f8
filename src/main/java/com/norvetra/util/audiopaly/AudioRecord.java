/*
 * Records microphone audio into a new timestamped AMR file under the chat directory and reports
 * progress and results through AudioRecordCallBack. start sets up the MediaRecorder, then
 * startTime runs a chronometer and a repeating amplitude poll on a Handler. Each chronometer tick
 * reports elapsed time, aborts with a permission error when the file has not grown after three
 * seconds, and calls stop once the limit passes. The state flag is true only between a successful
 * start and stopRecord and gates the tick handler, the amplitude loop and stop. stop keeps or
 * deletes the file depending on length and duration; cancel always deletes it.
 */
package com.norvetra.util.audiopaly;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

import com.norvetra.base.BasePath;
import com.norvetra.util.CustomChronometer2;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;

import java.io.File;
import java.io.IOException;

public class AudioRecord {
    private final String TAG = "AudioRecord";
    /**
     * True from a successful start until stopRecord; every polling path checks it before touching
     * the recorder.
     */
    private boolean state;
    private MediaRecorder mMediaRecorder;
    private String filePath;
    private AudioRecordCallBack callBack;
    /**
     * The recording limit. The default is 60000.
     */
    private int maxMillis = 60 * 1000;
    /**
     * File length taken right after recording starts, the baseline for the growth check in the
     * tick handler.
     */
    private long defaultSize;
    private File recordFile;
    /**
     * Created in startTime with the no-argument constructor, so start must run on a thread with a
     * Looper.
     */
    private Handler handler;

    private CustomChronometer2 mChronometer = new CustomChronometer2();


    public AudioRecord(AudioRecordCallBack audioRecordCallBack, int maxTime) {
        this.callBack = audioRecordCallBack;
        // maxTime is in seconds and -1 means no limit, e.g. 30 gives 30000 ms and -1 gives
        // Integer.MAX_VALUE.
        maxMillis = maxTime == -1 ? Integer.MAX_VALUE : maxTime * 1000;
    }


    public void start() {
        try {
            //创建文件
            filePath = new StringBuilder(BasePath.CHAT_PATH).
                    append(System.currentTimeMillis()).
                    append(".amr").toString();
            FileManager.getInstance().createDir(BasePath.CHAT_PATH);
            recordFile = FileManager.getInstance().createFile(filePath);
            mMediaRecorder = new MediaRecorder();

            mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    Helper.log(TAG, "mMediaRecorder onError-what:" + what + ", extra:" + extra);
                }
            });
            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    Helper.log(TAG, "mMediaRecorder onInfo-what:" + what + ", extra:" + extra);
                }
            });
            // MediaRecorder requires this order: source, then output format, then encoder and
            // output file, then prepare and start.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(Build.VERSION.SDK_INT >= 10 ? MediaRecorder.OutputFormat.AMR_NB : MediaRecorder.OutputFormat.THREE_GPP);
            mMediaRecorder.setAudioSamplingRate(8000); //该采样率为手机通用采样率,具体参数参见MediaRecorder文档说明
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();

            // Read after start so any header written at start is part of the baseline.
            defaultSize = recordFile.length();
            state = true;
            callBack.start();
            startTime();
            Helper.log(TAG, "onTouch mMediaRecorder:" + mMediaRecorder + " maxMillis:" + maxMillis);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            cancel();
            callBack.error("录音设备启动失败，请退出程序后再次进入");
        } catch (IOException e) {
            e.printStackTrace();
            cancel();
            callBack.error("录音失败,请稍后重试");
        } catch (RuntimeException e) {
            e.printStackTrace();
            cancel();
            callBack.error("启动设备失败,请稍后重试");
        }
    }

    /**
     * Used on every discard path: cancel, too-short or empty recordings, and the no-growth
     * permission case.
     */
    private void deleteAudioFile() {
        if (recordFile != null && recordFile.exists()) {
            Helper.log(TAG, "delete file length:" + recordFile.length());
            recordFile.delete();
        }
    }

    private void startTime() {
        handler = new Handler();
        // The amplitude loop starts at once and reposts itself every 300 ms while state stays
        // true.
        handler.post(micRunnable);

        mChronometer.onChronometerListener(mOnChronometerListener);
        // The chronometer runs without an end of its own, so the tick stops the recording past
        // maxMillis.
        mChronometer.start(0, -1);
    }

    CustomChronometer2.OnChronometerListener2 mOnChronometerListener = new CustomChronometer2.OnChronometerListener2() {

        @Override
        public void onChronometerTick(int currentTime, int countSecond) {
            // Ticks arriving after stopRecord are ignored because state is already false.
            if (state) {
                if (callBack != null) callBack.progress(currentTime);
                Helper.log(TAG, "fileSize :" + getAudioFileSize() + ", defaultSize:" + defaultSize);
                // If the file has not grown after 3 seconds, no audio is arriving and this is
                // treated as denied microphone access. stopRecord releases the recorder and clears
                // state, which ends this check, the chronometer and the amplitude loop.
                if (currentTime >= 3000 && getAudioFileSize() <= defaultSize) {
                    stopRecord();
                    deleteAudioFile();
                    callBack.onFinish();
                    callBack.permissionError();
                } else if (currentTime > maxMillis) {
                    // stop checks the length and reports success, so a recording that hits the
                    // limit is kept.
                    stop();
                }
            }
        }

        @Override
        public void onChronometerFinish(int currentTime, int countSecond) {

        }
    };

    //获取文件大小
    private long getAudioFileSize() {
        //不确定MediaRecorder.setOutputFile方法是否会立即创建存储文件空间，还是在到prepare()或者start()时才创建，如果是会立即存盘，则只要一样是0，就认为权限拒绝
        return recordFile.exists() ? recordFile.length() : 0;
    }


    public void stop() {
        Helper.log(TAG, "stop : " + mChronometer.getCurrentTime());
        // Calls after the recording ended do nothing, so a limit stop followed by a user stop
        // reports only once.
        if (state) {
            // Read before stopRecord stops the chronometer.
            int recordMillis = mChronometer.getCurrentTime();
            Helper.log(TAG, "file length1:" + recordFile.length() + ", filePath:" + filePath);
            stopRecord();
            // onFinish is reported before the result, so callers see it on every outcome.
            callBack.onFinish();

            // Under 2000 ms counts as too short, e.g. 1500 ms is rejected and deleted; a
            // zero-length file is also rejected.
            if (recordMillis < 2000) {
                callBack.error("录音时间太短!");
                deleteAudioFile();
            } else if (recordFile.length() == 0) {
                callBack.error("录音失败,请稍后重试 ");
                deleteAudioFile();
            } else {
                callBack.success(filePath, recordMillis);
            }
        }
    }


    /**
     * Unlike stop, this discards the recording whatever its length.
     */
    public void cancel() {
        Helper.log(TAG, "cancel");
        callBack.onFinish();
        stopRecord();
        deleteAudioFile();
    }

    private void stopRecord() {
        if (mMediaRecorder != null) {
            // Reset before release; nulling the field lets later calls skip it.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        state = false;

        mChronometer.stop();
    }


    public int getCurrentTime() {
        // Delegates to the chronometer, so the value stops advancing once recording stops.
        return mChronometer.getCurrentTime();
    }


    private Runnable micRunnable = new Runnable() {
        @Override
        public void run() {
            if (state) {
                // Scales the peak amplitude to 0..5 and adds 1 to give a level of 1..6, e.g. a
                // peak of 16384 gives 16384*6/32768 = 3, reported as 4.
                int msg = mMediaRecorder.getMaxAmplitude() * 6 / 32768;
                handler.postDelayed(micRunnable, 300);
                if (callBack != null) {
                    callBack.micSize(msg + 1);
                }
            }
        }
    };


    /**
     * Events from start to end of one recording; error follows onFinish on each error path except
     * a start failure, where cancel reports onFinish first.
     */
    public interface AudioRecordCallBack {
        void start();

        void progress(int currentTime);

        void micSize(int size);

        void onFinish();

        void success(String filePath, int audioTime);

        void error(String content);

        void permissionError();
    }
}
