package com.norvetra.util.expression;

/**
 * One emoji: its key in the text, such as "[smile]", and its drawable.
 */
public class EmojiItem {

	private String key;
	private int value;

	public EmojiItem(String key, int value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public int getValue() {
		return value;
	}
}
