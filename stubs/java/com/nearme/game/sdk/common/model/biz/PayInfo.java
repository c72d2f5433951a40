// Stand-in for the OPPO game SDK's pay order passed to GameCenterSDK.doPay.
package com.nearme.game.sdk.common.model.biz;

public class PayInfo {
	private final String order;
	private final String attach;
	private final int amount;
	private String callbackUrl;
	private String productName;
	private String productDesc;

	public PayInfo(String order, String attach, int amount) {
		this.order = order;
		this.attach = attach;
		this.amount = amount;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getOrder() {
		return order;
	}

	public int getAmount() {
		return amount;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductDesc() {
		return productDesc;
	}
}
