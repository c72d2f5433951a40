// Stand-in for the Sogou game SDK's UserInfo: the signed-in user.
package com.sogou.gamecenter.sdk.bean;

public class UserInfo {
	private final String userId;

	public UserInfo(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
