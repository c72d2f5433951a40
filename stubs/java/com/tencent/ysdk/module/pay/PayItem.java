// Stand-in for YSDK's PayItem: one item of a Midas order.
package com.tencent.ysdk.module.pay;

public class PayItem {
	public String id;
	public String name;
	public String desc;
	public int price;
	public int num;
}
