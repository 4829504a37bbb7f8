// Working replacement for the PhotoView library (uk.co.senab.photoview), which no registry serves:
// fits the image in its ImageView, then zooms it by pinch (1x to 3x) and double tap, pans it by
// dragging, and reports taps and long presses.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 3.0f;

	private ImageView mImageView;
	/** Fits the drawable into the view, centred. */
	private Matrix mBaseMatrix = new Matrix();
	/** The user's zoom and pan on top of the base matrix. */
	private Matrix mSuppMatrix = new Matrix();
	private Matrix mDrawMatrix = new Matrix();
	private float[] mMatrixValues = new float[9];

	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	private OnViewTapListener mViewTapListener;
	private View.OnLongClickListener mLongClickListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setOnTouchListener(this);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						if (scale * factor > MAX_SCALE) {
							factor = MAX_SCALE / scale;
						} else if (scale * factor < MIN_SCALE) {
							factor = MIN_SCALE / scale;
						}
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mViewTapListener != null) {
							mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						float target = getScale() < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
						float factor = target / getScale();
						mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
						applyMatrix();
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						if (mLongClickListener != null) {
							mLongClickListener.onLongClick(mImageView);
						}
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						if (mScaleDetector.isInProgress()) {
							return false;
						}
						mSuppMatrix.getValues(mMatrixValues);
						float oldX = mMatrixValues[Matrix.MTRANS_X];
						mSuppMatrix.postTranslate(-distanceX, -distanceY);
						applyMatrix();
						mSuppMatrix.getValues(mMatrixValues);
						if (oldX == mMatrixValues[Matrix.MTRANS_X]) {
							// At the image's edge: the pager around may take the drag.
							mImageView.getParent().requestDisallowInterceptTouchEvent(false);
						}
						return true;
					}
				});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		mLongClickListener = listener;
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Zooms about the view's centre; 1 shows the whole image.
	 */
	public void setScale(float scale) {
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, mImageView.getWidth() / 2f, mImageView.getHeight() / 2f);
		applyMatrix();
	}

	/**
	 * Called when the drawable or the view's size changes: fits the image again at scale 1.
	 */
	public void update() {
		mSuppMatrix.reset();
		Drawable drawable = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth();
		int viewHeight = mImageView.getHeight();
		mBaseMatrix.reset();
		if (drawable != null && viewWidth > 0 && viewHeight > 0 && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0) {
			RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			RectF target = new RectF(0, 0, viewWidth, viewHeight);
			mBaseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While zoomed in, or pinching, the pager around does not take the drag.
		if (event.getPointerCount() > 1 || getScale() > MIN_SCALE) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Keeps the zoomed image covering the view (or centred where it is smaller), then draws it.
	 */
	private void applyMatrix() {
		Drawable drawable = mImageView.getDrawable();
		if (drawable != null) {
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mDrawMatrix.mapRect(rect);
			mSuppMatrix.postTranslate(bound(rect.left, rect.right, mImageView.getWidth()),
					bound(rect.top, rect.bottom, mImageView.getHeight()));
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	/**
	 * The shift along one axis that brings the image edges from start..end back inside 0..size.
	 */
	private float bound(float start, float end, int size) {
		float length = end - start;
		if (length <= size) {
			return (size - length) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	public interface OnViewTapListener {

		void onViewTap(View view, float x, float y);
	}
}
