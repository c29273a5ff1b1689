/*
 * Keeps the header hidden above the top with a negative top margin, puts the XML's scrolling view
 * after it, and appends the footer below that. During a drag, only the header's top margin
 * changes, and everything after it in the layout moves with it. onInterceptTouchEvent records
 * where the finger went down and lets checkPull decide whether a vertical move starts a pull. Once
 * a pull starts, the gesture belongs to onTouchEvent, which moves the header and, on release,
 * calls a listener. startY and pullState are shared between these methods and are reset at each
 * new touch and at each release.
 */
package com.ralnevio.onecityapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.wanbotongcheng.R;

/**
 * Vertical container around one scrolling view (a list or a scroll view, given in XML). Pulling
 * down while that view is at its top shows a header, pulling up while it is at its bottom shows
 * a footer; releasing past the header's or footer's height calls the matching listener. The
 * header and footer then slide back, since callers report no end of the refresh.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	/** 拉动距离与位移的比例 */
	private static final int RATIO = 2;

	private View headerView;
	private TextView headerText;
	private int headerHeight;
	private View footerView;
	private TextView footerText;
	private int footerHeight;
	private View contentView;

	private OnHeaderRefreshListener headerRefreshListener;
	private OnFooterRefreshListener footerRefreshListener;

	private int touchSlop;
	private float startY;
	/**
	 * Stays PULL_NONE until checkPull picks a direction; ACTION_DOWN in onInterceptTouchEvent and
	 * every ACTION_UP or ACTION_CANCEL in onTouchEvent set it back.
	 */
	private int pullState = PULL_NONE;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(getContext());

		headerView = inflater.inflate(R.layout.refresh_view_header, this, false);
		headerText = (TextView) headerView.findViewById(R.id.refresh_view_header_text);
		// The views are not laid out yet, so their heights come from an unconstrained measure of
		// the inflated layouts.
		headerHeight = measureHeight(headerView);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A margin of minus its own height places the header just above the visible area;
		// setHeaderTopMargin later moves it from there.
		lp.topMargin = -headerHeight;
		// Index 0 is taken here, in the constructor, before the XML children are added, so the
		// first XML child ends up at index 1.
		addView(headerView, 0, lp);

		footerView = inflater.inflate(R.layout.refresh_view_footer, this, false);
		footerText = (TextView) footerView.findViewById(R.id.refresh_view_footer_text);
		footerHeight = measureHeight(footerView);
	}

	private int measureHeight(View v) {
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return v.getMeasuredHeight();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 头部之后的第一个子视图为可滚动的内容，底部加在最后
		if (getChildCount() > 1) {
			contentView = getChildAt(1);
		}
		// Appended after the XML children, so it sits below the content and comes into view only
		// when the header's margin moves everything up.
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		this.headerRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		this.footerRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used so the distance is not changed by this view moving
			// under the finger.
			startY = e.getRawY();
			pullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the child; later events come to
			// onTouchEvent.
			return checkPull(e);
		}
		return false;
	}

	/** 内容已到顶(底)且手指向下(上)移动超过 touchSlop 时开始拉动 */
	private boolean checkPull(MotionEvent e) {
		// Example: with a slop of 16, a move of +30 px while the content cannot scroll up and a
		// header listener is set gives PULL_DOWN.
		float dy = e.getRawY() - startY;
		if (Math.abs(dy) < touchSlop || contentView == null) {
			return false;
		}
		if (dy > 0 && headerRefreshListener != null && !contentView.canScrollVertically(-1)) {
			pullState = PULL_DOWN;
		} else if (dy < 0 && footerRefreshListener != null && !contentView.canScrollVertically(1)) {
			pullState = PULL_UP;
		}
		if (pullState != PULL_NONE) {
			// The distance is measured again from here, so the header does not jump by the slop
			// already travelled.
			startY = e.getRawY();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (pullState == PULL_NONE) {
			// A touch no child took (e.g. on an empty list) can still start a pull.
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				startY = e.getRawY();
				// Taking ACTION_DOWN keeps the move events coming here when no child handled the
				// touch.
				return true;
			}
			if (e.getAction() != MotionEvent.ACTION_MOVE || !checkPull(e)) {
				return true;
			}
		}
		// Example: a 130 px drag gives an offset of 65; with a 60 px header, the header text shows
		// the release message.
		int offset = (int) (e.getRawY() - startY) / RATIO;
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (pullState == PULL_DOWN) {
				// Clamped so moving the finger back past the start cannot pull the other way.
				offset = Math.max(offset, 0);
				headerText.setText(offset >= headerHeight ? R.string.refresh_view_header_release
						: R.string.refresh_view_header_pull);
			} else {
				offset = Math.min(offset, 0);
				footerText.setText(-offset >= footerHeight ? R.string.refresh_view_footer_release
						: R.string.refresh_view_footer_pull);
			}
			// A pull-up gives a negative offset, which lifts the header further: with a 60 px
			// header, an offset of -50 gives a margin of -110, and the content and footer rise
			// with it.
			setHeaderTopMargin(offset - headerHeight);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The direction is saved before the reset because the listener choice below still
			// needs it.
			int state = pullState;
			pullState = PULL_NONE;
			// The header is hidden again before any listener runs.
			setHeaderTopMargin(-headerHeight);
			// A cancelled gesture only hides the header and never reaches a listener.
			if (e.getAction() == MotionEvent.ACTION_UP) {
				if (state == PULL_DOWN && offset >= headerHeight) {
					headerRefreshListener.onHeaderRefresh(this);
				} else if (state == PULL_UP && -offset >= footerHeight) {
					footerRefreshListener.onFooterRefresh(this);
				}
			}
			break;
		}
		return true;
	}

	private void setHeaderTopMargin(int topMargin) {
		// The existing params are edited; setLayoutParams then requests a new layout so the margin
		// takes effect.
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		lp.topMargin = topMargin;
		headerView.setLayoutParams(lp);
	}
}
