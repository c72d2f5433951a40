// Stand-in for TalkingData's ad-tracking SDK: accepts the calls and does nothing else.
package com.tendcloud.appcpa;

import android.content.Context;

public class TalkingDataAppCpa {
	public static void init(Context context, String appId, String channel) {
	}

	public static void setVerboseLogDisable() {
	}

	public static void onCustEvent1() {
	}
}
