// Stand-in for the VIVO single-payment SDK's result listener, as VIVOPlatform implements it.
package com.bbk.payment.payment;

public interface OnVivoSinglePayResultListener {
	void payResult(String orderID, boolean isSuccess, String code, String msg);
}
