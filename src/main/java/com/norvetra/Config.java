/*
 * Constants for the server base address, one endpoint derived from it, and the app's storage
 * folder name.
 */
package com.norvetra;

public class Config {
	public static final String HOST_NAME	= "http://mapi.school.example/";
	public static final String JX_LIST		= HOST_NAME + "api/GetJxList_7_1.ashx";
	public static final String APP_SDCARD_DIR = "langshun";
}
