package com.norvetra.util.clip;

import android.content.Context;
import android.graphics.Rect;

/**
 * Overlay of the square crop, with the frame of SquareImageView.
 */
public class SquareClipView extends ClipView {

	public SquareClipView(Context context) {
		super(context);
	}

	/**
	 * The square frame: the width less a tenth on each side, centred vertically.
	 */
	static Rect getFrame(int width, int height) {
		int border = width / 10;
		int side = Math.min(width - border * 2, height);
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	Rect getClipFrame() {
		return getFrame(getWidth(), getHeight());
	}
}
