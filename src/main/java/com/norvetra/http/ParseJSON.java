package com.norvetra.http;

import android.content.Context;
import android.text.TextUtils;

import com.norvetra.activity.more.favorite.AlbumItem;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.BaseModel;
import com.norvetra.util.Helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsers of the server's replies. Every reply carries ResultCode (1 ok, 0 error) and ErrorInfo.
 */
public class ParseJSON {

	public static BaseModel baseValidate(JSONObject jsonObject) {
		BaseModel model = new BaseModel();
		model.setCode(jsonObject.optInt("ResultCode"));
		model.setErrorInfo(jsonObject.optString("ErrorInfo"));
		return model;
	}

	/**
	 * True only for ResultCode 1. For any other code the server's ErrorInfo is shown; a null
	 * model (a reply that could not be parsed) gives false.
	 */
	public static boolean baseModel(Context context, BaseModel model) {
		if (model == null) {
			return false;
		}
		if (model.getCode() == 1) {
			return true;
		}
		if (!TextUtils.isEmpty(model.getErrorInfo())) {
			Helper.toast(context, model.getErrorInfo());
		}
		return false;
	}

	/**
	 * Study catalogue: Result is a list of {Id, Title, FileType, UrlPath, ImageUrl, Duration,
	 * NewCount, Desc}. Returns null when the reply can not be read.
	 */
	public static BaseList<StudyItem> parseStudyList(JSONObject jsonObject) {
		BaseList<StudyItem> model = new BaseList<StudyItem>();
		try {
			model.setCode(jsonObject.optInt("ResultCode"));
			model.setErrorInfo(jsonObject.optString("ErrorInfo"));
			if (model.getCode() == 1) {
				JSONArray result = jsonObject.getJSONArray("Result");
				ArrayList<StudyItem> list = new ArrayList<StudyItem>();
				for (int i = 0; i < result.length(); i++) {
					JSONObject itemJson = result.getJSONObject(i);
					StudyItem item = new StudyItem();
					item.setId(itemJson.optString("Id"));
					item.setTitle(itemJson.optString("Title"));
					item.setFileType(itemJson.optInt("FileType"));
					item.setUrlPath(itemJson.optString("UrlPath"));
					item.setImageUrl(itemJson.optString("ImageUrl"));
					item.setDuration(itemJson.optString("Duration"));
					item.setNewCount(itemJson.optInt("NewCount"));
					item.setDesc(itemJson.optString("Desc"));
					list.add(item);
				}
				model.setList(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/**
	 * My album: Result is a list of albums {Date, FolderData: [{Id, SmallImage, BigImage,
	 * CreateTime, Width, Height}]}. Returns null when the reply can not be read.
	 */
	public static BaseList<AlbumItem> parseMyAlbum(JSONObject jsonObject) {
		BaseList<AlbumItem> model = new BaseList<AlbumItem>();
		try {
			model.setCode(jsonObject.optInt("ResultCode"));
			model.setErrorInfo(jsonObject.optString("ErrorInfo"));
			if (model.getCode() == 1) {
				JSONArray result = jsonObject.getJSONArray("Result");
				ArrayList<AlbumItem> list = new ArrayList<AlbumItem>();
				for (int i = 0; i < result.length(); i++) {
					JSONObject albumJson = result.getJSONObject(i);
					AlbumItem albumItem = new AlbumItem();
					albumItem.setDate(albumJson.optString("Date"));
					JSONArray folderJson = albumJson.getJSONArray("FolderData");
					for (int j = 0; j < folderJson.length(); j++) {
						JSONObject imageJson = folderJson.getJSONObject(j);
						BaseImage image = new BaseImage();
						image.setId(imageJson.optInt("Id"));
						image.setSmallImage(imageJson.optString("SmallImage"));
						image.setBigImage(imageJson.optString("BigImage"));
						image.setCreateTime(imageJson.optString("CreateTime"));
						image.setWidth(imageJson.optInt("Width"));
						image.setHeight(imageJson.optInt("Height"));
						albumItem.getFolderData().add(image);
					}
					list.add(albumItem);
				}
				model.setList(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}
}
