/*
 * Shows a voice comment as a row with the duration text and a speaker icon that animates while
 * this view's audio plays. Playback goes through the shared VoicePlayerManager, keyed by the audio
 * path, so only one clip plays at a time and a view can tell whether its own path is the one
 * playing. setInfo binds duration and path and sizes the row from the duration; a click toggles
 * playback. The callback drives the animation and sends broadcasts when playback starts or ends.
 */
package com.norvetra.util.audiopaly;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.chat.view.VoiceUtil;
import com.norvetra.service.AudioManagerUtil;
import com.norvetra.service.MusicService;
import com.ihimee.chs.R;

public class CommentPlayView extends LinearLayout {


    /**
     * Screen width in pixels, passed to VoiceUtil to scale the row width by the clip length.
     */
    private int width;
    private ImageView playView;
    private TextView durationView;
    private AnimationDrawable voiceAnimation;
    private AudioManagerUtil audioManagerUtil;

    public CommentPlayView(Context context) {
        super(context);
        initView();
    }

    public CommentPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * playAnim is a field initializer, so it is already set when the constructor reaches initView;
     * adding the text first places it left of the icon.
     */
    private void initView() {
        width = getResources().getDisplayMetrics().widthPixels;
        //定义水平线性布局
        this.setOrientation(LinearLayout.HORIZONTAL);//HORIZONTAL:水平，VERTICAL：垂直；默认是HORIZONTAL
        this.setGravity(Gravity.CENTER);
        initDuration();
        initPlayView();
        initAnim();
        initListener();
    }

    private void initDuration() {
        durationView = new TextView(getContext());
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 3-pixel right margin separates the text from the icon.
        lp.setMargins(0, 0, 3, 0);//4个参数按顺序分别是左上右下
        durationView.setPadding(0, 0, 0, 0);
        durationView.setGravity(Gravity.CENTER);
        durationView.setTextColor(0xffffffff);
        durationView.setTextSize(14);
        durationView.setMaxEms(2);
        this.addView(durationView, lp);
    }

    private void initPlayView() {
        playView = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The third frame doubles as the still image shown when idle.
        playView.setImageResource(playAnim[2]);
        this.addView(playView, lp);
    }

    private void initAnim() {
        voiceAnimation = new AnimationDrawable();
        voiceAnimation.addFrame(this.getResources().getDrawable(playAnim[0]),
                300);
        voiceAnimation.addFrame(this.getResources().getDrawable(playAnim[1]),
                300);
        voiceAnimation.addFrame(this.getResources().getDrawable(playAnim[2]),
                300);
        // Loops the three 300 ms frames until stopVoiceAnimation.
        voiceAnimation.setOneShot(false);
        voiceAnimation.setVisible(true, false);
    }

    private void startVoiceAnimation() {
        playView.setFocusable(true);
        playView.setImageDrawable(voiceAnimation);
        voiceAnimation.start();
    }

    private void stopVoiceAnimation() {
        voiceAnimation.stop();
        // Restores the same still frame used at creation.
        playView.setImageResource(playAnim[2]);
    }

    protected int[] playAnim = new int[]{R.drawable.voice_small_playing_f1,
            R.drawable.voice_small_playing_f2, R.drawable.voice_small_playing_f3};

    private String playUrl;

    /**
     * duration is whole seconds as text and is shown with a trailing quote mark, e.g. "12"
     * displays as 12". The view must already have LinearLayout layout params, since
     * setLayoutLength casts getLayoutParams.
     */
    public void setInfo(String duration, String path,AudioManagerUtil audioManagerUtil) {
        this.audioManagerUtil = audioManagerUtil;

        setLayoutLength(duration);
        durationView.setText(duration + "\"");
        playUrl = path;

        VoicePlayerManager voicePlayer = VoicePlayerManager.getInstance();
        // If this path is already playing, show the animation and take over the callbacks so later
        // stop and complete events reach this view. A reused view bound to another path shows idle.
        if (voicePlayer.getPlayState() && voicePlayer.isPlayPath(playUrl)) {
            startVoiceAnimation();
            voicePlayer.setPlayCallBack(callback);
        } else {
            stopVoiceAnimation();
        }
    }

    /**
     * The same instance is registered and passed to play, so VoicePlayerManager routes later
     * events to this view.
     */
    final AudioPlayerCallback callback = new AudioPlayerCallback() {
        @Override
        public void onPlay() {
            super.onPlay();
            startVoiceAnimation();
            //发送点评内容正在播放的广播
            getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        }

        @Override
        public void onStop() {
            super.onStop();
            stopVoiceAnimation();
            //发送点评内容播放结束的广播
            getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));

        }

        @Override
        public void onComplete() {
            super.onComplete();
            // Completion sends the same finish broadcast as stop, so listeners need not tell the
            // two apart.
            getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
            stopVoiceAnimation();
        }

    };

    /**
     * A non-numeric duration falls back to 0 seconds, e.g. "abc" gives the width VoiceUtil returns
     * for 0.
     */
    private void setLayoutLength(String mDuration) {
        int second = 0;
        try {
            second = Integer.valueOf(mDuration);
        } catch (Exception e) {

        }
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.width = VoiceUtil.getItemWidth(width, second);
        this.setLayoutParams(layoutParams);
    }

    private void initListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VoicePlayerManager voicePlayer = VoicePlayerManager.getInstance();
                // Clicking the view whose path is playing stops it; any other click starts this
                // path.
                if (voicePlayer.getPlayState() && voicePlayer.isPlayPath(playUrl)) {
                    voicePlayer.stop();
                } else {
                    if (audioManagerUtil != null) {
                        // Sets the audio route from the headset state before playback starts.
                        audioManagerUtil.setSpeakerphoneMode(MusicService.headsetState);
                    }
                    // Stops any other clip first so only one plays, then registers this view's
                    // callback before starting its path.
                    voicePlayer.stop();
                    voicePlayer.setPlayCallBack(callback);
                    voicePlayer.play(playUrl, callback);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
