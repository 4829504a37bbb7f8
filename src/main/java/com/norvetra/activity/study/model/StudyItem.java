/*
 * A catalogue entry with plain accessors, usable wherever a MusicItem is expected and passable
 * between components as a Parcelable. writeToParcel and the Parcel constructor move its nine
 * fields in one fixed order. The platform calls CREATOR to rebuild an item, or an array of them,
 * from that stream.
 */
package com.norvetra.activity.study.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ihimee.chs.MusicItem;

/**
 * One row of the study catalogue. fileType: 0 video, 1 audio, 2 category, 3 web page, 4 picture
 * book, 5 class title. The id is a numeric string.
 */
public class StudyItem implements MusicItem, Parcelable {

	/**
	 * Id, title, URL and duration back the four getters marked as overrides, which the MusicItem
	 * interface asks for.
	 */
	private String id;
	private String title;
	private int fileType;
	private String urlPath;
	private String imageUrl;
	private String duration;
	private int newCount;
	private String desc;
	/**
	 * Last download percent shown for this item.
	 */
	private int progress;

	public StudyItem() {
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	@Override
	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them.
	 */
	protected StudyItem(Parcel in) {
		id = in.readString();
		title = in.readString();
		fileType = in.readInt();
		urlPath = in.readString();
		imageUrl = in.readString();
		duration = in.readString();
		newCount = in.readInt();
		desc = in.readString();
		progress = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A new field must be written here and read in the Parcel constructor at the same place in
		// the sequence, or every later field is read from the wrong bytes: an int written here
		// alone after title would make the constructor read it as urlPath.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeInt(fileType);
		dest.writeString(urlPath);
		dest.writeString(imageUrl);
		dest.writeString(duration);
		dest.writeInt(newCount);
		dest.writeString(desc);
		// progress travels with the item, so a download percent set before parcelling is still
		// there after the item is rebuilt.
		dest.writeInt(progress);
	}

	public static final Parcelable.Creator<StudyItem> CREATOR = new Creator<StudyItem>() {
		@Override
		public StudyItem createFromParcel(Parcel source) {
			return new StudyItem(source);
		}

		@Override
		public StudyItem[] newArray(int size) {
			return new StudyItem[size];
		}
	};
}
