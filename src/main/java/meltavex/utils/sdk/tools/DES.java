/*
 * Encrypts to hex and decrypts from hex. Both directions share cipher, which builds a DES key from
 * the key's UTF-8 bytes and wraps any failure in IllegalArgumentException.
 */
package meltavex.utils.sdk.tools;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) of UTF-8 text with the first 8 bytes of the key. Cipher text is hex,
 * so it can stand in a form field as it is.
 */
public class DES {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encrypt(String data, String key) {
		return HexDigest.hex(cipher(Cipher.ENCRYPT_MODE, key, data.getBytes(UTF8)));
	}

	public static String decrypt(String data, String key) {
		// Takes two hex characters per byte, e.g. "0aff" gives {10, -1}; a non-hex pair throws
		// NumberFormatException, outside the wrap.
		byte[] in = new byte[data.length() / 2];
		for (int i = 0; i < in.length; i++) {
			in[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(cipher(Cipher.DECRYPT_MODE, key, in), UTF8);
	}

	private static byte[] cipher(int mode, String key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// DESKeySpec uses the first 8 bytes; a shorter key fails here.
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF8))));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException("DES failed: " + e.getMessage(), e);
		}
	}
}
