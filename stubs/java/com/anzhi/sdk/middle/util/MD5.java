// Stand-in for the AnZhi game SDK's MD5 helper: lower-case hex MD5 of the UTF-8 bytes.
package com.anzhi.sdk.middle.util;

import meltavex.utils.sdk.tools.MD5SignUtils;

public class MD5 {
    public static String encodeToString(String s) {
        return MD5SignUtils.GetMD5Code(s);
    }
}
