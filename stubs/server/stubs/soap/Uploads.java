// Stand-in for the app's picture upload address (http://upload.example/uploadify.php, system
// property upload.url; see im/utils/UploadPicUtil, bbs/util/UploadImgTask): takes a multipart POST
// with the file part "Filedata" and the fields account_id, fr, check (and optionally filename),
// keeps the file in memory, and answers the address it is then served at (GET /upload/FR/NAME);
// a share post's picture (fr share_file, UploadPicService) is answered as "URL|THUMB_URL".
package stubs.soap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Uploads {

	public static final String PATH = "/uploadify.php";

	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final AtomicInteger counter = new AtomicInteger();

	/** What an upload answered: the HTTP status and the text. */
	public static final class Answer {
		public final int status;
		public final String text;

		Answer(int status, String text) {
			this.status = status;
			this.text = text;
		}
	}

	/**
	 * Stores the upload: 400 without a Filedata part or without account_id, 415 when check is not
	 * "nocheck" and the file is no PNG, JPEG or GIF picture. The name is the filename field, else a
	 * new one with the uploaded file's extension; the folder is fr ("file" when absent).
	 */
	public Answer upload(String contentType, byte[] body, String baseUrl) {
		String boundary = boundary(contentType);
		if (boundary == null) {
			return new Answer(400, "multipart/form-data expected");
		}
		Map<String, String> fields = new HashMap<String, String>();
		byte[] file = null;
		String fileName = null;
		for (byte[] part : split(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1))) {
			int headEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
			if (headEnd < 0) {
				continue;
			}
			String head = new String(part, 0, headEnd, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(part, headEnd + 4, Math.max(headEnd + 4, part.length - 2));
			String name = attribute(head, "name");
			if ("Filedata".equals(name)) {
				file = content;
				fileName = attribute(head, "filename");
			} else if (name != null) {
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
		}
		if (file == null || fields.get("account_id") == null || fields.get("account_id").isEmpty()) {
			return new Answer(400, "Filedata and account_id are required");
		}
		if (!"nocheck".equals(fields.get("check")) && !isPicture(file)) {
			return new Answer(415, "not a picture");
		}
		String name = fields.get("filename");
		if (name == null || name.isEmpty()) {
			String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
			name = System.currentTimeMillis() + "_" + counter.incrementAndGet() + ext;
		}
		String folder = fields.get("fr") == null || fields.get("fr").isEmpty() ? "file" : fields.get("fr");
		String path = "upload/" + folder + "/" + name;
		files.put("/" + path, file);
		if ("share_file".equals(folder)) {
			String thumb = "upload/" + folder + "/thb_" + name;
			files.put("/" + thumb, file);
			return new Answer(200, baseUrl + path + "|" + baseUrl + thumb);
		}
		return new Answer(200, baseUrl + path);
	}

	/** The stored file at a path such as /upload/chat_icon/NAME, or null. */
	public byte[] file(String path) {
		return files.get(path);
	}

	private static boolean isPicture(byte[] f) {
		return startsWith(f, new byte[] { (byte) 0x89, 'P', 'N', 'G' }) || startsWith(f, new byte[] { (byte) 0xff, (byte) 0xd8 })
				|| startsWith(f, "GIF8".getBytes(StandardCharsets.ISO_8859_1));
	}

	private static boolean startsWith(byte[] a, byte[] prefix) {
		return a.length >= prefix.length && Arrays.equals(Arrays.copyOf(a, prefix.length), prefix);
	}

	private static String boundary(String contentType) {
		if (contentType == null || !contentType.startsWith("multipart/form-data")) {
			return null;
		}
		String b = attribute(contentType, "boundary");
		return b == null || b.isEmpty() ? null : b;
	}

	/** The value of key=value or key="value" in a header, or null. */
	private static String attribute(String header, String key) {
		for (String item : header.split("[;\r\n]")) {
			String t = item.trim();
			if (t.startsWith(key + "=")) {
				String v = t.substring(key.length() + 1);
				return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	/** The parts between the delimiters, each without the line break after its delimiter. */
	private static java.util.List<byte[]> split(byte[] body, byte[] delimiter) {
		java.util.List<byte[]> parts = new java.util.ArrayList<byte[]>();
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			if (start + 2 <= next && body[start] == '\r' && body[start + 1] == '\n') {
				start += 2;
			}
			ByteArrayOutputStream part = new ByteArrayOutputStream();
			part.write(body, start, next - start);
			parts.add(part.toByteArray());
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
