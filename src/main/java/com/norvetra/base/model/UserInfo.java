/*
 * Holds one account's login data with plain accessors, plus two derived reads: isTeacher turns the
 * stored int into a flag, and getClassId turns the stored class list JSON into a comma-separated
 * id string.
 */
package com.norvetra.base.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One saved account: a row of the login_user table.
 */
public class UserInfo {

	private String userName;
	private String password;
	private String nickName;
	private String avatar;
	private boolean lastLogin;
	private String userId;
	/**
	 * Raw JSON text, parsed anew on each getClassId call; nothing derived from it is cached.
	 */
	private String classList;
	private int lastId;
	private int firstId;
	private String key;
	private String brithday;
	private int teacher;
	private boolean showPicture;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(boolean lastLogin) {
		this.lastLogin = lastLogin;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The ClassInfo JSON text of the login reply: [{"Id":..,"Name":..},..].
	 */
	public String getClassList() {
		return classList;
	}

	public void setClassList(String classList) {
		this.classList = classList;
	}

	/**
	 * The class ids of the class list joined with ",", the push tags: [{"Id":"3"},{"Id":"5"}] gives "3,5".
	 */
	public String getClassId() {
		// Parses classList as an array and appends each object's Id, putting a comma before every
		// entry but the first; [] gives "", and an object without Id adds an empty entry, so
		// [{"Id":"3"},{}] gives "3,".
		StringBuilder sb = new StringBuilder();
		try {
			JSONArray array = new JSONArray(classList);
			for (int i = 0; i < array.length(); i++) {
				JSONObject classObject = array.getJSONObject(i);
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(classObject.optString("Id"));
			}
		} catch (Exception e) {
			// not a JSON array: already the id list
			return classList == null ? "" : classList;
		}
		// Reached only when every element parsed as an object; a non-object element makes
		// getJSONObject throw and falls to the catch.
		return sb.toString();
	}

	public int getLastId() {
		return lastId;
	}

	public void setLastId(int lastId) {
		this.lastId = lastId;
	}

	public int getFirstId() {
		return firstId;
	}

	public void setFirstId(int firstId) {
		this.firstId = firstId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getBrithday() {
		return brithday;
	}

	public void setBrithday(String brithday) {
		this.brithday = brithday;
	}

	public boolean isTeacher() {
		// Only the value 1 counts; 0, 2 or any other stored value reads as not a teacher.
		return teacher == 1;
	}

	/**
	 * 1 for a teacher.
	 */
	public void setTeacher(int teacher) {
		this.teacher = teacher;
	}

	public boolean showPicture() {
		return showPicture;
	}

	public void setShowPicture(boolean showPicture) {
		this.showPicture = showPicture;
	}
}
