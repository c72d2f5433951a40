// Stand-in for the Samsung (iAppPay) SDK's IPayResultCallback: how IAppPay.startPay answers
// (0 paid, signvalue signed by the platform; 2 cancelled; anything else failed).
package com.samsung.interfaces.callback;

public interface IPayResultCallback {
	void onPayResult(int resultCode, String signvalue, String resultInfo);
}
