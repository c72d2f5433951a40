// Stand-in for the Downjoy (当乐) SDK's LoginInfo: the signed-in player's id, name and token, and
// the address where the game checks that token.
package com.downjoy;

public class LoginInfo {
	private final String umid;
	private final String nickName;
	private final String token;
	private final String checkTokenUrl;

	LoginInfo(String umid, String nickName, String token, String checkTokenUrl) {
		this.umid = umid;
		this.nickName = nickName;
		this.token = token;
		this.checkTokenUrl = checkTokenUrl;
	}

	public String getUmid() {
		return umid;
	}

	public String getNickName() {
		return nickName;
	}

	public String getToken() {
		return token;
	}

	public String getCheckTokenUrl() {
		return checkTokenUrl;
	}
}
