package com.norvetra.activity.more.favorite;

import java.util.ArrayList;

/**
 * One album of My album: the pictures saved on one day.
 */
public class AlbumItem {
	private String date;
	private ArrayList<BaseImage> folderData = new ArrayList<BaseImage>();

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ArrayList<BaseImage> getFolderData() {
		return folderData;
	}
}
