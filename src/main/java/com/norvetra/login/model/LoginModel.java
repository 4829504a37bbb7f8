/*
 * Holds the parsed login reply. It extends BaseModel, so it also carries the result code and error
 * text. Besides the session key and the signed-in MyPerson, it carries the app title, logo URL and
 * invite text and URL, the same four kinds of values AppConfigUtil stores.
 */
package com.norvetra.login.model;

import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.MyPerson;

/**
 * The login reply: the session key, the app's name, logo and invite, and the person.
 */
public class LoginModel extends BaseModel {

	private String key;
	private String appTitle;
	private String logoUrl;
	private String inviteDesc;
	private String inviteUrl;
	private MyPerson person;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getInviteDesc() {
		return inviteDesc;
	}

	public void setInviteDesc(String inviteDesc) {
		this.inviteDesc = inviteDesc;
	}

	public String getInviteUrl() {
		return inviteUrl;
	}

	public void setInviteUrl(String inviteUrl) {
		this.inviteUrl = inviteUrl;
	}

	public MyPerson getPerson() {
		return person;
	}

	public void setPerson(MyPerson person) {
		this.person = person;
	}
}
