// Stand-in for the Meizu game SDK's MzExitListener: the player's answer to the exit dialog.
package com.meizu.gamesdk.model.callback;

public interface MzExitListener {
	void callback(int code, String msg);
}
