// Stand-in for JPush's JPushInterface: a push SDK, so the calls are accepted and do nothing else.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}
}
