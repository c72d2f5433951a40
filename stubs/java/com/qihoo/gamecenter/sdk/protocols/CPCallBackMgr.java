// Stand-in for the Qihoo 360 game SDK's CPCallBackMgr: holds the MatrixCallBack type through which
// the SDK asks the game to act (e.g. function code 258, switch account).
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {
	public interface MatrixCallBack {
		void execute(Context context, int functionCode, String functionParams);
	}
}
