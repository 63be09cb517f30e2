/*
 * Stand-in for srvSeal.EncUtil of the signing engine's SDK (not served): the request/reply cipher
 * shared with the licence server. The SDK's key is not in this tree; like the DES key of the
 * caller, the key here is a placeholder, so it talks only to a server set up with the same one.
 */
package srvSeal;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class EncUtil {
	private static final String KEY = "ENC_KEY_PLACEHOLDER";

	public String encDataBase64(byte[] data) throws IOException {
		try {
			return Base64.encodeToString(new DesUtils(KEY).encrypt(data));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public byte[] decData(String data) throws IOException {
		try {
			return new DesUtils(KEY).decrypt(Base64.decode(data.trim()));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
