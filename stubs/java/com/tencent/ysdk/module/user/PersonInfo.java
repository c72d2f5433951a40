// Stand-in for YSDK's PersonInfo: one user's profile.
package com.tencent.ysdk.module.user;

public class PersonInfo {
	public String nickName = "";
	public String city = "";
	public String gender = "";
}
