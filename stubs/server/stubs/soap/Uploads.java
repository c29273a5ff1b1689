// Stand-in for the app's picture upload script (http://upload.example/uploadify.php, system
// property upload.url): a multipart POST of one picture as part "Filedata" with the fields
// account_id, fr and check (UploadPicService through UploadPicUtilShare: fr = share_file).
// It keeps the picture in memory and serves it back at GET /upload/NAME. Served by SoapServer.
package stubs.soap;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * POST /uploadify.php answers:
 * <ul>
 * <li>fr = share_file: "URL|THUMB_URL", the picture and its thumbnail (thb_NAME);</li>
 * <li>any other fr: the picture's URL.</li>
 * </ul>
 * NAME is the form field filename when given, else a new name ending in the part's file name.
 * A request without a Filedata part (or an empty one) gets 400.
 */
public class Uploads {

	/** The path of the upload script; upload.url is http://127.0.0.1:PORT + PATH. */
	public static final String PATH = "/uploadify.php";
	static final String FILES = "/upload/";

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int count = 0;

	/** Handles PATH and FILES (SoapServer gives it every path that starts with /upload). */
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("POST".equals(exchange.getRequestMethod()) && PATH.equals(path)) {
				upload(exchange);
			} else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(FILES)) {
				byte[] bytes;
				synchronized (this) {
					bytes = files.get(path.substring(FILES.length()));
				}
				if (bytes == null) {
					send(exchange, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "application/octet-stream", bytes);
				}
			} else {
				send(exchange, 404, "text/plain; charset=utf-8", "unknown".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	private void upload(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			send(exchange, 400, "text/plain; charset=utf-8", "not multipart".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] body = readAll(exchange.getRequestBody());
		Map<String, String> fields = new HashMap<String, String>();
		String fileName = null;
		byte[] file = null;
		byte[] delimiter = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headStart = start + delimiter.length + 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, headStart);
			if (next < 0) {
				break; // the closing delimiter ("--" follows it)
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2); // CRLF before the next delimiter
			String name = param(head, "name");
			String partFile = param(head, "filename");
			if ("Filedata".equals(name) && partFile != null) {
				fileName = partFile;
				file = value;
			} else if (name != null) {
				fields.put(name, new String(value, StandardCharsets.UTF_8));
			}
			start = next;
		}
		if (file == null || file.length == 0) {
			send(exchange, 400, "text/plain; charset=utf-8", "no Filedata".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String base = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + FILES;
		String answer;
		synchronized (this) {
			String name = fields.get("filename");
			if (name == null || name.isEmpty()) {
				name = (++count) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
			}
			files.put(name, file);
			if ("share_file".equals(fields.get("fr"))) {
				files.put("thb_" + name, file);
				answer = base + name + "|" + base + "thb_" + name;
			} else {
				answer = base + name;
			}
		}
		send(exchange, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	/** The value of name="..." in a part's Content-Disposition, or null. */
	private static String param(String head, String key) {
		String marker = " " + key + "=\"";
		int at = head.indexOf(marker);
		if (at < 0) {
			marker = ";" + key + "=\"";
			at = head.indexOf(marker);
		}
		if (at < 0) {
			return null;
		}
		int from = at + marker.length();
		int to = head.indexOf('"', from);
		return to < 0 ? null : head.substring(from, to);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
