// Stand-in for the Xiaomi game SDK's MiCommplatform: Init, getInstance, miLogin and miUniPay as
// XiaoMiPlatform calls them. Sign-in answers for stubs.account (unset: the cancel code -20011);
// a pay answers 0 only when stubs.StandIn.paid is set, else the cancel code -18004, and an order
// without id or with no positive amount gets the failure code -18003. Answers come on the main looper.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

import stubs.StandIn;

public class MiCommplatform {
	private static MiCommplatform instance;
	private final MiAppInfo appInfo;

	private MiCommplatform(MiAppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public static void Init(Context context, MiAppInfo appInfo) {
		instance = new MiCommplatform(appInfo);
	}

	/** Null until Init has run, as nothing is set up before it. */
	public static MiCommplatform getInstance() {
		return instance;
	}

	public void miLogin(Activity activity, final OnLoginProcessListener listener) {
		final String account = StandIn.account();
		post(new Runnable() {
			public void run() {
				if (account == null || account.isEmpty()) {
					listener.finishLoginProcess(-20011, null);
					return;
				}
				// The uid is the account itself when it is 1 to 18 digits ("42" gives 42), else
				// its hashCode with the sign bit cleared; the session id is made up too, where
				// Xiaomi gives the real account's.
				long uid = account.matches("\\d{1,18}") ? Long.parseLong(account) : account.hashCode() & 0x7fffffffL;
				listener.finishLoginProcess(0, new MiAccountInfo(uid, appInfo.getAppId() + "-" + UUID.randomUUID(), account));
			}
		});
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
		boolean valid = buyInfo.getCpOrderId() != null && !buyInfo.getCpOrderId().isEmpty() && buyInfo.getAmount() > 0;
		final int code = !valid ? -18003 : StandIn.paid ? 0 : -18004;
		post(new Runnable() {
			public void run() {
				listener.finishPayProcess(code);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
