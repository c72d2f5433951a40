/*
 * Connects a Unity game to the AnzhiSDK: initDevInfo stores the app key and secret and posts
 * message 0 so the SDK is set up on the main looper, after which authorize, purchase, enterGame
 * and useSDKExit drive midManage. Every SDK result comes back through the one GameCallBack, which
 * switches on its code to finish login, payment, cancel, logout and exit. Login needs a second
 * round trip: the SDK's cptoken is DES-packed and posted to a server, and the reply is unwrapped
 * in layers to reach the user id. The responseListener and curAction inherited from Platform hold
 * a pending request until the callback answers it.
 */
package meltavex.utils.sdk.platform.anzhi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.anzhi.sdk.middle.manage.AnzhiSDK;
import com.anzhi.sdk.middle.manage.GameCallBack;
import com.anzhi.sdk.middle.util.MD5;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.tools.Base64;
import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.DES;
import meltavex.utils.sdk.tools.Des3Util;
import meltavex.utils.sdk.tools.PostRequest;

public class AnZhiPlatform extends Platform {


	// 账号id
	protected static final String ACCOUNT_ID = "accountId";
	// 用户昵称
	protected static final String NICKNAME = "nickname";
	// 用户所在城市
	protected static final String CITY = "city";
	/**
	 * The figure-url, city and gender keys are always sent as empty strings by getUserInfor.
	 */
	protected static final String FIGUREURL_1 = "figureurl_1";
	protected static final String FIGUREURL_2 = "figureurl_2";
	// 性别
	protected static final String GENDER = "gender";

	/**
	 * Returned by id() to identify this platform to the shared SDK layer.
	 */
	public static final int ID = 56;

	private static final String URL = "https://api.example/index";
	/**
	 * Set to true only once message 0 has run the SDK init; onPause checks it so the SDK pause
	 * hook is skipped before init.
	 */
	private boolean isInit = false;
	// 所需参数
	private String Appkey = "";
	// 所需参数Key
	private String AppSecret = "";


