// Stand-in for the Huawei HMS agent (HMSAgent with its Game and Pay parts): connects, signs the
// player in as stubs.account (none: a failed login), saves player info for the signed-in player,
// shows a float window, and pays a signed request (unpaid: the user's cancel). Callbacks come on
// the main looper.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

import stubs.FloatWindow;
import stubs.StandIn;

public final class HMSAgent {
	/** Result codes of this stand-in: success, a failed login or save, a rejected request, a cancel. */
	static final int OK = 0, FAILED = -1, CANCELLED = 30000;

	private static boolean initialised;
	private static String player;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static boolean init(Application app, Activity activity) {
		initialised = app != null && activity != null;
		return initialised;
	}

	public static void connect(Activity activity, final ConnectHandler handler) {
		post(new Runnable() {
			public void run() {
				handler.onConnect(initialised ? OK : FAILED);
			}
		});
	}

	/**
	 * This stub leaves the body empty, so nothing is checked or shown, while the HMS agent's
	 * checkUpdate checks for an update and may prompt the player.
	 */
	public static void checkUpdate(Activity activity) {
	}

	public static final class Game {
		/** Signs in stubs.account: the plain callback, then the one sent after authentication. */
		public static void login(final LoginHandler handler, int type) {
			final String account = StandIn.account();
			post(new Runnable() {
				public void run() {
					player = account;
					if (account == null) {
						handler.onResult(FAILED, null);
						return;
					}
					handler.onResult(OK, new GameUserData(account, 0));
					handler.onResult(OK, new GameUserData(account, 1));
				}
			});
		}

		public static void savePlayerInfo(final GamePlayerInfo info, final SaveInfoHandler handler) {
			post(new Runnable() {
				public void run() {
					handler.onResult(player != null && info.role != null ? OK : FAILED);
				}
			});
		}

		public static void showFloatWindow(Activity activity) {
			FloatWindow.show(activity, "huawei-float");
		}

		public static void hideFloatWindow(Activity activity) {
			FloatWindow.hide(activity, "huawei-float");
		}
	}

	public static final class Pay {
		public static void pay(final PayReq req, final PayHandler handler) {
			post(new Runnable() {
				public void run() {
					if (player == null || req.sign == null || req.sign.isEmpty()) {
						handler.onResult(FAILED, new PayResultInfo(FAILED, "not signed in or unsigned request", req.requestId, req.amount));
					} else if (StandIn.paid) {
						handler.onResult(OK, new PayResultInfo(OK, "success", req.requestId, req.amount));
					} else {
						handler.onResult(CANCELLED, new PayResultInfo(CANCELLED, "cancelled", req.requestId, req.amount));
					}
				}
			});
		}
	}
}
