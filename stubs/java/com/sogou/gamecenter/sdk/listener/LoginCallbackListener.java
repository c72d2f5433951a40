// Stand-in for the Sogou game SDK's LoginCallbackListener: the answer to SogouGamePlatform.login.
package com.sogou.gamecenter.sdk.listener;

import com.sogou.gamecenter.sdk.bean.UserInfo;

public interface LoginCallbackListener {
	void loginSuccess(int resultCode, UserInfo userInfo);

	void loginFail(int resultCode, String errMsg);
}
