// Stand-in for the QQ connect SDK's Tencent: the session (access token, expiry, openid) and the
// login and share requests. login and shareToQQ start QQScreenActivity (the QQ app's screens)
// for result with request codes 11101 and 10103; the answer comes back to the starting activity's
// onActivityResult, which hands it to onActivityResultData with the listener to call.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
	private final String appId;
	private String accessToken;
	private long expiresAt;
	private String openId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	public void logout(Context context) {
		accessToken = null;
		openId = null;
		expiresAt = 0;
	}

	public String getOpenId() {
		return openId;
	}

	public QQToken getQQToken() {
		return new QQToken(openId, isSessionValid());
	}

	/** expires: the lifetime in seconds, as the login answer's expires_in gives it. */
	public void setAccessToken(String token, String expires) {
		accessToken = token;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expires) * 1000L;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		// This always opens QQScreenActivity, where the QQ connect SDK falls back to a web login
		// page when the QQ app is not installed.
		Intent intent = new Intent(activity, QQScreenActivity.class);
		intent.putExtra("action", "login").putExtra("appid", appId).putExtra("scope", scope);
		activity.startActivityForResult(intent, 11101);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Intent intent = new Intent(activity, QQScreenActivity.class);
		intent.putExtra("action", "share").putExtra("appid", appId).putExtra("params", params);
		activity.startActivityForResult(intent, 10103);
	}

	/** Turns a QQ screen's result into the listener's call: canceled, error, or the JSON answer. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onCancel();
		} else if (data.hasExtra("error_code")) {
			listener.onError(new UiError(data.getIntExtra("error_code", -1), data.getStringExtra("error_msg"),
					data.getStringExtra("error_detail")));
		} else {
			try {
				listener.onComplete(new JSONObject(data.getStringExtra("response")));
			} catch (Exception e) {
				listener.onError(new UiError(-4, "bad response", String.valueOf(e)));
			}
		}
		return true;
	}
}
