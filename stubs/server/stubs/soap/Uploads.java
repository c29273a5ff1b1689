// Stand-in for the app's picture upload server (http://upload.example/uploadify.php, the system
// property upload.url): takes a multipart POST of one picture (file part "Filedata"; the fields
// account_id, fr, check and, from the forum, filename), keeps it in memory and answers its
// address. The pictures are served back from the SOAP stand-in's HTTP server under /img/upload/.
package stubs.soap;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Uploads {

	/** The upload address's path. */
	public static final String UPLOAD_PATH = "/uploadify.php";
	/** Where the stored pictures are served (as a data path: "img/upload/NAME"). */
	public static final String PATH = "img/upload/";

	private final SoapData data;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final AtomicInteger counter = new AtomicInteger();

	public Uploads(SoapData data) {
		this.data = data;
	}

	/** The picture stored under name, or null. */
	public byte[] get(String name) {
		return files.get(name);
	}

	/**
	 * POST: stores the "Filedata" part under the "filename" field, else under its own file name,
	 * else a made-up one (a name is cut to letters, digits, '.', '_' and '-'), and answers the
	 * stored picture's address as plain text; 400 without a file part.
	 */
	public void upload(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				send(exchange, 405, "text/plain; charset=utf-8", "POST a picture".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			int at = type == null ? -1 : type.indexOf("boundary=");
			if (at < 0) {
				send(exchange, 400, "text/plain; charset=utf-8", "multipart/form-data expected".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String boundary = type.substring(at + "boundary=".length()).replace("\"", "").trim();
			Map<String, String> fields = new HashMap<String, String>();
			String[] fileName = new String[1];
			byte[] file = parse(readAll(exchange.getRequestBody()), boundary, fields, fileName);
			if (file == null) {
				send(exchange, 400, "text/plain; charset=utf-8", "no Filedata".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String name = clean(fields.get("filename"));
			if (name.isEmpty()) {
				name = clean(fileName[0]);
			}
			if (name.isEmpty()) {
				name = System.currentTimeMillis() + "_" + counter.incrementAndGet() + ".png";
			}
			files.put(name, file);
			send(exchange, 200, "text/plain; charset=utf-8", data.url(PATH + name).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** GET /img/upload/NAME: the stored picture, or the stand-in's plain picture for that path. */
	public void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] file = files.get(path.substring(path.lastIndexOf('/') + 1));
			if (file == null) {
				send(exchange, 200, "image/png", Png.solid(48, 48, path.hashCode() & 0xffffff));
			} else {
				String lower = path.toLowerCase();
				send(exchange, 200, lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "image/png", file);
			}
		} finally {
			exchange.close();
		}
	}

	/** The bytes of the "Filedata" part (its file name into fileName[0]); the text fields into fields. */
	private static byte[] parse(byte[] body, String boundary, Map<String, String> fields, String[] fileName) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] file = null;
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length;
			if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
				break;
			}
			partStart += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, partStart);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
			int contentStart = headerEnd + 4;
			int contentEnd = next - 2; // CRLF before the next delimiter
			String name = param(headers, "name");
			if ("Filedata".equals(name)) {
				file = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
				fileName[0] = param(headers, "filename");
			} else if (name != null) {
				fields.put(name, new String(body, contentStart, Math.max(0, contentEnd - contentStart), StandardCharsets.UTF_8));
			}
			start = next;
		}
		return file;
	}

	/** The value of key="..." in a part's Content-Disposition. */
	private static String param(String headers, String key) {
		String marker = " " + key + "=\"";
		int at = headers.indexOf(marker);
		if (at < 0) {
			marker = ";" + key + "=\"";
			at = headers.indexOf(marker);
		}
		if (at < 0) {
			return null;
		}
		int from = at + marker.length();
		int to = headers.indexOf('"', from);
		return to < 0 ? null : headers.substring(from, to);
	}

	private static String clean(String name) {
		if (name == null) {
			return "";
		}
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		return base.replaceAll("[^A-Za-z0-9._-]", "");
	}

	private static int indexOf(byte[] haystack, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (haystack[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
