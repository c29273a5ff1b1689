package com.ralnevio.onecityapp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * AsyncImageView that can be zoomed with two fingers (up to maxW x maxH) and, once zoomed, dragged
 * within the screen. A single tap reports to the ListenComplement (the image viewer closes on it).
 */
public class DragImageView extends AsyncImageView {

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	private Activity mActivity;
	private int screen_W, screen_H;
	private int maxW, maxH;

	private int mode = MODE_NONE;
	private float scale = 1f;
	private float startScale;
	private float startDistance;
	private float startX, startY;
	private float startTransX, startTransY;
	private boolean moved;
	private int touchSlop;

	private ListenComplement listenComplement;

	public interface ListenComplement {
		public void complement();
	}

	public DragImageView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	public void setMaxW(int maxW) {
		this.maxW = maxW;
	}

	public void setMaxH(int maxH) {
		this.maxH = maxH;
	}

	public void setComplementListen(ListenComplement listenComplement) {
		this.listenComplement = listenComplement;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = MODE_DRAG;
			moved = false;
			startX = event.getRawX();
			startY = event.getRawY();
			startTransX = getTranslationX();
			startTransY = getTranslationY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				mode = MODE_ZOOM;
				moved = true;
				startDistance = distance(event);
				startScale = scale;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_ZOOM && event.getPointerCount() >= 2 && startDistance > 0) {
				setScale(startScale * distance(event) / startDistance);
			} else if (mode == MODE_DRAG) {
				float dx = event.getRawX() - startX;
				float dy = event.getRawY() - startY;
				if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
					moved = true;
				}
				if (moved && scale > 1f) {
					setTranslationX(limitX(startTransX + dx));
					setTranslationY(limitY(startTransY + dy));
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The zoom ends; a new touch drags again.
			mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_UP:
			if (mode == MODE_DRAG && !moved && listenComplement != null) {
				listenComplement.complement();
			}
			mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
			mode = MODE_NONE;
			break;
		}
		// While zoomed the pager around the image must not take the drag.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1f || mode == MODE_ZOOM);
		}
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** 缩放不小于原尺寸，不大于 maxW x maxH */
	private void setScale(float s) {
		float max = Float.MAX_VALUE;
		if (maxW > 0 && getWidth() > 0) {
			max = Math.min(max, (float) maxW / getWidth());
		}
		if (maxH > 0 && getHeight() > 0) {
			max = Math.min(max, (float) maxH / getHeight());
		}
		scale = Math.max(1f, Math.min(s, max));
		setScaleX(scale);
		setScaleY(scale);
		setTranslationX(limitX(getTranslationX()));
		setTranslationY(limitY(getTranslationY()));
	}

	/** 放大后的图片边缘不离开屏幕 */
	private float limitX(float x) {
		int frame = screen_W > 0 ? screen_W : getWidth();
		float limit = Math.max(0, (getWidth() * scale - frame) / 2);
		return Math.max(-limit, Math.min(x, limit));
	}

	private float limitY(float y) {
		int frame = (screen_H > 0 ? screen_H : getHeight()) - statusBarHeight();
		float limit = Math.max(0, (getHeight() * scale - frame) / 2);
		return Math.max(-limit, Math.min(y, limit));
	}

	private int statusBarHeight() {
		if (mActivity == null) {
			return 0;
		}
		Rect frame = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}
}
