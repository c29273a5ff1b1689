/*
 * Turns every fling into a single one-item step, left or right.
 */
package com.ralnevio.onecityapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 专题画廊：Gallery that moves one topic per fling.
 */
@SuppressWarnings("deprecation")
public class TopicThemeGallery extends Gallery {

	public TopicThemeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A positive velocity means the finger moved right, which should show the previous item,
		// as D-pad left does; returning true without calling super keeps the fling from coasting
		// over several items.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, null);
		return true;
	}
}
