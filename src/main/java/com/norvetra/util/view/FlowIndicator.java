/*
 * Draws one circle per page, evenly spaced and centred in the view, and sizes itself to fit the
 * row. setCount and setSeletion change what is drawn.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norvetra.util.Helper;

/**
 * A row of page dots; the dot of the current page is drawn in the selected colour.
 */
public class FlowIndicator extends View {

	private static final int COLOR_NORMAL = 0xFFBBBBBB;
	private static final int COLOR_SELECTED = 0xFF3A9BE8;

	private int count;
	private int currentPos;
	private final int radius;
	private final int space;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowIndicator(Context context) {
		this(context, null);
	}

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = Helper.dip2px(context, 3);
		space = Helper.dip2px(context, 8);
	}

	public void setCount(int count) {
		this.count = count;
		// The width depends on count, so a new layout is needed; a new selection only needs a
		// redraw.
		requestLayout();
		invalidate();
	}

	public void setSeletion(int position) {
		this.currentPos = position;
		invalidate();
	}

	public int getCurrentPos() {
		return currentPos;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The row is count diameters plus count - 1 gaps. At 2 px per dip (radius 6, space 16),
		// four dots need 4*12 + 3*16 = 96 px plus padding. Zero dots give only the padding.
		int width = getPaddingLeft() + getPaddingRight()
				+ (count > 0 ? count * radius * 2 + (count - 1) * space : 0);
		int height = getPaddingTop() + getPaddingBottom() + radius * 2;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int total = count * radius * 2 + Math.max(count - 1, 0) * space;
		// Starts at the centre of the first dot, half the free width in from the left. A
		// currentPos outside 0..count-1 leaves every dot unselected.
		float x = (getWidth() - total) / 2f + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == currentPos ? COLOR_SELECTED : COLOR_NORMAL);
			canvas.drawCircle(x, y, radius, mPaint);
			x += radius * 2 + space;
		}
	}
}
