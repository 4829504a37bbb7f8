/*
 * Holds one friend-circle post and carries it between Android components as a Parcelable. The
 * Parcel constructor reads the fields back in exactly the order writeToParcel writes them: the two
 * ints, eight strings, the type int, the share URL, then the image list, the optional video and
 * the comment list. Both lists are created with the object, so the Parcel constructor can fill
 * them directly and their getters return a list even before anything is added.
 */
package com.norvetra.friendcircle.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvetra.activity.more.favorite.BaseImage;

import java.util.ArrayList;

/**
 * 好友圈动态。id为负数表示本地未上传的动态
 */
public class DynamicItem implements Parcelable {

	/**
	 * Android rebuilds a post through this creator, which hands the Parcel to the Parcel
	 * constructor; newArray only sizes an array of nulls.
	 */
	public static final Creator<DynamicItem> CREATOR = new Creator<DynamicItem>() {
		@Override
		public DynamicItem createFromParcel(Parcel in) {
			return new DynamicItem(in);
		}

		@Override
		public DynamicItem[] newArray(int size) {
			return new DynamicItem[size];
		}
	};

	private int dynamicID;
	private int userID;
	private String nickName;
	private String userHeadURL;
	private String content;
	private String voiceURL;
	private String voiceDuration;
	private String createLocation;
	private String createTime;
	private String visibleRange; // 可见的班级 1,2,3
	private int type; // DynamicType
	private String shareUrl;
	// The editors never set these lists, so they start empty rather than null.
	private ArrayList<BaseImage> imagesURL = new ArrayList<BaseImage>();
	private DynamicVideo videoItem;
	private ArrayList<DynamicComment> comments = new ArrayList<DynamicComment>();

	public DynamicItem() {

	}

	/**
	 * Reads fields in the same sequence writeToParcel writes them. A field added, removed or moved
	 * in one method must change the same way in the other, or every later value is read from the
	 * wrong position.
	 */
	public DynamicItem(Parcel in) {
		dynamicID = in.readInt();
		userID = in.readInt();
		nickName = in.readString();
		userHeadURL = in.readString();
		content = in.readString();
		voiceURL = in.readString();
		voiceDuration = in.readString();
		createLocation = in.readString();
		createTime = in.readString();
		visibleRange = in.readString();
		type = in.readInt();
		shareUrl = in.readString();
		// Fills the list the field already holds, using BaseImage's creator for each element.
		in.readTypedList(imagesURL, BaseImage.CREATOR);
		// The class loader lets the stored DynamicVideo class be found. A null written by
		// writeParcelable comes back as null, so a post without a video keeps videoItem null.
		videoItem = in.readParcelable(DynamicVideo.class.getClassLoader());
		in.readTypedList(comments, DynamicComment.CREATOR);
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

	public String getCreateLocation() {
		return createLocation;
	}

	public void setCreateLocation(String createLocation) {
		this.createLocation = createLocation;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getVisibleRange() {
		return visibleRange;
	}

	public void setVisibleRange(String visibleRange) {
		this.visibleRange = visibleRange;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public ArrayList<BaseImage> getImagesURL() {
		return imagesURL;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes the caller makes to it show in
	 * this post.
	 */
	public void setImagesURL(ArrayList<BaseImage> imagesURL) {
		this.imagesURL = imagesURL;
	}

	public DynamicVideo getVideoItem() {
		return videoItem;
	}

	public void setVideoItem(DynamicVideo videoItem) {
		this.videoItem = videoItem;
	}

	public ArrayList<DynamicComment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<DynamicComment> comments) {
		this.comments = comments;
	}

	/**
	 * Zero, since the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(dynamicID);
		out.writeInt(userID);
		out.writeString(nickName);
		out.writeString(userHeadURL);
		out.writeString(content);
		out.writeString(voiceURL);
		out.writeString(voiceDuration);
		out.writeString(createLocation);
		out.writeString(createTime);
		out.writeString(visibleRange);
		out.writeInt(type);
		out.writeString(shareUrl);
		out.writeTypedList(imagesURL);
		// The flags given to this call are passed on to the nested video.
		out.writeParcelable(videoItem, flags);
		out.writeTypedList(comments);
	}
}
