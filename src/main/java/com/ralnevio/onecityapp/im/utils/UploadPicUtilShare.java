package com.ralnevio.onecityapp.im.utils;

/**
 * The uploader of a share post's pictures (UploadPicService): the same upload as UploadPicUtil,
 * with an instance and listener of its own, so that it never reports to the avatar screen.
 */
public class UploadPicUtilShare extends UploadPicUtil {

	private static UploadPicUtilShare instance;

	public static synchronized UploadPicUtilShare getInstance() {
		if (instance == null) {
			instance = new UploadPicUtilShare();
		}
		return instance;
	}

	public static interface OnUploadProcessListener extends UploadPicUtil.OnUploadProcessListener {
	}
}
