/*
 * Holds a user's profile and passes it between Android components as a Parcelable. The parcel
 * constructor and writeToParcel read and write the same eight fields in the same order, with
 * booleans carried as ints. Class membership is kept as one raw string and parsed again on each
 * getClassList call, which accepts a JSON array, a single id or a comma-separated list.
 */
package com.norvetra.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPerson implements Parcelable{

	public static final Creator<MyPerson> CREATOR = new Creator<MyPerson>() {
		@Override
		public MyPerson createFromParcel(Parcel in) {
			return new MyPerson(in);
		}

		@Override
		public MyPerson[] newArray(int size) {
			return new MyPerson[size];
		}
	};

	private String id;
	private String nickName;
	private String userName;
	private String avatar;
	private String birthday;
	private String classList;
	/**
	 * Starts true, so an instance built with the no-argument constructor counts as a teacher until
	 * setTeacher changes it.
	 */
	private boolean isTeacher = true;
	private boolean showPicture;

	public MyPerson() {

	}

	public MyPerson(Parcel in) {

		id = in.readString();
		nickName = in.readString();
		userName = in.readString();
		avatar = in.readString();
		birthday = in.readString();
		classList = in.readString();
		isTeacher = in.readInt() == 1;
		showPicture = in.readInt() == 1;
	}

	public boolean isShowPicture() {
		return showPicture;
	}

	public void setShowPicture(boolean showPicture) {
		this.showPicture = showPicture;
	}

	public boolean isTeacher() {
		return isTeacher;
	}

	public void setTeacher(boolean isTeacher) {
		this.isTeacher = isTeacher;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * Builds a new list on every call, so changing the returned list does not touch the stored
	 * string.
	 */
	public ArrayList<ClassItem> getClassList() {
		ArrayList<ClassItem> mList = new ArrayList<ClassItem>();
		try {
			JSONArray jsonArray = new JSONArray(classList);
			for (int i = 0; i < jsonArray.length(); i++) {
				ClassItem item = new ClassItem();
				JSONObject classObject = jsonArray.getJSONObject(i);
				// optString gives an empty string when Id or Name is missing from an entry.
				item.setId(classObject.optString("Id"));
				item.setName(classObject.optString("Name"));
				mList.add(item);
			}
		} catch (Exception e) {
			// not a JSON array: treat as a single id or a comma-separated id list
			if (!classList.contains(",")) {
				// A lone id such as "12" becomes one item whose id and name are both 12.
				ClassItem item = new ClassItem();
				item.setId(classList);
				item.setName(classList);
				mList.add(item);
			} else {
				// "12,15" gives ids 12 and 15, each named by wrapping the id in the fixed label;
				// "12,,15" would also add an item with an empty id, since split keeps inner empty
				// pieces.
				String[] list = classList.split(",");
				for (int i = 0; i < list.length; i++) {
					ClassItem item = new ClassItem();
					item.setId(list[i]);
					item.setName("班级编号(" + list[i] + ")");
					mList.add(item);
				}
			}
		}
		return mList;
	}
	
	public String getClassStr(){
		return classList;
	}

	public void setClassList(String classJSONArray) {
		this.classList = classJSONArray;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must stay in step with the Parcel constructor; a new field has to be added
	 * to both at the same position.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(nickName);
		out.writeString(userName);
		out.writeString(avatar);
		out.writeString(birthday);
		out.writeString(classList);
		out.writeInt(isTeacher ? 1 : 0);
		out.writeInt(showPicture ? 1 : 0);
	}
}
