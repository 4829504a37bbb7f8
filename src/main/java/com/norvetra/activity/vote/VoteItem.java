/*
 * A vote record moved between screens as a Parcelable: writeToParcel and the Parcel constructor
 * carry its eight fields in the same order, and CREATOR rebuilds single items or arrays from that
 * stream. The rest are plain accessors.
 */
package com.norvetra.activity.vote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One vote of the vote list, passed to VoteDetailsActivity under the "VoteItem" extra.
 */
public class VoteItem implements Parcelable {

	/**
	 * The platform looks up this static field by name when unparcelling, so it must stay public,
	 * static and named CREATOR.
	 */
	public static final Creator<VoteItem> CREATOR = new Creator<VoteItem>() {
		@Override
		public VoteItem createFromParcel(Parcel in) {
			return new VoteItem(in);
		}

		@Override
		public VoteItem[] newArray(int size) {
			return new VoteItem[size];
		}
	};

	private String id;
	private String title;
	private String imageUrl;
	private String content;
	private String desc;
	private String date;
	private int type;
	private String shareUrl;

	public VoteItem() {
	}

	public VoteItem(Parcel in) {
		id = in.readString();
		title = in.readString();
		imageUrl = in.readString();
		content = in.readString();
		desc = in.readString();
		date = in.readString();
		type = in.readInt();
		shareUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order here must match the Parcel constructor field by field: six strings, then the int
		// type, then shareUrl; swapping type with a neighbouring string would misread every field
		// after it.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(imageUrl);
		dest.writeString(content);
		dest.writeString(desc);
		dest.writeString(date);
		dest.writeInt(type);
		dest.writeString(shareUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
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
}
