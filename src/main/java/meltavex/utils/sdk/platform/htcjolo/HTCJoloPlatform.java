/*
 * Connects the Jolo SDK to the shared Platform base so the Unity side can log in, read the user
 * and pay. Initialization and login are posted to a Handler on the main looper. Login and payment
 * results come back through onActivityResult under request codes 102 and 103, and each is checked
 * against the Jolo public key before being reported through UnitySDKUtilAction. A verified login
 * stores userId, userName and session, and getUserInfor and the payment order reuse them, so login
 * has to finish before either is useful. Every public action first asks the base class, and this
 * class acts only when that call returns true.
 */
package meltavex.utils.sdk.platform.htcjolo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jolo.sdk.JoloSDK;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;

public class HTCJoloPlatform extends Platform {

	// 本地的私钥
	private static final String RSA_PRIVATE_KEY = "YOUR_RSA_PRIVATE_KEY";
	// 本地的公钥
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9+x5Ox+WAqqyIwKwgXbRDm3gp6e3fJXRfJ0hdutRH79Hy5apnhPP7+MdX33zAjTGfBr8S0zY9X0Q00HVWsq85mAz76Bbfj2p6VgCAalnOB0BCkYEx9CST5jOfs3GDsM6gZC9yAeDC/XK4dH+sE5HGampmsMS3NffCAXzpX9613QIDAQAB";
	// 游戏的CP私钥用于订单签名
	private static final String CP_PRIVATE_KEY_PKCS8 = "YOUR_CP_PRIVATE_KEY_PKCS8";
	// jolo的公钥
	private static final String JOLO_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDbRLzWfCD4pQb1mjeGLy6gw+AfOKZ1dpNbMUyZml+p3stTSdTyHHpkuPPsaOqsT9gFDSmXz5KRBt4w6KCeLj/R61KA5rmMJipDnSJV19kld0z6NW47kiEQHslaalDBCST94TUIcCzjhaiG3yTChDCTFo3v47qyt6j3YvVpih8UNQIDAQAB";

	// 平台ID
	private static final int ID = 82;

	// 以下是JOLO的Key
	private static final String AMOUNT = "amount";
	/**
	 * These are the JSON field names of the order that DoSDKPay builds and signs.
	 */
	private static final String GAME_ORDER_ID = "game_order_id";
	private static final String PRODUCT_ID = "product_id";
	private static final String NOTIFY_URL = "notify_url";
	private static final String GAME_NAME = "game_name";
	private static final String GAME_CODE = "game_code";
	private static final String PRODUCT_NAME = "product_name";
	private static final String PRODUCT_DES = "product_des";
	private static final String USER_CODE = "user_code";
	private static final String SESSION_ID = "session_id";

	/**
	 * Set only by initDevInfo, and null before it runs; it is both the init argument and the
	 * order's game_code.
	 */
	private String APPID;

	// 实例化数据
	public HTCJoloPlatform(Context context) {
		super(context);
	}

	// 用户ID
	private String userId;

	// 用于登陆访问登陆次数,
	private int loginCount = 0;

	// 用户名
	private String userName;

	// 缓存用户数据
	private String session;

	/**
	 * Reads the app id and then defers the SDK initialization to the main thread through the
	 * handler.
	 */
	@Override
	public void initDevInfo(HashMap<String, Object> devInfo) {
		// 实例化数据

		SDKUtilAction.getInstance().log("Jolo初始化准备开始");

		// A value under "appId" that is not a String throws ClassCastException here, before the
		// init message is posted.
		APPID = (String) devInfo.get("appId");

		SDKUtilAction.getInstance().log(
				"Jolo---C#返回的信息:" + devInfo.values().toString());

		// The literal 0 matches HANDLER_INIT, so handleMessage calls DoSDKInit.
		mainLoopHandler.sendEmptyMessage(0);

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

		// 因为是网游 就设定是所有的情况下是可以直接登陆启动游戏的
		// 不需要检测游戏是否安装
		return true;
	}

	/**
	 * 登陆接口的实现
	 */
	@Override
	public boolean authorize(HashMap<String, Object> authParams,
			ISDKResponseListener listener) {
		// Login is posted only when the base class accepts the request, which also stores the
		// listener.
		boolean isSuccess = super.authorize(authParams, listener);

		if (isSuccess) {
			// 设置开始登陆标志位
			mainLoopHandler.sendEmptyMessage(HANDLER_AUTHORIZE);
		}

		return isSuccess;
	}

