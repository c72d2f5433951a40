// Stand-in for the Sogou game SDK's SwitchUserListener: the answer to switchUser and to the float
// menu's switch-account button.
package com.sogou.gamecenter.sdk.listener;

import com.sogou.gamecenter.sdk.bean.UserInfo;

public interface SwitchUserListener {
	void switchSuccess(int code, UserInfo userInfo);

	void switchFail(int resultCode, String errMsg);
}
