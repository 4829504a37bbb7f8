/*
 * A contact row with its last message, carried between components as a Parcelable. writeToParcel
 * and the Parcel constructor move its eight fields in one order, five strings then three ints, and
 * CREATOR rebuilds items or arrays from that stream.
 */
package com.norvetra.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One contact of the chat list, with the last message of the conversation. Passed between the chat
 * screens as a Parcelable and cached as JSON by MainActivityCache.
 */
public class LinkItem implements Parcelable {

	/**
	 * Also handed to readTypedList by LinkGroupItem, which rebuilds each contact of a group
	 * through it.
	 */
	public static final Creator<LinkItem> CREATOR = new Creator<LinkItem>() {
		@Override
		public LinkItem createFromParcel(Parcel in) {
			return new LinkItem(in);
		}

		@Override
		public LinkItem[] newArray(int size) {
			return new LinkItem[size];
		}
	};

	private String userId;
	private String userName;
	private String avatar;
	private String date;
	private String content;
	private int fileType;
	private int lastId;
	private int chatStyle;

	public LinkItem() {

	}

	/**
	 * Reads must follow writeToParcel exactly: userId, userName, avatar, date, content, then
	 * fileType, lastId and chatStyle; reading an int where a string was written shifts every later
	 * field.
	 */
	public LinkItem(Parcel in) {
		userId = in.readString();
		userName = in.readString();
		avatar = in.readString();
		date = in.readString();
		content = in.readString();
		fileType = in.readInt();
		lastId = in.readInt();
		chatStyle = in.readInt();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getLastId() {
		return lastId;
	}

	public void setLastId(int lastId) {
		this.lastId = lastId;
	}

	public int getChatStyle() {
		return chatStyle;
	}

	public void setChatStyle(int chatStyle) {
		this.chatStyle = chatStyle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A new field must be added here and in the Parcel constructor at the same position.
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeString(avatar);
		dest.writeString(date);
		dest.writeString(content);
		dest.writeInt(fileType);
		dest.writeInt(lastId);
		dest.writeInt(chatStyle);
	}
}
