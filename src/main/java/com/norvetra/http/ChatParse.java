/*
 * Turns chat server replies into BaseList models. Both methods read ResultCode: 1 fills the list
 * from Result, 0 stores ErrorInfo, and any other code yields an empty model with no code set. Any
 * exception, including a missing required key, makes them return null.
 */
package com.norvetra.http;

import com.norvetra.base.model.BaseList;
import com.norvetra.chat.model.AddChatItem;
import com.norvetra.chat.model.ChatFileType;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天相关数据解析
 * 
 */
public class ChatParse {

	public static BaseList<AddChatItem> parseAddChat(JSONObject jsonObject) {
		BaseList<AddChatItem> model = null;
		try {
			int resultCode = jsonObject.optInt("ResultCode");
			model = new BaseList<AddChatItem>();
			if (resultCode == 1) {
				model.setCode(resultCode);
				// Here Result is the array itself, unlike getChatList where it is an object
				// wrapping Data.
				JSONArray array = jsonObject.getJSONArray("Result");
				ArrayList<AddChatItem> datas = new ArrayList<AddChatItem>();
				int n = array.length();
				for (int i = 0; i < n; i++) {
					JSONObject jsonObj = array.getJSONObject(i);
					AddChatItem item = new AddChatItem();
					item.setUserId(jsonObj.optString("UserId"));
					// optInt gives 0 when ChatId is missing, so such items are still added.
					item.setChatId(jsonObj.optInt("ChatId"));

					datas.add(item);
				}

				model.setList(datas);
			} else if (resultCode == 0) {
				// getString throws when ErrorInfo is absent, and the catch below then turns the
				// result into null.
				model.setErrorInfo(jsonObject.getString("ErrorInfo"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Null tells the caller the reply could not be parsed, apart from an error code.
			model = null;
		}
		return model;
	}
	
	
	public static BaseList<ChatItem> getChatList(JSONObject jsonObject) {
		BaseList<ChatItem> model = null;
		try {
			int resultCode = jsonObject.optInt("ResultCode");
			model = new BaseList<ChatItem>();
			if (resultCode == 1) {
				model.setCode(resultCode);
				JSONObject object = jsonObject.getJSONObject("Result");
				JSONArray array = object.getJSONArray("Data");
				ArrayList<ChatItem> datas = new ArrayList<ChatItem>();
				int n = array.length();
				for (int i = 0; i < n; i++) {
					JSONObject jsonObj = array.getJSONObject(i);
					ChatItem item = new ChatItem();
					item.setChatID(jsonObj.optInt("Id"));
					item.setFileType(jsonObj.optInt("Type"));
					// Recalled messages keep only id, type and the id of the recalled message;
					// content, sender and media fields stay unset.
					if (item.getFileType() == ChatFileType.RECALL_MESSAGE.value) {	//撤回的消息
						item.setRecallChatID(jsonObj.optInt("RecallChatId"));
						datas.add(item);
					} else {
						item.setContent(jsonObj.optString("Content"));//消息的内容
						item.setSenderID(jsonObj.optString("SenderId"));
						item.setReceiverID(jsonObj.optString("ReceiverId"));
						item.setDate(jsonObj.optString("AddTime"));
						item.setPath(jsonObj.optString("Url"));
						item.setDuration(jsonObj.optInt("Duration"));
						item.setImageWidth(jsonObj.optInt("Width"));
						item.setImageHeight(jsonObj.optInt("Height"));
						
						item.setSmallImage(jsonObj.optString("SmallImg"));
						// Messages read from the server are marked as sent successfully.
						item.setSendType(ChatState.SUCCESS.value);
						datas.add(item);
					}
				}
				model.setList(datas);
			} else if (resultCode == 0) {
				model.setErrorInfo(jsonObject.getString("ErrorInfo"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			model = null;
		}

		return model;
	}

}
