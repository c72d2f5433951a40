// Stand-in for Unity's UnityPlayer: the view that hosts the engine, and the static channel through
// which native code sends messages to C#. Here it is an empty FrameLayout, and each message is
// printed and kept for the host and the tests to read.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;
	public static final List<String> messages = new ArrayList<String>();

	public UnityPlayer(Context context) {
		super(context);
		if (context instanceof Activity) {
			currentActivity = (Activity) context;
		}
	}

	/**
	 * This does nothing, while Unity's resume restarts the paused engine.
	 */
	public void resume() {
	}

	public View getView() {
		return this;
	}

	public static void UnitySendMessage(String obj, String method, String msg) {
		String line = "UnitySendMessage " + obj + " " + method + " " + msg;
		System.out.println(line);
		synchronized (messages) {
			messages.add(line);
		}
	}
}
