// Stand-in for YSDK's PayRet: a payment's result, naming the order it answers.
package com.tencent.ysdk.module.pay;

public class PayRet {
	public int ret;
	public int flag;
	public int payState;
	String ysdkExt;

	@Override
	public String toString() {
		return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", ysdkExt=" + ysdkExt + "}";
	}
}
