package com.norvetra.chat.model;

public enum ChatFileType {

	/**
	 * These values are compared against ChatItem.getFileType(). An int with no match is rendered
	 * as unknown.
	 */
	CHAT_TEXT(0), // 文本聊天
	CHAT_SOUND(1), // 声音
	CHAT_PHOTO(2), // 照片
	CHAT_VIDEO(3), CHAT_SOUND_IMAGE(4), // 声音+ 图片
	CHAT_IMAGE_TASK(5), //拍照答题
	RECALL_MESSAGE(6), //撤回消息
	;

	public int value;

	ChatFileType(int value) {
		this.value = value;
	}

};
