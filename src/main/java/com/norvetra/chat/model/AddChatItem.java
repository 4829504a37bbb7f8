package com.norvetra.chat.model;

/**
 * One receiver of a sent message and the chat id the server gave it.
 */
public class AddChatItem {

	private String userId;
	private int chatId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getChatId() {
		return chatId;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}
}
