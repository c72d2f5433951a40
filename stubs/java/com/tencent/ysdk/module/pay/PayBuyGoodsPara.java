// Stand-in for YSDK's PayBuyGoodsPara: a Midas goods order (prodcutId holds the signed item string).
package com.tencent.ysdk.module.pay;

public class PayBuyGoodsPara {
	public String zoneId;
	public byte[] resData;
	public boolean isCanChange;
	public int tokenType;
	public String unit;
	public String ysdkExt;
	public String prodcutId;
}
