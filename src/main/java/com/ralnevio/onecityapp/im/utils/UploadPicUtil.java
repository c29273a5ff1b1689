package com.ralnevio.onecityapp.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads a picture (the avatar, a share post's pictures): a multipart POST of one file and some form fields
 * to the upload address, on a thread of its own, so several uploads may run at once. The
 * listener set before an upload hears how it goes, and always gets onUploadDone with the
 * server's answer (the uploaded picture's address) or a failure text.
 */
public class UploadPicUtil {

	private static UploadPicUtil instance;

	/** Seconds the last finished upload took. */
	private static int requestTime = 0;

	private static final int TIME_OUT = 30 * 1000;
	private static final String CHARSET = "UTF-8";

	private OnUploadProcessListener onUploadProcessListener;

	protected UploadPicUtil() {
	}

	public static synchronized UploadPicUtil getInstance() {
		if (instance == null) {
			instance = new UploadPicUtil();
		}
		return instance;
	}

	/**
	 * The picture at filePath decoded at no more than 480x800, or null when it can't be read.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		while (options.outWidth / sample > 480 || options.outHeight / sample > 800) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static int getRequestTime() {
		return requestTime;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * Uploads the file at filePath as form part fileKey, with params as form fields, to
	 * requestURL.
	 */
	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> params) {
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(new File(filePath), fileKey, requestURL, params, listener);
			}
		}).start();
	}

	private void toUploadFile(File file, String fileKey, String requestURL,
			Map<String, String> params, OnUploadProcessListener listener) {
		if (!file.exists()) {
			sendMessage(listener, 0, "上传失败: 文件不存在");
			return;
		}
		long start = System.currentTimeMillis();
		String boundary = "----UploadPicUtil" + start;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					out.write(("--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
							+ param.getValue() + "\r\n").getBytes(CHARSET));
				}
			}
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
					+ file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
			if (listener != null) {
				listener.initUpload((int) file.length());
			}
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8 * 1024];
				int n;
				int sent = 0;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					sent += n;
					if (listener != null) {
						listener.onUploadProcess(sent);
					}
				}
			} finally {
				in.close();
			}
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
			if (code == HttpURLConnection.HTTP_OK) {
				sendMessage(listener, code, read(conn.getInputStream()));
			} else {
				sendMessage(listener, code, "上传失败: code=" + code);
			}
		} catch (IOException e) {
			e.printStackTrace();
			sendMessage(listener, 0, "上传失败: " + e.getClass().getSimpleName());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString(CHARSET).trim();
		} finally {
			in.close();
		}
	}

	private static void sendMessage(OnUploadProcessListener listener, int responseCode,
			String message) {
		if (listener != null) {
			listener.onUploadDone(responseCode, message);
		}
	}

	public static interface OnUploadProcessListener {
		/** The upload ended: the server's answer, or a failure text. */
		void onUploadDone(int responseCode, String message);

		/** Bytes of the file sent so far. */
		void onUploadProcess(int uploadSize);

		/** The upload starts; the file's size in bytes. */
		void initUpload(int fileSize);
	}
}
