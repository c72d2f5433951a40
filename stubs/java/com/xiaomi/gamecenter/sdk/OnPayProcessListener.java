// Stand-in for the Xiaomi game SDK's pay listener, as XiaoMiPlatform implements it.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
