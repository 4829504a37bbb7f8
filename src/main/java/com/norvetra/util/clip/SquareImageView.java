package com.norvetra.util.clip;

import android.content.Context;
import android.graphics.Rect;

/**
 * The image under a SquareClipView; clip() returns a square.
 */
public class SquareImageView extends ClipImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	@Override
	Rect getClipFrame() {
		return SquareClipView.getFrame(getWidth(), getHeight());
	}
}
