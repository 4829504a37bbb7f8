package com.norvetra.util.view;

/**
 * Clicks on the left and right slots of a TopBar.
 */
public interface TopBarClickListener {

	void leftBtnClick();

	void rightBtnClick();
}
