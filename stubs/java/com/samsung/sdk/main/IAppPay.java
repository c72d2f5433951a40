// Stand-in for the Samsung (iAppPay) SDK's IAppPay: init, the login screen and the pay screen.
// Signs in StandIn.account() (unset: the user cancels); pays only when StandIn.paid (else the user
// cancels). Results are signed with the platform's key: system property stubs.samsung.platformKey,
// unset = a key of this run that no app holds, so the app's checks against its key fail.
package com.samsung.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.samsung.interfaces.callback.ILoginResultCallback;
import com.samsung.interfaces.callback.IPayResultCallback;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import stubs.StandIn;

public class IAppPay {
	private static final String OWN_KEY = UUID.randomUUID().toString();
	private static String appId;

	public static void init(Activity activity, int screenType, String appId, String channel,
			String clientId, String clientSecret) {
		IAppPay.appId = appId;
	}

	public static void login(Activity activity, String loginParams, final ILoginResultCallback callback) {
		final Map<String, String> params = IAppPayOrderUtils.parse(loginParams);
		post(new Runnable() {
			@Override
			public void run() {
				if (appId == null || !appId.equals(params.get("appid"))) {
					callback.onFaild("1001", "app " + params.get("appid") + " not initialised");
					return;
				}
				String account = StandIn.account();
				if (account == null || account.isEmpty()) {
					callback.onCanceled();
					return;
				}
				Map<String, String> result = new LinkedHashMap<String, String>();
				result.put("appid", appId);
				result.put("packagename", params.get("packagename"));
				result.put("samGlobalID", account);
				callback.onSuccess(IAppPayOrderUtils.sign(result, platformKey()), result);
			}
		});
	}

	public static void startPay(Activity activity, String transdata, final IPayResultCallback callback) {
		final Map<String, String> order = IAppPayOrderUtils.parse(transdata);
		post(new Runnable() {
			@Override
			public void run() {
				if (appId == null || !appId.equals(order.get("appid"))) {
					callback.onPayResult(3, null, "app " + order.get("appid") + " not initialised");
					return;
				}
				if (!StandIn.paid) {
					callback.onPayResult(2, null, "order " + order.get("cporderid") + " cancelled");
					return;
				}
				order.remove("sign");
				order.put("result", "0");
				callback.onPayResult(0, IAppPayOrderUtils.sign(order, platformKey()),
						"order " + order.get("cporderid") + " paid");
			}
		});
	}

	private static String platformKey() {
		String key = System.getProperty("stubs.samsung.platformKey");
		return key == null || key.isEmpty() ? OWN_KEY : key;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
