/*
 * Adds a length that counts code points rather than UTF-16 chars.
 */
package com.ralnevio.onecityapp.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText for text that may hold emoji.
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 字数：每个字符（含表情）算一个 */
	public int getLength() {
		String text = getText().toString();
		// A character outside the basic plane counts once: "ab" plus one such emoji has length() 4
		// but gives 3. An emoji made of several code points still counts several times.
		return text.codePointCount(0, text.length());
	}
}
