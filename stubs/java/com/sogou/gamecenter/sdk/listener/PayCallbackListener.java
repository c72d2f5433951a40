// Stand-in for the Sogou game SDK's PayCallbackListener: the answer to SogouGamePlatform.pay
// (orderId: the SDK's order, appData: what the game set in PayParam).
package com.sogou.gamecenter.sdk.listener;

public interface PayCallbackListener {
	void paySuccess(String orderId, String appData);

	void payFail(int code, String orderId, String appData);
}
