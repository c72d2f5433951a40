// Stand-in for the YingYongHui SDK's PayParams: an order, built in a chain.
package com.yyh.sdk;

public class PayParams {
	int waresid;
	String waresName;
	String cporderid;
	float price;
	String cpprivateinfo;
	String notifyurl;

	public PayParams buildWaresid(int id) {
		waresid = id;
		return this;
	}

	public PayParams buildWaresName(String name) {
		waresName = name;
		return this;
	}

	public PayParams buildCporderid(String id) {
		cporderid = id;
		return this;
	}

	public PayParams buildPrice(float p) {
		price = p;
		return this;
	}

	public PayParams buildCpprivateinfo(String info) {
		cpprivateinfo = info;
		return this;
	}

	public PayParams buildNotifyurl(String url) {
		notifyurl = url;
		return this;
	}
}
