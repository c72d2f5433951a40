// Stand-in for the QQ app's login and share screens that the QQ connect SDK opens. Login signs in
// stubs.account (openid = the account, a fresh access token); share checks the request (req_type
// 1 needs title and targetUrl, 5 an existing imageLocalUrl file, others are refused) and is sent
// by stubs.account. Nobody signed in: the user backs out (RESULT_CANCELED).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

import stubs.StandIn;

public class QQScreenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		Intent result = new Intent();
		String account = StandIn.account();
		try {
			if ("share".equals(request.getStringExtra("action"))) {
				String problem = checkShare(request.getBundleExtra("params"));
				if (problem != null) {
					result.putExtra("error_code", -6).putExtra("error_msg", "bad share request").putExtra("error_detail", problem);
				} else {
					result.putExtra("response", new JSONObject().put("ret", 0).toString());
				}
			} else {
				result.putExtra("response", new JSONObject().put("ret", 0).put("openid", account)
						.put("access_token", UUID.randomUUID().toString().replace("-", ""))
						.put("expires_in", "7776000").toString());
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (account == null && !result.hasExtra("error_code")) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, result);
		}
		finish();
	}

	private static String checkShare(Bundle p) {
		int type = p.getInt("req_type", 0);
		if (type == 1) {
			if (TextUtils.isEmpty(p.getString("title"))) return "title is empty";
			if (TextUtils.isEmpty(p.getString("targetUrl"))) return "targetUrl is empty";
			return null;
		}
		if (type == 5) {
			String image = p.getString("imageLocalUrl");
			return image != null && new File(image).isFile() ? null : "imageLocalUrl is not a file: " + image;
		}
		return "unknown req_type " + type;
	}
}
