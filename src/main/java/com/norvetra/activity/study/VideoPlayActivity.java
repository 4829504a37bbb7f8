/*
 * Plays one video full screen from the "VideoPath" extra, using a VideoView with a custom media
 * controller. Other music playback is asked to pause by one broadcast in onCreate and to resume by
 * another in onDestroy. A progress dialog shows from onCreate until the player reports it is
 * prepared. Playback starts in onStart. A position saved across recreation is restored in
 * onResume, and the activity closes itself when the video completes, errors, or the user backs
 * out.
 */
package com.norvetra.activity.study;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class VideoPlayActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private VideoView videoView;
    private String videoPath;
    private String videoTitle;
    private TextView videoTitleText;
    private RelativeLayout mTopBarLayout;
    /**
     * Starts false, so the first tap on the orientation button requests landscape and sets it
     * true; the next tap requests portrait, and so on.
     */
    private boolean orientation;
    /**
     * -1 marks "no position to restore"; any value of 0 or above is a pending seek target in
     * milliseconds.
     */
    private int mPositionWhenPaused = -1;
    private final String PAUSE_POSITION = "pause_position";
    private ImageView orientationVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which happens further down only
        // when a path is present.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 发送广播，停止音乐播放。
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));

        videoPath = getIntent().getStringExtra("VideoPath");
        videoTitle = getIntent().getStringExtra("videoTitle");
        // With no path the activity finishes before any view is set up. Android then skips onStart
        // and onResume, so the videoView calls in those methods are not reached.
        if (TextUtils.isEmpty(videoPath)) {
            Helper.toast(this, getString(R.string.video_address_null));
            finish();
        } else {
            // A missing title becomes an empty string, so setText in the controller callback below
            // never gets null.
            if (TextUtils.isEmpty(videoTitle)) {
                videoTitle = "";
            }
            setContentView(R.layout.video_play);
            mTopBarLayout = (RelativeLayout) findViewById(R.id.video_play_topbar);
            videoTitleText = (TextView) findViewById(R.id.video_title);
            videoTitleText.setText(videoTitle);
            videoTitleText.setSelected(true);
            findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            orientationVideo = (ImageView) findViewById(R.id.orientation_video);
            orientationVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (orientation) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    orientation = !orientation;
                }
            });

            videoView = (VideoView) findViewById(R.id.video_play_view);

            videoView.setOnErrorListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnPreparedListener(this);
            CustomMediaController controller = new CustomMediaController(this);
            // The controller callback keeps the top bar and the orientation button visible or
            // hidden together with the playback controls.
            controller.setHideCallBack(new CustomMediaController.HideCallBack() {

                @Override
                public void show() {
                    videoTitleText.setText(videoTitle);
                    videoTitleText.setSelected(true);
                    mTopBarLayout.setVisibility(View.VISIBLE);
                    orientationVideo.setVisibility(View.VISIBLE);
                }

                @Override
                public void hide() {
                    mTopBarLayout.setVisibility(View.INVISIBLE);
                    orientationVideo.setVisibility(View.INVISIBLE);
                }
            });
            videoView.setMediaController(controller);
            videoView.setVideoPath(videoPath);
            videoView.seekTo(10);
            videoView.requestFocus();
            // The dialog stays up until onPrepared removes it, or until back is pressed.
            showCustomDialog();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onStart and before onResume, so the value read here is applied
        // by the seek in onResume.
        mPositionWhenPaused = savedInstanceState.getInt(PAUSE_POSITION, -1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current position is captured at save time, so a rotation or recreation resumes near
        // the same point.
        mPositionWhenPaused = videoView.getCurrentPosition();
        outState.putInt(PAUSE_POSITION, mPositionWhenPaused);
    }

    @Override
    protected void main() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Helper.log("onResume mPositionWhenPaused:" + mPositionWhenPaused);
        // The position is cleared after seeking, so a later ordinary resume with no recreation
        // does not jump back to it.
        if (mPositionWhenPaused >= 0) {
            videoView.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Once the video is ready, the top bar is hidden until the controller's show callback
        // reveals it again.
        mTopBarLayout.setVisibility(View.INVISIBLE);
        removeCustomDialog();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion. The single finish here is therefore the only one for this error.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Helper.toast(this, getString(R.string.video_address_error));
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The dialog is removed before finish so that it is not left attached to a closing window.
        if (isCustomDialogShowing()) {
            removeCustomDialog();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // This is paired with the broadcast sent in onCreate. Because it is sent in onDestroy, it
        // also goes out when the activity finished early for a missing path.
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        super.onDestroy();
    }
}
