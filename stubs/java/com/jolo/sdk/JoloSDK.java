// Stand-in for the HTC Jolo SDK's JoloSDK: init, login and pay as HTCJoloPlatform calls them. Login
// and pay open the SDK's screen (JoloActivity) for result with request codes 102 and 103, so the
// answer comes back through the starting activity's onActivityResult, as with the SDK.
package com.jolo.sdk;

import android.app.Activity;
import android.content.Intent;

public class JoloSDK {
	static String gameCode;

	public static void initJoloSDK(Activity activity, String appId) {
		gameCode = appId;
	}

	public static void login(Activity activity) {
		activity.startActivityForResult(new Intent(activity, JoloActivity.class).putExtra("op", "login"), 102);
	}

	public static void startPay(Activity activity, String order, String sign) {
		activity.startActivityForResult(new Intent(activity, JoloActivity.class).putExtra("op", "pay")
				.putExtra("order", order).putExtra("sign", sign), 103);
	}
}
