// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes the
// outgoing SoapObject into a SOAP envelope and reads the answer's Body back, with only the members
// core/protocol/ProtocolManager uses.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The content of the first element under Body: its only child's value (text, or a SoapObject
	 * when that child has elements of its own), a Vector of the values when it has several
	 * children, null when it has none. A Fault in the Body is thrown.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject body = (SoapObject) bodyIn;
		if (body == null || body.getPropertyCount() == 0) {
			return null;
		}
		if (body.getPropertyCount() == 1) {
			return body.getProperty(0);
		}
		Vector<Object> values = new Vector<Object>();
		for (int i = 0; i < body.getPropertyCount(); i++) {
			values.add(body.getProperty(i));
		}
		return values;
	}

	public void write(XmlSerializer s) throws IOException {
		String env = getEnvelopeNamespace();
		s.startDocument("UTF-8", null);
		s.setPrefix("v", env);
		s.startTag(env, "Envelope");
		s.startTag(env, "Header");
		s.endTag(env, "Header");
		s.startTag(env, "Body");
		if (bodyOut != null) {
			s.setPrefix("n0", bodyOut.getNamespace());
			writeObject(s, bodyOut);
		}
		s.endTag(env, "Body");
		s.endTag(env, "Envelope");
		s.endDocument();
	}

	private void writeObject(XmlSerializer s, SoapObject obj) throws IOException {
		String ns = obj.getNamespace() == null ? "" : obj.getNamespace();
		s.startTag(ns, obj.getName());
		for (int i = 0; i < obj.getPropertyCount(); i++) {
			Object value = obj.getProperty(i);
			if (value instanceof SoapObject) {
				writeObject(s, (SoapObject) value);
			} else {
				s.startTag("", obj.getPropertyName(i));
				if (value != null) {
					s.text(value.toString());
				}
				s.endTag("", obj.getPropertyName(i));
			}
		}
		s.endTag(ns, obj.getName());
	}

	/**
	 * Reads an envelope (the parser must process namespaces) and keeps the first element of its
	 * Body in bodyIn, as a SoapFault when it is the envelope's Fault.
	 */
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		bodyIn = null;
		p.nextTag();
		p.require(XmlPullParser.START_TAG, getEnvelopeNamespace(), "Envelope");
		int event;
		while ((event = p.next()) != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG && "Body".equals(p.getName())
					&& getEnvelopeNamespace().equals(p.getNamespace())) {
				if (p.nextTag() == XmlPullParser.START_TAG) {
					boolean fault = "Fault".equals(p.getName()) && getEnvelopeNamespace().equals(p.getNamespace());
					SoapObject first = readObject(p);
					if (fault) {
						String code = findText(first, version == VER12 ? "Value" : "faultcode");
						String reason = findText(first, version == VER12 ? "Text" : "faultstring");
						bodyIn = new SoapFault(code, reason);
					} else {
						bodyIn = first;
					}
				}
				return;
			}
		}
		throw new XmlPullParserException("SOAP envelope without a Body");
	}

	/** Reads the element the parser stands on; element children become properties. */
	private SoapObject readObject(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject obj = new SoapObject(p.getNamespace(), p.getName());
		int event;
		while ((event = p.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String name = p.getName();
				obj.addProperty(name, readValue(p));
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of the answer");
			}
		}
		return obj;
	}

	/** An element with no element children gives its text, otherwise a SoapObject. */
	private Object readValue(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject obj = new SoapObject(p.getNamespace(), p.getName());
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = p.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String name = p.getName();
				obj.addProperty(name, readValue(p));
			} else if (event == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of the answer");
			}
		}
		return obj.getPropertyCount() > 0 ? obj : text.toString();
	}

	private static String findText(SoapObject obj, String name) {
		for (int i = 0; i < obj.getPropertyCount(); i++) {
			Object value = obj.getProperty(i);
			if (name.equals(obj.getPropertyName(i)) && !(value instanceof SoapObject)) {
				return (String) value;
			}
			if (value instanceof SoapObject) {
				String found = findText((SoapObject) value, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
