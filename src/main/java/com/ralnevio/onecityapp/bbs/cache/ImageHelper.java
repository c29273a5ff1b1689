package com.ralnevio.onecityapp.bbs.cache;

import android.graphics.Bitmap;

import com.ralnevio.onecityapp.core.base.WiseSiteApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageHelper {

	/**
	 * Writes the bitmap as a PNG named after the current time into the avatar folder and returns
	 * its path; null when it cannot be written.
	 */
	public static String saveBitmapLocal(Bitmap bitmap) {
		File dir = FileDeskAllocator.allocateAvaterDir(WiseSiteApplication.getContext(), false);
		File file = new File(dir, System.currentTimeMillis() + ".png");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}
}
