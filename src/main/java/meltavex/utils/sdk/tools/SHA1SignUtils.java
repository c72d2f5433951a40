/*
 * Passes text to HexDigest with SHA-1, giving 40 hex characters.
 */
package meltavex.utils.sdk.tools;

/**
 * Lower-case hex SHA-1 of UTF-8 text, for request signatures.
 */
public class SHA1SignUtils {
	public static String SHA1_String(String text) {
		return HexDigest.of("SHA-1", text);
	}
}
