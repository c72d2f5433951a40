// Stand-in for the Huawei HMS agent's PaySignUtil: signs a pay request with the merchant's RSA
// private key and checks a pay result against the pay service's RSA public key (both base64, PKCS8
// and X.509), for real, with SHA256withRSA over the non-empty fields in name order as k=v&k=v.
package com.huawei.android.hms.agent.pay;

import android.util.Base64;

import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public final class PaySignUtil {
	public static String calculateSignString(PayReq r, String privateKey) {
		try {
			Signature s = Signature.getInstance("SHA256WithRSA");
			s.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
			s.update(content("amount", r.amount, "applicationID", r.applicationID, "country", r.country,
					"currency", r.currency, "extReserved", r.extReserved, "merchantId", r.merchantId,
					"merchantName", r.merchantName, "productDesc", r.productDesc, "productName", r.productName,
					"requestId", r.requestId, "sdkChannel", r.sdkChannel, "serviceCatalog", r.serviceCatalog,
					"urlVer", r.urlVer));
			return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot sign with the pay private key: " + e, e);
		}
	}

	/** False for an unsigned result, a wrong key or a signature that does not match. */
	public static boolean checkSign(PayResultInfo i, String publicKey) {
		try {
			Signature s = Signature.getInstance("SHA256WithRSA");
			s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			s.update(content("amount", i.amount, "errMsg", i.errMsg, "requestId", i.requestId, "returnCode", i.returnCode));
			// Results from this stub's HMSAgent.Pay carry no sign unless one is set on them, so
			// this check is false for them; results from the HMS pay service come signed.
			return s.verify(Base64.decode(i.sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	/** Name-value pairs, given in name order, joined as k=v&k=v without the empty ones. */
	private static byte[] content(Object... pairs) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int n = 0; n < pairs.length; n += 2) {
			String value = pairs[n + 1] == null ? "" : String.valueOf(pairs[n + 1]);
			if (value.isEmpty()) continue;
			sb.append(sb.length() == 0 ? "" : "&").append(pairs[n]).append('=').append(value);
		}
		return sb.toString().getBytes("UTF-8");
	}
}
