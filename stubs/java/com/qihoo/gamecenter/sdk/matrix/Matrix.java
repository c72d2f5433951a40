// Stand-in for the Qihoo 360 game SDK's Matrix, the static entry QihooPlatform calls. Results come
// to the IDispatcherCallback the code passes, as JSON strings, on the main looper:
//  login 257 / switch 258: {"errno":0,"data":{"access_token":...}} signed in as stubs.account
//    (the token carries the account), unset: {"errno":-1} (the user closed the screen);
//  logout 265: {"errno":0}; quit 2050: {"which":1,"label":...} (the user confirms the exit);
//  pay 1025: {"error_code":0,...} only when stubs.StandIn.paid, else -1 (closed), and 1 for an order
//    without qihoo_user_id, amount or app_order_id; each answer carries the app_order_id passed in.
// Stat events and lifecycle calls are accepted and recorded in calls, nothing else.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

import stubs.StandIn;

public class Matrix {
	/** What reached the SDK: "execute 257", "statEventInfo {...}", "onResume", ... */
	public static final List<String> calls = new ArrayList<String>();
	private static CPCallBackMgr.MatrixCallBack gameCallback;
	private static Context gameContext;

	public static void initInApplication(Application application) {
		record("initInApplication");
	}

	public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack callBack, boolean unused) {
		gameCallback = callBack;
		gameContext = activity;
		record("setActivity");
	}

	/** Stands in for the user picking an entry of the SDK's floating menu (258: switch account). */
	public static void userPicks(final int functionCode) {
		post(new Runnable() {
			public void run() {
				if (gameCallback != null) gameCallback.execute(gameContext, functionCode, "");
			}
		});
	}

	public static void execute(Activity activity, Intent intent, IDispatcherCallback callback) {
		invokeActivity(activity, intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, final IDispatcherCallback callback) {
		int code = intent.getIntExtra("function_code", 0);
		record("invoke " + code);
		final JSONObject res = new JSONObject();
		try {
			if (code == 257 || code == 258) {
				String account = StandIn.account();
				if (account == null) {
					res.put("errno", -1).put("errmsg", "closed");
				} else {
					res.put("errno", 0).put("data", new JSONObject().put("access_token", tokenFor(account)));
				}
			} else if (code == 265) {
				res.put("errno", 0);
			} else if (code == 2050) {
				res.put("which", 1).put("label", "exit");
			} else if (code == 1025) {
				String order = intent.getStringExtra("app_order_id");
				String missing = empty(intent.getStringExtra("qihoo_user_id")) ? "qihoo_user_id"
						: empty(intent.getStringExtra("amount")) ? "amount" : empty(order) ? "app_order_id" : null;
				if (missing != null) {
					res.put("error_code", 1).put("error_msg", "missing " + missing);
				} else if (StandIn.paid) {
					res.put("error_code", 0).put("error_msg", "paid");
				} else {
					res.put("error_code", -1).put("error_msg", "closed");
				}
				res.put("data", new JSONObject().put("app_order_id", order));
			} else {
				return;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		post(new Runnable() {
			public void run() {
				callback.onFinished(res.toString());
			}
		});
	}

	/** The app key from the application's meta-data "qihoo_appkey"; null when it has none. */
	public static String getAppKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("qihoo_appkey");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public static void statEventInfo(Context context, HashMap event) {
		record("statEventInfo " + new TreeMap(event));
	}

	public static void onNewIntent(Activity a, Intent intent) { record("onNewIntent"); }
	public static void onResume(Activity a) { record("onResume"); }
	public static void onPause(Activity a) { record("onPause"); }
	public static void onStart(Activity a) { record("onStart"); }
	public static void onStop(Activity a) { record("onStop"); }
	public static void onRestart(Activity a) { record("onRestart"); }
	public static void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) { record("onActivityResult " + requestCode); }
	public static void destroy(Activity a) { record("destroy"); }

	/** The access token the app server turns back into the account: "QT" + URL-safe Base64 of it. */
	private static String tokenFor(String account) throws Exception {
		return "QT" + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(account.getBytes("UTF-8"));
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static void record(String call) {
		synchronized (calls) {
			calls.add(call);
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
