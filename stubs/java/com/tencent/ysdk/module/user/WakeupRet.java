// Stand-in for YSDK's WakeupRet: the game was woken by the QQ or WeChat app.
package com.tencent.ysdk.module.user;

public class WakeupRet {
	public int flag;
	public String msg = "";
	public int platform;
}
