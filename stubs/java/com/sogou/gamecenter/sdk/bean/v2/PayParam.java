// Stand-in for the Sogou game SDK's PayParam and its Builder: one payment request.
package com.sogou.gamecenter.sdk.bean.v2;

public class PayParam {
	private final Builder b;

	private PayParam(Builder b) {
		this.b = b;
	}

	public int getAmount() {
		return b.amount;
	}

	public String getAppData() {
		return b.appData;
	}

	public static class Builder {
		private String currency;
		private float rate;
		private String productName;
		private int amount;
		private String appData;
		private boolean appModes;

		public Builder setCurrency(String currency) { this.currency = currency; return this; }

		public Builder setRate(float rate) { this.rate = rate; return this; }

		public Builder setProductName(String productName) { this.productName = productName; return this; }

		public Builder setAmount(int amount) { this.amount = amount; return this; }

		public Builder setAppData(String appData) { this.appData = appData; return this; }

		public Builder setAppModes(boolean appModes) { this.appModes = appModes; return this; }

		public PayParam build() {
			return new PayParam(this);
		}
	}
}
