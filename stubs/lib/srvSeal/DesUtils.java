/*
 * Stand-in for srvSeal.DesUtils of the signing engine's SDK (not served): DES (ECB, PKCS5 padding)
 * with a key made from the string given, text as hex. It holds no key of its own.
 */
package srvSeal;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtils {
	private final Cipher encrypt;
	private final Cipher decrypt;

	public DesUtils(String key) throws GeneralSecurityException {
		byte[] k = new byte[8];
		byte[] b = key.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(b, 0, k, 0, Math.min(b.length, k.length));
		javax.crypto.SecretKey secret = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k));
		encrypt = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encrypt.init(Cipher.ENCRYPT_MODE, secret);
		decrypt = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decrypt.init(Cipher.DECRYPT_MODE, secret);
	}

	public byte[] encrypt(byte[] data) throws GeneralSecurityException {
		return encrypt.doFinal(data);
	}

	public byte[] decrypt(byte[] data) throws GeneralSecurityException {
		return decrypt.doFinal(data);
	}

	/** Decrypts hex text into a UTF-8 string. */
	public String decrypt(String hex) throws GeneralSecurityException {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(decrypt(data), StandardCharsets.UTF_8);
	}
}
