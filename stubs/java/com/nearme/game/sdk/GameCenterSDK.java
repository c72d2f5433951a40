// Stand-in for the OPPO game SDK's GameCenterSDK, the members OPPOPlatform calls. doLogin signs in
// stubs.account (unset: the cancel code 1004); doGetTokenAndSsoid gives {"token","ssoid"} for that
// sign-in; doPay succeeds with the order only when stubs.StandIn.paid is set, else the cancel code
// 1004, and an order without id or positive amount fails with code 1201 (a role report without a
// game id too). onExit confirms the exit.
// Answers come on the main looper.
package com.nearme.game.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.StandIn;

public class GameCenterSDK {
	private static GameCenterSDK instance;
	private final String appSecret;
	private String ssoid;

	private GameCenterSDK(String appSecret) {
		this.appSecret = appSecret;
	}

	public static void init(String appSecret, Activity activity) {
		instance = new GameCenterSDK(appSecret);
	}

	/** Null until init has run. */
	public static GameCenterSDK getInstance() {
		return instance;
	}

	public void doLogin(Activity activity, final ApiCallback callback) {
		final String account = StandIn.account();
		post(new Runnable() {
			public void run() {
				if (account == null || account.isEmpty()) {
					callback.onFailure("login cancelled", 1004);
				} else {
					ssoid = account;
					callback.onSuccess("login success");
				}
			}
		});
	}

	public void doGetTokenAndSsoid(final ApiCallback callback) {
		post(new Runnable() {
			public void run() {
				if (ssoid == null) {
					callback.onFailure("not logged in", 1002);
					return;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("token", UUID.nameUUIDFromBytes((appSecret + ssoid + System.nanoTime()).getBytes()).toString());
					json.put("ssoid", ssoid);
					callback.onSuccess(json.toString());
				} catch (JSONException e) {
					callback.onFailure(e.getMessage(), 1002);
				}
			}
		});
	}

	public void doReportUserGameInfoData(final ReportUserGameInfoParam param, final ApiCallback callback) {
		post(new Runnable() {
			public void run() {
				if (param.getGameId() == null || param.getGameId().isEmpty()) {
					callback.onFailure("no game id", 1201);
				} else {
					callback.onSuccess("report accepted");
				}
			}
		});
	}

	public void doPay(Activity activity, final PayInfo payInfo, final ApiCallback callback) {
		post(new Runnable() {
			public void run() {
				String order = payInfo.getOrder();
				if (order == null || order.isEmpty() || payInfo.getAmount() <= 0) {
					callback.onFailure("invalid order " + order, 1201);
				} else if (!StandIn.paid) {
					callback.onFailure("pay cancelled " + order, 1004);
				} else {
					callback.onSuccess(order);
				}
			}
		});
	}

	public void onExit(Activity activity, final GameExitCallback callback) {
		post(new Runnable() {
			public void run() {
				callback.exitGame();
			}
		});
	}

	public void onResume(Activity activity) {
	}

	public void onPause() {
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
