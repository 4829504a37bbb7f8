/*
 * Empty default hooks for player events, so subclasses override only the events they need.
 */
package com.norvetra.util.audiopaly;

public class AudioPlayerCallback {

    public void onPrepare() {
    }

    public void onPlay() {
    }

    public void onProgress(int currentPosition, int duration) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onComplete() {
    }

    public void onError() {
    }

}
