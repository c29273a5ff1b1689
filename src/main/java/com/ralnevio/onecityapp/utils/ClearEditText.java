/*
 * Combines an EditText with a clear button inflated from R.layout.clear_edit_text. A text watcher
 * shows the button while there is text and hides it when there is none, and tapping the button
 * empties the field. This in turn fires the watcher and hides the button. The setters forward
 * input type, background and button image to the inner views.
 */
package com.ralnevio.onecityapp.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnevio.wanbotongcheng.R;

/**
 * 带清除按钮的输入框：有文字时右侧显示清除按钮，点击清空输入。
 */
public class ClearEditText extends LinearLayout {

	private EditText mEditText;
	private ImageView mClearIv;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true makes the layout's views children of this LinearLayout, so the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.clear_edit_text, this, true);
		mEditText = (EditText) findViewById(R.id.clear_edit_text_et);
		mClearIv = (ImageView) findViewById(R.id.clear_edit_text_clear);
		mClearIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the text fires afterTextChanged, which hides the button, so no separate
				// hide call is needed.
				mEditText.setText("");
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs only on changes, so the button's look before any typing comes from the
				// layout.
				mClearIv.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Callers read and listen to the text through this inner EditText; the wrapper itself has no
	 * text API.
	 */
	public EditText getEditText() {
		return mEditText;
	}

	/**
	 * 清除按钮的图片。
	 */
	public void setClearImageDrawableId(int drawableId) {
		mClearIv.setImageResource(drawableId);
	}

	public void setInputType(int type) {
		mEditText.setInputType(type);
	}

	public void setEtBackgroundColor(int color) {
		mEditText.setBackgroundColor(color);
	}
}
