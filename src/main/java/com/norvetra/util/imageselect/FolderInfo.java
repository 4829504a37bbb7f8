package com.norvetra.util.imageselect;

import java.util.ArrayList;

/**
 * One MediaStore bucket (folder) and its files.
 */
public class FolderInfo {

	private int id;
	private String name;
	private ArrayList<FileItem> fileList = new ArrayList<FileItem>();

	public FolderInfo(int bucketId, String name) {
		this.id = bucketId;
		this.name = name;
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

	public ArrayList<FileItem> getFileList() {
		return fileList;
	}
}
