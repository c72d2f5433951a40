// Stand-in for Unity's UnityPlayerActivity: a plain Activity holding the UnityPlayer view that
// subclasses create.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
	/**
	 * This stays null until a subclass sets it, where Unity's activity creates it in onCreate.
	 */
	protected UnityPlayer mUnityPlayer;
}
