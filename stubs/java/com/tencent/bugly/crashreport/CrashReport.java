// Stand-in for Tencent Bugly's crash-report SDK: accepts the calls and does nothing else.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
	public static class UserStrategy {
		public UserStrategy(Context context) {
		}

		public void setAppChannel(String channel) {
		}
	}

	/**
	 * Does nothing here, whereas Bugly starts crash reporting on this call.
	 */
	public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
	}

	public static void setUserId(Context context, String userId) {
	}
}
