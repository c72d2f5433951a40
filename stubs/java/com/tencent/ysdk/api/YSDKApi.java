// Stand-in for YSDK's YSDKApi (Tencent YingYongBao): the login session, user-info queries and
// QQ/WeChat wake-ups. Login signs in stubs.account (unset: the QQ/WeChat cancel, or a failure for a
// guest); every notice goes to the UserListener set, on the main looper. A wake-up is a launch
// intent whose data carries `platform` (QQ or WX) and `openid`. Lifecycle and Bugly calls are
// accepted and do nothing else. The session belongs to the process: a new Application starts none.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import meltavex.utils.sdk.tools.SHA1SignUtils;

import stubs.StandIn;

public class YSDKApi {
	private static final int FLAG_NOT_LOGGED_IN = 3100;

	private static Context app;
	private static UserListener userListener;
	private static BuglyListener buglyListener;
	private static UserLoginRet session;

	public static void onCreate(Activity activity) {
		Context current = activity.getApplicationContext();
		if (current != app) {
			app = current;
			session = null;
			userListener = null;
			buglyListener = null;
		}
	}

	public static void setUserListener(UserListener listener) {
		userListener = listener;
	}

	public static void setBuglyListener(BuglyListener listener) {
		buglyListener = listener;
	}

	public static void handleIntent(Intent intent) {
		Uri data = intent == null ? null : intent.getData();
		if (data == null || !data.isHierarchical()) {
			return;
		}
		ePlatform from = platformNamed(data.getQueryParameter("platform"));
		String openId = data.getQueryParameter("openid");
		if (from == ePlatform.None || openId == null) {
			return;
		}
		final WakeupRet ret = new WakeupRet();
		ret.platform = from.val();
		if (session == null) {
			ret.flag = 3301;
			ret.msg = "need login";
		} else if (session.platform == from.val() && session.open_id.equals(openId)) {
			ret.flag = 3302;
			ret.msg = "same account";
		} else {
			ret.flag = 3303;
			ret.msg = "different account";
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (userListener != null) {
					userListener.OnWakeupNotify(ret);
				}
			}
		});
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static void getLoginRecord(UserLoginRet ret) {
		if (session == null) {
			ret.flag = FLAG_NOT_LOGGED_IN;
			ret.ret = 1;
			ret.msg = "not logged in";
			ret.platform = ePlatform.None.val();
		} else {
			copy(session, ret);
		}
	}

	public static void login(ePlatform platform) {
		final UserLoginRet ret = new UserLoginRet();
		ret.platform = platform.val();
		String account = StandIn.account();
		if (platform == ePlatform.None || account == null) {
			ret.ret = 1;
			ret.flag = platform == ePlatform.QQ ? 1001 : platform == ePlatform.WX ? 2002 : -1;
			ret.msg = "login cancelled";
		} else {
			// The tokens and pf are made up here from the account and the clock, with no QQ or
			// WeChat screen shown; YSDK gets them from the platform's authorization of the user.
			ret.open_id = account;
			ret.pf = "standin-" + platform.name().toLowerCase();
			ret.pf_key = SHA1SignUtils.SHA1_String(ret.open_id + ret.pf);
			ret.access_token = SHA1SignUtils.SHA1_String("access|" + ret.open_id + "|" + System.nanoTime());
			ret.pay_token = SHA1SignUtils.SHA1_String("pay|" + ret.access_token);
			session = new UserLoginRet();
			copy(ret, session);
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (userListener != null) {
					userListener.OnLoginNotify(ret);
				}
			}
		});
	}

	public static void logout() {
		session = null;
	}

	public static void queryUserInfo(ePlatform platform) {
		final UserRelationRet ret = new UserRelationRet();
		ret.platform = platform.val();
		if (session != null && session.platform == platform.val()) {
			PersonInfo person = new PersonInfo();
			// The one person's nickname is the open_id here, and city and gender stay empty, where
			// YSDK returns the account's own profile.
			person.nickName = session.open_id;
			ret.persons.add(person);
		} else {
			ret.flag = FLAG_NOT_LOGGED_IN;
			ret.msg = "not logged in on " + platform;
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (userListener != null) {
					userListener.OnRelationNotify(ret);
				}
			}
		});
	}

	private static ePlatform platformNamed(String name) {
		for (ePlatform p : ePlatform.values()) {
			if (p.name().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return ePlatform.None;
	}

	private static void copy(UserLoginRet from, UserLoginRet to) {
		to.flag = from.flag;
		to.ret = from.ret;
		to.msg = from.msg;
		to.platform = from.platform;
		to.open_id = from.open_id;
		to.pf = from.pf;
		to.pf_key = from.pf_key;
		to.pay_token = from.pay_token;
		to.access_token = from.access_token;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
