package com.norvetra.activity.study.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture book narrated by the user: the pages of the source book with the recorded audio.
 * ResID is the id of the source book.
 */
public class CPictureBook extends PictureBook {

	private String ResID;

	public CPictureBook() {
	}

	public void setResID(String resID) {
		ResID = resID;
	}

	protected CPictureBook(Parcel in) {
		super(in);
		ResID = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(ResID);
	}

	public static final Parcelable.Creator<CPictureBook> CREATOR = new Creator<CPictureBook>() {
		@Override
		public CPictureBook createFromParcel(Parcel source) {
			return new CPictureBook(source);
		}

		@Override
		public CPictureBook[] newArray(int size) {
			return new CPictureBook[size];
		}
	};
}
