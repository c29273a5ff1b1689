package com.ralnevio.onecityapp.bbs.util;

import java.io.File;

public class IOUtil {

	/** Deletes the file; false when it was not there or could not be deleted. */
	public static boolean deleteFile(File file) {
		return file != null && file.exists() && file.delete();
	}
}
