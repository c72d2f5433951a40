// Stand-in for the Meizu game SDK's MzLoginListener: login results and the logged-out notice.
package com.meizu.gamesdk.model.callback;

import com.meizu.gamesdk.model.model.MzAccountInfo;

public interface MzLoginListener {
	void onLoginResult(int code, MzAccountInfo accountInfo, String msg);
}
