// Stand-in for the Meizu game SDK's MzGameCenterPlatform: signs stubs.account in (none: cancel)
// with a session that stubs.StandInServer (Meizu's server) can check, tells the login listener when
// the player logs out, pays orders whose MD5 sign matches the app secret that Meizu's side knows
// (JVM property stubs.meizu.appSecret; unpaid: cancel), and asks in a dialog whether to exit.
// Callbacks come on the main looper.
package com.meizu.gamesdk.online.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.meizu.gamesdk.model.callback.MzExitListener;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.callback.MzPayListener;
import com.meizu.gamesdk.model.model.MzAccountInfo;

import java.util.Map;
import java.util.TreeMap;

import stubs.StandIn;
import stubs.StandInServer;

public final class MzGameCenterPlatform {
	static final int OK = 0, CANCEL = 2, LOGGED_OUT = -1, FAILED = -2, EXIT = 1, CONTINUE = 2;

	private static String appId;
	private static MzLoginListener signedIn;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void init(Context context, String appId, String appKey) {
		MzGameCenterPlatform.appId = appId;
	}

	public static void login(Activity activity, final MzLoginListener listener) {
		final String account = StandIn.account();
		post(new Runnable() {
			public void run() {
				if (account == null) {
					listener.onLoginResult(CANCEL, null, "cancelled");
				} else {
					signedIn = listener;
					listener.onLoginResult(OK, new MzAccountInfo(account, account, StandInServer.meizuSession(appId, account)), "");
				}
			}
		});
	}

	public static void logout(Context context, final MzLoginListener listener) {
		final MzLoginListener was = signedIn;
		signedIn = null;
		post(new Runnable() {
			public void run() {
				listener.onLoginResult(LOGGED_OUT, null, "logged out");
				if (was != null && was != listener) was.onLoginResult(LOGGED_OUT, null, "logged out");
			}
		});
	}

	public static void payOnline(Activity activity, final Bundle order, final MzPayListener listener) {
		Map<String, String> fields = new TreeMap<String, String>();
		for (String key : order.keySet()) fields.put(key, order.getString(key));
		final String secret = System.getProperty("stubs.meizu.appSecret");
		final boolean signed = secret != null && StandInServer.meizuSign(fields, secret).equals(order.getString("sign"));
		post(new Runnable() {
			public void run() {
				if (!signed) listener.onPayResult(FAILED, order, "sign mismatch");
				else if (StandIn.paid) listener.onPayResult(OK, order, "paid");
				else listener.onPayResult(CANCEL, order, "cancelled");
			}
		});
	}

	public static void exitSDK(Activity activity, final MzExitListener listener) {
		new AlertDialog.Builder(activity).setMessage("Exit the game?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.callback(EXIT, "exit");
					}
				})
				.setNegativeButton("Continue", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.callback(CONTINUE, "continue");
					}
				}).show();
	}
}
