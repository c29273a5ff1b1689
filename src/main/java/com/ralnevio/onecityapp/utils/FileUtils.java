/*
 * Saves a bitmap as a JPEG under the shared SDPATH folder on external storage.
 */
package com.ralnevio.onecityapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/** 拍照等图片的保存目录，以 / 结尾 */
	public static String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/wise/photo/";

	/**
	 * 把图片以 JPEG 存为 SDPATH + picName + ".jpg"，目录不存在时先建目录。
	 */
	public static void saveBitmap(Bitmap bm, String picName, Context context) {
		try {
			File dir = new File(SDPATH);
			if (!dir.exists()) {
				// mkdirs creates every missing folder in the path; its result is not checked.
				dir.mkdirs();
			}
			// An existing file with the same name is overwritten.
			File f = new File(SDPATH, picName + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			// Quality 90 of 100; a PNG-style bitmap loses its transparency in JPEG.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			// Failures are only logged; the caller is not told that the file was not written.
			Log.w("FileUtils", "saveBitmap " + picName, e);
		}
	}
}
