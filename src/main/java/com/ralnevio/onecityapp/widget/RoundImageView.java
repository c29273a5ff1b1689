/*
 * Draws the ImageView's normal output into an offscreen bitmap the size of the view. It then
 * paints that bitmap through a shader, filling a rounded rectangle inside the padding, so pixels
 * outside the rounded shape are not drawn. The bitmap is reused while the view size stays the
 * same.
 */
package com.ralnevio.onecityapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralnevio.wanbotongcheng.R;

/**
 * 圆角图片：ImageView whose picture (placed by its scale type as usual) is shown with rounded
 * corners.
 */
public class RoundImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float radius;
	private Bitmap buffer;
	private Canvas bufferCanvas;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = getResources().getDimension(R.dimen.round_image_radius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Without a picture or with a zero size, the plain drawing is used; this also avoids
		// Bitmap.createBitmap, which rejects a zero width or height.
		if (getDrawable() == null || w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
			// The shader is bound to the buffer, so later draws into bufferCanvas appear through
			// it without rebuilding the shader.
			paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// Without this, pixels from the previous frame would stay where the new picture is
		// transparent.
		buffer.eraseColor(Color.TRANSPARENT);
		super.onDraw(bufferCanvas);
		rect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
