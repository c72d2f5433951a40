/*
 * Bridges a Unity game to the Sogou game-center SDK. initDevInfo reads keys from the devInfo map
 * and builds the SDK instance; after that, authorize and purchase start an SDK login, account
 * switch or payment. The SDK reports back through the listener fields, which pass results to Unity
 * with UnitySDKUtilAction.actionForeignly or actionError. The shared flags isFirstLogin,
 * hasLogined and isPayAction decide whether a request must log in first. A purchase made while
 * logged out is kept in payData and replayed by the login or switch callback once a user is known.
 */
package meltavex.utils.sdk.platform.sogou;

import android.content.Context;

import com.sogou.gamecenter.sdk.SogouGamePlatform;
import com.sogou.gamecenter.sdk.bean.UserInfo;
import com.sogou.gamecenter.sdk.bean.v2.PayParam;
import com.sogou.gamecenter.sdk.listener.InitCallbackListener;
import com.sogou.gamecenter.sdk.listener.LoginCallbackListener;
import com.sogou.gamecenter.sdk.listener.OnExitListener;
import com.sogou.gamecenter.sdk.listener.PayCallbackListener;
import com.sogou.gamecenter.sdk.listener.SwitchUserListener;
import com.sogou.gamecenter.sdk.views.FloatMenu;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;

public class SoGouPlatform extends Platform {
	private String userID;
	private SogouGamePlatform mSogouGamePlatform;
	private FloatMenu mFloatMenu;// 游戏内悬浮球
	/**
	 * Chooses between login and switchUser. It is cleared only in loginSuccess and never set back
	 * to true, so every later login goes through the switch-account flow.
	 */
	private boolean isFirstLogin = true; // 是第一次登录
	/**
	 * Cleared by leaveGame and by a floating-menu account switch; purchase pays directly only
	 * while this is true.
	 */
	private boolean hasLogined = false; // 该登录过
	/**
	 * Set by purchase. A login or switch success that sees it true runs the stored payment, and
	 * the failure callbacks clear it so the pending purchase is reported as failed only once.
	 */
	private boolean isPayAction = false;
	private int GID;
	private String APPKEY;
	private String SECERTKEY;
	private String PAYKEY;
	/**
	 * Purchase parameters kept from purchase until a login completes; DoSDKPay reads coinName,
	 * amount, orderId, productName and itemRate from it.
	 */
	private HashMap<String, Object> payData;
	private static final int ID = 83;

