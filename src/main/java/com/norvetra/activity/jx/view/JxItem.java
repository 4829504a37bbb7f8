package com.norvetra.activity.jx.view;

/**
 * One entry of the Jx tab: title, function type (notice.FunctionType), link, icon and unread count.
 */
public class JxItem {

	private String title;
	private int type;
	private String url;
	private int lastId;
	private String imageURL;
	private int messageNum;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLastId(int lastId) {
		this.lastId = lastId;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public int getMessageNum() {
		return messageNum;
	}

	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}
}
