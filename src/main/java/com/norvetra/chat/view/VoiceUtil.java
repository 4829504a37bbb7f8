package com.norvetra.chat.view;

public class VoiceUtil {
	
	/** 
	 * Base width is a sixth of the screen; below 10 s it grows one step per second,
	 * longer durations use 11 to 17 steps by range. */
	public static int getItemWidth(int screenWidth, int durTime) {
		int itemWidth = screenWidth / 6;		
		int value =  itemWidth / 8;
		
		// With screenWidth 1080 the base is 180 and a step is 22. So 5 s gives 290, 10 s jumps to
		// 422, and 120 s or more gives 554.
		if (durTime < 10) {
			itemWidth += value * durTime;
		} else if (durTime < 20) {
			itemWidth += value * 11;
		}  else if (durTime < 30) {
			itemWidth += value * 12;
		}  else if (durTime < 40) {
			itemWidth += value * 13;
		}  else if (durTime < 50) {
			itemWidth += value * 14;
		}  else if (durTime < 60) {
			itemWidth += value * 15;
		}  else if (durTime < 120) {
			itemWidth += value * 16;
		} else {
			itemWidth += value * 17;
		}
		return itemWidth;
	}
}
