// Stand-in for the HTC Jolo SDK's login and pay screen. Login: signed in as stubs.account (RESULT_OK
// with user_name, user_id, user_session and the signed signature_string/game_signature), unset:
// RESULT_CANCELED. Pay: RESULT_OK with pay_resp_order (result_code 200 and the order's
// game_order_id) and pay_resp_sign only when stubs.StandIn.paid is set, else RESULT_CANCELED.
// It signs (SHA1withRSA) with its own key, made here: it holds no private key of Jolo's.
package com.jolo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.UUID;

import stubs.StandIn;

public class JoloActivity extends Activity {
	private static KeyPair key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		Intent out = new Intent();
		try {
			if ("login".equals(in.getStringExtra("op")) && StandIn.account() != null) {
				String account = StandIn.account();
				String userId = Integer.toString(account.hashCode() & 0x7fffffff);
				String session = UUID.randomUUID().toString();
				String signed = new JSONObject().put("user_id", userId).put("user_name", account)
						.put("user_session", session).put("game_code", JoloSDK.gameCode).toString();
				out.putExtra("user_name", account).putExtra("user_id", userId).putExtra("user_session", session)
						.putExtra("signature_string", signed).putExtra("game_signature", sign(signed));
				setResult(RESULT_OK, out);
			} else if ("pay".equals(in.getStringExtra("op")) && StandIn.paid) {
				JSONObject order = new JSONObject(in.getStringExtra("order"));
				String resp = new JSONObject().put("result_code", 200).put("result_msg", "ok")
						.put("game_order_id", order.optString("game_order_id")).put("amount", order.optString("amount")).toString();
				setResult(RESULT_OK, out.putExtra("pay_resp_order", resp).putExtra("pay_resp_sign", sign(resp)));
			} else {
				setResult(RESULT_CANCELED);
			}
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static String sign(String content) throws Exception {
		if (key == null) {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			key = gen.generateKeyPair();
		}
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(key.getPrivate());
		s.update(content.getBytes("UTF-8"));
		return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
	}
}
