/*
 * Keys into the push Bundle; NoticeBarManager reads FUNCTION_TYPE, TITLE and CONTENT and forwards
 * the whole bundle under PUSH_BUNDLE.
 */
package com.norvetra.notice;

public class NoticeConstant {
	/**跳转功能类型*/
	public static final String FUNCTION_TYPE = "function_type";
	/**附属内容*/
	public static final String EXTRA_EXTRA = "extra_extra";
	/**标题*/
	public static final String TITLE = "title";
	/**详细内容*/
	public static final String CONTENT = "content";
	/**跳转的标签页*/
	public static final String TAB_ID = "tab_id";
	/**跳转页面*/
	public static final String WEB_PAGE = "web_page";
	/**推送的数据包*/
	public static final String PUSH_BUNDLE = "push_bundle";
}
