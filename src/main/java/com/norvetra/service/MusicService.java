/*
 * Background service that owns a MusicPlayer, gives it to bound clients, and ties playback to a
 * notification and to audio routing. Player callbacks post or dismiss the playing notification and
 * switch routing. One receiver pauses, temporarily pauses, resumes or clears playback on app
 * broadcasts and outgoing calls. Another receiver tracks headset plugging. Both receivers are
 * registered in onCreate and unregistered in onDestroy, where the player is also stopped and
 * released.
 */
package com.norvetra.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.norvetra.activity.study.MusicPlayActivity;
import com.norvetra.http.UMengHelper;
import com.norvetra.notice.NotificationUtils;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.audiopaly.MusicPlayerCallBack;
import com.ihimee.chs.MusicItem;
import com.ihimee.chs.R;

public class MusicService extends Service {

    private MusicPlayer mPlayer;
    private static final int MUSIC_NOTIFICATION_ID = 100;
    /**
     * Set only when MUSIC_TEMP_PLAY pauses playing music, so MUSIC_TEMP_PLAY_FINISH resumes only
     * that pause and not one from MUSIC_STOP_PLAY or a call. It is static, so it outlives one
     * service instance.
     */
    private static boolean isTempPlay = false;
    /**
     * True when the last ACTION_HEADSET_PLUG reported state 0, meaning nothing is plugged in.
     * Playback then uses the loudspeaker.
     */
    public static boolean headsetState = true;
    private AudioManagerUtil audioUtil;

    @Override
    public IBinder onBind(Intent intent) {
        Helper.log("MusicService IBinder");
        // The player itself is the binder, so bound clients control the same player that the
        // receivers pause and resume.
        return mPlayer;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Helper.log("MusicService onCreate");
        mPlayer = new MusicPlayer();
        mPlayer.addMusicPlayCallBack(new MusicPlayerCallBack() {
            @Override
            public void onPlay(MusicItem item) {
                super.onPlay(item);
                NotificationUtils.notify(MusicService.this, R.mipmap.ic_launcher, item.getTitle(),
                        MusicService.this.getString(R.string.study_playing), item.getTitle(),
                        MUSIC_NOTIFICATION_ID, MusicPlayActivity.class);

                UMengHelper.studyItem(MusicService.this, 1);
                // Uses the loudspeaker when no headset is plugged in. Otherwise it uses a voice
                // mode with the speaker off.
                audioUtil.setSpeakerphoneMode(headsetState);
            }

            @Override
            public void onStop() {
                super.onStop();
                // Undoes what onPlay set up: routing goes back to normal and the playing
                // notification is removed.
                audioUtil.defaultAudioMode();
                NotificationUtils.dismiss(MusicService.this, MUSIC_NOTIFICATION_ID);
            }
        });
        
        registerNewCall();

        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetStateReceiver, filter);
        
        // Receivers and player callbacks run only after onCreate returns, so audioUtil is set
        // before either one uses it.
        audioUtil = new AudioManagerUtil(MusicService.this);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	return super.onStartCommand(intent, flags, startId);
    }

    private void registerNewCall() {
        IntentFilter mFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        mFilter.addAction("norvetra.intent.action.MUSIC_STOP_PLAY");
        mFilter.addAction("norvetra.intent.action.MUSIC_TEMP_PLAY");
        mFilter.addAction("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH");
        mFilter.addAction("norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST");
        registerReceiver(mReceiver,mFilter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("norvetra.intent.action.MUSIC_STOP_PLAY")
                    || action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                // Acts only while getPlayerState reports playing. An outgoing call is treated like
                // MUSIC_STOP_PLAY, and isTempPlay stays unset, so this pause is not undone
                // automatically.
                if (mPlayer != null && mPlayer.getPlayerState()) {
                    mPlayer.pause();
                    audioUtil.defaultAudioMode();
                }
            } else if (action.equals("norvetra.intent.action.MUSIC_TEMP_PLAY")) {
                if (mPlayer != null && mPlayer.getPlayerState()) {
                    mPlayer.pause();
                    isTempPlay = true;
                    audioUtil.defaultAudioMode();
                }
            } else if (action.equals("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH")) {
                // The flag is cleared before play, so a repeated finish broadcast does not start
                // playback again.
                if (mPlayer != null && isTempPlay) {
                    isTempPlay = false;
                    mPlayer.play();
                }
            }else if(action.equals("norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST")){
            	if(mPlayer!=null){
            		mPlayer.stop();
            		// Stops first, then empties the list that getMusicList returns.
            		mPlayer.getMusicList().clear();
            	}
            }
        }
    };

    @Override
    public void onDestroy() {
        Helper.log("MusicService onDestroy");
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // Nulling the player after release makes later null checks skip it.
        if(mPlayer!=null){
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        // Restores the normal mode, turns the speaker off and unmutes the mic so the device is not
        // left in this service's routing.
        audioUtil.defaultAudioMode();
        unregisterReceiver(headsetStateReceiver);
        super.onDestroy();
    }


    BroadcastReceiver headsetStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null)
                return;
            Helper.log("headsetStateReceiver.getAction():" + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                headsetState = intent.getIntExtra("state", 0) == 0;
                // ACTION_HEADSET_PLUG is sticky, so this also runs once at registration with the
                // current state. The routing is moved only while music plays; onPlay sets it
                // otherwise.
                if(headsetState&&mPlayer.getPlayerState()){
                    // With nothing plugged in, output goes to the loudspeaker. With a headset
                    // plugged in, it goes to a voice mode with the speaker off.
                    audioUtil.setSpeakerphoneMode(true);
                }else if(mPlayer.getPlayerState()){
                    audioUtil.setSpeakerphoneMode(false);
                }
            }
        }

    };
}
