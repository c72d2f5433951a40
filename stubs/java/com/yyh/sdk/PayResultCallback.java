// Stand-in for the YingYongHui SDK's PayResultCallback: the outcome of a payment.
package com.yyh.sdk;

public interface PayResultCallback {
	void onPaySuccess(int resultCode, String resultInfo);

	void onPayFaild(int resultCode, String resultInfo);
}
