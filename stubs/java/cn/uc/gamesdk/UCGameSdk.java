// Stand-in for the UC (9Game) game SDK's UCGameSdk, as UCPlatform and WanDouJiaPlatform call it: init,
// login, logout, exit, pay and role data. Results come as events: the methods marked
// @Subscribe(event = N) of every registered SDKEventReceiver are called on the main looper.
// Login signs in stubs.account (none: the login screen is closed, event 5); its sid carries the account
// for the verifySession server. Pay creates the order (event 7) only when stubs.StandIn.paid is set;
// otherwise the user leaves the pay screen (event 8).
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;
import stubs.StandIn;

public class UCGameSdk {
	// the events, numbered as the receivers' @Subscribe annotations number them
	private static final int INIT_SUCC = 1;
	private static final int INIT_FAILED = 2;
	private static final int LOGIN_SUCC = 4;
	private static final int LOGIN_FAILED = 5;
	private static final int CREATE_ORDER_SUCC = 7;
	private static final int PAY_USER_EXIT = 8;
	private static final int LOGOUT_SUCC = 13;
	private static final int LOGOUT_FAILED = 14;
	private static final int EXIT_SUCC = 15;

	private static final UCGameSdk SDK = new UCGameSdk();

	/** How many coming inits fail (event 2), as when the SDK's server can't be reached; tests set it. */
	public static int failingInits = 0;

	/** The role data last submitted; null before any. */
	public SDKParams roleData;

	private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<SDKEventReceiver>();
	private boolean initialized;
	private String sid;

	public static UCGameSdk defaultSdk() {
		return SDK;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		if (receiver != null && !receivers.contains(receiver)) {
			receivers.add(receiver);
		}
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException("initSdk: no activity");
		}
		if (!(params.get("gameParams") instanceof GameParamInfo)) {
			throw new IllegalArgumentException("initSdk: no gameParams");
		}
		if (failingInits > 0) {
			failingInits--;
			post(INIT_FAILED, "init failed: the SDK server could not be reached");
			return;
		}
		initialized = true;
		post(INIT_SUCC);
	}

	public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		ready(activity, "login");
		String account = StandIn.account();
		if (account == null) {
			post(LOGIN_FAILED, "login screen closed");
			return;
		}
		StringBuilder hex = new StringBuilder("ucsid-");
		for (byte b : account.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			hex.append(String.format("%02x", b));
		}
		sid = hex.toString();
		post(LOGIN_SUCC, sid);
	}

	public void logout(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		ready(activity, "logout");
		userLogout();
	}

	/** Not SDK API: the user logs out in the SDK's own account screen. */
	public void userLogout() {
		if (sid == null) {
			post(LOGOUT_FAILED);
		} else {
			sid = null;
			post(LOGOUT_SUCC);
		}
	}

	public void exit(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		ready(activity, "exit");
		post(EXIT_SUCC, "exit confirmed");
	}

	public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		ready(activity, "pay");
		String order = (String) params.get("cpOrderId");
		String amount = (String) params.get("amount");
		if (order == null || amount == null || params.get("sign") == null) {
			throw new IllegalArgumentException("pay: cpOrderId, amount and sign are required");
		}
		// a malformed amount throws NumberFormatException, an IllegalArgumentException
		OrderInfo info = new OrderInfo(order, Float.parseFloat(amount), 0, "stand-in");
		post(StandIn.paid ? CREATE_ORDER_SUCC : PAY_USER_EXIT, info);
	}

	public void submitRoleData(Activity activity, SDKParams params) {
		for (String key : new String[] {"roleId", "roleName", "roleLevel", "zoneId", "zoneName"}) {
			if (params.get(key) == null) {
				throw new IllegalArgumentException("submitRoleData: no " + key);
			}
		}
		roleData = params;
	}

	private void ready(Activity activity, String call) throws AliNotInitException, AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException(call + ": no activity");
		}
		if (!initialized) {
			throw new AliNotInitException(call + ": the SDK is not initialised");
		}
	}

	private void post(final int event, final Object... args) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (SDKEventReceiver receiver : receivers) {
					deliver(receiver, event, args);
				}
			}
		});
	}

	private static void deliver(SDKEventReceiver receiver, int event, Object[] args) {
		for (Class<?> c = receiver.getClass(); c != SDKEventReceiver.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				Subscribe subscribe = m.getAnnotation(Subscribe.class);
				if (subscribe == null || subscribe.event() != event) {
					continue;
				}
				m.setAccessible(true);
				try {
					m.invoke(receiver, Arrays.copyOf(args, m.getParameterTypes().length));
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
