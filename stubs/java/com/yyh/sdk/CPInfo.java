// Stand-in for the YingYongHui (AppChina) SDK's CPInfo: the game's registration with the SDK.
package com.yyh.sdk;

public class CPInfo {
	public boolean needAccount;
	public int loginId;
	public String loginKey;
	public String appid;
	public String privateKey;
	public String publicKey;
	public int orientation;
}
