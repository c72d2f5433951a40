/*
 * Encrypts to Base64 and decrypts from it, sharing one cipher helper that wraps any failure in
 * IllegalArgumentException.
 */
package meltavex.utils.sdk.tools;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (DESede, ECB, PKCS5 padding) of UTF-8 text. The key is the secret's UTF-8 bytes cut
 * or zero-padded to 24 bytes; cipher text is Base64.
 */
public class Des3Util {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encrypt(String data, String secret) {
		return java.util.Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, secret, data.getBytes(UTF8)));
	}

	public static String decrypt(String data, String secret) {
		// Decodes with this package's MIME decoder, so line-wrapped cipher text is accepted.
		return new String(cipher(Cipher.DECRYPT_MODE, secret, Base64.decode(data)), UTF8);
	}

	private static byte[] cipher(int mode, String secret, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			// copyOf pads with zero bytes or cuts, e.g. a 5-byte secret becomes those 5 bytes plus
			// 19 zeros.
			cipher.init(mode, new SecretKeySpec(Arrays.copyOf(secret.getBytes(UTF8), 24), "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException("Des3 failed: " + e.getMessage(), e);
		}
	}
}
