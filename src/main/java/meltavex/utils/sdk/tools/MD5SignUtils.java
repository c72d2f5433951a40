/*
 * MD5SignUtils hands text to HexDigest, which digests its UTF-8 bytes and writes each byte as two
 * hex digits.
 */
package meltavex.utils.sdk.tools;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of UTF-8 text, for request signatures.
 */
public class MD5SignUtils {
	public static String GetMD5Code(String text) {
		return HexDigest.of("MD5", text);
	}
}

/**
 * Lower-case hex, for the sign utilities' digests and DES's cipher text.
 */
class HexDigest {
	static String of(String algorithm, String text) {
		try {
			return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8"))));
		} catch (Exception e) {
			// An unknown algorithm name surfaces as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// & 0xff makes byte -1 print "ff" rather than a sign-extended value.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
