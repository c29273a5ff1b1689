/*
 * All placement goes through one Matrix set as the image matrix. fitImage resets it to fitScale,
 * centred. The pinch and drag callbacks change it with postScale and postTranslate, and each
 * change is followed by fixTranslation, which centres an axis where the image fits and otherwise
 * keeps the edges from leaving a gap. getScale reads the current scale back from the matrix, which
 * lets zoomTo clamp against fitScale.
 */
package com.ralnevio.onecityapp.widget.imagezoomview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its image fitted and centred, zooms it with two fingers (from the fitted
 * size up to MAX_SCALE times) or by a double tap (fitted to DOUBLE_TAP_SCALE and back), and drags
 * it while it is larger than the view.
 */
public class GestureImageView extends ImageView {

	/**
	 * Relative to fitScale: with a fit of 0.5, the largest scale is 2.0.
	 */
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix matrix = new Matrix();
	/**
	 * Scratch array that getScale reuses on each read.
	 */
	private final float[] values = new float[9];
	/** 适应视图时的缩放比例 */
	private float fitScale = 1f;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// ImageView uses setImageMatrix only with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The detector gives a per-event factor, which is applied to the current scale;
				// zoomTo keeps the result within range.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down is what lets the detector go on to report scrolls and double
				// taps.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous position minus the current one, so it is negated to
				// follow the finger; on an axis where the image fits, fixTranslation undoes the
				// move.
				matrix.postTranslate(-distanceX, -distanceY);
				fixTranslation();
				setImageMatrix(matrix);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1% margin absorbs float rounding after zooming back down, so a nearly fitted
				// image counts as fitted.
				if (getScale() > fitScale * 1.01f) {
					fitImage();
				} else {
					zoomTo(fitScale * DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor may set the image before this class's fields exist.
		if (scaleDetector != null) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size needs a new fitScale; any zoom or drag is lost.
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		// During a pinch, drags and double taps are not detected, so two-finger motion only zooms.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/** 图片适应视图并居中 */
	private void fitImage() {
		Drawable d = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout, or with a drawable that has no size, the matrix and fitScale keep their
		// old values.
		if (d == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Example: a 1080x1920 area and a 2000x1000 image give min(0.54, 1.92) = 0.54; the image
		// is 540 high and is moved down (1920 - 540) / 2 = 690.
		fitScale = Math.min((float) w / dw, (float) h / dh);
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((w - dw * fitScale) / 2f, (h - dh * fitScale) / 2f);
		setImageMatrix(matrix);
	}

	private float getScale() {
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		scale = Math.max(fitScale, Math.min(scale, fitScale * MAX_SCALE));
		// The factor is taken relative to the current scale so that postScale lands exactly on the
		// clamped value: at 1.2 with a target of 0.8 and a fit of 1.0, the factor is 1.0 / 1.2.
		float factor = scale / getScale();
		matrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
		setImageMatrix(matrix);
	}

	/** 图片小于视图时居中，大于视图时边缘不留空 */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Maps the image's intrinsic bounds to where it is now drawn.
		matrix.mapRect(rect);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float dx = 0, dy = 0;
		if (rect.width() <= w) {
			// Example: a 1000 px wide area and an image 1500 wide whose left edge is at 100 takes
			// the next branch instead, and dx = -100 closes the gap on the left.
			dx = (w - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}
}
