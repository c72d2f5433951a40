// Stand-in for the QQ connect SDK's UserInfo: fetches the signed-in user's QQ profile for a token
// and answers on the main looper: nickname (the openid's account), figureurl_qq_1/_2, gender and
// city (unknown here: ""); an invalid token gets onError.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQToken;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Nothing is fetched here: the profile is built from the token's openid, whereas the SDK asks
	 * the QQ server for it.
	 */
	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!token.isValid()) {
					listener.onError(new UiError(-1, "token is not valid", "sign in first"));
					return;
				}
				String openId = token.getOpenId();
				try {
					listener.onComplete(new JSONObject().put("ret", 0).put("nickname", openId).put("gender", "").put("city", "")
							.put("figureurl_qq_1", "https://qlogo.example/" + openId + "/40")
							.put("figureurl_qq_2", "https://qlogo.example/" + openId + "/100"));
				} catch (Exception e) {
					listener.onError(new UiError(-4, "bad response", String.valueOf(e)));
				}
			}
		});
	}
}
