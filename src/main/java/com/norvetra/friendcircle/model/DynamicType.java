package com.norvetra.friendcircle.model;

public enum DynamicType {

	/**
	 * The server's post type codes: sent as Type to trends_add and stored in dynamic_type.
	 */
	TEXT(0), // 文本
	IMAGE(1), // 图片+文本
	VIDEO(2), // 视频
	MESSAGE(3), // 消息
	;

	public int value;

	DynamicType(int value) {
		this.value = value;
	}

};
