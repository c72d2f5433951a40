/*
 * Bridges a Unity game to an app-store account and payment SDK (YYHSDKAPI). Developer keys arrive
 * through initDevInfo, and SDK calls are posted as numbered messages to a handler on the main
 * looper, so they run on the UI thread. Authorization and purchase both go through that handler. A
 * purchase made while logged out stores its order in payBundle, sets isPayAction, logs in first,
 * and pays from the login-success callback. Results return through the base class's
 * responseListener or through UnitySDKUtilAction, and the accountId and nickName cached at login
 * or account switch feed getUserInfor.
 */
package meltavex.utils.sdk.platform.yyh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.appchina.usersdk.Account;
import com.appchina.usersdk.ErrorMsg;
import com.unity3d.player.UnityPlayer;
import com.yyh.sdk.AccountCallback;
import com.yyh.sdk.CPInfo;
import com.yyh.sdk.LoginCallback;
import com.yyh.sdk.PayParams;
import com.yyh.sdk.PayResultCallback;
import com.yyh.sdk.YYHSDKAPI;

import java.util.HashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;

public class YingYongHuiPlatform extends Platform {
	/**
	 * Platform identifier returned by id().
	 */
	private static final int ID = 75;

	private String AppID;

	private String PrivateKey;

	private String PublicKey;

	/**
	 * Parsed from a string in devInfo, so initDevInfo throws NumberFormatException when that value
	 * is not a decimal integer.
	 */
	private int LoginId;

	private String LoginKey;

	/**
	 * Cached from the last login success or account switch; it stays null until one of those
	 * callbacks runs, and getUserInfor and an already-logged-in authorize pass it on as is.
	 */
	private String accountId;

	private String nickName;

	private CPInfo mCpInfo;

	/**
	 * True means an SDK logout came from the user and must send the game back to its entry screen.
	 * leaveGame sets it false so its own logout only logs, and each login message resets it to
	 * true.
	 */
	private boolean isExit = true;

	/**
	 * Set by purchase and read by the login callbacks. When login was started to serve a purchase,
	 * success continues into payment, and failure or cancel is also reported as a purchase error
	 * or cancel.
	 */
	private boolean isPayAction = false;

	/**
	 * Holds the pending order between purchase and doSDKPay; it is created once and then cleared
	 * on each later purchase.
	 */
	private Bundle payBundle = null;

	@Override
	public void initDevInfo(HashMap<String, Object> devInfo) {
		SDKUtilAction.getInstance().log("进入初始化准备工作");
		AppID = (String) devInfo.get("AppID");
		PrivateKey = (String) devInfo.get("PrivateKey");
		PublicKey = (String) devInfo.get("PublicKey");
		LoginId = Integer.valueOf((String) devInfo.get("LoginId"));
		LoginKey = (String) devInfo.get("LoginKey");
		SDKUtilAction.getInstance().log("C#传递来的相关参数为appId:=" + AppID);
		YYHSDKAPI.setDebugModel(true);
		mainLooperHandler.sendEmptyMessage(0);

	}

	/**
	 * Must run after initDevInfo has filled the key fields; message 0 guarantees this because
	 * initDevInfo posts it only after assigning them.
	 */
	private void initCpInfo() {

		mCpInfo = new CPInfo();
		mCpInfo.needAccount = true;
		mCpInfo.loginId = LoginId;
		mCpInfo.loginKey = LoginKey;
		mCpInfo.appid = AppID;
		mCpInfo.privateKey = PrivateKey;
		mCpInfo.publicKey = PublicKey;
		mCpInfo.orientation = 0;
	}

	public YingYongHuiPlatform(Context context) {
		super(context);

	}

