/*
 * Draws an emoji drawable in place of its key text, loading and sizing the drawable once on first
 * use and, for baseline alignment, centring it in the line.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Shows an emoji key as its image, size by size pixels, within a line of text of textSize.
 */
public class EmojiconSpan extends DynamicDrawableSpan {

	private final Context mContext;
	private final int mResourceId;
	private final int mSize;
	private final int mTextSize;
	private int mHeight;
	private int mWidth;
	private int mTop;
	private Drawable mDrawable;

	public EmojiconSpan(Context context, int resourceId, int size, int alignment, int textSize) {
		super(alignment);
		mContext = context;
		mResourceId = resourceId;
		mWidth = mHeight = mSize = size;
		mTextSize = textSize;
	}

	@Override
	public Drawable getDrawable() {
		if (mDrawable == null) {
			mDrawable = mContext.getResources().getDrawable(mResourceId);
			mHeight = mSize;
			// Width keeps the image's aspect ratio at the given height, and the max guards against
			// a zero or negative intrinsic height. Example: size 40 with an intrinsic 64 x 48
			// gives width 53, and text size 48 gives mTop 4, so the bounds run from 0,4 to 53,44.
			mWidth = mHeight * mDrawable.getIntrinsicWidth() / Math.max(mDrawable.getIntrinsicHeight(), 1);
			mTop = (mTextSize - mHeight) / 2;
			mDrawable.setBounds(0, mTop, mWidth, mTop + mHeight);
		}
		return mDrawable;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		canvas.save();
		int transY = bottom - drawable.getBounds().bottom;
		if (mVerticalAlignment == ALIGN_BASELINE) {
			// Centres the bounds' height on the middle of the line; mTop is subtracted because the
			// bounds already start mTop below the origin.
			transY = top + ((bottom - top) / 2) - ((drawable.getBounds().bottom - drawable.getBounds().top) / 2) - mTop;
		}
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}
}
