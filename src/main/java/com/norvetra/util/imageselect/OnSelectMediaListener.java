/*
 * Callbacks through which the picker fragments return chosen media or ask the hosting activity to
 * capture.
 */
package com.norvetra.util.imageselect;

import java.util.ArrayList;

public interface OnSelectMediaListener {
	void selectImageFinish(ArrayList<FileItem> imagePaths);
	void selectVideoFinish(FileItem fileItem);
	void imageCapture();
	void videoCapture();
}
