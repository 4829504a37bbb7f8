package com.ihimee.chs;

/**
 * One track of the player's list, as MusicPlayer and MusicService see it.
 */
public interface MusicItem {

	String getId();

	String getTitle();

	String getUrlPath();

	String getDuration();
}
