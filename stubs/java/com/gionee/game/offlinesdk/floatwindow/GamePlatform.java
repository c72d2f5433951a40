// Stand-in for the Gionee (JinLi) offline game SDK's GamePlatform: keeps the AppInfo it was
// initialised with, shows the float ball, and asks the player in a dialog whether to quit.
package com.gionee.game.offlinesdk.floatwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import stubs.FloatWindow;

public final class GamePlatform {
	/** The AppInfo of the last init; null before any. */
	public static AppInfo appInfo;

	public static void init(Application app, AppInfo info) {
		appInfo = info;
	}

	public static void requestFloatWindowsPermission(Activity activity) {
	}

	public static void startFloatWindowsService(Activity activity) {
		FloatWindow.show(activity, "gionee-float");
	}

	public static void quitGame(Activity activity, final QuitGameCallback callback) {
		new AlertDialog.Builder(activity).setMessage("Quit the game?")
				.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						callback.onQuit();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						callback.onCancel();
					}
				}).show();
	}
}
