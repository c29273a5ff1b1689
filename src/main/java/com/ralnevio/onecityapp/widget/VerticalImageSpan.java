/*
 * Reports a line height large enough for the drawable and draws it centred on the text's vertical
 * middle.
 */
package com.ralnevio.onecityapp.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan drawn centred on the text line instead of on its baseline.
 */
public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Drawable drawable) {
		super(drawable);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		android.graphics.Rect rect = d.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			int fontHeight = pfm.descent - pfm.ascent;
			// 图片比文字高时撑开行高，且保持上下居中
			int drHeight = rect.bottom - rect.top;
			// Offsets are relative to the baseline, and ascent is negative. Example: ascent -20
			// and descent 6 give a font height of 26 and a centre of -7; a 40 px drawable makes
			// ascent min(-20, -27) = -27 and descent max(6, 13) = 13.
			int centerY = pfm.ascent + fontHeight / 2;
			fm.ascent = Math.min(pfm.ascent, centerY - drHeight / 2);
			fm.top = fm.ascent;
			fm.descent = Math.max(pfm.descent, centerY + drHeight / 2);
			fm.bottom = fm.descent;
		}
		// bounds.right is the width only when the bounds start at x 0.
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		Drawable d = getDrawable();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// The baseline plus half of (descent + ascent) is the text's middle; subtracting half the
		// drawable height gives its top. Example: baseline 100, ascent -20, descent 6 and a 40 px
		// drawable give 100 - 7 - 20 = 73.
		int transY = y + (fm.descent + fm.ascent) / 2 - (d.getBounds().bottom - d.getBounds().top) / 2;
		canvas.save();
		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();
	}
}
