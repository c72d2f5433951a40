// Stand-in for the Samsung (iAppPay) SDK's IAppPayOrderUtils: builds the signed login params and
// order (transdata) and verifies the signed login and pay results of the platform. Own format:
// URL-encoded "k=v&...&sign=<hex HMAC-SHA256 of the part before &sign= under the key>".
package com.samsung.sdk.main;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class IAppPayOrderUtils {
	private final Map<String, String> order = new LinkedHashMap<String, String>();

	public void setAppid(String appid) { order.put("appid", appid); }

	public void setPrice(double price) { order.put("price", String.valueOf(price)); }

	public void setCporderid(String cporderid) { order.put("cporderid", cporderid); }

	public void setWaresid(int waresid) { order.put("waresid", String.valueOf(waresid)); }

	public void setNotifyurl(String notifyurl) { order.put("notifyurl", notifyurl); }

	public void setAppuserid(String appuserid) { order.put("appuserid", appuserid); }

	public String getTransdata(String privateKey) {
		return sign(order, privateKey);
	}

	public static String getLoginParams(String appId, String packageName, String privateKey) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("appid", appId);
		p.put("packagename", packageName);
		return sign(p, privateKey);
	}

	/** The fields of a login result whose signature holds under the key; empty otherwise. */
	public static Map<String, String> checkLoginResult(String transdata, String publicKey) {
		if (!verified(transdata, publicKey)) {
			return new HashMap<String, String>();
		}
		Map<String, String> fields = parse(transdata);
		fields.remove("sign");
		return fields;
	}

	public static boolean checkPayResult(String signvalue, String publicKey) {
		return verified(signvalue, publicKey);
	}

	static String sign(Map<String, String> fields, String key) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (e.getValue() == null) continue;
			if (sb.length() > 0) sb.append('&');
			sb.append(e.getKey()).append('=').append(enc(e.getValue()));
		}
		String content = sb.toString();
		return content + "&sign=" + mac(content, key);
	}

	static Map<String, String> parse(String data) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (data == null) return fields;
		for (String pair : data.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			try {
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				// not form data: left out
			}
		}
		return fields;
	}

	private static boolean verified(String data, String key) {
		if (data == null || key == null || key.isEmpty()) return false;
		int at = data.lastIndexOf("&sign=");
		if (at < 0) return false;
		String expected = mac(data.substring(0, at), key);
		return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
				data.substring(at + 6).getBytes(StandardCharsets.UTF_8));
	}

	private static String enc(String v) {
		try {
			return URLEncoder.encode(v, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Signs with HMAC-SHA256 keyed by the key text, whereas the iAppPay SDK signs with the RSA
	 * private key and checks with the public key; here the same key string has to be given both to
	 * sign and to verify.
	 */
	private static String mac(String content, String key) {
		if (key == null || key.isEmpty()) throw new IllegalArgumentException("no signing key");
		try {
			Mac m = Mac.getInstance("HmacSHA256");
			m.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : m.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
