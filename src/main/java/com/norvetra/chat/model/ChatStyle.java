package com.norvetra.chat.model;

/**
 * Chat permission of a contact, compared with the server's MaySend.
 */
public enum ChatStyle {

	CHAT_DISIBLE(0), // 不能发送
	CHAT_JUST_TEXT(1), // 只能发文字
	CHAT_ALL(2), // 全部
	;

	public int value;

	ChatStyle(int value) {
		this.value = value;
	}

};
