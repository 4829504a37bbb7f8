package com.norvetra.util.imageselect;

/**
 * What SelectPhotoActivity picks (extra select_type).
 */
public enum SelectType {

	IMAGE(1), // 图片
	VIDEO(2), // 视频
	;

	public int value;

	SelectType(int value) {
		this.value = value;
	}

};
