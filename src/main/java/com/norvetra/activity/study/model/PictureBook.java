/*
 * Holds a picture book's share url, background audio url and list of picture items, and lets it
 * pass between Android components as a Parcelable.
 */
package com.norvetra.activity.study.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PictureBook implements Parcelable {

	private String ShareUrl;	//分享URL
	private String AudioUrl;	//背景音乐
	private List<PictureItem> Content;
	

	public String getShareUrl() {
		return ShareUrl;
	}


	public void setShareUrl(String shareUrl) {
		ShareUrl = shareUrl;
	}


	public String getAudioUrl() {
		return AudioUrl;
	}


	public void setAudioUrl(String audioUrl) {
		AudioUrl = audioUrl;
	}


	public List<PictureItem> getContent() {
		return Content;
	}


	public void setContent(List<PictureItem> content) {
		Content = content;
	}



	@Override
	public int describeContents() {
		return 0;
	}


	public PictureBook() {
	}


	/**
	 * Reads fields in exactly the order writeToParcel writes them: two strings, then the typed
	 * item list. Changing one order without the other corrupts the data.
	 */
	protected PictureBook(Parcel in) {
		ShareUrl = in.readString();
		AudioUrl = in.readString();
		Content = in.createTypedArrayList(PictureItem.CREATOR);
	}




	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ShareUrl);
		dest.writeString(AudioUrl);
		dest.writeTypedList(Content);
	}


	/**
	 * Parcel uses this to rebuild instances through the protected constructor.
	 */
	public static final Parcelable.Creator<PictureBook> CREATOR = new Creator<PictureBook>() {
		@Override
		public PictureBook createFromParcel(Parcel source) {return new PictureBook(source);}


		@Override
		public PictureBook[] newArray(int size) {
			return new PictureBook[size];
		}
	};
}