	// Message codes: 0 = SDK init, 1 = login, 3 = pay
	private Handler mainLooperHandler = new Handler(context.getMainLooper()) {

		// Runs on the main looper, so messages from initDevInfo, authorize and purchase are
		// handled one at a time in the order they were posted.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initCpInfo();
				SDKUtilAction.getInstance().log("开启启动页");
				YYHSDKAPI.singleInit(UnityPlayer.currentActivity, mCpInfo,
						new AccountCallback() {

							@Override
							public void onSwitchAccount(Account old,
									Account current) {
								// An account switch replaces the cached identity and sends Unity
								// ACTION_BACKTOGAMEENTER with an empty params map.
								accountId = current.userName;
								nickName = current.nickName;
								HashMap<String, Object> params = new HashMap<String, Object>();
								UnitySDKUtilAction.instance
										.actionForeignly(
												YingYongHuiPlatform.this,
												ACTION_BACKTOGAMEENTER, params);
								SDKUtilAction.getInstance().log(
										"应用汇个人中心---换小号之后的回调");
							}

							@Override
							public void onLogout() {
								if (isExit) {
									SDKUtilAction.getInstance().log(
											"应用汇个人中心点击退出---退出登录");
									HashMap<String, Object> params = new HashMap<String, Object>();
									UnitySDKUtilAction.instance
											.actionForeignly(
													YingYongHuiPlatform.this,
													ACTION_BACKTOGAMEENTER,
													params);
								} else {
									SDKUtilAction.getInstance().log("点击退出---退出登录");
								}

							}
						});
				SDKUtilAction.getInstance().log("初始化完成");

				break;
			case 1:
				// An existing SDK session is answered at once with the cached accountId instead of
				// showing the login UI again.
				if (YYHSDKAPI.isLogined()) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accountId", accountId);
					responseListener.onComplete(YingYongHuiPlatform.this,
							curAction, params);
					clearResponseListener();
				} else {

					doSDKLogin();
				}
				// Re-arms the entry-screen notification for user-driven logouts after any earlier
				// leaveGame cleared it.
				isExit = true;
				break;
			case 3:
				// purchase fills payBundle before posting this message; a null bundle means no
				// order was stored, so nothing is paid.
				if (payBundle == null) {
					SDKUtilAction.getInstance().log("支付无法完成,为空,已停止支付");
				} else {
					doSDKPay();
				}
				break;
			}

		}

	};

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
	public boolean authorize(HashMap<String, Object> params,
			ISDKResponseListener listener) {
		// The login message is posted only when the base class accepts the request; the result
		// arrives later through the listener.
		boolean isSuccess = super.authorize(params, listener);
		if (isSuccess) {
			mainLooperHandler.sendEmptyMessage(1);

		}
		return isSuccess;
	}

	private void doSDKLogin() {
		YYHSDKAPI.login(UnityPlayer.currentActivity, new LoginCallback() {
			public void onLoginSuccess(Activity activity, Account account) {

				YYHSDKAPI.showToolbar(true);
				SDKUtilAction.getInstance().log("应用汇---登录成功");
				// Success is reported to Unity as ACTION_AUTHORIZING through actionForeignly
				// rather than responseListener. A pending purchase then proceeds straight to
				// doSDKPay with the stored bundle.
				accountId = account.userName;
				nickName = account.nickName;
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("accountId", accountId);
				UnitySDKUtilAction.instance.actionForeignly(
						YingYongHuiPlatform.this, ACTION_AUTHORIZING, params);
				SDKUtilAction.getInstance().log("向服务器返回标识及用户名成功");
				if (isPayAction) {
					doSDKPay();
				}
			}

			public void onLoginError(Activity activity, ErrorMsg error) {
				SDKUtilAction.getInstance().log("应用汇---登录失败:" + error.message);
				// Login failure ends the authorize request. If purchase started the login, Unity
				// also gets a purchase error, and isPayAction is reset either way.
				responseListener.onError(YingYongHuiPlatform.this,
						ACTION_AUTHORIZING, new Throwable(error.message));
				clearResponseListener();
				if (isPayAction) {
					UnitySDKUtilAction.instance.actionError(
							YingYongHuiPlatform.this, ACTION_PURCHASE,
							new Throwable(error.message));
				}

				isPayAction = false;
			}

			public void onLoginCancel() {
				SDKUtilAction.getInstance().log("应用汇---登录取消");
				responseListener.onCancel(YingYongHuiPlatform.this,
						ACTION_AUTHORIZING);
				clearResponseListener();
				if (isPayAction) {
					UnitySDKUtilAction.instance.actionCancel(
							YingYongHuiPlatform.this, ACTION_PURCHASE);
				}

				isPayAction = false;
			}
		});
	}

	@Override
	public boolean purchase(HashMap<String, Object> params,
			ISDKResponseListener listener) {
		boolean isSuccess = super.purchase(params, listener);
		if (isSuccess) {
			SDKUtilAction.getInstance().log(
					"开始支付前数据准备工作:支付数据:" + params.toString());
			if (payBundle == null) {
				payBundle = new Bundle();
			} else {
				payBundle.clear();
			}
			isPayAction = true;

			// Each value must arrive as a String. price and waresid are parsed, so "6.00" becomes
			// 6.0f and "12" becomes 12, and a non-numeric value throws before any message is
			// posted. The caller's key waresname is stored as waresName, which doSDKPay reads.
			payBundle.putString("cporderid", (String) params.get("cporderid"));
			payBundle.putFloat("price",
					Float.valueOf((String) params.get("price")));
			payBundle.putString("waresName", (String) params.get("waresname"));
			payBundle.putString("notifyurl", (String) params.get("notifyurl"));
			payBundle.putInt("waresid",
					Integer.valueOf((String) params.get("waresid")));
			payBundle.putString("cpprivateinfo",
					(String) params.get("cpprivateinfo"));

			// When logged in, message 3 pays now. Otherwise message 1 logs in first, and the login
			// callback calls doSDKPay because isPayAction is set.
			if (YYHSDKAPI.isLogined()) {
				SDKUtilAction.getInstance().log("已登录，直接开始支付");
				Message msg = mainLooperHandler
						.obtainMessage(3);
				mainLooperHandler.sendMessage(msg);
			} else {
				Message msg = mainLooperHandler
						.obtainMessage(1);
				SDKUtilAction.getInstance().log("未登录，先登录，再支付");
				mainLooperHandler.sendMessage(msg);

			}
		}
		return isSuccess;
	}

	@Override
	protected boolean leaveGame(HashMap<String, Object> params,
			ISDKResponseListener listener) {
		boolean isSuccess = super.leaveGame(params, listener);
		if (isSuccess) {
			SDKUtilAction.getInstance().log("应用汇---退出登录");
			// Cleared first so that, if the SDK reports this logout through onLogout, the callback
			// only logs instead of sending the game to its entry screen.
			isExit = false;
			YYHSDKAPI.logout();
		}
		return isSuccess;
	}

	@Override
	public boolean getUserInfor(String param, ISDKResponseListener listener) {
		boolean isSuccess = super.getUserInfor(param, listener);
		if (isSuccess) {
			// Answers from cached login data without calling the SDK; fields this platform has no
			// value for are sent as empty strings.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("accountId", accountId);
			params.put("nickname", nickName);
			params.put("city", "");
			params.put("figureurl_1", "");
			params.put("figureurl_2", "");
			params.put("gender", "");
			responseListener.onComplete(this, curAction, params);
			SDKUtilAction.getInstance().log("向服务器发送信息数据成功");
			clearResponseListener();
		}
		return isSuccess;
	}

	/**
	 * Copies the stored order fields into the SDK's PayParams builder chain.
	 */
	private PayParams getTransdata(String cpprivateinfo, int waresid,
			float price, String cporderid, String waresName, String notifyurl) {

		PayParams params = new PayParams();
		params.buildWaresid(waresid).buildWaresName(waresName)
				.buildCporderid(cporderid).buildPrice(price)
				.buildCpprivateinfo(cpprivateinfo).buildNotifyurl(notifyurl);

		return params;
	}

	private void doSDKPay() {
		SDKUtilAction.getInstance().log("应用汇---开始支付前数据准备工作");
		// Bundle getters return null, 0 or 0.0f for keys that were never stored.
		String cpprivateinfo = payBundle.getString("cpprivateinfo");
		String notifyurl = payBundle.getString("notifyurl");
		String waresName = payBundle.getString("waresName");
		String cporderid = payBundle.getString("cporderid");
		int waresid = payBundle.getInt("waresid");
		Float price = payBundle.getFloat("price");
		SDKUtilAction.getInstance().log("应用汇---开始支付前数据准备");
		startPay(UnityPlayer.currentActivity,
				getTransdata(cpprivateinfo, waresid, price, cporderid,
						waresName, notifyurl));
	}

	public void startPay(Activity activity, PayParams param) {
		YYHSDKAPI.startPay(activity, param, new PayResultCallback() {

			public void onPaySuccess(int resultCode, String resultInfo) {
				SDKUtilAction.getInstance().log(
						"应用汇---充值过程 " + resultCode + "," + resultInfo);
				// Only resultCode 0 completes the purchase request and clears the listener. Any
				// other code in this callback just logs and ends the pay flow, leaving the
				// listener in place.
				if (resultCode == 0) {
					if (responseListener != null) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						responseListener.onComplete(YingYongHuiPlatform.this,
								curAction, params);
					}
					clearResponseListener();

				}
				isPayAction = false;

			}

			public void onPayFaild(int resultCode, String resultInfo) {
				SDKUtilAction.getInstance().log(
						"应用汇---充值过程 " + resultCode + "," + resultInfo);
				// A failed payment is reported to Unity as a purchase cancel, not as an error.
				UnitySDKUtilAction.instance.actionCancel(YingYongHuiPlatform.this,
						ACTION_PURCHASE);
				if (responseListener != null) {
					clearResponseListener();
				}
				isPayAction = false;

			}
		});
	}

}
