/*
 * Parcelable record of a folder's id, name and file list. Files are appended with addFile and are
 * written and read back as a typed list of FileItem.
 */
package com.norvetra.util.imageselect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One MediaStore bucket (folder) and its files. Parcelable so a recreated grid can have it back
 * from its arguments.
 */
public class FolderInfo implements Parcelable {

	public static final Creator<FolderInfo> CREATOR = new Creator<FolderInfo>() {
		@Override
		public FolderInfo createFromParcel(Parcel in) {
			return new FolderInfo(in);
		}

		@Override
		public FolderInfo[] newArray(int size) {
			return new FolderInfo[size];
		}
	};

	private int id;
	private String name;
	private ArrayList<FileItem> fileList = new ArrayList<FileItem>();

	public FolderInfo(int bucketId, String name) {
		this.id = bucketId;
		this.name = name;
	}

	public FolderInfo(Parcel in) {
		id = in.readInt();
		name = in.readString();
		// readTypedList fills the list made by the field initialiser, which runs before this body.
		// It is read after id and name, matching writeToParcel.
		in.readTypedList(fileList, FileItem.CREATOR);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void addFile(FileItem item) {
		fileList.add(item);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<FileItem> getFileList() {
		return fileList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeTypedList(fileList);
	}
}
