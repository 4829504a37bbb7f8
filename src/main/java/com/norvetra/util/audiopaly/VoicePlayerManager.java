/*
 * Holds one AudioPlayer for voice clips. Local paths are played directly. An http path is mapped
 * to a cache file under BasePath.RESOURCE_PATH, played from there if the file is non-empty, and
 * otherwise downloaded first and played on success. The callback is attached before any branch, so
 * it receives this request's events. close stops and releases the player and drops the singleton,
 * so the next getInstance builds a new manager and player.
 */
package com.norvetra.util.audiopaly;

import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.download.INorvetraDownload;
import com.norvetra.util.download.INorvetraDownloadListener;

public class VoicePlayerManager {
	private static VoicePlayerManager manager;
	private AudioPlayer player;


	private VoicePlayerManager() {
		player=new AudioPlayer();
	}

	/**
	 * VoicePlayerManager单例
	 * 
	 * @return
	 */
	public synchronized static VoicePlayerManager getInstance() {
		if (manager == null) {
			manager = new VoicePlayerManager();
		}
		return manager;
	}
	

	public void play(final String audioPath, final AudioPlayerCallback callback) {
		player.setPlayCallBack(callback);
		if(!FileManager.getInstance().isHttpFile(audioPath)){
			player.setAudioPath(audioPath);
			player.play();
		}else{
			// If this URL is already downloading, the download call below is made again without
			// checking the cache file first.
			if(!INorvetraDownload.getInstance().isDownloading(audioPath)){
				final String filePath = getLocalPath(audioPath);
				boolean fileExist;
				try {
					// A zero-length cache file counts as missing and is downloaded again.
					fileExist = FileManager.getInstance().isFileExist(filePath)&&FileManager.getInstance().getFileSizes(filePath)>0;
					if(fileExist){
						player.setAudioPath(filePath);
						player.play();
					}else{
						INorvetraDownload.getInstance().download(audioPath, filePath,new INorvetraDownloadListener() {
							@Override
							public void onSuccess(String mFilePath) {
								super.onSuccess(mFilePath);
								Helper.log("down_audio  success:" + mFilePath);
								// close() during the download leaves no player to start.
								if (player != null) {
									player.setAudioPath(mFilePath);
									player.play();
								}
							}
							@Override
							public void onFailure() {
								super.onFailure();
								Helper.log("down_audio  error:" + filePath);
							}
							@Override
							public void onProgress(float progress) {
								super.onProgress(progress);
								Helper.log("down_audio  progress:" + progress);
							}
						});
					}
				} catch (Exception e1) {
					// Exceptions from the file checks or the download request are printed, and
					// nothing plays.
					e1.printStackTrace();
				}
			}else{
				final String filePath = getLocalPath(audioPath);
				INorvetraDownload.getInstance().download(audioPath, filePath,new INorvetraDownloadListener() {
							@Override
							public void onSuccess(String mFilePath) {
								super.onSuccess(mFilePath);
								Helper.log("down_audio  success:" + mFilePath);
								// close() during the download leaves no player to start.
								if (player != null) {
									player.setAudioPath(mFilePath);
									player.play();
								}
							}
							@Override
							public void onFailure() {
								super.onFailure();
								Helper.log("down_audio  error:" +filePath);
							}
							@Override
							public void onProgress(float progress) {
								super.onProgress(progress);
								Helper.log("down_audio  progress:" + progress);
							}
				});
			}
		}
	}
	public boolean getPlayState(){
		return player.getPlayerState();
	}
	/**
	 * 是否这个路径在播放
	 * @param voicePath
	 * @return
	 */
	public boolean isPlayPath(String voicePath){
		// http paths are compared by their cache file path, because for those play hands the
		// player a local file.
		if(FileManager.getInstance().isHttpFile(voicePath)){
			voicePath=getLocalPath(voicePath);
		}
		return voicePath.equals(player.getAudioPath());
	}
	public void setPlayCallBack(AudioPlayerCallback callback) {
		player.setPlayCallBack(callback);
	}
	private String getLocalPath(String key){
		// The file name is the URL's decimal hashCode, which can be negative and then starts with
		// a minus sign.
		return BasePath.RESOURCE_PATH+String.valueOf(key.hashCode());
	}
	public void stop(){
		player.stop();
	}
	public void close(){
		player.stop();
		player.release();
		player=null;
		// Clearing the static field makes the next getInstance build a new manager and player.
		manager=null;
	}
}
