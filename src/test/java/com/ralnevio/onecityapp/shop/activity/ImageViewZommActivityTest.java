/*
 * Checks the image zoom screen: PNG bytes passed in the "bitmap" extra are shown at their own size
 * and scaled to fit the view, a double tap doubles that scale, and a second double tap restores
 * it. Without the extra, no drawable is set and the info_default resource is used as the
 * background. Scale is read from the x-scale entry of the view's image matrix.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralnevio.onecityapp.widget.imagezoomview.GestureImageView;
import com.ralnevio.wanbotongcheng.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** ImageViewZommActivity: an image handed over as bytes, fitted to the screen and zoomed. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewZommActivityTest {

	/**
	 * Encodes a blank RGB image of the given size as PNG with javax.imageio, which the JVM running
	 * the Robolectric tests provides.
	 */
	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private static float scale(GestureImageView v) {
		float[] values = new float[9];
		v.getImageMatrix().getValues(values);
		// With a fit that keeps the aspect ratio, the x scale equals the overall scale.
		return values[Matrix.MSCALE_X];
	}

	private static void tap(View v, long down) {
		// A tap at a fixed point, 50 ms from down to up.
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 40, 60, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 40, 60, 0));
	}

	@Test
	public void theImageIsFittedAndADoubleTapZoomsInAndBack() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewZommActivity.class)
				.putExtra("bitmap", png(40, 30));
		ImageViewZommActivity a = Robolectric.buildActivity(ImageViewZommActivity.class, intent).setup().get();
		// The fit is applied in work posted to the main looper, which has to run before the matrix
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		GestureImageView image = (GestureImageView) a.findViewById(R.id.zoomView);
		BitmapDrawable shown = (BitmapDrawable) image.getDrawable();
		assertEquals(40, shown.getBitmap().getWidth());
		assertEquals(30, shown.getBitmap().getHeight());
		// The smaller of the two ratios fits the whole image. For example, a 480×800 view gives
		// 480/40 = 12 and 800/30 ≈ 26.7, so 12.
		float fit = Math.min(image.getWidth() / 40f, image.getHeight() / 30f);
		assertEquals(fit, scale(image), 0.001);

		long t = SystemClock.uptimeMillis();
		tap(image, t);
		// Taps 150 ms apart make a double tap. The next pair starts 1000 ms later, so it cannot
		// join the first pair and counts as a new double tap.
		tap(image, t + 150);
		assertEquals(2 * fit, scale(image), 0.001);
		tap(image, t + 1000);
		tap(image, t + 1150);
		assertEquals(fit, scale(image), 0.001);
	}

	@Test
	public void withoutBytesTheDefaultPictureShows() {
		// Built with no intent, so there are no bytes to decode.
		ImageViewZommActivity a = Robolectric.buildActivity(ImageViewZommActivity.class).setup().get();
		GestureImageView image = (GestureImageView) a.findViewById(R.id.zoomView);
		assertNull(image.getDrawable());
		assertEquals(R.drawable.info_default, shadowOf(image.getBackground()).getCreatedFromResId());
	}
}
