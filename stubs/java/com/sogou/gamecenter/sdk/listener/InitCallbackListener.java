// Stand-in for the Sogou game SDK's InitCallbackListener: the answer to SogouGamePlatform.getInstance.
package com.sogou.gamecenter.sdk.listener;

public interface InitCallbackListener {
	void initSuccess();

	void initFail(int resultCode, String errMsg);
}
