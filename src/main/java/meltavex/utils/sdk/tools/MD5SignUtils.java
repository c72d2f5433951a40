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
 * Hex digest shared by the sign utilities.
 */
class HexDigest {
	static String of(String algorithm, String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8")))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
