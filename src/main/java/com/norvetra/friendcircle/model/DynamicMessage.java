/*
 * A read-only record of one unread notice. msgType, desc and photoPath describe the post the
 * notice is about, while headImage, nickName, time, type, content and the voice fields describe
 * who reacted and how. Only getters are declared, and no code here assigns the fields.
 */
package com.norvetra.friendcircle.model;

/**
 * 未读新消息：别人对我的动态的评论或点赞
 */
public class DynamicMessage {

	private int msgType; // 动态的类型 DynamicType
	private String desc; // 文本动态的内容
	private String photoPath; // 动态的预览图
	private String headImage;
	private String nickName;
	private String time;
	private int type; // 评论的类型 CommentType
	private String content;
	private String voiceDuration;
	private String voicePath;

	public int getMsgType() {
		return msgType;
	}

	public String getDesc() {
		return desc;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getNickName() {
		return nickName;
	}

	public String getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getVoiceDuration() {
		return voiceDuration;
	}

	public String getVoicePath() {
		return voicePath;
	}
}
