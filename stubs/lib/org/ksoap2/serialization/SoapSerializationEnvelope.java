package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A small replacement for the ksoap2 library, written for this project: writes bodyOut as a SOAP 1.1
 * request (dotNet: the method element takes the namespace as its default xmlns, the parameters are
 * its children in order, null as i:null="true") and reads a response into bodyIn. A Fault throws.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** the first property of the response, or null */
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.values.isEmpty() ? null : body.values.get(0);
	}

	public String write() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:v=\"" + ENV + "\"><v:Header /><v:Body>");
		String tag = dotNet ? request.name : "n0:" + request.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.namespace)).append("\">");
		for (int i = 0; i < request.values.size(); i++) {
			Object value = request.values.get(i);
			sb.append('<').append(request.names.get(i));
			sb.append(value == null ? " i:null=\"true\" />"
					: ">" + escape(value.toString()) + "</" + request.names.get(i) + ">");
		}
		return sb.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
	}

	/** reads Envelope/Body/first element; the parser must be namespace aware */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG && "Body".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
				if (parser.nextTag() != XmlPullParser.START_TAG) {
					break;
				}
				SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
				read(parser, body);
				if ("Fault".equals(body.name) && ENV.equals(body.namespace)) {
					throw new IOException("SOAP " + body);
				}
				bodyIn = body;
				return;
			}
		}
		throw new IOException("no SOAP body");
	}

	/** fills target with the child elements; returns target, or the text when there are none */
	private static Object read(XmlPullParser parser, SoapObject target) throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				target.addProperty(name, read(parser, new SoapObject(parser.getNamespace(), "anyType")));
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			} else {
				text.append(parser.getText());
			}
		}
		return target.values.isEmpty() && text.length() > 0 ? text.toString() : target;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
