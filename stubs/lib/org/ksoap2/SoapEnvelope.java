package org.ksoap2;

/**
 * A small replacement for the ksoap2 library, written for this project: the SOAP envelope with the
 * members the app uses. The body is written and read by SoapSerializationEnvelope.
 */
public class SoapEnvelope {
	/** SOAP 1.1 */
	public static final int VER11 = 110;

	public int version;
	/** the request body (a SoapObject) */
	public Object bodyOut;
	/** the parsed response body (a SoapObject) */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
