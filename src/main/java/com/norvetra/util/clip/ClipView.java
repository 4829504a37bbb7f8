package com.norvetra.util.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Overlay of the free crop: the area outside the frame is dimmed, the frame is outlined and its
 * four corners are marked. ClipImageView crops the same frame.
 */
public class ClipView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClipView(Context context) {
		super(context);
	}

	/**
	 * The free frame: a tenth of the width from the sides, a fifth of the height from top and
	 * bottom.
	 */
	static Rect getFrame(int width, int height) {
		int borderX = width / 10;
		int borderY = height / 5;
		return new Rect(borderX, borderY, width - borderX, height - borderY);
	}

	Rect getClipFrame() {
		return getFrame(getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		Rect frame = getClipFrame();

		// 外部阴影
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#99000000"));
		canvas.drawRect(0, 0, width, frame.top, mPaint);
		canvas.drawRect(0, frame.bottom, width, height, mPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);

		// 边框
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2);
		canvas.drawRect(frame, mPaint);

		// 四个角
		int corner = Math.min(frame.width(), frame.height()) / 10;
		mPaint.setStrokeWidth(8);
		canvas.drawLine(frame.left, frame.top, frame.left + corner, frame.top, mPaint);
		canvas.drawLine(frame.left, frame.top, frame.left, frame.top + corner, mPaint);
		canvas.drawLine(frame.right, frame.top, frame.right - corner, frame.top, mPaint);
		canvas.drawLine(frame.right, frame.top, frame.right, frame.top + corner, mPaint);
		canvas.drawLine(frame.left, frame.bottom, frame.left + corner, frame.bottom, mPaint);
		canvas.drawLine(frame.left, frame.bottom, frame.left, frame.bottom - corner, mPaint);
		canvas.drawLine(frame.right, frame.bottom, frame.right - corner, frame.bottom, mPaint);
		canvas.drawLine(frame.right, frame.bottom, frame.right, frame.bottom - corner, mPaint);
	}
}
