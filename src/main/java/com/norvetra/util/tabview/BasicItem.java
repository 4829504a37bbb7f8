/*
 * Row data of a UITableView: title, subtitle, right subtitle, icon URL, unread text, drawable and
 * colour. Only the title (through the constructor) and the drawable can be set, so the others stay
 * null or -1.
 */
package com.norvetra.util.tabview;

/**
 * One row of a UITableView. Drawable and colour start at -1, which UISingleView reads as "none".
 */
public class BasicItem {
	private String title;
	private String subtitle;
	private String rightSubtitle;
	private String iconURl;
	private String unRead;
	private int drawable = -1;
	private int color = -1;

	public BasicItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getRightSubtitle() {
		return rightSubtitle;
	}

	public String getIconURl() {
		return iconURl;
	}

	public String getUnRead() {
		return unRead;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public int getColor() {
		return color;
	}
}
