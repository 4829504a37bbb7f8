package com.norvetra.friendcircle.model;

public enum CommentType {

	/**
	 * The server's comment type codes, stored in comment_type.
	 */
	TEXT(0), // 文字评论
	VOICE(1), // 语音评论
	PRAISE(2), // 点赞
	;

	public int type;

	CommentType(int type) {
		this.type = type;
	}

};
