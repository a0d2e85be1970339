/*
 * A zoomable image view built on one shared Matrix, applied with setImageMatrix after every
 * change. fitImage centres the whole drawable in the view and resets scale to 1 whenever the
 * bitmap or the view size changes. A pinch multiplies scale, clamped to 1..MAX_SCALE, and
 * post-scales the matrix around the pinch focus; a drag post-translates it. After either gesture
 * fixTrans measures the drawable's on-screen bounds and shifts it back so it is centred or has no
 * gap at an edge.
 */
package com.weldebex.qingdaoWeibo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that pinches to zoom (1x to 4x of the fitted size) and drags when zoomed. A single
 * tap goes to the OnClickListener.
 */
public class TouchImageView extends ImageView {

	/**
	 * Relative to the fitted size, not to bitmap pixels, because fitImage resets scale to 1.
	 */
	private static final float MAX_SCALE = 4f;

	private Matrix matrix = new Matrix();
	// 相对于适应屏幕时的缩放倍数
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Clamping keeps scale and the matrix in step: at scale 3.5 a pinch factor
						// of 1.5 gives 5.25, clamped to 4, so only 4 / 3.5 ≈ 1.14 is applied.
						float newScale = Math.max(1f, Math.min(MAX_SCALE, scale
								* detector.getScaleFactor()));
						float factor = newScale / scale;
						scale = newScale;
						matrix.postScale(factor, factor, detector.getFocusX(),
								detector.getFocusY());
						fixTrans();
						return true;
					}
				});
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// Only a confirmed single tap is a click, so the first tap of a double tap
						// does not fire the listener.
						return performClick();
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// The distances run from the newer point back to the older one, so they
						// are negated to move the picture with the finger.
						matrix.postTranslate(-distanceX, -distanceY);
						fixTrans();
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// The scale detector sees every event, but the gesture detector is skipped during a pinch
		// so that a pinch does not also pan the picture.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before layout the width and height are 0 and fitImage returns early, so a bitmap set
		// then is fitted here once the view has a size.
		fitImage();
	}

	/**
	 * 图片居中并完整显示
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0)
			return;
		// CENTER fits the whole drawable and centres it: an 800x400 bitmap in a 400x400 view gets
		// factor 0.5 and lands at 400x200 with 100 empty on top.
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d
				.getIntrinsicHeight()), new RectF(0, 0, getWidth(), getHeight()),
				Matrix.ScaleToFit.CENTER);
		scale = 1f;
		setImageMatrix(matrix);
	}

	/**
	 * Keeps the picture on screen: a side smaller than the view is centred, a larger one may not
	 * leave a gap at its edges.
	 */
	private void fixTrans() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// mapRect turns the drawable's own bounds into its current on-screen rectangle.
		matrix.mapRect(rect);
		matrix.postTranslate(fix(rect.left, rect.right, getWidth()),
				fix(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float fix(float start, float end, float size) {
		// Smaller than the view: size 400, start 50, end 250 gives (400 - 250 - 50) / 2 = 50,
		// moving it to 100..300. Larger: start 20 gives -20; start -500 with end 300 gives 100.
		if (end - start <= size)
			return (size - end - start) / 2;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}
}
