// Stand-in for the Xiaomi game SDK's order (amount, cp order id, cp user info) passed to miUniPay.
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {
	private int amount;
	private String cpOrderId;
	private String cpUserInfo;

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setCpUserInfo(String cpUserInfo) {
		this.cpUserInfo = cpUserInfo;
	}

	public int getAmount() {
		return amount;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}
}
