/*
 * Holds the server endpoint addresses the client calls, each built by appending a handler path to
 * one shared base address. Two entries contain positional format placeholders, so they must go
 * through String.format before they are requested; the rest are complete as they stand.
 */
package com.norvetra.base.model;

public class BaseURL {

	/**
	 * Every endpoint below is concatenated from this value when the class initializes, so changing
	 * it moves all of them at once.
	 */
	public static final String BASE_URL = "http://api.learning-service.example/api/";

	public static final String LOGIN = BASE_URL + "login_7_0.ashx";
	public static final String ALBUM_LIST = BASE_URL + "getAlbumList.ashx";
	public static final String GET_HOME_PAGE = BASE_URL + "GetHomePage_7_0.ashx";
	public static final String LINK_LIST = BASE_URL + "GetTalkList_7_0.ashx";
	/**
	 * Placeholders %1$s, %2$s and %3$s take the key, id and Lang query values in that order when
	 * passed to String.format.
	 */
	public static final String STUDY_PICTURE_BOOK = BASE_URL + "GetDrawBook.ashx?key=%1$s&id=%2$s&Lang=%3$s";
	public static final String STUDY_COUNT = BASE_URL + "AddStudySituation.ashx";
	public static final String GET_STUDY_ITEMS = BASE_URL + "GetStudyItem_7_0.ashx";
	public static final String JX_LIST = BASE_URL + "GetJxList_7_1.ashx";
	public static final String CHAT_LIST = BASE_URL + "GetChatList_7_0.ashx";
	public static final String CHAT_ADD_DATA = BASE_URL + "AddChat_7_0.ashx";
	public static final String CHAT_FORWARD_DATA = BASE_URL + "ForwardChat.ashx";
	public static final String DEL_IMAGE_FROM_ALBUM = BASE_URL + "deletePicture.ashx";
	public static final String SAVE_TO_ALBUM = BASE_URL + "savePicture.ashx";
	public static final String UPLOAD_USER_PHOTO = BASE_URL + "UpdateHeadImg_7_0.ashx";
	/**
	 * Requested by INorvetraAgent.loginStatistics with Key, JxCircleId, JxTalkId, ClientType and
	 * Version parameters.
	 */
	public static final String GET_NEW_MESSAGE = BASE_URL + "GetNewList_7_1.ashx";
	public static final String CHAT_RECALL_MESSAGE = BASE_URL + "RecallChatMessage.ashx";
	
	/**
	 * Trend endpoints: paged lists, a single trend, adding, deleting, comments and cover upload.
	 */
	public static final String DYANMIC_LIST = BASE_URL + "get_trends_list_page.ashx";
	public static final String DYANMIC_UPDATE_LIST = BASE_URL + "get_trends_list_0.ashx";
	public static final String DYNAMIC_LIST_BY_USERID = BASE_URL + "get_user_trends_list_page.ashx";
	public static final String DYNAMIC_LIST_BY_CLASSID = BASE_URL + "get_class_trends_list_page.ashx";
	public static final String DYNAMIC_LIST_SINGLE = BASE_URL + "get_trend.ashx";
	public static final String DYANMIC_ADD = BASE_URL + "trends_add.ashx";
	public static final String DYANMIC_DELETE = BASE_URL + "trends_delete.ashx";
	public static final String COMMENT_ADD = BASE_URL + "trends_comment.ashx";
	public static final String COMMENT_DELETE = BASE_URL + "trends_comment_delete.ashx";
	public static final String UPLOAD_TRENDS_COVER = BASE_URL + "upload_trends_cover.ashx";
	
	/**
	 * Formatted like STUDY_PICTURE_BOOK: the arguments fill clienttype, oid and key in order, and
	 * this one points at a page rather than a handler.
	 */
	public static final String FORGET_PASSWORD = BASE_URL+"MobilePage/ResetPwd.aspx?clienttype=%1$s&oid=%2$s&key=%3$s";
	public static final String CHANGE_USERINFO = BASE_URL+"UpdateUserInfo_7_0.ashx";
	public static final String CHANGE_PASSWORD = BASE_URL+"UpdatePassword_7_0.ashx";

	public static final String FEEDBACK_URL = BASE_URL + "feedback.ashx";
	public static final String VOTE_LIST = BASE_URL + "GetVoteList.ashx";
}
