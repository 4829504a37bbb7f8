/*
 * Parses two server replies into list models: parseJxItem reads Result as an array of groups, each
 * an array of JxItem entries, and getChatList reads class groups, each holding a list of contacts.
 * They differ on failure: parseJxItem never returns null and ignores ResultCode, while getChatList
 * returns null on any exception.
 */
package com.norvetra.http;

import com.norvetra.activity.jx.view.JxItem;
import com.norvetra.base.model.BaseList;
import com.norvetra.chat.model.LinkGroupItem;
import com.norvetra.chat.model.LinkItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JxItem 分组与联系人列表解析
 * 
 */
public class JxParse {

	public static ArrayList<ArrayList<JxItem>> parseJxItem(JSONObject jsonObject) {
		ArrayList<ArrayList<JxItem>> groupList = new ArrayList<ArrayList<JxItem>>();
		try {
			JSONArray array = jsonObject.getJSONArray("Result");
			// A JSONException stops parsing but keeps the groups finished so far; the group being
			// read is lost, since it is added only after its inner loop.
			for (int i = 0; i < array.length(); i++) {
				JSONArray jsonArray = array.getJSONArray(i);
				ArrayList<JxItem> jxArray = new ArrayList<JxItem>();
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObj = jsonArray.getJSONObject(j);
					JxItem item = new JxItem();
					item.setTitle(jsonObj.optString("Title"));
					item.setType(jsonObj.optInt("Type"));
					item.setUrl(jsonObj.optString("Url"));
					item.setLastId(jsonObj.optInt("LastId"));
					item.setImageURL(jsonObj.optString("Image"));
					item.setMessageNum(jsonObj.optInt("New"));

					jxArray.add(item);
				}
				groupList.add(jxArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return groupList;
	}

	public static BaseList<LinkGroupItem> getChatList(JSONObject jsonObject) {
		BaseList<LinkGroupItem> model = null;
		try {
			int resultCode = jsonObject.optInt("ResultCode");
			model = new BaseList<LinkGroupItem>();
			// Unlike ChatParse, the code is stored for every ResultCode, not only on success.
			model.setCode(resultCode);
			if (resultCode == 1) {
				JSONObject object = jsonObject.getJSONObject("Result");
				JSONArray array = object.getJSONArray("List");
				ArrayList<LinkGroupItem> datas = new ArrayList<LinkGroupItem>();
				int n = array.length();
				for (int i = 0; i < n; i++) {
					JSONObject jsonClassObj = array.getJSONObject(i);
					LinkGroupItem item = new LinkGroupItem();
					item.setClassName(jsonClassObj.optString("ClassName"));
					item.setId(jsonClassObj.optString("ClassId"));
					
					// getJSONArray makes UserList required: one class without it turns the whole
					// result into null.
					JSONArray userArray = jsonClassObj.getJSONArray("UserList");
					ArrayList<LinkItem> users = new ArrayList<LinkItem>();
					
					for (int j = 0; j < userArray.length(); j++) {
						JSONObject jsonObj = userArray.getJSONObject(j);
						LinkItem linkItem = new LinkItem();
						linkItem.setLastId(jsonObj.optInt("LastId"));
						linkItem.setUserId(jsonObj.optString("UserId"));
						linkItem.setAvatar(jsonObj.optString("HeadImg"));
						linkItem.setUserName(jsonObj.optString("NickName"));
						linkItem.setDate(jsonObj.optString("LastTime"));
						linkItem.setContent(jsonObj.optString("Content"));
						linkItem.setFileType(jsonObj.optInt("ChatType"));
						// MaySend is stored as the chat style value.
						linkItem.setChatStyle(jsonObj.optInt("MaySend"));
						users.add(linkItem);
					}
					item.setLinkList(users);
					datas.add(item);
				}
				
				model.setList(datas);
			} else if (resultCode == 0) {
				// optString gives an empty string when ErrorInfo is missing instead of failing the
				// parse.
				model.setErrorInfo(jsonObject.optString("ErrorInfo"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			model = null;
		}

		return model;
	}

}
