/*
 * A Parcelable holding a post's video: the thumbnail path, the video path and its duration, all as
 * strings. It travels inside DynamicItem's parcel, and its Parcel constructor reads the three
 * strings in the same order writeToParcel writes them.
 */
package com.norvetra.friendcircle.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 动态视频：缩略图、视频地址（本地路径或URL）、时长
 */
public class DynamicVideo implements Parcelable {

	public static final Creator<DynamicVideo> CREATOR = new Creator<DynamicVideo>() {
		@Override
		public DynamicVideo createFromParcel(Parcel in) {
			return new DynamicVideo(in);
		}

		@Override
		public DynamicVideo[] newArray(int size) {
			return new DynamicVideo[size];
		}
	};

	private String thumbPath;
	private String path;
	private String duration;

	/**
	 * An empty video whose three fields stay null until set.
	 */
	public DynamicVideo() {

	}

	/**
	 * The order is thumbPath, path, duration. It must match writeToParcel, or the values are
	 * swapped.
	 */
	public DynamicVideo(Parcel in) {
		thumbPath = in.readString();
		path = in.readString();
		duration = in.readString();
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(thumbPath);
		out.writeString(path);
		out.writeString(duration);
	}
}
