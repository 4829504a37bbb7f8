package com.norvetra.activity.more.favorite;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture as the browsers show it: a small and a big version (URL or local path).
 */
public class BaseImage implements Parcelable {

	public static final Creator<BaseImage> CREATOR = new Creator<BaseImage>() {
		@Override
		public BaseImage createFromParcel(Parcel in) {
			return new BaseImage(in);
		}

		@Override
		public BaseImage[] newArray(int size) {
			return new BaseImage[size];
		}
	};

	private int id;
	private String smallImage;
	private String bigImage;
	private String createTime;
	private int width;
	private int height;

	public BaseImage() {

	}

	public BaseImage(Parcel in) {
		id = in.readInt();
		smallImage = in.readString();
		bigImage = in.readString();
		createTime = in.readString();
		width = in.readInt();
		height = in.readInt();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public String getBigImage() {
		return bigImage;
	}

	public void setBigImage(String bigImage) {
		this.bigImage = bigImage;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(smallImage);
		out.writeString(bigImage);
		out.writeString(createTime);
		out.writeInt(width);
		out.writeInt(height);
	}
}
