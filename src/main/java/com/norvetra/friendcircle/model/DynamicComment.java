/*
 * Holds one comment on a post, with its author, content, voice URL and length, creation time, a
 * type code and the user it replies to. It implements Parcelable so it can travel in an Intent or
 * Bundle. The Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them: three ints, six Strings, two ints, then one String. Any field added to one side must be
 * added at the same position on the other.
 */
package com.norvetra.friendcircle.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 动态评论（文字、语音、点赞）
 */
public class DynamicComment implements Parcelable {

	/**
	 * Android uses this to rebuild comments, and arrays of them, from a Parcel.
	 */
	public static final Creator<DynamicComment> CREATOR = new Creator<DynamicComment>() {
		@Override
		public DynamicComment createFromParcel(Parcel in) {
			return new DynamicComment(in);
		}

		@Override
		public DynamicComment[] newArray(int size) {
			return new DynamicComment[size];
		}
	};

	private int commentID;
	private int dynamicID;
	private int userID;
	private String nickName;
	private String userHeadURL;
	private String content;
	private String voiceURL;
	private String voiceDuration;
	private String createTime;
	private int type;
	private int replyUserId;
	private String replyUserName;

	public DynamicComment() {

	}

	/**
	 * A Parcel has no field names, so each read takes the next value; swapping two reads of the
	 * same kind silently swaps their values.
	 */
	public DynamicComment(Parcel in) {
		commentID = in.readInt();
		dynamicID = in.readInt();
		userID = in.readInt();
		nickName = in.readString();
		userHeadURL = in.readString();
		content = in.readString();
		voiceURL = in.readString();
		voiceDuration = in.readString();
		createTime = in.readString();
		type = in.readInt();
		replyUserId = in.readInt();
		replyUserName = in.readString();
	}

	public int getCommentID() {
		return commentID;
	}

	public void setCommentID(int commentID) {
		this.commentID = commentID;
	}

	public int getDynamicID() {
		return dynamicID;
	}

	public void setDynamicID(int dynamicID) {
		this.dynamicID = dynamicID;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserHeadURL() {
		return userHeadURL;
	}

	public void setUserHeadURL(String userHeadURL) {
		this.userHeadURL = userHeadURL;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVoiceURL() {
		return voiceURL;
	}

	public void setVoiceURL(String voiceURL) {
		this.voiceURL = voiceURL;
	}

	public String getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(String voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(int replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writes follow the Parcel constructor's read order one for one.
		out.writeInt(commentID);
		out.writeInt(dynamicID);
		out.writeInt(userID);
		out.writeString(nickName);
		out.writeString(userHeadURL);
		out.writeString(content);
		out.writeString(voiceURL);
		out.writeString(voiceDuration);
		out.writeString(createTime);
		out.writeInt(type);
		out.writeInt(replyUserId);
		out.writeString(replyUserName);
	}
}
