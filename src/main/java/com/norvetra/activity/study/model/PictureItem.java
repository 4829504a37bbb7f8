package com.norvetra.activity.study.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of a picture book. Gson maps the JSON keys Photo, Text and Time to these fields. Time is
 * the page's start in the book's audio, in seconds.
 */
public class PictureItem implements Parcelable {

	private String Photo;	//页面图片URL
	private String Text;	//页面文字
	private float Time;		//开始时间(秒)

	public PictureItem() {
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public void setTime(float time) {
		Time = time;
	}

	/**
	 * The page's start time in milliseconds: 2.5 seconds gives 2500.
	 */
	public int getStartTime() {
		return Math.round(Time * 1000);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected PictureItem(Parcel in) {
		Photo = in.readString();
		Text = in.readString();
		Time = in.readFloat();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Photo);
		dest.writeString(Text);
		dest.writeFloat(Time);
	}

	public static final Parcelable.Creator<PictureItem> CREATOR = new Creator<PictureItem>() {
		@Override
		public PictureItem createFromParcel(Parcel source) {
			return new PictureItem(source);
		}

		@Override
		public PictureItem[] newArray(int size) {
			return new PictureItem[size];
		}
	};
}