	// 初始化回调
	InitCallbackListener initCb = new InitCallbackListener() {
		@Override
		public void initSuccess() {
			// A failed init only logs, so Unity hears nothing about it.
			isSDKInitialized = true;
			SDKUtilAction.getInstance().log("SOGOU---初始化完毕:");
		}

		@Override
		public void initFail(int resultCode, String errMsg) {
			SDKUtilAction.getInstance().log(
					"SOGOU---初始化错误:" + resultCode + " || " + errMsg);
		}
	};
	// 登录回调
	LoginCallbackListener loginCb = new LoginCallbackListener() {

		@Override
		public void loginSuccess(int resultCode, UserInfo userInfo) {

			userID = String.valueOf(userInfo.getUserId());
			SDKUtilAction.getInstance().log("登录,获取到了唯一标识:" + userID);
			
			// Unity identifies the account by accountId, which is the SDK user id as a string.
			HashMap<String, Object> params = new HashMap<>();
			params.put("accountId", userID);
			UnitySDKUtilAction.instance.actionForeignly(SoGouPlatform.this,
					ACTION_AUTHORIZING, params);
			
			SDKUtilAction.getInstance().log("登录流程完毕,然后创建悬浮球");
			// Clearing isFirstLogin here sends every later authorize or logged-out purchase
			// through switchUser instead of login.
			hasLogined = true;
			isFirstLogin = false;
			// The floating menu's own account switch goes to switchByMenu, which logs out and
			// returns to the game entry rather than re-authorizing.
			mFloatMenu = mSogouGamePlatform.createFloatMenu(context, true);
			mFloatMenu.setSwitchUserListener(switchByMenu);
			mFloatMenu.setParamsXY(10, 100);
			mFloatMenu.show();
			// Replays a purchase that was waiting for this login, using the params that purchase
			// stored.
			if(isPayAction){
				DoSDKPay(payData);
			}
		}

		@Override
		public void loginFail(int resultCode, String errMsg) {
			SDKUtilAction.getInstance().log(
					"SOGOU---登录错误:" + resultCode + " || " + errMsg);
			Throwable error = new Throwable("SOGOU---登录错误:" + resultCode + " || " + errMsg);
			UnitySDKUtilAction.instance.actionError(
					SoGouPlatform.this, ACTION_AUTHORIZING, error);
			// A purchase waiting on this login cannot go on, so it is failed with the same error
			// and the flag is cleared.
			if(isPayAction){
				isPayAction=false;
				UnitySDKUtilAction.instance.actionError(
						SoGouPlatform.this, ACTION_PURCHASE, error);
			}
		}

	};
	// 支付回调
	PayCallbackListener payCb = new PayCallbackListener() {

		@Override
		public void paySuccess(String orderId, String appData) {
			// Cleared first so that a later login callback does not replay a finished payment.
			isPayAction = false;
			HashMap<String,Object> params = new HashMap<String,Object>();
			params.put("orderId", orderId);
			// appData carries the game's orderId, which DoSDKPay set through setAppData.
			params.put("appData", appData);
			UnitySDKUtilAction.instance.actionForeignly(SoGouPlatform.this, ACTION_PURCHASE, params);
			SDKUtilAction.getInstance().log("支付流程完毕");
		}

		@Override
		public void payFail(int code, String orderId, String appData) {
			isPayAction = false;
			SDKUtilAction.getInstance().log(
					"SOGOU---支付错误:" + code + " || " + orderId + " || " + appData);
			Throwable error = new Throwable("SOGOU---支付错误:" + code + " || " + orderId + " || " + appData);
			UnitySDKUtilAction.instance.actionError(
					SoGouPlatform.this, ACTION_PURCHASE, error);
		}

	};

	// 切换账号(登录流程中)回调
	SwitchUserListener switchByLogin = new SwitchUserListener() {
		@Override
		public void switchSuccess(int code, UserInfo userInfo) {
			// Same hand-off as loginSuccess, but isFirstLogin is already false and no new floating
			// menu is created.
			userID = String.valueOf(userInfo.getUserId());
			SDKUtilAction.getInstance().log("切换账号,获取到了唯一标识:" + userID);
			HashMap<String, Object> params = new HashMap<>();
			params.put("accountId", userID);
			UnitySDKUtilAction.instance.actionForeignly(SoGouPlatform.this,
					ACTION_AUTHORIZING, params);
			SDKUtilAction.getInstance().log("切换账号流程完毕,进入游戏");
			hasLogined = true;
			if(isPayAction){
				DoSDKPay(payData);
			}
		}

		@Override
		public void switchFail(int resultCode, String errMsg) {
			SDKUtilAction.getInstance().log(
					"SOGOU---切换账号错误:" + resultCode + " || " + errMsg);
			Throwable error = new Throwable("SOGOU---切换账号错误:" + resultCode + " || " + errMsg);
			UnitySDKUtilAction.instance.actionError(
					SoGouPlatform.this, ACTION_AUTHORIZING, error);
			if(isPayAction){
				isPayAction=false;
				UnitySDKUtilAction.instance.actionError(
						SoGouPlatform.this, ACTION_PURCHASE, error);
			}
		}

	};

	// 悬浮球切换账号回调
	SwitchUserListener switchByMenu = new SwitchUserListener() {
		@Override
		public void switchSuccess(int code, UserInfo userInfo) {
			// 切换账号成功，此时应该清空用户相关信息（包括游戏中用户信息），执行登出操作，引导重新登录；
			SDKUtilAction.getInstance().log(
					"SOGOU---悬浮球切换账号成功:清空SDK相关及重启游戏");
			// Ends the SDK session and asks Unity, with empty params, to go back to the game
			// entry. With hasLogined false, the next purchase logs in again first.
			hasLogined = false;
			mSogouGamePlatform.onTerminate();
			HashMap<String, Object> params = new HashMap<>();
			UnitySDKUtilAction.instance
					.actionForeignly(SoGouPlatform.this,
							ACTION_BACKTOGAMEENTER, params);
		}

		@Override
		public void switchFail(int resultCode, String errMsg) {
			SDKUtilAction.getInstance().log(
					"SOGOU---悬浮球切换账号错误:" + resultCode + " || " + errMsg);
		}
	};

