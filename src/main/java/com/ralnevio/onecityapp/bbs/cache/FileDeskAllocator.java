package com.ralnevio.onecityapp.bbs.cache;

import android.content.Context;

import java.io.File;

/**
 * Hands out the folders the app keeps its own pictures in.
 */
public class FileDeskAllocator {

	private static final String AVATER_DIR = "avater";

	/**
	 * The folder for avatar crops and camera shots, created when missing. It sits on external
	 * storage, where the camera app can write, unless isInternal asks for the app's private
	 * files folder (also used when there is no external storage).
	 */
	public static File allocateAvaterDir(Context context, boolean isInternal) {
		File root = isInternal ? null : context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, AVATER_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
