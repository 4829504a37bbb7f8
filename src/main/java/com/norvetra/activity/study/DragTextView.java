package com.norvetra.activity.study;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A TextView that the user drags up and down; it handles its own touch events.
 */
public class DragTextView extends TextView implements View.OnTouchListener {

	private String TAG = DragTextView.class.getSimpleName();
	/**
	 * Touch y of the down event. getY is relative to this view, which moves with the finger, so
	 * each move's y minus this is the step since the last move.
	 */
	private float lastY = 0;

	public DragTextView(Context context) {
		super(context);
		this.setOnTouchListener(this);
	}

	public DragTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Top and bottom pass through unchanged, but the superclass always receives 0 for left and
		// right.
		Log.i(TAG, "onLayout-top:" + top + ", getTop():" + getTop()
				+ " bottom:" + bottom + " getBottom:" + getBottom());
		right = 0;
		left = 0;
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int height = getMeasuredHeight();
		Log.i(TAG, "onMeasure-getTop():" + getTop() + " getBottom:"
				+ getBottom() + ", height:" + height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The masked action keeps pointer index bits out of the switch; actionIndex selects the
		// pointer that caused this event.
		final int action = MotionEventCompat.getActionMasked(event);
		final int actionIndex = MotionEventCompat.getActionIndex(event);
		float y = 0;
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			y = MotionEventCompat.getY(event, actionIndex);
			lastY = y;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			y = MotionEventCompat.getY(event, actionIndex);
			int idy = (int) (y - lastY);
			clampViewPositionVertical(idy);
			break;
		}
		}
		// Always consumes the event, so MOVE events keep arriving after DOWN.
		return true;
	}

	/**
	 * Moves the view by the offset. Inside a RelativeLayout it also stores the distance to the
	 * parent's bottom as bottomMargin, clamped to 0..(parent height − own height), so the next
	 * layout keeps the position. Example: parent height 800, view bottom 700, height 100 gives
	 * margin 100, max 700.
	 */
	void clampViewPositionVertical(int clampedY) {
		this.offsetTopAndBottom(clampedY);
		ViewParent mvp = getParent();
		if (mvp instanceof RelativeLayout) {
			RelativeLayout mrl = (RelativeLayout) mvp;
			int bottom = mrl.getHeight() - getBottom();
			int max = mrl.getHeight() - getHeight();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			params.bottomMargin = bottom < 0 ? 0 : bottom > max ? max : bottom;
			setLayoutParams(params);

		}

		// On API levels below 11 an explicit invalidate is needed after offsetting for the move to
		// show.
		if (Build.VERSION.SDK_INT < 11) {
			invalidate();
		}
	}

}
