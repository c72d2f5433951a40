// Stand-in for the QQ connect SDK's session token, the type Tencent.getQQToken() gives and the
// UserInfo constructor takes (the code never names it): app id, openid and access token.
package com.tencent.tauth;

public class QQToken {
	private final String openId;
	private final boolean valid;

	QQToken(String openId, boolean valid) {
		this.openId = openId;
		this.valid = valid;
	}

	public String getOpenId() {
		return openId;
	}

	/** A token that has not expired and names a user. */
	public boolean isValid() {
		return valid && openId != null;
	}
}
