package com.ralnevio.onecityapp.bbs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;

import com.ralnevio.onecityapp.bbs.model.BitmapParam;
import com.ralnevio.onecityapp.widget.AsyncImageView;

import java.io.IOException;

public class BitmapUtil {

	/**
	 * Decodes the file at path, scaled down by a power of two while it stays at least as large
	 * as param (the whole picture when param is null); null when it cannot be decoded.
	 */
	public static Bitmap getSampleBitmap(String path, BitmapParam param) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, param);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** As getSampleBitmap(String, BitmapParam), for a drawable resource. */
	public static Bitmap getSampleBitmap(Context context, Integer resId, BitmapParam param) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		options.inSampleSize = sampleSize(options, param);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	private static int sampleSize(BitmapFactory.Options options, BitmapParam param) {
		int sampleSize = 1;
		if (param != null && param.getDesWidth() > 0 && param.getDesHeight() > 0) {
			while (options.outWidth / (sampleSize * 2) >= param.getDesWidth()
					&& options.outHeight / (sampleSize * 2) >= param.getDesHeight()) {
				sampleSize *= 2;
			}
		}
		return sampleSize;
	}

	/**
	 * The rotation the picture's EXIF orientation asks for: 0, 90, 180 or 270 degrees.
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Scales the bitmap to w x h; in CIRCLE mode it is cut to the largest circle, with a white
	 * ring of strokeWidth pixels around it.
	 */
	public static Bitmap zoomDrawable(Bitmap bitmap, int w, int h, AsyncImageView.ImgMode mode,
			int strokeWidth) {
		if (bitmap == null) {
			return null;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		if (mode != AsyncImageView.ImgMode.CIRCLE) {
			return scaled;
		}
		int size = Math.min(w, h);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		matrix.setTranslate(-(w - size) / 2f, -(h - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		float radius = size / 2f;
		canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
		if (strokeWidth > 0) {
			Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
			ring.setStyle(Paint.Style.STROKE);
			ring.setStrokeWidth(strokeWidth);
			ring.setColor(Color.WHITE);
			canvas.drawCircle(radius, radius, radius - strokeWidth / 2f, ring);
		}
		return output;
	}

	/**
	 * Scales the bitmap to w x h with its corners rounded to radius pixels.
	 */
	public static Bitmap zoomDrawableRoundCocer(Bitmap bitmap, int w, int h, int radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		return output;
	}
}