	/**
	 * Built in a field initializer, which runs after super(context), so it can read the inherited
	 * context to get the main looper; all SDK init and pay calls are funnelled onto that thread.
	 */
	private Handler mainLooperHandler = new Handler(
			context.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// midManage is assigned only here, so authorize, enterGame, useSDKExit and the
					// logout callback depend on initDevInfo's message 0 having been handled first.
					midManage = AnzhiSDK.getInstance();
					// 初始化
					midManage.init(UnityPlayer.currentActivity, Appkey,
							AppSecret, callback);
					isInit = true;
					SDKUtilAction.getInstance().log("1.AnZhi---初始化了");
				break;

				case 1:
					SDKUtilAction.getInstance().log("8.AnZhi---进入支付");
					String OrderInfor = (String) msg.obj;
					SDKUtilAction.getInstance().log("9.AnZhi---"+OrderInfor);
					// The order JSON is Des3-encrypted with AppSecret and sent with the MD5 of
					// AppSecret; the outcome arrives later as callback code 2, or 6 on cancel.
					if (OrderInfor != "") {
						// 支付
						AnzhiSDK.getInstance().pay(
								Des3Util.encrypt(OrderInfor, AppSecret),
								MD5.encodeToString(AppSecret));
						SDKUtilAction.getInstance().log("10.AnZhi---支付成功");
					}

				break;
			}
		}
	};

	//安智通行证UID
	private String UID = "";
	//游戏SID
	private String SID = "";
	//游戏NickName
	 private String NickName = "";
	
	public AnZhiPlatform(Context context) {
		super(context);
	}

	// 初始化
	@Override
	public void initDevInfo(HashMap<String, Object> devInfo)
	{
		SDKUtilAction.getInstance().log("000000.AnZhi---进入初始化了");
		// AppSecret also serves as the Des3 key for the pay payload and for decrypting the uid in
		// the login reply.
		Appkey = (String) devInfo.get("AppKey");
		AppSecret = (String) devInfo.get("AppSecret");
		// Init is deferred to the main-looper handler rather than run on the calling thread.
		mainLooperHandler.sendEmptyMessage(0);
	}

	// 回调参数
	GameCallBack callback = new GameCallBack() {

		// Codes handled: 3 init done, 0 login, 1 logout, 2 pay result, 4 exit, 6 pay cancelled;
		// any other code is only logged.
		@Override
		public void callBack(int code, String result) {
			SDKUtilAction.getInstance().log("code: " + code + ", result: " + result);
			switch (code) {
			/*
			 * 初始化回调
			 */
			case 3:
				SDKUtilAction.getInstance().log("--------SDK初始化" + result);
				SDKUtilAction.getInstance().log("--------SDK初始化,加载了悬浮球了");
			break;
			/*
			 * 登录回调
			 */
			case 0:
				SDKUtilAction.getInstance().log("--------登录回调:" + result);

				try {
					JSONObject json = new JSONObject(result);
					if ((json != null) && (json.optInt("code") == 200)) {
						SDKUtilAction.getInstance().log("2.AnZhi---登录成功！");
						/*
						 * 获取CPToken
						 */
						String cptoken = json.optString("cptoken");
						/*
						 * 获得deviceId
						 */
						String deviceId = json.optString("deviceId");
						/*
						 * 获得httpUrl
						 */
						String requestUrl = json.optString("requestUrl");

						// With cptoken "t", deviceId "d" and requestUrl "u" this gives
						// Action=GetAnZhiUser&_time=<millis>&cpToken=t&deviceId=d&httpUrl=u;
						// values are not URL-encoded before DES encryption into the pack field.
						String postData = String.format("Action=GetAnZhiUser&_time=%s&cpToken=%s&deviceId=%s&httpUrl=%s",
								System.currentTimeMillis(), cptoken, deviceId, requestUrl);
						String desData = DES.encrypt(postData, "YOUR_DES_KEY");
						String postDataFinal = "pack=" + desData;
						SDKUtilAction.getInstance().log("AnZhi---登录数据组装完毕:" + postData + "  ||  " + postDataFinal);
						PostRequest.getInstance().startPost(CommonTool.serverUrl(URL), postDataFinal,
								new PostRequest.RequestCallback(){
									@Override
									public void OnSucess(String result) {
										SDKUtilAction.getInstance().log("Post请求完毕,开始数据解析:"+result);
										try {
											JSONObject resultJson = new JSONObject(result);
											int status = resultJson.getInt("status");
											String msg = resultJson.getString("msg");
											// Two status levels: the server's own status must be
											// 1, then the DES-decrypted inner reply must carry
											// code 1.
											if(status == 1)
											{
												String data = resultJson.getString("data");
												data = DES.decrypt(data, "YOUR_DES_KEY");
												SDKUtilAction.getInstance().log("安智拿到的数据第一次解密:"+data);
												JSONObject AnZhiResultJson = new JSONObject(data);
												int code = AnZhiResultJson.getInt("code");
												String AnZhimsg = AnZhiResultJson.getString("msg");
												if(code == 1)
												{
													 data = AnZhiResultJson.getString("data");
													 SDKUtilAction.getInstance().log("Base64解密前数据:"+data);
													 // The inner data is Base64, and its bytes are read
													 // as GB2312 text holding JSON with a Des3-encrypted
													 // uid.
													 data = new String(Base64.decode(data),"GB2312");
													SDKUtilAction.getInstance().log("Des3解密前数据:"+data);
													JSONObject uidJson = new JSONObject(data);
													String uid = uidJson.getString("uid");
													// UID is kept in the field as well as sent to Unity.
													UID = Des3Util.decrypt(uid, AppSecret);
													SDKUtilAction.getInstance().log("尼玛，终于拿到最终的UID了，搞得烦死了"+UID);
													/*
													 * 通知登录结果
													 */
													HashMap<String, Object> params = new HashMap<String, Object>();
													params.put(ACCOUNT_ID, UID);
													// Action 1 with accountId reports a finished login
													// to the Unity side.
													UnitySDKUtilAction.instance.actionForeignly(AnZhiPlatform.this, 1, params);
													SDKUtilAction.getInstance().log("登录流程完毕");
												}
												else
												{
													SDKUtilAction.getInstance().log("安智那边有错误:"+code+" || "+AnZhimsg);
													Throwable throwable = new Throwable("安智那边有错误:"+code+" || "+AnZhimsg);
													// Server-side and parse failures are all reported
													// under action 1, while an SDK-side login failure
													// uses ACTION_AUTHORIZING.
													UnitySDKUtilAction.instance.actionError(AnZhiPlatform.this, 1, throwable);
												}
											}
											else
											{
												SDKUtilAction.getInstance().log("网站这边有错误:"+status+" || "+msg);
												Throwable throwable = new Throwable("网站这边有错误:"+status+" || "+msg);
												UnitySDKUtilAction.instance.actionError(AnZhiPlatform.this, 1, throwable);
											}
										} catch (Exception e) {
											SDKUtilAction.getInstance().log("数据解析错误:"+e.getMessage());
											Throwable throwable = new Throwable(e.getMessage());
											UnitySDKUtilAction.instance.actionError(AnZhiPlatform.this, 1, throwable);
										}
									}
									@Override
									public void OnError(String errorMsg) {
										SDKUtilAction.getInstance().log("Post请求错误:"+errorMsg);
										Throwable throwable = new Throwable(errorMsg);
										UnitySDKUtilAction.instance.actionError(AnZhiPlatform.this, 1, throwable);
									}
								});

					} else {
						String desc = json.optString("codeDesc");
						SDKUtilAction.getInstance().log("4.AnZhi---登录失败："+desc);
						Throwable throwable = new Throwable(desc);
						UnitySDKUtilAction.instance.actionError(AnZhiPlatform.this, ACTION_AUTHORIZING, throwable);
						return;
					}
				} catch (Exception e) {
					// A malformed SDK login result is only printed; Unity gets no error in this
					// case.
					e.printStackTrace();
					return;
				}

			break;

			/**
			 * 成功注销
			 */
			case 1:
				SDKUtilAction.getInstance().log("--------注销登录" + result);
				// The process exits on logout only after enterGame has been called; before that
				// the logout is just logged.
				if(isEnterGame)
				{
					isEnterGame = false;
					midManage.closeSDKActivity();
					System.exit(0);
				}
			break;
			/*
			 * 支付回调
			 */
			case 2:
				try {
					SDKUtilAction.getInstance().log("--------支付回调" + result);
					JSONObject json = new JSONObject(result);
					int payStatus = json.optInt("payStatus");
					// payStatus 1 completes the request, 2 only shows a toast and keeps the
					// listener waiting, and any other value fails it.
					if (payStatus == 1) {
						// 支付成功
						String tradeNo = json.optString("orderId");
						String out_trade_no = json.optString("cpOrderId");
						String cpCustomInfo = json.optString("cpCustomInfo");
						if(responseListener != null)
						{
							HashMap<String, Object> params = new HashMap<String, Object>();
							// Success is reported with an empty params map.
							responseListener.onComplete(AnZhiPlatform.this, curAction, params);
						}
						// Clearing after each final result leaves no stale listener for the next
						// purchase.
						clearResponseListener();
					} else if (payStatus == 2) {
						// 支付正在进行
						Toast.makeText(context, "支付正在进行中", Toast.LENGTH_SHORT).show();
					} else {
						// 失败
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
						if(responseListener != null)
						{
							responseListener.onError(AnZhiPlatform.this, curAction, new Exception("BaseResp.errorCode = 支付失败"+result));
						}
						clearResponseListener();
					}
				} catch (JSONException e) {
					// On a JSON error the listener stays set and no result is delivered.
					SDKUtilAction.getInstance().log("0.------出问题了！");
				}
				break;
			/*
			 * 退出游戏回调
			 */
			case 4:
				SDKUtilAction.getInstance().log("code4******退出游戏" + result);
				// Ends the Unity activity when the SDK reports exit.
				UnityPlayer.currentActivity.finish();
			break;

			/*
			 * 支付取消
			 */
			case 6:
				// A cancel answers the pending purchase through onCancel and then clears it.
				if(responseListener != null)
				{
					responseListener.onCancel(AnZhiPlatform.this, curAction);
				}
				clearResponseListener();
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
		// Always true, since the SDK is bundled rather than a separate app.
		return true;
	}



	// 这里进行登录的信息
	@Override
	public boolean authorize(HashMap<String, Object> params,
			ISDKResponseListener listener)
	{
		// The base authorize decides success; only then are the SDK login screen and floating pop
		// shown, and the login result arrives later as callback code 0.
		boolean isSuccess = super.authorize(params, listener);
		if (isSuccess) {
			midManage.login(UnityPlayer.currentActivity);
			midManage.addPop(UnityPlayer.currentActivity);
			SDKUtilAction.getInstance().log("——————————开始授权了");
		}
		return isSuccess;
	}

	@Override
	public boolean getUserInfor(String token, ISDKResponseListener listener) {
		boolean isSuccess = super.getUserInfor(token, listener);
		if (isSuccess) {

			HashMap<String, Object> params = new HashMap<String, Object>();
			// NickName is never assigned in this class, so nickname is always the empty string.
			params.put(NICKNAME, NickName);
			params.put(CITY, "");
			params.put(FIGUREURL_1, "");
			params.put(FIGUREURL_2, "");
			params.put(GENDER, "");

			// Answers synchronously from local fields; no SDK call is made.
			responseListener.onComplete(AnZhiPlatform.this, curAction, params);
			SDKUtilAction.getInstance().log("6.AnZhi---已经获取了用户信息"+params.toString());
		}
		return isSuccess;
	}

	/*
	 * 支付这里获取到支付的所需要的信息，并且交给主线程调用
	 */
	@Override
	public boolean purchase(HashMap<String, Object> params,
			ISDKResponseListener listener) {
		boolean isSuccess = super.purchase(params, listener);
		SDKUtilAction.getInstance().log("AnZhi-1--进入支付了");
		if (isSuccess) {
			SDKUtilAction.getInstance().log("AnZhi-1。1--进入支付了");
			JSONObject json = new JSONObject();
			try {
				json.put("cpOrderId", (String) params.get("tradeNo"));
				// Order time is the current epoch milliseconds.
				json.put("cpOrderTime", System.currentTimeMillis());
				json.put("amount", (String) params.get("productPrice"));
				json.put("cpCustomInfo", "1");
				json.put("productCount", "1");
				json.put("productName", (String) params.get("productName"));
				// obtainMessage sets what to 1 and obj to the order JSON, which the handler's pay
				// branch reads.
				Message msg = mainLooperHandler.obtainMessage(1, json.toString());

				mainLooperHandler.sendMessage(msg);
			} catch (JSONException e) {
				SDKUtilAction.getInstance().log("7.AnZhi---获取了支付信息，出问题了");
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Read by the logout callback to decide whether to close the SDK and exit the process.
	 */
	private  boolean isEnterGame = false;

	/*
	 * 进入游戏时上传角色信息：区服、等级、角色id、角色名
	 */
	@Override
	protected boolean enterGame(HashMap<String, Object> params,
			ISDKResponseListener listener) {
		// Set before the base check, so a later logout will exit the process even when
		// super.enterGame returns false.
		isEnterGame = true;
		boolean isSuccess = super.enterGame(params, listener);
		if (isSuccess) {
			String channel =  (String) params.get("channel");
			String level =  (String) params.get("level");
			String gameID =  (String) params.get("gameID");
			String nickName =  (String) params.get("nickName");
			try {
				JSONObject gameInfoJson = new JSONObject();
				gameInfoJson.put("gameArea", channel);
				gameInfoJson.put("gameLevel", level);
				gameInfoJson.put("roleId", gameID);
				gameInfoJson.put("userRole", nickName);
				// Uploads zone, level, role id and role name as one JSON string.
				midManage.subGameInfo(gameInfoJson.toString());
				SDKUtilAction.getInstance().log("AnZhi---上传用户数据成功！"+gameInfoJson.toString());
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/*
	 * 离开游戏，或是退出
	 */
	@Override
	protected boolean leaveGame(HashMap<String, Object> params,
			ISDKResponseListener listener) {
		boolean isSuccess = super.leaveGame(params, listener);
		if(isSuccess)
		{
			// Leaving the game finishes the Unity activity directly rather than going through the
			// SDK exit flow.
			UnityPlayer.currentActivity.finish();
			return true;
		}
		return false;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each lifecycle hook forwards to the SDK singleton after the base handling; only onPause
		// is gated on isInit.
		AnzhiSDK.getInstance().onNewIntentInvoked(intent);
	}

	@Override
	protected boolean useSDKExit(HashMap<String, Object> params,
			ISDKResponseListener listener) {

		boolean isSuccess = super.useSDKExit(params, listener);
		if (isSuccess) {
			// Hands exit to the SDK, which reports back through callback code 4.
			midManage.exitGame(UnityPlayer.currentActivity);
		}
		return isSuccess;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnzhiSDK.getInstance().onResumeInvoked();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(isInit)
		{
			AnzhiSDK.getInstance().onPauseInvoked();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		AnzhiSDK.getInstance().onStartInvoked();
	}

	@Override
	public void onStop() {
		super.onStop();
		AnzhiSDK.getInstance().onStopInvoked();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AnzhiSDK.getInstance().onDestoryInvoked();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AnzhiSDK.getInstance().onActivityResultInvoked(requestCode, resultCode,
				data);
	}

	private AnzhiSDK midManage;
}