	public SoGouPlatform(Context context) {
		super(context);
	}

	@Override
	public void initDevInfo(HashMap<String, Object> devInfo) {
		SDKUtilAction.getInstance().log("SOGOU初始化准备开始");
		// GID arrives as a string and is parsed; a missing or non-numeric value throws here,
		// before DoSDKInit runs.
		GID = Integer.valueOf((String) devInfo.get("GID"));
		APPKEY = (String) devInfo.get("APPKEY");
		SECERTKEY = (String) devInfo.get("SECERTKEY");
		PAYKEY = (String) devInfo.get("PAYKEY");
		SDKUtilAction.getInstance().log(
				"SOGOU---C#返回的信息:" + devInfo.keySet().toString());
		DoSDKInit();
	}

	/*
	 * 授权-登录
	 */
	@Override
	public boolean authorize(HashMap<String, Object> params,
			ISDKResponseListener listener) {
		// The SDK flow starts only when the base call accepts the request; the result arrives
		// later through loginCb or switchByLogin.
		boolean isSuccess = super.authorize(params, listener);
		if (isSuccess) {
			if (isFirstLogin) {
				DoSDKLogin();
			} else {
				DoSDKSwitchLogin();
			}
		}
		return isSuccess;
	}

	/*
	 * 将数据返回给服务器
	 */
	@Override
	public boolean getUserInfor(String userId, ISDKResponseListener listener) {
		// Answers from the cached userID without an SDK call. The profile fields are sent as empty
		// strings, and the listener is cleared after this one response.
		boolean isSuccess = super.getUserInfor(userId, listener);
		SDKUtilAction.getInstance().log("向服务器发送信息数据开始:" + isSuccess);
		if (isSuccess) {
			HashMap<String, Object> params = new HashMap<>();
			params.put("accountId", userID);
			params.put("nickname", "");
			params.put("city", "");
			params.put("figureurl_1", "");
			params.put("figureurl_2", "");
			params.put("gender", "");
			responseListener.onComplete(this, curAction, params);
			SDKUtilAction.getInstance().log("向服务器发送信息数据成功");
			this.clearResponseListener();
		}
		return isSuccess;
	}

	/*
	 * 支付
	 */
	@Override
	public boolean purchase(HashMap<String, Object> params,
			ISDKResponseListener listener) {
		boolean isSuccess = super.purchase(params, listener);
		if (isSuccess) {
			isPayAction = true;
			// The map is kept by reference and replayed later if a login has to happen first.
			payData = params;
			// Example: a first purchase before any login has hasLogined false and isFirstLogin
			// true, so it calls DoSDKLogin, and loginSuccess then runs DoSDKPay(payData).
			if(hasLogined){
				DoSDKPay(payData);
			}else if (isFirstLogin) {
				DoSDKLogin();
			} else {
				DoSDKSwitchLogin();
			}
		}
		return isSuccess;
	}

	@Override
	protected boolean leaveGame(HashMap<String, Object> params,
			ISDKResponseListener listener) {

		boolean isSuccess = super.leaveGame(params, listener);
		if (isSuccess) {
			// Only the login flag is reset; isFirstLogin stays false, so the next authorize uses
			// switchUser.
			hasLogined = false;
		}
		return isSuccess;
	}

	@Override
	/*
	 * 使用SDK提供退出游戏的弹出框
	 */
	protected boolean useSDKExit(HashMap<String, Object> params,
			ISDKResponseListener listener) {
		boolean isSuccess = super.useSDKExit(params, listener);
		if (isSuccess) {
			// The game closes only when the SDK exit dialog reports completion, inside DoSDKExit.
			DoSDKExit();
		}
		return isSuccess;
	}

	@Override
	public int id() {
		return ID;
	}

