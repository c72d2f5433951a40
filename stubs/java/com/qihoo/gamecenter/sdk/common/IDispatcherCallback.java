// Stand-in for the Qihoo 360 game SDK's IDispatcherCallback: how the SDK hands a screen's result
// (a JSON string) back to the game.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
