/*
 * Shared constants: the Android client type code, photo limit, push alias and tag keys, and page
 * size.
 */
package com.norvetra.base.model;

public class Base
{	
	public static final int ANDROID = 0;
	public static final int PHOTO_MAX_NUMBER = 50;
	public static final String PUSH_ALIAS ="push_alias";//for push
	public static final String PUSH_TAG ="push_tag";//for push

	public static final int PAGESIZE = 30;
}
