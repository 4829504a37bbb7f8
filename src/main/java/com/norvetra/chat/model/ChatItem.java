/*
 * A mutable message record with one get and set pair per field, carrying both a local row id and a
 * chat id. ChatCache inserts items into ChatTable and stores the returned row id back into id,
 * while chatID is the key it checks to skip messages already stored.
 */
package com.norvetra.chat.model;

/**
 * One chat message, as stored in ChatTable and shown by ChatAdapter.
 */
public class ChatItem {

	/**
	 * Local row id; zero until ChatCache.insertChatItem or insertChatList sets it from the
	 * insert's row id, narrowed from long to int.
	 */
	private int id;
	/**
	 * Chat id; messages not yet on the server get one from ChatCache.getLocalMinChatId, which is
	 * below both 0 and the stored minimum: when getMinLocationId returns 5 it gives -1, when it
	 * returns -3 it gives -4.
	 */
	private int chatID;
	private String senderID;
	private String receiverID;
	private String content;
	private String date;
	private int fileType;
	private String path;
	private int duration;
	private int sendType;
	private boolean timeShow;
	private int imageWidth;
	private int imageHeight;
	private String smallImage;
	// 未读，收到的语音在播放前为未读
	private boolean unRead = true;
	private int recallChatID;
	private String senderAvatar;

	public ChatItem() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getChatID() {
		return chatID;
	}

	public void setChatID(int chatID) {
		this.chatID = chatID;
	}

	public String getSenderID() {
		return senderID;
	}

	public void setSenderID(String senderID) {
		this.senderID = senderID;
	}

	public String getReceiverID() {
		return receiverID;
	}

	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	public boolean isTimeShow() {
		return timeShow;
	}

	public void setTimeShow(boolean timeShow) {
		this.timeShow = timeShow;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public boolean isUnRead() {
		return unRead;
	}

	public void setUnRead(boolean unRead) {
		this.unRead = unRead;
	}

	public int getRecallChatID() {
		return recallChatID;
	}

	public void setRecallChatID(int recallChatID) {
		this.recallChatID = recallChatID;
	}

	public String getSenderAvatar() {
		return senderAvatar;
	}

	public void setSenderAvatar(String senderAvatar) {
		this.senderAvatar = senderAvatar;
	}
}
