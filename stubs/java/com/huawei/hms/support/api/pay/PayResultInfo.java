// Stand-in for HMS's PayResultInfo: the outcome of a payment for one request, with the pay
// service's signature over it (none here: this stand-in holds no pay-service key).
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
	public final int returnCode;
	public final String errMsg;
	public final String requestId;
	public final String amount;
	public String sign;

	public PayResultInfo(int returnCode, String errMsg, String requestId, String amount) {
		this.returnCode = returnCode;
		this.errMsg = errMsg;
		this.requestId = requestId;
		this.amount = amount;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