	/**
	 * 用户信息获取的接口实现
	 */
	@Override
	public boolean getUserInfor(String infoParam, ISDKResponseListener listener) {
		// The returned fields come from the last verified login, so they are null if no login has
		// completed yet.
		boolean isSuccess = super.getUserInfor(infoParam, listener);

		SDKUtilAction.getInstance().log("向服务器发送信息数据开始:" + isSuccess);

		/**
		 * 向上层返回用户信息
		 */
		if (isSuccess) {

			// 需要上传的参数
			HashMap<String, Object> params = new HashMap<String, Object>();

			params.put("accountId", userId);
			params.put("nickname", userName);
			params.put("city", "");
			params.put("figureurl_1", "");
			params.put("figureurl_2", "");
			params.put("gender", "");

			// Uses the listener and action kept by the base class, then clears the listener so a
			// second completion cannot reach it.
			responseListener.onComplete(this, curAction, params);

			SDKUtilAction.getInstance().log("向服务器发送信息数据成功");
			// 完成了回调函数以后要对监听器进行清空处理
			clearResponseListener();

		}
		return isSuccess;
	}

	/**
	 * 离开游戏
	 */
	@Override
	protected boolean leaveGame(HashMap<String, Object> leaveParams,
			ISDKResponseListener listener) {
		// Nothing Jolo-specific happens on leave; the base class decides the result.
		boolean isSuccess = super.leaveGame(leaveParams, listener);

		return isSuccess;
	}

	/**
	 * 充值操作
	 */
	@Override
	public boolean purchase(HashMap<String, Object> purchaseParams,
			ISDKResponseListener listener) {
		boolean isSuccess = super.purchase(purchaseParams, listener);

		if (isSuccess) {
			// Payment starts only after the base class accepts the request.
			DoSDKPay(purchaseParams);
		}

		return isSuccess;
	}

	/**
	 * These message codes select the branch in handleMessage.
	 */
	private final int HANDLER_INIT = 0;
	private final int HANDLER_AUTHORIZE = 1;

