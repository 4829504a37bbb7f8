/*
 * A class heading with its contacts, parcelled as name, id and then the typed LinkItem list, which
 * LinkItem.CREATOR rebuilds item by item.
 */
package com.norvetra.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One class of the chat list with its contacts.
 */
public class LinkGroupItem implements Parcelable {

	public static final Creator<LinkGroupItem> CREATOR = new Creator<LinkGroupItem>() {
		@Override
		public LinkGroupItem createFromParcel(Parcel in) {
			return new LinkGroupItem(in);
		}

		@Override
		public LinkGroupItem[] newArray(int size) {
			return new LinkGroupItem[size];
		}
	};

	private String className;
	private String id;
	/**
	 * Created empty here so the Parcel constructor has a list for readTypedList to fill, and a new
	 * group returns an empty list rather than null.
	 */
	private ArrayList<LinkItem> linkList = new ArrayList<LinkItem>();

	public LinkGroupItem() {

	}

	public LinkGroupItem(Parcel in) {
		className = in.readString();
		id = in.readString();
		in.readTypedList(linkList, LinkItem.CREATOR);
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<LinkItem> getLinkList() {
		return linkList;
	}

	public void setLinkList(ArrayList<LinkItem> linkList) {
		this.linkList = linkList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(className);
		dest.writeString(id);
		// Must stay last, matching the read order in the Parcel constructor.
		dest.writeTypedList(linkList);
	}
}
