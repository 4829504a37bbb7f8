/*
 * Parcelable record of one media file (id, file path, thumbnail path and duration) with accessors
 * and the file name taken from the path.
 */
package com.norvetra.util.imageselect;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One picked image or video. duration is in milliseconds, as MediaStore gives it.
 */
public class FileItem implements Parcelable {

	public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
		@Override
		public FileItem createFromParcel(Parcel in) {
			return new FileItem(in);
		}

		@Override
		public FileItem[] newArray(int size) {
			return new FileItem[size];
		}
	};

	private int id;
	private String path;
	private String thumbnailPath;
	private int duration;

	public FileItem() {

	}

	/**
	 * Reads in the order writeToParcel writes: id, path, thumbnail path, duration. A new field has
	 * to be added to both places in step.
	 */
	public FileItem(Parcel in) {
		id = in.readInt();
		path = in.readString();
		thumbnailPath = in.readString();
		duration = in.readInt();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * 文件名
	 */
	public String getFileName() {
		// Returns the last segment of the path, for example "b.jpg" for "/a/b.jpg", or null while
		// no path is set.
		return path == null ? null : new File(path).getName();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(path);
		dest.writeString(thumbnailPath);
		dest.writeInt(duration);
	}
}
