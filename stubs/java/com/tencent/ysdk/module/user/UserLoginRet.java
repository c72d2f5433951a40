// Stand-in for YSDK's UserLoginRet: a login result, or the current login record.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
	public int flag;
	public int ret;
	public String msg = "";
	public int platform;
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	public String pay_token = "";
	public String access_token = "";

	public String getPayToken() {
		return pay_token;
	}

	public String getAccessToken() {
		return access_token;
	}

	@Override
	public String toString() {
		return "UserLoginRet{flag=" + flag + ", ret=" + ret + ", msg=" + msg + ", platform=" + platform
				+ ", open_id=" + open_id + ", pf=" + pf + "}";
	}
}
