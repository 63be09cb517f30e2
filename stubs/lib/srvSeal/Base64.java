/*
 * Stand-in for srvSeal.Base64 of the signing engine's SDK (not served): hands on to java.util.Base64
 * (standard alphabet; decoding tolerates line breaks).
 */
package srvSeal;

public class Base64 {
	public static String encodeToString(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
