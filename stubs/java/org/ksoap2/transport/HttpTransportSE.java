// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: posts the envelope to the
// service URL over HttpURLConnection and reads the answer into it.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * Sends envelope.bodyOut and fills envelope.bodyIn. SOAP 1.2 names the action in no header;
	 * SOAP 1.1 sends it as SOAPAction. An HTTP error status throws: the Fault its body carries,
	 * or an IOException naming the status.
	 */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
		serializer.setOutput(bos, "UTF-8");
		envelope.write(serializer);
		serializer.flush();
		byte[] request = bos.toByteArray();

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			if (envelope.version == SoapEnvelope.VER12) {
				connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
			} else {
				connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
				connection.setRequestProperty("SOAPAction", soapAction);
			}
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			int status = connection.getResponseCode();
			if (status >= 300) {
				InputStream err = connection.getErrorStream();
				if (err != null) {
					try {
						envelope.parse(newParser(err));
					} catch (XmlPullParserException e) {
						// not an envelope: the status alone is reported
					} finally {
						err.close();
					}
					if (envelope.bodyIn instanceof SoapFault) {
						throw (SoapFault) envelope.bodyIn;
					}
				}
				throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
			}
			InputStream in = connection.getInputStream();
			try {
				envelope.parse(newParser(in));
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static XmlPullParser newParser(InputStream in) throws XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		return parser;
	}
}
