package com.norvetra.activity.study.model;

/**
 * A saved narration of a picture book. resId is the source book's id, time when it was saved
 * ("yy-MM-dd HH:mm").
 */
public class StudyPictureItem extends StudyItem {

	private int resId;
	private String time;

	public StudyPictureItem() {
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
