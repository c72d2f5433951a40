// Stand-in for the AnZhi game SDK's MD5 helper: lower-case hex MD5 of the UTF-8 bytes.
package com.anzhi.sdk.middle.util;

import java.security.MessageDigest;

public class MD5 {
    public static String encodeToString(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
