/*
 * Wraps the system AudioManager to move music between the loudspeaker and a voice mode, to reset
 * normal audio, and to step the music volume by one. Every method uses the AudioManager fetched
 * once in the constructor.
 */
package com.norvetra.service;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.norvetra.util.Helper;

public class AudioManagerUtil {
	private AudioManager mAudioManager;

	public AudioManagerUtil(Context context) {
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Resets to normal mode with the speaker off and the mic unmuted. Each check skips a call
	 * whose state is already right.
	 */
	public void defaultAudioMode() {
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		if (mAudioManager.isSpeakerphoneOn()) {
			mAudioManager.setSpeakerphoneOn(false);
		}
		if (mAudioManager.isMicrophoneMute()) {
			mAudioManager.setMicrophoneMute(false);
		}
	}

	/**
	 * True means normal mode with the speaker forced on. False means a voice mode with the speaker
	 * forced off.
	 */
	public void setSpeakerphoneMode(boolean isSpeakerphone) {
		Helper.log("setSpeakerphoneMode Mute:"
				+ mAudioManager.isMicrophoneMute() + ", phone:"
				+ mAudioManager.isSpeakerphoneOn() + ", "
				+ mAudioManager.getMode());
		if (isSpeakerphone) {
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
			if (!mAudioManager.isSpeakerphoneOn()) {
				mAudioManager.setSpeakerphoneOn(true);
			}
		} else {
			if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			} else {
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
			}
			if (mAudioManager.isSpeakerphoneOn()) {
				mAudioManager.setSpeakerphoneOn(false);
			}
		}
	}

	/**
	 * Reads the music volume and writes it back one step higher with the volume UI shown, so 7
	 * becomes 8. adJustLower does the same one step down.
	 */
	public void adJustRaise() {
		int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ++current,
				AudioManager.FLAG_SHOW_UI);
	}

	public void adJustLower() {
		int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, --current,
				AudioManager.FLAG_SHOW_UI);
	}
}
