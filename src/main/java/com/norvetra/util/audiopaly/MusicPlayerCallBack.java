/*
 * Listener base with empty hooks, so subclasses override only the MusicPlayer events they need.
 */
package com.norvetra.util.audiopaly;

import com.ihimee.chs.MusicItem;

public class MusicPlayerCallBack {
	//音乐播放
	public void onPlay(MusicItem musicItem){}
	//音乐暂停
	public void onPause(MusicItem musicItem){}
	//音乐停止
	public void onStop(){}
	//音乐播放完
	public void onCompletion(){}
}
