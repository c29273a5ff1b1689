/*
 * Builds one child for every adapter item in resetViews and lays them side by side, each the full
 * size of this view. It shows child mCurrentScreen by scrolling to mCurrentScreen times the width.
 * onInterceptTouchEvent takes a gesture once it moves past the touch slop. onTouchEvent then
 * follows the finger, and on release it snaps by velocity or to the nearest screen, with the
 * Scroller stepped in computeScroll. mCurrentScreen is shared by selection, layout and snapping,
 * and is kept between 0 and the last child.
 */
package com.ralnevio.onecityapp.widget.taptwo;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * AdapterView that shows one adapter view at a time, each as large as itself, side by side; a
 * horizontal swipe turns to the next or previous one. The views are rebuilt when the adapter's
 * data changes.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Pixels per second, as computed with a unit of 1000 below.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Adapter mAdapter;
	/**
	 * Only the current adapter has this observer registered; setAdapter moves it from the old
	 * adapter to the new one.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			resetViews();
		}

		@Override
		public void onInvalidated() {
			resetViews();
		}
	};

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMaximumVelocity;
	private int mCurrentScreen;
	private float mLastMotionX;
	private boolean mDragging;

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter always starts at the first screen.
		mCurrentScreen = 0;
		resetViews();
	}

	@Override
	public View getSelectedView() {
		return mCurrentScreen < getChildCount() ? getChildAt(mCurrentScreen) : null;
	}

	@Override
	public void setSelection(int position) {
		if (getChildCount() == 0) {
			return;
		}
		// Example: position 7 with 3 children gives 2; stopping the Scroller keeps a running snap
		// from moving away after the jump.
		mCurrentScreen = Math.max(0, Math.min(position, getChildCount() - 1));
		mScroller.forceFinished(true);
		scrollTo(mCurrentScreen * getWidth(), 0);
	}

	private void resetViews() {
		// Every child is dropped and made again with a null convertView, so all items are inflated
		// at once.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				// Passing true skips a layout request per child; the single requestLayout below
				// covers them all.
				addViewInLayout(child, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT), true);
			}
		}
		// The current screen is kept where it is still valid; with 5 items at screen 4 shrinking
		// to 3, it becomes 2.
		if (mCurrentScreen >= getChildCount()) {
			mCurrentScreen = Math.max(0, getChildCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The spec's size is taken whatever its mode, and every child is forced to exactly that
		// size.
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Example: with a width of 720, child 2 spans 1440 to 2160.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Skipped while a snap runs, so a layout pass does not jump to the end of the animation.
		if (mScroller.isFinished()) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		// Each frame moves one step and asks for another until the Scroller is done.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch during a snap is taken as a drag at once, so the finger catches the moving
			// page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
				// The drag is counted from here, not from the down position, so the page does not
				// jump by the slop.
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		// Moves seen before the drag is taken reach only this method, so they are fed to the
		// tracker here as well.
		mVelocityTracker.addMovement(ev);
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no children, the gesture is not taken.
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			// Positive when the finger moves left, which scrolls toward later screens.
			int deltaX = (int) (mLastMotionX - x);
			if (!mDragging && Math.abs(deltaX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				mLastMotionX = x;
				int maxScroll = (getChildCount() - 1) * getWidth();
				// Example: with 3 children of width 720, the scroll stays within 0 to 1440.
				int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
				scrollTo(target, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A fast fling moves exactly one screen even if the drag covered less than half; a
			// positive velocity, meaning the finger moved right, goes back one screen.
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapToScreen(mCurrentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
				snapToScreen(mCurrentScreen + 1);
			} else {
				snapToDestination();
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			endDrag();
			break;
		}
		return true;
	}

	private void endDrag() {
		mDragging = false;
		if (mVelocityTracker != null) {
			// The tracker goes back to its pool, and the next gesture obtains a new one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		// Rounds to the nearest screen: with a width of 720, scrollX 1000 gives (1000 + 360) / 720
		// = 1.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int screen) {
		mCurrentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int delta = mCurrentScreen * getWidth() - getScrollX();
		// Lasts 2 ms per pixel, so a full 720 px screen takes 1440 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		// The invalidate leads to computeScroll, which drives the animation.
		invalidate();
	}
}