	/**
	 * 主线程消息处理器 通过设置标志位 各司其职
	 */
	private Handler mainLoopHandler = new Handler(context.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main looper, so the SDK calls it makes happen on the UI thread; unknown
			// codes are ignored.
			switch (msg.what) {
			case HANDLER_INIT:

				// 调起初始化
				DoSDKInit();
				break;
			case HANDLER_AUTHORIZE:

				// 调起登陆
				DoSDKLogin();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Failures are only logged, and no error is sent to Unity.
	 */
	private void DoSDKInit() {
		try {
			SDKUtilAction.getInstance().log("Jolo初始化开始");
			JoloSDK.initJoloSDK(UnityPlayer.currentActivity, APPID);
			SDKUtilAction.getInstance().log("Jolo初始化完毕");
		} catch (Exception e) {
			SDKUtilAction.getInstance().log("Jolo初始化错误" + e.getMessage());
		}
	}

	/**
	 * Each call counts one attempt, whether from authorize or from a failed signature check. Calls
	 * one to five launch the login screen, and the sixth reports an error and resets the count.
	 * For example, a first attempt plus four bad signatures makes five launches, and the next bad
	 * signature gives the error.
	 */
	private void DoSDKLogin() {
		try {

			// 记录登陆的次数
			loginCount++;
			// 如果登陆失败则重新登陆
			if (loginCount < 6) {
				SDKUtilAction.getInstance().log("Jolo开始登录");

				JoloSDK.login(UnityPlayer.currentActivity);
			} else {

				// 提供登陆失败的消息
				Throwable errorThrowable = new Throwable("登录重试次数大于5次，不再重试登录");

				UnitySDKUtilAction.instance.actionError(this, ACTION_AUTHORIZING, errorThrowable);

				loginCount = 0;
			}

		} catch (Exception e) {
			// This path reports the error but leaves loginCount unchanged, so earlier attempts
			// still count.
			SDKUtilAction.getInstance().log("Jolo登录错误" + e.getMessage());
			Throwable throwable = new Throwable(e.getMessage());

			UnitySDKUtilAction.instance.actionError(this, ACTION_AUTHORIZING, throwable);
		}
	}

	/**
	 * Builds the order from purchaseParams plus the stored login data, signs it with the CP key
	 * and opens the pay screen. A missing key becomes a JSON null and is dropped. Any exception,
	 * such as a non-String value, is only logged, so the caller gets no callback.
	 */
	private void DoSDKPay(HashMap<String, Object> payData) {

		try {
			SDKUtilAction.getInstance().log("开始支付前数据准备工作:支付数据:" + payData.toString());

			String amount = (String) payData.get("amount");
			String orderId = (String) payData.get("orderId");
			String productId = (String) payData.get("productId");
			String notifyUrl = (String) payData.get("notifyUrl");
			String productDesc = (String) payData.get("productDesc");
			String productName = (String) payData.get("productName");
			String gameName = (String) payData.get("gameName");

			JSONObject jsonorder = new JSONObject();
			jsonorder.put(GAME_NAME, gameName);
			jsonorder.put(GAME_CODE, APPID);
			jsonorder.put(GAME_ORDER_ID, orderId);
			jsonorder.put(PRODUCT_ID, productId);
			jsonorder.put(PRODUCT_NAME, productName);
			jsonorder.put(PRODUCT_DES, productDesc);
			jsonorder.put(AMOUNT, amount);
			jsonorder.put(NOTIFY_URL, notifyUrl);

			jsonorder.put(USER_CODE, userId);
			jsonorder.put(SESSION_ID, session);

			// The same string is both signed and passed to startPay, so it must not be rebuilt in
			// between or the signature would not match.
			String orderStr = jsonorder.toString();

			// 使用CP私钥对订单签名
			String orderSign = RsaSign.sign(orderStr, CP_PRIVATE_KEY_PKCS8);
			SDKUtilAction.getInstance().log(
					"数据准备完毕:" + orderSign);
			JoloSDK.startPay(UnityPlayer.currentActivity, orderStr, orderSign);
		} catch (Exception e) {
			SDKUtilAction.getInstance().log("Jolo支付错误" + e.getMessage());
		}
	}

	/**
	 * 对登陆 和支付接口 活动返回 进行分别的处理即可
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SDKUtilAction.getInstance().log(
				"收到Acitvityresult回调:" + requestCode + " || " + resultCode);

		// A result that is not OK, or that has no data, is treated as a cancel below.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			// 102 is the login result. The user fields are stored before the signature check, so
			// they stay set even when the check fails.
			case 102:

				// 登陆操作
				SDKUtilAction.getInstance().log("收到Acitvityresult回调: 进入账号判断");

				userName = data.getStringExtra("user_name");
				userId = data.getStringExtra("user_id");

				session = data.getStringExtra("user_session");
				String accountSign = data.getStringExtra("game_signature");
				String account = data.getStringExtra("signature_string");

				SDKUtilAction.getInstance().log(
						"收到Acitvityresult回调: 取到了数据:" + userName + "||"
								+ userId + "||" + accountSign + "||" + account);

				// 判断数据是否正确
				if (RsaSign.doCheck(account, accountSign, JOLO_PUBLIC_KEY)) {
					// 登录成功
					// 需要返回给unity具体的数据是用户的ID
					HashMap<String, Object> params = new HashMap<String, Object>();
					// Only the account id goes back to Unity on a successful login.
					params.put("accountId", userId);
					UnitySDKUtilAction.instance.actionForeignly(this, 1, params);

					SDKUtilAction.getInstance().log("登录流程完毕");

					// 登陆成功复原
					loginCount = 0;

				} else {
					// A bad signature retries the login and counts toward the five-attempt limit.
					DoSDKLogin();
				}
				break;
			// 103 is the payment result, signed by Jolo over the returned order JSON.
			case 103:

				// 获取支付的数据 验证正确以后 作为支付的回调
				String resultOrder = data.getStringExtra("pay_resp_order");
				String resultSign = data.getStringExtra("pay_resp_sign");

				SDKUtilAction.getInstance().log(
						"收到Acitvityresult回调: 进入支付判断" + resultOrder
								+ "  ||  " + resultSign);

				// 使用JOLO的公钥验签
				if (RsaSign.doCheck(resultOrder, resultSign, JOLO_PUBLIC_KEY)) {

					try {
						// Parsing happens only after the signature passes; a missing result_code
						// or result_msg throws JSONException.
						JSONObject jsonObject = new JSONObject(resultOrder);
						int payCode = jsonObject.getInt("result_code");
						String payMsg = jsonObject.getString("result_msg");
						// Only result_code 200 counts as paid. Any other code is reported as an
						// error carrying the code and message.
						if (payCode == 200) {

							// 这个是远程调用方式来调用c#方法
							HashMap<String, Object> params = new HashMap<String, Object>();

							// Action code 10 is used for payment success and errors, while a
							// cancel uses ACTION_PURCHASE.
							UnitySDKUtilAction.instance.actionForeignly(this,
									10, params);

							SDKUtilAction.getInstance().log("支付流程完毕");

						} else {

							SDKUtilAction
									.getInstance()
									.log("Jolo支付错误:" + payCode + " || "
											+ payMsg);

							Throwable throwable = new Throwable("Jolo支付错误:"
									+ payCode + " || " + payMsg);

							UnitySDKUtilAction.instance.actionError(this, 10,
									throwable);
						}
					} catch (JSONException e) {

						SDKUtilAction.getInstance().log(
								"Jolo支付错误:" + e.getMessage());

						Throwable throwable = new Throwable("Jolo支付错误:"
								+ e.getMessage());

						UnitySDKUtilAction.instance.actionError(this, 10,
								throwable);

					}

				} else {

					SDKUtilAction.getInstance().log("Jolo支付错误:验签失败");

					Throwable throwable = new Throwable("验签失败");

					UnitySDKUtilAction.instance.actionError(this, 10, throwable);
				}
				break;
			default:
				break;
			}
		} else {

			// 支付失败
			if (requestCode == 103) {
				// Only 102 and 103 produce a cancel; other request codes are ignored.
				SDKUtilAction.getInstance().log("取消支付");
				UnitySDKUtilAction.instance.actionCancel(this, ACTION_PURCHASE);
			}
			// 登录失败
			if (requestCode == 102) {
				SDKUtilAction.getInstance().log("取消登录");
				UnitySDKUtilAction.instance.actionCancel(this, ACTION_AUTHORIZING);
			}

		}

	}

}
