/*
 * Shows an image through a matrix that touch gestures edit: one finger translates, two fingers
 * scale about their midpoint, and after each move keepFrameCovered pulls the image back over the
 * frame given by ClipView.getFrame. initMatrix rebuilds the matrix when the layout changes or a
 * bitmap is set, and does nothing until the view has a size. clip renders the whole view into a
 * bitmap and crops out the frame.
 */
package com.norvetra.util.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The image under a ClipView: moved with one finger and zoomed with two, never smaller than the
 * frame. clip() returns what lies inside the frame.
 */
public class ClipImageView extends ImageView {

	private Matrix mMatrix = new Matrix();
	/**
	 * Pointer position at the previous event, so each one-finger move translates by the
	 * difference.
	 */
	private float lastX, lastY;
	/**
	 * Finger spacing at the previous two-finger event; 0 means no baseline yet, and scaling is
	 * then skipped.
	 */
	private float lastDistance;
	private boolean matrixInitialized = false;

	public ClipImageView(Context context) {
		super(context);
		// MATRIX makes the ImageView draw with whatever setImageMatrix gives it, which every
		// gesture here relies on.
		setScaleType(ScaleType.MATRIX);
	}

	Rect getClipFrame() {
		return ClipView.getFrame(getWidth(), getHeight());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The frame is derived from the view's width and height, so a size change needs a fresh
		// fit.
		if (!matrixInitialized || changed) {
			initMatrix();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A bitmap set before the first layout makes initMatrix return early; onLayout then does
		// the fit.
		initMatrix();
	}

	/**
	 * Fills the frame with the image, centred on it.
	 */
	private void initMatrix() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Rect frame = getClipFrame();
		int dWidth = drawable.getIntrinsicWidth();
		int dHeight = drawable.getIntrinsicHeight();
		// The larger scale makes both sides cover the frame: a 400x200 image on a 300x300 frame
		// gives max(0.75, 1.5) = 1.5, so it becomes 600x300.
		float scale = Math.max((float) frame.width() / dWidth, (float) frame.height() / dHeight);
		mMatrix.reset();
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate(frame.centerX() - dWidth * scale / 2, frame.centerY() - dHeight * scale / 2);
		setImageMatrix(mMatrix);
		matrixInitialized = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float distance = distance(event);
				// Skips the scaling when the spacing baseline was cleared.
				if (lastDistance > 0) {
					float scale = distance / lastDistance;
					mMatrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				}
				lastDistance = distance;
			} else {
				mMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			}
			lastX = event.getX();
			lastY = event.getY();
			// The clamp runs before the matrix is applied, so an uncovered frame is never drawn.
			keepFrameCovered();
			setImageMatrix(mMatrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			lastDistance = 0;
			// the finger left on screen goes on moving the image
			int index = event.getActionIndex() == 0 ? 1 : 0;
			// Without this, the next move would jump by the gap between the lifted finger and the
			// remaining one.
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		default:
			break;
		}
		// Returning true keeps the gesture here, so the later move and up events arrive.
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Zooms back up and moves the image so that it covers the whole frame.
	 */
	private void keepFrameCovered() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		Rect frame = getClipFrame();
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// rect now holds the image's bounds in view coordinates.
		mMatrix.mapRect(rect);
		if (rect.width() < frame.width() || rect.height() < frame.height()) {
			// For example, a 200x100 image on a 300x300 frame gives max(1.5, 3) = 3, making it
			// 600x300.
			float scale = Math.max(frame.width() / rect.width(), frame.height() / rect.height());
			mMatrix.postScale(scale, scale, frame.centerX(), frame.centerY());
			rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mMatrix.mapRect(rect);
		}
		float dx = 0;
		float dy = 0;
		// Once the image is at least as large as the frame, only one side per axis can fall short,
		// so one else-if per axis suffices.
		if (rect.left > frame.left) {
			dx = frame.left - rect.left;
		} else if (rect.right < frame.right) {
			dx = frame.right - rect.right;
		}
		if (rect.top > frame.top) {
			dy = frame.top - rect.top;
		} else if (rect.bottom < frame.bottom) {
			dy = frame.bottom - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	/**
	 * The part of the image inside the frame, at screen size.
	 */
	public Bitmap clip() {
		// Drawing the view with its current matrix at view size means the crop has screen
		// resolution, not the source image's.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(canvas);
		Rect frame = getClipFrame();
		Bitmap clipBitmap = Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
		// createBitmap can hand back the source itself when the crop spans all of it; recycling it
		// then would free the result.
		if (clipBitmap != bitmap) {
			bitmap.recycle();
		}
		return clipBitmap;
	}
}
