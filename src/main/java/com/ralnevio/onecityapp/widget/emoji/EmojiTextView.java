package com.ralnevio.onecityapp.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for text that may hold emoji.
 */
public class EmojiTextView extends TextView {

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
