package com.ralnevio.onecityapp.bbs.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ralnevio.onecityapp.bbs.model.BitmapParam;
import com.ralnevio.onecityapp.core.base.Constants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads one picture of a new post and a thumbnail made from it, under the names the post
 * gives them: execute(localFile, name, thumbName). The result is "1" when both were stored,
 * "0" otherwise; it and the progress (50 after the picture, 100 after the thumbnail) reach the
 * subclass on the UI thread.
 *
 * Each file goes as a multipart POST to the upload address (system property "upload.url", by
 * default the app's upload server): file part "Filedata" with the name as its file name, and the
 * fields account_id, fr = "forum_file", check = "nocheck" and filename = the name.
 */
public abstract class UploadImgTask extends AsyncTask<String, Integer, String> {

	public static final String RESULT_SUCCESS = "1";
	public static final String RESULT_FAIL = "0";

	private static final String DEFAULT_UPLOAD_URL = "http://upload.example/uploadify.php";
	/** A thumbnail is at least this many pixels on each side (less only for smaller pictures). */
	private static final int THUMB_SIZE = 300;
	private static final String BOUNDARY = "----UploadImgTask" + System.currentTimeMillis();

	public abstract void onDataPostExecute(String result);

	public abstract void onDataProgressUpdate(Integer values);

	@Override
	protected String doInBackground(String... params) {
		String localFile = params[0];
		String name = params[1];
		String thumbName = params[2];
		try {
			if (!upload(readFile(new File(localFile)), name)) {
				return RESULT_FAIL;
			}
			publishProgress(50);
			Bitmap thumb = BitmapUtil.getSampleBitmap(localFile, new BitmapParam(THUMB_SIZE, THUMB_SIZE));
			if (thumb == null) {
				return RESULT_FAIL;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
			if (!upload(out.toByteArray(), thumbName)) {
				return RESULT_FAIL;
			}
			publishProgress(100);
			return RESULT_SUCCESS;
		} catch (IOException e) {
			e.printStackTrace();
			return RESULT_FAIL;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		onDataProgressUpdate(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		onDataPostExecute(result);
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** True when the upload server answered 200. */
	private static boolean upload(byte[] data, String name) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("account_id", String.valueOf(Constants.INDUSTRY_ID));
		fields.put("fr", "forum_file");
		fields.put("check", "nocheck");
		fields.put("filename", name);

		HttpURLConnection conn = (HttpURLConnection) new URL(
				System.getProperty("upload.url", DEFAULT_UPLOAD_URL)).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> field : fields.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
						+ field.getValue() + "\r\n").getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"Filedata\"; filename=\"" + name + "\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			out.write(data);
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				in.close();
			}
			return code == HttpURLConnection.HTTP_OK;
		} finally {
			conn.disconnect();
		}
	}
}
