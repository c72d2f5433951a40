// Stand-in for the iapppay (爱贝) SDK's IAppPayOrderUtils: builds the signed order (transdata) from the
// fields set, and checks a signed pay result with the pay platform's public key. Both use the form
// transdata=<JSON>&sign=<Base64 SHA1withRSA>&signtype=RSA (values URL-encoded); keys are Base64
// (PKCS#8 private, X.509 public).
package com.iapppay.alpha.sdk.main;

import android.util.Base64;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

public class IAppPayOrderUtils {
	private final JSONObject order = new JSONObject();

	public void setAppid(String appid) {
		put("appid", appid);
	}

	public void setWaresid(int waresid) {
		put("waresid", waresid);
	}

	public void setCporderid(String cporderid) {
		put("cporderid", cporderid);
	}

	public void setAppuserid(String appuserid) {
		put("appuserid", appuserid);
	}

	public void setPrice(float price) {
		put("price", (double) price);
	}

	public void setWaresname(String waresname) {
		put("waresname", waresname);
	}

	public void setCpprivateinfo(String cpprivateinfo) {
		put("cpprivateinfo", cpprivateinfo);
	}

	public void setNotifyurl(String notifyurl) {
		put("notifyurl", notifyurl);
	}

	/** The order signed with the CP's private key; a bad key throws IllegalArgumentException. */
	public String getTransdata(String privateKey) {
		try {
			return signed(order.toString(), KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
		} catch (Exception e) {
			throw new IllegalArgumentException("bad private key: " + e.getMessage(), e);
		}
	}

	public static boolean checkPayResult(String signvalue, String publicKey) {
		try {
			Map<String, String> form = parse(signvalue);
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			s.update(form.get("transdata").getBytes("UTF-8"));
			return s.verify(Base64.decode(form.get("sign"), Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	static String signed(String json, PrivateKey key) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(key);
		s.update(json.getBytes("UTF-8"));
		return "transdata=" + URLEncoder.encode(json, "UTF-8") + "&sign="
				+ URLEncoder.encode(Base64.encodeToString(s.sign(), Base64.NO_WRAP), "UTF-8") + "&signtype=RSA";
	}

	static Map<String, String> parse(String form) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	private void put(String name, Object value) {
		try {
			order.put(name, value);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
