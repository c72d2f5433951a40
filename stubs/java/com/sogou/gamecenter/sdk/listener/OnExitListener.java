// Stand-in for the Sogou game SDK's OnExitListener: extended by the game, told when the player
// has confirmed leaving in SogouGamePlatform.exit.
package com.sogou.gamecenter.sdk.listener;

import android.content.Context;

public abstract class OnExitListener {
	protected final Context context;

	public OnExitListener(Context context) {
		this.context = context;
	}

	public abstract void onCompleted();
}
