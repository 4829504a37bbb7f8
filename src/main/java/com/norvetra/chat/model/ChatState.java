package com.norvetra.chat.model;

/**
 * Send state of a message, kept locally in the send_type column.
 */
public enum ChatState {

	PROGRESS(0), // 发送中
	SUCCESS(1), // 发送成功
	FAIL(2), // 发送失败
	;

	public int value;

	ChatState(int value) {
		this.value = value;
	}

};
