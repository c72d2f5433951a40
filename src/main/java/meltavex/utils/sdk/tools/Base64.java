/*
 * Uses Java's MIME decoder, which also skips other non-alphabet characters.
 */
package meltavex.utils.sdk.tools;

/**
 * Base64 decoding; line breaks in the input are allowed.
 */
public class Base64 {
	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
