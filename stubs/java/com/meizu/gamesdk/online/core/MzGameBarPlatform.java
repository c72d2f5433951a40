// Stand-in for the Meizu game SDK's MzGameBarPlatform: the floating game bar on an activity.
package com.meizu.gamesdk.online.core;

import android.app.Activity;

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

	public void showGameBar() {
		FloatWindow.show(activity, "meizu-gamebar");
	}

	public void hideGameBar() {
		FloatWindow.hide(activity, "meizu-gamebar");
	}
}
