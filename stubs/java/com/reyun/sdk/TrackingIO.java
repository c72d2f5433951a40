// Stand-in for ReYun's TrackingIO analytics SDK: accepts the calls and does nothing else.
package com.reyun.sdk;

import android.content.Context;

public class TrackingIO {
	public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
	}

	public static void exitSdk() {
	}
}
