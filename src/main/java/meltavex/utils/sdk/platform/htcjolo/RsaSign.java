/*
 * Signs text with a private key and checks signatures with a public key, both with SHA1withRSA
 * over the UTF-8 bytes of the content. sign reports failure by exception, while doCheck folds
 * every failure into false, so a caller can't tell a bad key from a wrong signature.
 */
package meltavex.utils.sdk.platform.htcjolo;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * SHA1withRSA signing and checking of Jolo orders and answers; keys are Base64 (PKCS#8 private, X.509 public).
 */
public class RsaSign {
	private static final String ALGORITHM = "SHA1withRSA";

	/** Base64 signature of content; a bad key throws IllegalArgumentException. */
	public static String sign(String content, String privateKey) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP gives the signature as one line with no breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalArgumentException("RSA sign failed: " + e.getMessage(), e);
		}
	}

	/** True only when sign is a valid signature of content for publicKey; any bad input is false. */
	public static boolean doCheck(String content, String sign, String publicKey) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initVerify(key);
			signature.update(content.getBytes("UTF-8"));
			// DEFAULT decoding accepts line breaks in the given signature; verify is false for a
			// well-formed but wrong signature.
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
