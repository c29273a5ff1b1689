package com.ralnevio.onecityapp.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 广告轮播：ViewPager that turns to the next page every period (after the last it goes back to the
 * first), with one dot a page in the given LinearLayout, the current page's dot focused. The
 * timer pauses while the user touches the pager.
 */
public class MyImgScroll extends ViewPager {

	private Activity mActivity;
	private List<View> mListViews;
	private int mScrollTime;
	private LinearLayout mOvalLayout;
	private int mDotViewId;
	private int mFocusedRes;
	private int mNormalRes;
	private boolean mTimerOn;

	private final Runnable mTurnTask = new Runnable() {

		@Override
		public void run() {
			if (mActivity == null || mActivity.isFinishing() || mListViews == null
					|| mListViews.size() < 2) {
				return;
			}
			setCurrentItem((getCurrentItem() + 1) % mListViews.size(), true);
			postDelayed(this, mScrollTime);
		}
	};

	public MyImgScroll(Context context) {
		super(context);
	}

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param activity   运行轮播的界面
	 * @param imgList    每页的视图
	 * @param scrollTime 翻页间隔(毫秒)
	 * @param ovalLayout 圆点容器
	 * @param ovalLayoutId  一个圆点的布局
	 * @param ovalLayoutItemId 圆点布局中显示状态的视图 id
	 * @param focusedId  当前页圆点的背景
	 * @param normalId   其他页圆点的背景
	 */
	public void start(Activity activity, List<View> imgList, int scrollTime,
			LinearLayout ovalLayout, int ovalLayoutId, int ovalLayoutItemId,
			int focusedId, int normalId) {
		mActivity = activity;
		mListViews = imgList;
		mScrollTime = scrollTime;
		mOvalLayout = ovalLayout;
		mDotViewId = ovalLayoutItemId;
		mFocusedRes = focusedId;
		mNormalRes = normalId;

		if (mOvalLayout != null) {
			mOvalLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(activity);
			for (int i = 0; i < mListViews.size(); i++) {
				inflater.inflate(ovalLayoutId, mOvalLayout, true);
			}
		}
		setAdapter(new ImgAdapter());
		setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		setCurrentItem(0);
		showDot(0);
		startTimer();
	}

	/** 开始自动翻页 */
	public void startTimer() {
		if (mListViews == null) {
			return;
		}
		mTimerOn = true;
		removeCallbacks(mTurnTask);
		postDelayed(mTurnTask, mScrollTime);
	}

	/** 停止自动翻页 */
	public void stopTimer() {
		mTimerOn = false;
		removeCallbacks(mTurnTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(mTurnTask);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTimerOn) {
				removeCallbacks(mTurnTask);
				postDelayed(mTurnTask, mScrollTime);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showDot(int position) {
		if (mOvalLayout == null) {
			return;
		}
		for (int i = 0; i < mOvalLayout.getChildCount(); i++) {
			View dot = mOvalLayout.getChildAt(i).findViewById(mDotViewId);
			if (dot != null) {
				dot.setBackgroundResource(i == position ? mFocusedRes : mNormalRes);
			}
		}
	}

	private class ImgAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mListViews.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
