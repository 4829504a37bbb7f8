/*
 * Builds a LoginModel from the login reply: on ResultCode 1 it copies the key and app settings
 * from Result and a MyPerson from its UserInfo, on 0 it keeps ErrorInfo, and any exception yields
 * null.
 */
package com.norvetra.http;

import com.norvetra.base.model.MyPerson;
import com.norvetra.login.model.LoginModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login
 * 
 */
public class LoginParse {

	public static LoginModel loginValidate(JSONObject jsonObject) {
		LoginModel model = null;
		try {
			// getInt makes ResultCode required, so a reply without it returns null.
			int resultCode = jsonObject.getInt("ResultCode");
			model = new LoginModel();
			if (resultCode == 1) {
				model.setCode(resultCode);
				JSONObject jsonObj = jsonObject.getJSONObject("Result");
				model.setKey(jsonObj.optString("Key"));
				model.setAppTitle(jsonObj.optString("AppName"));
				model.setLogoUrl(jsonObj.optString("LogoUrl"));
				model.setInviteDesc(jsonObj.optString("InviteInfo"));
				model.setInviteUrl(jsonObj.optString("InviteUrl"));
				// A missing UserInfo gives null here and the next call throws, so the method
				// returns null.
				JSONObject userJSONObj = jsonObj.optJSONObject("UserInfo");
				MyPerson person = new MyPerson();
				person.setId(userJSONObj.optString("UserId"));
				person.setUserName(userJSONObj.optString("UserName"));
				person.setNickName(userJSONObj.optString("NickName"));
				person.setAvatar(userJSONObj.optString("Avatar"));
				person.setBirthday(userJSONObj.optString("Birthday"));
				person.setTeacher(userJSONObj.optInt("UserType") == 1);
				int isShowPicture = jsonObj.optInt("DrawBookFlag");			//为1时显示，否则不显示
				person.setShowPicture(isShowPicture == 1 ?  true : false);
				model.setPerson(person);
				JSONArray array = jsonObj.getJSONArray("ClassInfo");
				// ClassInfo is required and kept as its JSON text, not parsed into items.
				person.setClassList(array.toString());
			} else if (resultCode == 0) {
				model.setErrorInfo(jsonObject.optString("ErrorInfo"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			model = null;
		}

		return model;
	}
}
