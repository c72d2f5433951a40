// Stand-in for the Gionee (JinLi) offline game SDK's OrderInfo: one order to pay.
package com.gionee.game.offlinesdk.floatwindow.pay;

public class OrderInfo {
	String cpOrderNum, subject, totalFee, dealPrice, productName;
	int payMethod;

	public void setCpOrderNum(String cpOrderNum) {
		this.cpOrderNum = cpOrderNum;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public void setDealPrice(String dealPrice) {
		this.dealPrice = dealPrice;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setPayMethod(int payMethod) {
		this.payMethod = payMethod;
	}
}
