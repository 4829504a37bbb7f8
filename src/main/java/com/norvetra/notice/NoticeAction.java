/*
 * Intent action names for account switches, profile changes, pushes, shares, favorites deletion,
 * study downloads and dynamic updates. DYNAMIC_DATA and DYNAMIC_OPERATE_TYPE are plain keys rather
 * than action names.
 */
package com.norvetra.notice;

public class NoticeAction {
	public static final String CHANGE_ACCOUNT = "norvetra.action.CHANGE_ACCOUNT";
	public static final String UPDATE_USER_NICKNAME = "norvetra.action.UPDATE_USER_NICKNAME";
	public static final String UPDATE_USER_AVATAR = "norvetra.action.UPDATE_USER_AVATAR";
	public static final String PUSH_MESSAGE = "norvetra.action.PUSH_MESSAGE";
	public static final String SHARE_SUCCESS = "norvetra.action.SHARE_SUCCESS";
	public static final String DELETE_FAVORITES_IMAGE = "norvetra.action.DELETE_FAVORITES_IMAGE";
	/**
	 * Unlike the others its suffix is lower case, so senders and receivers must use this exact
	 * string.
	 */
	public static final String DOWNLOAD_STUDY_SUCCESS ="norvetra.action.download_study_success";
	public static final String DYNAMIC_DATA="dynamic";
    public static final String DYNAMIC_UPDATE="norvetra.intent.action.UPDATE_DYNAMIC";
    public static final String DYNAMIC_OPERATE_TYPE="operate_type";
    
}
