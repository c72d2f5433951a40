/*
 * Connects the Unity game layer to the Mz game-center SDK for init, login, payment, logout and
 * exit. Calls from the Platform base methods (authorize, purchase, leaveGame, useSDKExit) become
 * messages or calls that run on the main looper. A login result starts a signed session check,
 * which is posted to a server on a worker thread. Only a 200 reply marks the user logged in and
 * shows the game bar. A purchase requested before login is parked in paybundle with purchase set,
 * then replayed once the check passes, and loginCount caps how many times a failed login is
 * retried.
 */
package meltavex.utils.sdk.platform.meizu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meizu.gamesdk.model.callback.MzExitListener;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.callback.MzPayListener;
import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.online.core.MzGameBarPlatform;
import com.meizu.gamesdk.online.core.MzGameCenterPlatform;
import com.meizu.gamesdk.online.model.model.MzBuyInfo;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.MD5SignUtils;

public class MeizuPlatform extends Platform {

	/**
	 * Value returned by id().
	 */
	private static final int ID = 67;
	/**
	 * Filled by initDevInfo, as are AppKey and AppSecret.
	 */
	private String AppID;
	private String AppKey;
	/**
	 * Used only as the suffix of the MD5 sign strings in CheckLoginSession and SDKDoPay; it is
	 * never put into any request parameter map.
	 */
	private String AppSecret;
	/**
	 * Set true only when SDKDoInit finishes without an exception, and cleared by the login
	 * listener's -1 branch. The lifecycle hooks skip mzGameBar while it is false, because
	 * mzGameBar stays null until SDKDoInit creates it.
	 */
	private boolean hasSDKInit = false;
	/**
	 * Set on the main looper after a successful session check and cleared on the login listener's
	 * -1 result. Message 2 reads it to choose between paying now and logging in first.
	 */
	private boolean hasUserLogin = false;
	/**
	 * True from purchase() until the pay flow ends (pay success, cancel or error, login cancel, or
	 * an exception in SDKDoPay). The session-check success path reads it to decide whether to
	 * replay the parked payment.
	 */
	private boolean purchase = false;
	/**
	 * Holds the order fields while a login runs first, so the same order can be paid after the
	 * session check.
	 */
	private Bundle paybundle = null;
	/**
	 * Counts SDKDoLogin calls since the last reset; it returns to 0 on session success, on login
	 * cancel, or when the retry cap is hit.
	 */
	private int loginCount = 0; 
	private MzGameBarPlatform mzGameBar;
	// Message codes: 0 = init, 1 = login, 2 = pay (logs in first when needed)
	private Handler mainLoopHandler = new Handler(context.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SDKDoInit();
				break;
			case 1:
				SDKDoLogin();
				break;
			case 2:
				// The bundle is the one built in purchase(). Keeping it in a field lets the
				// runnable's success path pay with it after the login detour.
				paybundle = msg.getData();
				if(paybundle == null){
					UnitySDKUtilAction.instance.log("\u652f\u4ed8\u65e0\u6cd5\u5b8c\u6210,bundle\u4e3a\u7a7a,\u5df2\u505c\u6b62\u652f\u4ed8");
					break;
				}
				if (hasUserLogin) {
					SDKDoPay(paybundle);
				} else {
					SDKDoLogin();
				}
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Cleared by leaveGame when NeedRestart is "0". The login listener's -1 branch reads it and
	 * then sets it back to true, so one leaveGame call suppresses ACTION_BACKTOGAMEENTER only
	 * once.
	 */
	private boolean NeedLeaveGameThenRestart = true;

	/**
	 * Started on a new thread by CheckLoginSession, so the blocking POST stays off the main
	 * looper. Any failure sends message 1, which goes back through SDKDoLogin and counts toward
	 * the retry cap.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String content = sendPost(CommonTool.serverUrl(checkSessionUrl), mCheckSessionBody, false);
			UnitySDKUtilAction.instance.log("Flyme---\u68c0\u67e5Session\u5408\u6cd5\u6027\u5b8c\u6bd5:" + content);
			Gson gson = new Gson();
			// sendPost returns "" when the request throws, so an empty result means the check
			// could not be made at all.
			if (content != null && content.length() != 0) {
				MeizuSessionResultModel model = gson.fromJson(content, MeizuSessionResultModel.class);
				// Every code other than 200 leads to the same action, a new login through message
				// 1. The branches differ only in what they log.
				switch (model.getcode()) {
				case 200:
					UnitySDKUtilAction.instance.log("Flyme---\u6821\u9a8cSession\u7ed3\u679c:" + model.getcode() + "\u6821\u9a8c\u6210\u529f,\u5f00\u59cb\u8fdb\u5165\u6e38\u620f");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accountId", mUid);
					UnitySDKUtilAction.instance.log("\u5411\u670d\u52a1\u5668\u53d1\u9001\u552f\u4e00\u6807\u8bc6" + mUid);
					UnitySDKUtilAction.instance.actionForeignly(MeizuPlatform.this, 1, params);
					// Runs on the main looper, the same thread that handles messages 0 to 2, so
					// hasUserLogin, loginCount, the game bar and the pay replay are not touched
					// from this worker thread.
					mainLoopHandler.post(new Runnable() {
						@Override
						public void run() {
							hasUserLogin = true;
							
							mzGameBar.showGameBar();
							loginCount = 0;
							
							// Covers a purchase() call made before login: message 2 saw
							// hasUserLogin false and logged in instead, so the parked order is
							// paid here.
							if(purchase){
								SDKDoPay(paybundle);
							}
						}
					});
					break;
				case 198005:
					UnitySDKUtilAction.instance.log("Flyme---\u6821\u9a8cSession\u7ed3\u679c:" + model.getcode() + ",\u7528\u6237\u65e0\u6548\u6216\u975e\u6cd5." + model.getvalue().toString());
					mainLoopHandler.sendEmptyMessage(1);
					break;
				case 198001:
					UnitySDKUtilAction.instance.log("Flyme---\u6821\u9a8cSession\u7ed3\u679c:" + model.getcode() + ",APP\u4e0d\u5b58\u5728." + model.getvalue().toString());
					mainLoopHandler.sendEmptyMessage(1);
					break;
				case 100000:
					UnitySDKUtilAction.instance.log("Flyme---\u6821\u9a8cSession\u7ed3\u679c:" + model.getcode() + ",\u672a\u77e5\u5f02\u5e38." + model.getvalue().toString());
					mainLoopHandler.sendEmptyMessage(1);
					break;
				default:
					UnitySDKUtilAction.instance.log("Flyme---\u6821\u9a8cSession\u7ed3\u679c:" + model.getcode() + ",\u672a\u77e5\u5f02\u5e38." + model.getvalue().toString());
					mainLoopHandler.sendEmptyMessage(1);
					break;
				}
			} else {
				UnitySDKUtilAction.instance.log("Flyme---\u767b\u5f55\u5931\u8d25:\u6821\u9a8csession\u4e3a\u7a7a");
				mainLoopHandler.sendEmptyMessage(1);
			}
		}
	};
	
	/**
	 * Passed through CommonTool.serverUrl before each post.
	 */
	static String checkSessionUrl = "https://api.game.meizu.com/game/security/checksession";

	/**
	 * Written by CheckLoginSession before the worker thread starts, and read by runnable.
	 */
	private String mCheckSessionBody;

	private String mNickName;

	private String mUid;

	private String mSession;

	/**
	 * On code 0, the account is cached and only the session check runs; hasUserLogin is not set
	 * until that check passes. The default branch calls SDKDoLogin directly rather than through
	 * the handler, and each such call still counts toward loginCount.
	 */
	MzLoginListener loginListener = new MzLoginListener() {
		@Override
		public void onLoginResult(int code, MzAccountInfo accountInfo, String msg) {
			switch (code) {
			case 0:
				mNickName = accountInfo.getName();
				mUid = accountInfo.getUid();
				mSession = accountInfo.getSession();
				UnitySDKUtilAction.instance.log("Flyme---\u767b\u5f55\u6210\u529f:" + accountInfo.getName() + "," + accountInfo.getUid());
				CheckLoginSession();
				break;
			case 2:
				UnitySDKUtilAction.instance.log("Flyme---\u767b\u5f55\u53d6\u6d88");
				purchase = false;
				paybundle = null;
				loginCount = 0;
				// The cancel goes to both the responseListener and Unity. The parked order is
				// dropped, so a later login will not pay it.
				responseListener.onCancel(MeizuPlatform.this, curAction);
				UnitySDKUtilAction.instance.actionCancel(MeizuPlatform.this, ACTION_AUTHORIZING);
				break;
			case -1:
				UnitySDKUtilAction.instance.log("Flyme---\u9000\u51fa\u767b\u5f55");
				hasUserLogin = false;
				// Clearing hasSDKInit makes onResume, onPause and onDestroy skip mzGameBar until
				// SDKDoInit runs again.
				hasSDKInit = false;
				if(NeedLeaveGameThenRestart){
					HashMap<String, Object> params = new HashMap<String, Object>();
					UnitySDKUtilAction.instance.actionForeignly(MeizuPlatform.this, ACTION_BACKTOGAMEENTER, params);
				}
				
				NeedLeaveGameThenRestart = true;
				break;
			default:
				// Any other result: retry the login
				UnitySDKUtilAction.instance.log("Flyme---\u767b\u5f55\u5931\u8d25:" + msg + " " + code);
				SDKDoLogin();
				break;
			}
		}
	};

	public MeizuPlatform(Context context) {
		super(context);
	}

	@Override
	public void initDevInfo(HashMap<String, Object> devInfo) {
		UnitySDKUtilAction.instance.log("Flyme\u521d\u59cb\u5316\u51c6\u5907\u5f00\u59cb");
		// The values are cast to String; a missing key leaves the field null, and it is later
		// passed as is to init and to the sign maps.
		AppID = (String) devInfo.get("AppID");
		AppKey = (String) devInfo.get("AppKey");
		AppSecret = (String) devInfo.get("AppSecret");

		UnitySDKUtilAction.instance.log("Flyme---C#\u8fd4\u56de\u7684\u4fe1\u606f:" + devInfo.keySet().toString());

		// Message 0 makes SDKDoInit run on the main looper rather than on the caller's thread.
		mainLoopHandler.sendEmptyMessage(0);
	}

	@Override
	public boolean authorize(HashMap<String, Object> params, ISDKResponseListener listener) {
		boolean isSuccess = super.authorize(params, listener);
		if (isSuccess) {
			// Login is queued only when the base class accepts the request.
			mainLoopHandler.sendEmptyMessage(1);
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean getUserInfor(String info, ISDKResponseListener listener) {
		// Returns the values cached by the last login result; before any successful login,
		// accountId and nickname are null. The remaining profile fields are always empty strings.
		boolean isSuccess = super.getUserInfor(info, listener);
		if (isSuccess) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("accountId", mUid);
			params.put("nickname", mNickName);
			params.put("city", "");
			params.put("figureurl_1", "");
			params.put("figureurl_2", "");
			params.put("gender", "");
			responseListener.onComplete(this, curAction, params);
			clearResponseListener();
			UnitySDKUtilAction.instance.log("\u5411\u670d\u52a1\u5668\u53d1\u9001\u4fe1\u606f\u6570\u636e\u6210\u529f:" + info);
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean purchase(HashMap<String, Object> params, ISDKResponseListener listener) {
		boolean isSuccess = super.purchase(params, listener);
		if (isSuccess) {
			UnitySDKUtilAction.instance.log("\u5f00\u59cb\u652f\u4ed8\u524d\u6570\u636e\u51c6\u5907\u5de5\u4f5c:\u652f\u4ed8\u6570\u636e:"+params.toString());
			// Copies Unity's keys into the bundle keys that SDKDoPay reads. createtime must parse
			// as a long there; for example, "abc" makes Long.parseLong throw, and SDKDoPay reports
			// ACTION_PURCHASE as an error.
			Bundle bundle = new Bundle();
			bundle.putString("cp_order_id", (String) params.get("cporderid"));
			bundle.putString("total_price", (String) params.get("totalprice"));
			bundle.putString("create_time", (String) params.get("createtime"));
			bundle.putString("product_name", (String) params.get("ProductName"));
			// Set before the message is sent, so the flag is already true if message 2 takes the
			// login path.
			purchase = true;
			Message msg = mainLoopHandler.obtainMessage(2);
			msg.setData(bundle);
			mainLoopHandler.sendMessage(msg);
			return true;
		} else {
			return false;
		}

	}
	

	@Override
	protected boolean leaveGame(HashMap<String, Object> params,
			ISDKResponseListener listener) {
		boolean isSuccess = super.leaveGame(params, listener);
		if(isSuccess){
			// Only the exact string "0" turns off the back-to-game-enter action for the next
			// logout result; null or any other value leaves it on.
			String restart = (String) params.get("NeedRestart");
			if("0".equals(restart)){
				NeedLeaveGameThenRestart = false;
			}
			SDKDoLoginOut();
			return true;
		}else {
			return false;
		}
	}
	
	@Override
	protected boolean useSDKExit(HashMap<String, Object> params,
			ISDKResponseListener listener) {
		boolean isSuccess = super.useSDKExit(params, listener);
		if(isSuccess){
			SDKDoExit();
			return true;
		}else {
			return false;
		}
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
		// Forwards lifecycle events to the game bar only after a successful init; onPause and
		// onDestroy follow the same rule.
		if (hasSDKInit)
			mzGameBar.onActivityResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		if (hasSDKInit)
			mzGameBar.onActivityPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (hasSDKInit) {
			mzGameBar.onActivityDestroy();
			// Logout is requested only when init succeeded.
			SDKDoLoginOut();
		}
		
	}

	private void SDKDoInit() {
		try {
			
			// Initialises with the application context, while the game bar is bound to the current
			// activity. The bar starts hidden and is shown only after a session check succeeds.
			MzGameCenterPlatform.init(UnityPlayer.currentActivity.getApplicationContext(), AppID, AppKey);
			mzGameBar = new MzGameBarPlatform(UnityPlayer.currentActivity, 1);
			mzGameBar.onActivityCreate();
			mzGameBar.hideGameBar();
			
			UnitySDKUtilAction.instance.log("Flyme---\u521d\u59cb\u5316\u6210\u529f");
			hasSDKInit = true;
		} catch (Exception e) {
			UnitySDKUtilAction.instance.log("Flyme---\u521d\u59cb\u5316\u5931\u8d25" + e.getMessage());
		}
	}

	private void SDKDoLogin() {
		try {
						
			loginCount++;
			// Gives up after five failed login attempts
			if(loginCount>=6){
				 Throwable errorThrowable = new Throwable("\u767b\u5f55\u91cd\u8bd5\u6b21\u6570\u5927\u4e8e5\u6b21\uff0c\u4e0d\u518d\u91cd\u8bd5\u767b\u5f55");
					UnitySDKUtilAction.instance.actionError(MeizuPlatform.this, ACTION_AUTHORIZING, errorThrowable);
				loginCount = 0;
			}else{
				MzGameCenterPlatform.login(UnityPlayer.currentActivity, loginListener);
			}
			
		} catch (Exception e) {
			UnitySDKUtilAction.instance.log("Flyme---\u767b\u5f55\u8c03\u7528\u5931\u8d25" + e.getMessage());
		}
	}

	private void CheckLoginSession() {
		try {
			
			UnitySDKUtilAction.instance.log("Flyme---\u5f00\u59cb\u68c0\u67e5Session\u5408\u6cd5\u6027");
			// ts is the current time in milliseconds. The sign is computed before sign_type and
			// sign are added, and concatMap skips those two keys anyway.
			Map<String, String> params = new HashMap<String, String>();
			params.put("app_id", AppID);
			params.put("uid", mUid);
			params.put("session_id", mSession);
			params.put("ts", "" + System.currentTimeMillis());

			// Sign is the MD5 of the sorted parameters joined with the app secret
			String urlParams = concatMap(params);
			String signStr = urlParams + ":" + AppSecret;

			String ServerSign = MD5SignUtils.GetMD5Code(signStr);

			params.put("sign_type", "md5");
			params.put("sign", ServerSign);

			// The body is URL-encoded and in HashMap order, while the sign covers the raw values
			// in sorted key order.
			mCheckSessionBody = mapToUrl(params);
			UnitySDKUtilAction.instance.log("Flyme---\u5f00\u59cb\u68c0\u67e5Session\u5408\u6cd5\u6027");
			new Thread(runnable).start();
		} catch (Exception e) {
			UnitySDKUtilAction.instance.log("Flyme---CheckLoginSession\u5931\u8d25" + e.getMessage());
		}
	}

	/**
	 * Signs the order the same way as the session check, over thirteen fields. The MzBuyInfo built
	 * below must carry exactly the values that were signed: buy count 1, per-price equal to the
	 * total, product id "0" and pay type 0. Changing one side without the other breaks the match.
	 */
	private void SDKDoPay(Bundle bundle) {
		try {
			UnitySDKUtilAction.instance.log("Flyme---\u5f00\u59cb\u652f\u4ed8\u524d\u6570\u636e\u51c6\u5907\u5de5\u4f5c");
			String cp_order_id = bundle.getString("cp_order_id");
			String total_price = bundle.getString("total_price");
			long create_time = Long.parseLong(bundle.getString("create_time"));
			String product_name = bundle.getString("product_name");
			UnitySDKUtilAction.instance.log("Flyme---\u5f00\u59cb\u652f\u4ed8\u524d\u6570\u636e\u51c6\u5907");
			Map<String, String> params = new HashMap<String, String>();
			params.put("app_id", AppID);
			params.put("cp_order_id", cp_order_id);
			params.put("uid", mUid);
			params.put("product_id", "0");
			params.put("product_subject", product_name);
			params.put("product_body", "");
			params.put("product_unit", "");
			params.put("buy_amount", "1");
			params.put("product_per_price", total_price);
			params.put("total_price", total_price);
			params.put("create_time", String.valueOf(create_time));
			params.put("pay_type", "0");
			params.put("user_info", "");

			String urlParams = concatMap(params);
			String signStr = urlParams + ":" + AppSecret;

			String ServerSign = MD5SignUtils.GetMD5Code(signStr);

			UnitySDKUtilAction.instance.log("Flyme---\u652f\u4ed8\u51c6\u5907\u5b8c\u6bd5:" + params.toString() + " ; " + ServerSign);

			MzBuyInfo payInfo = new MzBuyInfo();

			payInfo.setAppid(AppID)
					.setOrderId(cp_order_id)
					.setUserUid(mUid)
					.setProductId("0").setProductSubject(product_name)
					.setProductBody("")
					.setProductUnit("")
					.setBuyCount(1)
					.setPerPrice(total_price)
					.setOrderAmount(total_price)
					.setCreateTime(create_time)
					.setPayType(0)
					.setCpUserInfo("")
					.setSign(ServerSign)
					.setSignType("md5");

			UnitySDKUtilAction.instance.log("Flyme---\u521b\u5efaPayInfo\u5b8c\u6bd5:" + payInfo);
			StartToPay(payInfo);
		} catch (Exception e) {
			// Any exception, such as a missing bundle field or an unparsable create_time, ends the
			// pay flow. It reports the error and drops the parked order, so a later login will not
			// replay it.
			UnitySDKUtilAction.instance.log("Flyme---\u652f\u4ed8\u5931\u8d25:" + e.getMessage());
			UnitySDKUtilAction.instance.actionError(MeizuPlatform.this, ACTION_PURCHASE, new Throwable(e.getMessage()));
			clearResponseListener();
			purchase = false;
			paybundle = null;
		}

	}

	/**
	 * Each result clears purchase and paybundle, and the response listener is always cleared after
	 * the switch. Code 0 is success, 2 is cancel, and any other code shows a toast and reports an
	 * error.
	 */
	private void StartToPay(MzBuyInfo payInfo) {
		UnitySDKUtilAction.instance.log("Flyme---\u5f00\u59cb\u62c9\u53d6\u652f\u4ed8");
		MzGameCenterPlatform.payOnline(UnityPlayer.currentActivity, payInfo.toBundle(), new MzPayListener() {
			@Override
			public void onPayResult(int code, Bundle bundle, String msg) {
				switch (code) {
				case 0:
					UnitySDKUtilAction.instance.log("Flyme---\u652f\u4ed8\u6210\u529f:" + code + ";" + msg);
					HashMap<String, Object> params = new HashMap<String, Object>();
					UnitySDKUtilAction.instance.actionForeignly(MeizuPlatform.this, ACTION_PURCHASE, params);
					purchase = false;
					paybundle = null;
					break;
				case 2:
					UnitySDKUtilAction.instance.log("Flyme---\u652f\u4ed8\u53d6\u6d88:" + code + ";" + msg);
					UnitySDKUtilAction.instance.actionCancel(MeizuPlatform.this, ACTION_PURCHASE);
					purchase = false;
					paybundle = null;
					break;
				default:
					UnitySDKUtilAction.instance.log("Flyme---\u652f\u4ed8\u5931\u8d25:" + code + ";" + msg);
					Toast.makeText(UnityPlayer.currentActivity, "\u652f\u4ed8\u5931\u8d25" + msg, Toast.LENGTH_LONG).show();
					Throwable errorThrowable=new Throwable(msg);
					UnitySDKUtilAction.instance.actionError(MeizuPlatform.this, ACTION_PURCHASE, errorThrowable);
					purchase = false;
					paybundle = null;
					break;
				}
				clearResponseListener();
			}
		});
	}

	/**
	 * Uses the stored context rather than the current activity. The callback only logs the result
	 * and changes no flags.
	 */
	private void SDKDoLoginOut(){
		MzGameCenterPlatform.logout(context, new MzLoginListener() {

			@Override
			public void onLoginResult(int code, MzAccountInfo accountInfo, String errorMsg) {
				UnitySDKUtilAction.instance.log("Flyme---loginout \u56de\u8c03:"+code+";"+errorMsg);
				
			}
		});
	}
	
	/**
	 * Code 1 finishes the current activity, and code 2 only logs, so the game continues. Code 100
	 * and all other codes report ACTION_EXITERROR to Unity.
	 */
	private void SDKDoExit(){
		MzGameCenterPlatform.exitSDK(UnityPlayer.currentActivity, new MzExitListener() {
			@Override
			public void callback(int code, String msg) {
				UnitySDKUtilAction.instance.log("MEIZU \u9000\u51fa:" + code+"  ||  " +msg);
				switch (code) {
				case 100:
					HashMap<String, Object> params = new HashMap<String, Object>();
					UnitySDKUtilAction.instance.actionForeignly(MeizuPlatform.this, ACTION_EXITERROR, params);
					break;
				case 1:
					UnitySDKUtilAction.instance.log("MEIZU \u9000\u51fa");
					UnityPlayer.currentActivity.finish();
					break;
				case 2:
					UnitySDKUtilAction.instance.log("MEIZU \u7ee7\u7eed\u6e38\u620f");

					break;
				default:
					HashMap<String, Object> params2 = new HashMap<String, Object>();
					UnitySDKUtilAction.instance.actionForeignly(MeizuPlatform.this, ACTION_EXITERROR, params2);
					break;
				}
			}
		});
	}
	
	
	/**
	 * Builds the string that gets signed. Keys are sorted in case-sensitive String order, sign and
	 * sign_type are left out, and values are joined as key=value with "&", without URL encoding. A
	 * null value makes toString throw; both callers catch this and log it.
	 */
	public static final String concatMap(Map<String, String> map) {
		List<String> listKeys = new ArrayList<String>();
		listKeys.addAll(map.keySet());

		Collections.sort(listKeys);

		StringBuilder sb = new StringBuilder();
		for (String key : listKeys) {
			if (key.equals("sign") || key.equals("sign_type"))
				continue;
			Object value = map.get(key);
			sb.append("&").append(key).append("=").append(value.toString());
		}
		// Removes the leading "&" added before the first pair; an empty map gives "".
		if (sb.length() > 0 && sb.toString().startsWith("&")) {
			sb.delete(0, 1);
		}
		return sb.toString();
	}

	/** Converts the map into URL-encoded request parameters. */
	private static String mapToUrl(Map<String, String> map) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// Keys come out in the map's iteration order, not sorted. After the first entry, a null
		// value is written as "key=".
		for (String key : map.keySet()) {
			String value = map.get(key);
			if (first) {
				sb.append(key + "=" + URLEncoder.encode(value, "utf-8"));
				first = false;
			} else {
				if (value != null) {
					sb.append("&" + key + "=" + URLEncoder.encode(value, "utf-8"));
				} else {
					sb.append("&" + key + "=");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The proxy settings are read only when isNeedProxy is true; the one call in this class passes
	 * false.
	 */
	static boolean proxySet = false;
	static String proxyHost = "127.0.0.1";
	static int proxyPort = 8087;

	/**
	 * Posts param as a UTF-8 form body and returns the response lines joined with no separators.
	 * Any exception is logged and gives "". Because HttpURLConnection's getInputStream throws on
	 * an HTTP error status, a rejected request also gives "".
	 */
	public static String sendPost(String url, String param, boolean isNeedProxy) {
		OutputStreamWriter out = null;
		BufferedReader in = null;
		String result = "";
		try {
			URL realUrl = new URL(url);
			HttpURLConnection conn;
			if (isNeedProxy) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
				conn = (HttpURLConnection) realUrl.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) realUrl.openConnection();
			}
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.connect();
			out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
			out.write(param);
			out.flush();
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			// readLine drops line breaks, so a multi-line JSON reply is joined into one string
			// before parsing.
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			UnitySDKUtilAction.instance.log("UC---\u53d1\u9001 POST \u8bf7\u6c42\u51fa\u73b0\u5f02\u5e38\uff01" + e.toString());
		}
		// Streams are closed whether or not the request succeeded
		finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				UnitySDKUtilAction.instance.log("UC---\u53d1\u9001 POST \u5173\u95ed\u8f93\u5165\u8f93\u51fa\u6d41\u5931\u8d25" + ex.toString());
			}
		}
		return result;
	}

}
