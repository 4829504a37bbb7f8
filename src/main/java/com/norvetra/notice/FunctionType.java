/*
 * Integer codes for the app's function areas: school, study, teacher talk, friend circle and
 * voting.
 */
package com.norvetra.notice;

public class FunctionType {
	public static final int SCHOOL = 1;
	
	public static final int Study = 2;
	
	public static final int TeacherTalk = 3;
	
	public static final int FriendCircle = 4;
	 //投票
    public static final int VOTE = 10;
}