	@Override
	public int version() {
		return 1;
	}

	@Override
	public boolean isInstalled() {
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// mFloatMenu is null until the first successful login, so resuming or pausing before that
		// leaves the menu alone.
		if (mFloatMenu != null) {
			mFloatMenu.setParamsXY(10, 100);
			mFloatMenu.show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mFloatMenu != null) {
			mFloatMenu.hide();
		}
	}

	private void DoSDKInit() {
		try {
			SDKUtilAction.getInstance().log("SOGOU---开始初始化");
			// Builds the SDK singleton from the keys set in initDevInfo. Any exception is only
			// logged, and mSogouGamePlatform keeps its earlier value.
			mSogouGamePlatform = SogouGamePlatform
					.getInstance(new SogouGamePlatform.Builder()
							.appKey(APPKEY).appName("满贯捕鱼").gid(GID)
							.attachContext(context).developMode(false)
							.initListener(initCb).build());
		} catch (Exception e) {
			SDKUtilAction.getInstance().log("SOGOU---初始化错误:" + e.getMessage());
		}

	};

	private void DoSDKLogin() {
		try {
			SDKUtilAction.getInstance().log("SOGOU---开始登录");
			mSogouGamePlatform.login(context, loginCb);
		} catch (Exception e) {
			// Clears a pending purchase so that no later login replays it; only an
			// ACTION_AUTHORIZING error is sent to Unity here.
			isPayAction = false;
			SDKUtilAction.getInstance().log("SOGOU---登录错误:" + e.getMessage());
			Throwable error = new Throwable("SOGOU---登录错误:" + e.getMessage());
			UnitySDKUtilAction.instance.actionError(
					SoGouPlatform.this, ACTION_AUTHORIZING, error);
		}
	};

	private void DoSDKSwitchLogin() {
		try {
			SDKUtilAction.getInstance().log("SOGOU---开始切换账号");
			mSogouGamePlatform.switchUser(context, switchByLogin);
		} catch (Exception e) {
			// Same handling as the login path: the pending purchase is dropped and only the
			// authorize error goes to Unity.
			isPayAction = false;
			SDKUtilAction.getInstance().log("SOGOU---切换账号错误:" + e.getMessage());
			Throwable error = new Throwable("SOGOU---切换账号错误:" + e.getMessage());
			UnitySDKUtilAction.instance.actionError(
					SoGouPlatform.this, ACTION_AUTHORIZING, error);
		}
	};

	private void DoSDKPay(HashMap<String, Object> payData) {
		try {
			SDKUtilAction.getInstance().log("SOGOU---开始支付:" + payData.toString());
			String coinName = (String) payData.get("coinName");
			// amount and itemRate arrive as strings and are parsed. A missing or malformed value
			// throws, and the catch below reports it as a purchase error.
			int amount = Integer.valueOf((String) payData.get("amount"));
			String orderId = (String) payData.get("orderId");
			String productName = (String) payData.get("productName");
			float itemRate = Float.valueOf((String) payData.get("itemRate"));
			// The game's orderId travels as appData, which paySuccess and payFail hand back.
			PayParam payParam = new PayParam.Builder().setCurrency(coinName)
					.setRate(itemRate).setProductName(productName)
					.setAmount(amount).setAppData(orderId).setAppModes(false)
					.build();
			mSogouGamePlatform.pay(context, payParam, payCb);
		} catch (Exception e) {
			SDKUtilAction.getInstance().log("SOGOU---支付错误:" + e.getMessage());
			Throwable error = new Throwable("SOGOU---支付错误:" + e.getMessage());
			UnitySDKUtilAction.instance.actionError(
					SoGouPlatform.this, ACTION_PURCHASE, error);
		}
	};

	private void DoSDKExit() {
		mSogouGamePlatform.exit(new OnExitListener(context) {
			@Override
			public void onCompleted() {
				SDKUtilAction.getInstance().log("SOGOU---收到退出游戏回调:");
				// Ends the SDK session before finishing the current Unity activity.
				mSogouGamePlatform.onTerminate();
				UnityPlayer.currentActivity.finish();
			}
		});
	};

}
