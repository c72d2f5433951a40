// Stand-in for the iapppay (爱贝) SDK's IAppPay: init and startPay as LENOVO_Api_Platform calls them.
// startPay reads the order from the transdata: an unreadable order, one for another app, or one
// without order id or positive price fails (3); else it answers 0 with the signed result (the
// order's ids, price and pay method) only when stubs.StandIn.paid is set, else 2 (cancelled); the
// message names the pay method.
// The result is signed with the pay platform's key, JVM property stubs.iapppay.key (Base64 PKCS#8);
// unset, a key made here, which no game holds. Answers come on the main looper.
package com.iapppay.alpha.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.iapppay.alpha.interfaces.callback.IPayResultCallback;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.UUID;

import stubs.StandIn;

public class IAppPay {
	public static final int LANDSCAPE = 0;

	private static String appId;
	private static PrivateKey ownKey;

	public static void init(Activity activity, int orientation, String appid) {
		appId = appid;
	}

	public static void startPay(Activity activity, String transdata, int payMethod, final IPayResultCallback callback) {
		int code;
		String signvalue = null;
		String info;
		try {
			JSONObject order = new JSONObject(IAppPayOrderUtils.parse(transdata).get("transdata"));
			if (appId == null || !appId.equals(order.optString("appid"))) {
				code = 3;
				info = "order is not for app " + appId;
			} else if (order.optString("cporderid").isEmpty() || order.optDouble("price", 0) <= 0) {
				code = 3;
				info = "order without cporderid or price";
			} else if (!StandIn.paid) {
				code = 2;
				info = "cancelled [paytype=" + payMethod + "]";
			} else {
				JSONObject result = new JSONObject().put("transid", UUID.randomUUID().toString())
						.put("appid", appId).put("cporderid", order.getString("cporderid"))
						.put("appuserid", order.optString("appuserid")).put("waresid", order.optInt("waresid"))
						.put("money", order.getDouble("price")).put("paytype", payMethod).put("result", 0);
				code = 0;
				signvalue = IAppPayOrderUtils.signed(result.toString(), platformKey());
				info = "paid [paytype=" + payMethod + "]";
			}
		} catch (Exception e) {
			code = 3;
			info = "bad transdata: " + e.getMessage();
		}
		final int resultCode = code;
		final String sign = signvalue;
		final String resultInfo = info;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onPayResult(resultCode, sign, resultInfo);
			}
		});
	}

	private static PrivateKey platformKey() throws Exception {
		String key = System.getProperty("stubs.iapppay.key");
		if (key != null && !key.isEmpty()) {
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
		}
		if (ownKey == null) {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			ownKey = gen.generateKeyPair().getPrivate();
		}
		return ownKey;
	}
}
