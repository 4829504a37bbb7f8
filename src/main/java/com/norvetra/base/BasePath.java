/*
 * Builds the app's storage paths under a folder on external storage and creates them when storage
 * is mounted. All strings are fixed when the class loads. createFileDirectory creates the folders
 * with parents listed before children, then an empty .nomedia marker under MICRO_MSG, which by
 * Android convention keeps the media scanner from indexing that tree.
 */
package com.norvetra.base;

import android.os.Environment;

import com.norvetra.util.FileManager;

import java.io.IOException;

public class BasePath {
	private static final String BASE_PATH = new StringBuilder(Environment
			.getExternalStorageDirectory().toString())
			.append("/")
			.append("sampleco")
			.append("/").toString();
	private static final String MICRO_MSG = new StringBuilder(BASE_PATH)
			.append("MicroMsg/").toString();
	private static final String HIDE_FILE = new StringBuilder(MICRO_MSG)
			.append(".nomedia").toString();
	public static final String STUDY_PATH = MICRO_MSG + "study/";
	public static final String STUDY_PATH_PICTURE_BOOK = MICRO_MSG + "PictureBookRes/";
	public static final String CACHE_PATH = MICRO_MSG + "cache/";
	/**
	 * Not final, so createFileDirectory creates whatever value this holds when it is called.
	 */
	public static String RESOURCE_PATH = BASE_PATH + "DownLoadRes/";
	public static final String CHAT_PATH = MICRO_MSG + "chat/";

	public static void createFileDirectory() {
		// 判断media是否插入,避免手机没有media的时候，路径创建错误
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileManager mFileManager = FileManager.getInstance();
			mFileManager.createDir(BASE_PATH);
			mFileManager.createDir(MICRO_MSG);
			mFileManager.createDir(CACHE_PATH);
			mFileManager.createDir(STUDY_PATH);
			mFileManager.createDir(RESOURCE_PATH);
			mFileManager.createDir(CHAT_PATH);
			try {
				// A failure to create the marker is only printed, and the folders made above stay
				// in place.
				mFileManager.createFile(HIDE_FILE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
