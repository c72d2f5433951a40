// Stand-in for the Meizu game SDK's MzGameBarPlatform: the floating game bar on an activity.
package com.meizu.gamesdk.online.core;

import android.app.Activity;
import android.os.Looper;

import stubs.FloatWindow;

public class MzGameBarPlatform {
	private final Activity activity;

	public MzGameBarPlatform(Activity activity, int position) {
		this.activity = activity;
	}

	public void onActivityCreate() {
	}

	public void onActivityResume() {
	}

	public void onActivityPause() {
	}

	public void onActivityDestroy() {
		hideGameBar();
	}

	/** A view of the activity: like any Android view, touched only from the main thread. */
	public void showGameBar() {
		if (Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("game bar shown off the main thread");
		FloatWindow.show(activity, "meizu-gamebar");
	}

	public void hideGameBar() {
		FloatWindow.hide(activity, "meizu-gamebar");
	}
}
