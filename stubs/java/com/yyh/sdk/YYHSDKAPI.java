// Stand-in for the YingYongHui (AppChina) SDK's YYHSDKAPI. singleInit registers the game; login
// needs it (an appid and login key) and signs in stubs.account (unset: the user cancels); startPay
// needs a login and answers paid only when StandIn.paid is set, else the user's cancel. After a
// login, showToolbar(true) puts the SDK's floating toolbar on the activity: its buttons (tags
// "yyh.toolbar.switch", "yyh.toolbar.logout") switch to stubs.account or log out, and tell the
// AccountCallback. startSplash shows a splash view (tag "yyh.splash") for the given milliseconds.
// Callbacks come on the main looper. The session belongs to the process: a new Application starts none.
package com.yyh.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appchina.usersdk.Account;
import com.appchina.usersdk.ErrorMsg;

import stubs.StandIn;

public class YYHSDKAPI {
	private static final int PAY_CANCELLED = 1;
	private static final int PAY_FAILED = 2;

	private static Context app;
	private static boolean debug;
	private static CPInfo cpInfo;
	private static AccountCallback accountCallback;
	private static Account account;
	private static Activity loginActivity;
	private static View toolbar;

	public static void setDebugModel(boolean on) {
		debug = on;
	}

	public static void singleInit(Activity activity, CPInfo info, AccountCallback callback) {
		Context current = activity.getApplicationContext();
		if (current != app) {
			app = current;
			account = null;
			toolbar = null;
		}
		cpInfo = info;
		accountCallback = callback;
	}

	public static boolean isLogined() {
		return account != null;
	}

	public static void login(final Activity activity, final LoginCallback callback) {
		post(new Runnable() {
			@Override
			public void run() {
				if (cpInfo == null || empty(cpInfo.appid) || empty(cpInfo.loginKey)) {
					ErrorMsg error = new ErrorMsg();
					error.message = cpInfo == null ? "SDK not initialised" : "appid and login key are required";
					callback.onLoginError(activity, error);
					return;
				}
				// No login screen is shown: the account comes from stubs.account at once, where
				// the SDK asks the user to sign in.
				String name = StandIn.account();
				if (name == null) {
					callback.onLoginCancel();
					return;
				}
				account = accountNamed(name);
				loginActivity = activity;
				callback.onLoginSuccess(activity, account);
			}
		});
	}

	public static void showToolbar(boolean show) {
		if (toolbar != null && toolbar.getParent() != null) {
			((ViewGroup) toolbar.getParent()).removeView(toolbar);
		}
		toolbar = null;
		if (!show || account == null || loginActivity == null) {
			return;
		}
		LinearLayout bar = new LinearLayout(loginActivity);
		Button switchAccount = new Button(loginActivity);
		switchAccount.setText("切换账号");
		switchAccount.setTag("yyh.toolbar.switch");
		switchAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = StandIn.account();
				if (account == null || name == null || name.equals(account.userName)) {
					return;
				}
				Account old = account;
				account = accountNamed(name);
				if (accountCallback != null) {
					accountCallback.onSwitchAccount(old, account);
				}
			}
		});
		Button logout = new Button(loginActivity);
		logout.setText("注销");
		logout.setTag("yyh.toolbar.logout");
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		bar.addView(switchAccount);
		bar.addView(logout);
		loginActivity.addContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		toolbar = bar;
	}

	public static void logout() {
		if (account == null) {
			return;
		}
		account = null;
		showToolbar(false);
		post(new Runnable() {
			@Override
			public void run() {
				if (accountCallback != null) {
					accountCallback.onLogout();
				}
			}
		});
	}

	public static void startPay(Activity activity, final PayParams params, final PayResultCallback callback) {
		post(new Runnable() {
			@Override
			public void run() {
				// No payment screen opens here, where the SDK shows one for the user to pay in.
				if (account == null) {
					callback.onPayFaild(PAY_FAILED, "not logged in");
				} else if (empty(params.cporderid) || params.price <= 0) {
					callback.onPayFaild(PAY_FAILED, "invalid order " + params.cporderid);
				} else if (StandIn.paid) {
					callback.onPaySuccess(0, "paid " + params.cporderid + " " + params.price);
				} else {
					callback.onPayFaild(PAY_CANCELLED, "cancelled " + params.cporderid);
				}
			}
		});
	}

	public static void startSplash(Activity activity, int style, int millis) {
		final TextView splash = new TextView(activity);
		splash.setText("应用汇");
		splash.setBackgroundColor(Color.WHITE);
		splash.setTag("yyh.splash");
		activity.addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (splash.getParent() != null) {
					((ViewGroup) splash.getParent()).removeView(splash);
				}
			}
		}, millis);
	}

	private static Account accountNamed(String name) {
		Account a = new Account();
		a.userName = name;
		a.nickName = name;
		return a;
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
