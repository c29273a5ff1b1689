// Stand-in for the app's SOAP web service (https://soap.example/openapi/soap/apiserver.php?wsdl,
// see core/protocol/SoapAction): a SOAP 1.2 server on the JDK's HTTP server that answers doAct by
// dispatching on its "operate" property, reading its "args" JSON, and computing the answer from
// the in-memory data seeded from stubs/soap-data.json.
package stubs.soap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tests: {@code SoapServer server = new SoapServer().start(0);} then set the system property
 * {@code soap.url} to {@link #getUrl()}, and {@link #stop()} when done. On its own:
 * {@code java stubs.soap.SoapServer PORT [DATA_FILE]}. Besides POSTs of SOAP envelopes it serves
 * GET /img/NAME (a solid-colour PNG, the pictures the data names) and GET /download/NAME (the
 * package checkversion offers), and it is the picture upload address too: POST /uploadify.php,
 * GET /upload/FR/NAME (see Uploads).
 */
public class SoapServer {

	public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
	public static final String NAMESPACE = "http://soap.example/";
	public static final String PATH = "/openapi/soap/apiserver.php";
	public static final String DEFAULT_DATA_FILE = "stubs/soap-data.json";
	/** Keeps an answer from arriving before the caller has attached its listener. */
	public static final long DELAY_MS = 30;

	private final SoapData data;
	private final Map<String, Operation> operations = new HashMap<String, Operation>();
	private final Uploads uploads = new Uploads();
	private HttpServer server;
	private ExecutorService executor;

	/** Data from the file named by the system property soap.data, else stubs/soap-data.json. */
	public SoapServer() throws IOException, JSONException {
		this(new File(System.getProperty("soap.data", DEFAULT_DATA_FILE)));
	}

	public SoapServer(File dataFile) throws IOException, JSONException {
		data = new SoapData(dataFile);
		new HomeHandler(data).register(operations);
		new MemberHandler(data).register(operations);
		new AddressHandler(data).register(operations);
		new GoodsHandler(data).register(operations);
		new ShopHandler(data).register(operations);
		new CartHandler(data).register(operations);
		new CollectHandler(data).register(operations);
		new CommentHandler(data).register(operations);
		new ShareHandler(data).register(operations);
		new OrderHandler(data).register(operations);
		new CouponHandler(data).register(operations);
		new YellowPageHandler(data).register(operations);
		new NewsHandler(data).register(operations);
		new ForumHandler(data).register(operations); // after the handlers of the shared operations it extends
		new InfoHandler(data).register(operations);
		new LegacyCollectHandler(data).register(operations);
		new LegacyCommentHandler(data).register(operations); // wraps submitcomments
		new TopicHandler(data).register(operations); // wraps getindex
		new PushHandler(data).register(operations);
		new LbsHandler(data).register(operations);
		new ShopListHandler(data).register(operations); // after GoodsHandler: wraps its searchlist
		new ShopRequestHandler(data).register(operations);
	}

	/** Starts on 127.0.0.1 at port (0 = a free port). */
	public SoapServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "soap-stub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		data.setBaseUrl("http://127.0.0.1:" + getPort() + "/");
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The service address to put into the system property soap.url. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + PATH + "?wsdl";
	}

	/** The picture upload address to put into the system property upload.url. */
	public String getUploadUrl() {
		return "http://127.0.0.1:" + getPort() + Uploads.PATH;
	}

	/** The live data; tests may change it between requests. */
	public SoapData getData() {
		return data;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/img/")) {
				sendBytes(exchange, "image/png", Png.solid(48, 48, path.hashCode() & 0xffffff));
				return;
			}
			if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/download/")) {
				sendBytes(exchange, "application/vnd.android.package-archive", download(path));
				return;
			}
			if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/upload/")) {
				byte[] file = uploads.file(path);
				if (file == null) {
					send(exchange, 404, "text/plain; charset=utf-8", "no such upload");
				} else {
					sendBytes(exchange, "application/octet-stream", file);
				}
				return;
			}
			if ("POST".equals(exchange.getRequestMethod()) && Uploads.PATH.equals(path)) {
				Uploads.Answer a = uploads.upload(exchange.getRequestHeaders().getFirst("Content-Type"),
						readAll(exchange.getRequestBody()), "http://127.0.0.1:" + getPort() + "/");
				send(exchange, a.status, "text/plain; charset=utf-8", a.text);
				return;
			}
			if (!"POST".equals(exchange.getRequestMethod())) {
				send(exchange, 405, "text/plain; charset=utf-8", "POST a SOAP 1.2 envelope");
				return;
			}
			byte[] body = readAll(exchange.getRequestBody());
			String[] call;
			JSONObject args;
			try {
				call = readDoAct(body);
				args = call[1] == null || call[1].trim().isEmpty() ? new JSONObject() : new JSONObject(call[1]);
			} catch (XMLStreamException | JSONException | IllegalArgumentException e) {
				send(exchange, 400, "application/soap+xml; charset=utf-8", fault("env:Sender", e.getMessage()));
				return;
			}
			Thread.sleep(DELAY_MS);
			JSONObject reply;
			try {
				reply = dispatch(call[0], args);
			} catch (Exception e) {
				send(exchange, 500, "application/soap+xml; charset=utf-8", fault("env:Receiver", String.valueOf(e)));
				return;
			}
			send(exchange, 200, "application/soap+xml; charset=utf-8", envelope(
					"<doActResponse xmlns=\"" + NAMESPACE + "\"><return>" + escape(reply.toString()) + "</return></doActResponse>"));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			exchange.close();
		}
	}

	/** Unknown operations answer flag 0 (info 503, interface error). */
	public JSONObject dispatch(String operate, JSONObject args) throws Exception {
		Operation operation = operations.get(operate);
		if (operation == null) {
			return Handler.fail(503, "unknown operation: " + operate);
		}
		synchronized (data) {
			return operation.answer(args);
		}
	}

	/** Returns {operate, args} of the doAct element in the envelope's Body. */
	private static String[] readDoAct(byte[] body) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		XMLStreamReader r = factory.createXMLStreamReader(new ByteArrayInputStream(body));
		String[] call = new String[2];
		boolean inDoAct = false;
		while (r.hasNext()) {
			int event = r.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				if (!inDoAct && "doAct".equals(r.getLocalName())) {
					if (!NAMESPACE.equals(r.getNamespaceURI())) {
						throw new IllegalArgumentException("doAct must be in " + NAMESPACE);
					}
					inDoAct = true;
				} else if (inDoAct && "operate".equals(r.getLocalName())) {
					call[0] = r.getElementText();
				} else if (inDoAct && "args".equals(r.getLocalName())) {
					call[1] = r.getElementText();
				}
			} else if (event == XMLStreamConstants.END_ELEMENT && inDoAct && "doAct".equals(r.getLocalName())) {
				break;
			}
		}
		if (!inDoAct) {
			throw new IllegalArgumentException("no doAct element");
		}
		return call;
	}

	private static String envelope(String bodyContent) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<env:Envelope xmlns:env=\"" + ENV12 + "\"><env:Body>" + bodyContent + "</env:Body></env:Envelope>";
	}

	private static String fault(String code, String reason) {
		return envelope("<env:Fault><env:Code><env:Value>" + code + "</env:Value></env:Code>"
				+ "<env:Reason><env:Text xml:lang=\"en\">" + escape(String.valueOf(reason)) + "</env:Text></env:Reason></env:Fault>");
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '\r': sb.append("&#13;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The stand-in for a downloadable package: 64 KiB of bytes derived from its path. */
	private static byte[] download(String path) {
		byte[] bytes = new byte[64 * 1024];
		new java.util.Random(path.hashCode()).nextBytes(bytes);
		return bytes;
	}

	private static void sendBytes(HttpExchange exchange, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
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

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java stubs.soap.SoapServer PORT [DATA_FILE]");
			System.exit(2);
		}
		SoapServer s = args.length > 1 ? new SoapServer(new File(args[1])) : new SoapServer();
		s.start(Integer.parseInt(args[0]));
		System.out.println("SOAP stand-in listening at " + s.getUrl());
		System.out.println("picture uploads at " + s.getUploadUrl());
	}
}
