// Stand-in for the Sogou game SDK's SogouGamePlatform and its Builder: init, login, switch user,
// pay, exit and the float menu. Signs in StandIn.account() (unset: login/switch fail, the SDK
// has no cancel); pays only when StandIn.paid (else payFail). Answers on the main looper.
package com.sogou.gamecenter.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sogou.gamecenter.sdk.bean.UserInfo;
import com.sogou.gamecenter.sdk.bean.v2.PayParam;
import com.sogou.gamecenter.sdk.listener.InitCallbackListener;
import com.sogou.gamecenter.sdk.listener.LoginCallbackListener;
import com.sogou.gamecenter.sdk.listener.OnExitListener;
import com.sogou.gamecenter.sdk.listener.PayCallbackListener;
import com.sogou.gamecenter.sdk.listener.SwitchUserListener;
import com.sogou.gamecenter.sdk.views.FloatMenu;

import java.util.concurrent.atomic.AtomicInteger;

import stubs.StandIn;

public class SogouGamePlatform {
	private static final AtomicInteger orders = new AtomicInteger();
	private final Builder config;
	private boolean ready;
	private UserInfo user;

	private SogouGamePlatform(Builder config) {
		this.config = config;
	}

	/** A new instance for each configuration; init is answered to the Builder's listener. */
	public static SogouGamePlatform getInstance(Builder config) {
		final SogouGamePlatform sdk = new SogouGamePlatform(config);
		post(new Runnable() {
			@Override
			public void run() {
				Builder c = sdk.config;
				sdk.ready = c.appKey != null && !c.appKey.isEmpty() && c.gid > 0 && c.context != null;
				if (c.initListener == null) return;
				if (sdk.ready) c.initListener.initSuccess();
				else c.initListener.initFail(-1, "bad appKey/gid/context");
			}
		});
		return sdk;
	}

	public void login(Context context, final LoginCallbackListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				String error = signIn();
				if (error == null) listener.loginSuccess(0, user);
				else listener.loginFail(-2, error);
			}
		});
	}

	public void switchUser(Context context, final SwitchUserListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				String error = signIn();
				if (error == null) listener.switchSuccess(0, user);
				else listener.switchFail(-2, error);
			}
		});
	}

	public void pay(Context context, final PayParam payParam, final PayCallbackListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				String orderId = "SG" + config.gid + "-" + orders.incrementAndGet();
				if (!ready || user == null) listener.payFail(-3, null, payParam.getAppData());
				else if (payParam.getAmount() <= 0 || !StandIn.paid) listener.payFail(-4, orderId, payParam.getAppData());
				else listener.paySuccess(orderId, payParam.getAppData());
			}
		});
	}

	/** The player confirms leaving at once. */
	public void exit(final OnExitListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onCompleted();
			}
		});
	}

	/** Signs the current user out; the instance stays usable. */
	public void onTerminate() {
		user = null;
	}

	public FloatMenu createFloatMenu(Context context, boolean unused) {
		return new FloatMenu(context, this);
	}

	/** Signs in StandIn.account(); null when done, else why not. */
	private String signIn() {
		if (!ready) return "SDK not initialised";
		String account = StandIn.account();
		if (account == null || account.isEmpty()) {
			user = null;
			return "login cancelled";
		}
		user = new UserInfo(account);
		return null;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static class Builder {
		private String appKey;
		private String appName;
		private int gid;
		private Context context;
		private boolean developMode;
		private InitCallbackListener initListener;

		public Builder appKey(String appKey) { this.appKey = appKey; return this; }

		public Builder appName(String appName) { this.appName = appName; return this; }

		public Builder gid(int gid) { this.gid = gid; return this; }

		public Builder attachContext(Context context) { this.context = context; return this; }

		public Builder developMode(boolean developMode) { this.developMode = developMode; return this; }

		public Builder initListener(InitCallbackListener initListener) { this.initListener = initListener; return this; }

		public Builder build() {
			return this;
		}
	}
}
