// Stand-in for the Huawei HMS agent's game SaveInfoHandler: the result of saving player info.
package com.huawei.android.hms.agent.game.handler;

public interface SaveInfoHandler {
	void onResult(int retCode);
}
