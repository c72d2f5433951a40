// Stand-in for the iapppay (爱贝) SDK's IPayResultCallback: the pay result code (0 paid, 2 cancelled,
// 3 failed), the signed result and a message.
package com.iapppay.alpha.interfaces.callback;

public interface IPayResultCallback {
	void onPayResult(int resultCode, String signvalue, String resultInfo);
}
