// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope: the SOAP version codes and the
// outgoing/incoming body objects, with only what core/protocol/ProtocolManager uses.
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;

public class SoapEnvelope {

	public static final int VER11 = 110;
	public static final int VER12 = 120;

	public static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

	public final int version;
	public SoapObject bodyOut;
	/** The first element of the answer's Body, or the SoapFault it carried. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public String getEnvelopeNamespace() {
		return version == VER12 ? ENV12 : ENV11;
	}
}
