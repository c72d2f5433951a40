// Stand-in for the Gionee (JinLi) offline game SDK's QuitGameCallback: the player's answer to the
// quit dialog.
package com.gionee.game.offlinesdk.floatwindow;

public interface QuitGameCallback {
	void onQuit();

	void onCancel();
}
