/*
 * Connects the shared Platform flow to the UC game SDK inside a Unity activity. initDevInfo stores
 * the credentials, registers the event receiver and posts an init request to a main-looper
 * handler. Login, payment and exit are started by the Platform overrides, but their results arrive
 * later through the annotated receiver methods, which report to the inherited responseListener and
 * then clear it. A successful login yields a sid, which the handler turns into a signed JSON body
 * that a worker thread posts with sendPost; the parsed accountId and nickname are then cached for
 * getUserInfor and doPay. initDevInfo must run first, because apiKey, GameId and the receiver
 * registration come from it.
 */
package meltavex.utils.sdk.platform.uc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.MD5SignUtils;

public class UCPlatform extends Platform {

	/**
	 * Constant returned by id(); its meaning is set outside this class.
	 */
	private static final int ID = 63;

	/**
	 * Parsed from the "CpId" dev-info string in initDevInfo and passed into the SDK game params;
	 * it stays 0 until then.
	 */
	private int CpId = 0;

	private int GameId;

	/**
	 * Never assigned in this class, so the SDK is always initialised with server id 0.
	 */
	private int ServerId = 0;

	/**
	 * Appended to both MD5 sign inputs, for session verification and for the local pay sign; it is
	 * null until initDevInfo runs.
	 */
	private String apiKey;

	/**
	 * Set only by the verification runnable after a login succeeds; getUserInfor reads it, so it
	 * is null before that.
	 */
	private String nickName;

	/**
	 * Set together with nickName and read by doPay, both for the order params and for the local
	 * sign string.
	 */
	private String accountId;

	/**
	 * Passes the verification body from the main-thread handler to the worker runnable: it is
	 * written just before the thread starts and read once inside run.
	 */
	private String POSTbody;

	/**
	 * True from the arrival of a non-empty sid until a logout or destroy; the login-failure
	 * callback uses it to tell a cancelled login from a later failure.
	 */
	private boolean hasLogined = false;

	private boolean mRepeatCreate = false;

	/**
	 * The proxy fields are read by sendPost only when isproxy is true.
	 */
	static boolean proxySet = false;

	static String proxyHost = "127.0.0.1";

	static int proxyPort = 8087;

	/**
	 * Data string of the launch intent, passed to the SDK as "pullup_info"; it is null when the
	 * app was launched without data.
	 */
	private String pullupInfo;
	
	private static String trueUrl = "http://sdk.g.uc.cn/cp/account.verifySession";

	/**
	 * Runs UI-bound steps in order on the main looper: what 0 initialises the SDK, 1 builds the
	 * verification body from a sid and starts the network thread, and 2 starts payment. Field
	 * initializers run after the superclass constructor, so the handler uses the context the base
	 * class holds at that point.
	 */
	private Handler mainLooperHandler = new Handler(context.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// 需要进行界面操作的内容
			switch (msg.what) {
			case 0:
				initUCSDK();
				break;

			case 1:
				Bundle bundle = msg.getData();
				if (bundle == null) {
					SDKUtilAction.getInstance().log("登录无法完成,bundle为空,无法向UC发送sid");
					break;
				}
				String Sid = bundle.getString("Sid");
				String body = getResponBody(Sid);
				if (body != null) {
					SDKUtilAction.getInstance().log(
							"POST请求数据准备完毕,body = " + body);
					POSTbody = body;
					// The POST goes to a separate thread because Android does not allow network
					// calls on the main thread; POSTbody is assigned first so the runnable sees
					// this login's body.
					Thread sendThread = new Thread(runnable);
					sendThread.start();
				} else {
					SDKUtilAction.getInstance().log("返回body为空，无法继续操作，停止");
				}
				break;

			case 2:
				Bundle paybundle = msg.getData();
				if (paybundle == null) {
					SDKUtilAction.getInstance().log("支付无法完成,bundle为空,已停止支付");
					break;
				}
				doPay(paybundle);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the worker thread. It posts the body, parses the reply into UCUserInfoModel, caches
	 * the account id and nickname, and completes the listener with accountId only. An empty reply
	 * from a failed request, malformed JSON, or a missing state or data object throws inside the
	 * try, and the error is reported through onError.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			String userInfo = sendPost(CommonTool.serverUrl(trueUrl), POSTbody,false);
			SDKUtilAction.getInstance().log(
					"从UC返回了用户信息，开始进行解析,userInfo=" + userInfo);
			Gson gson = new Gson();
			UCUserInfoModel userInfoJson = null;
			try {
				userInfoJson = gson.fromJson(userInfo, UCUserInfoModel.class);
				SDKUtilAction.getInstance().log(
						"测试数据是否完善" + userInfoJson.toString());
				SDKUtilAction.getInstance().log(
						"测试数据是否完善,id=" + userInfoJson.getid());
				SDKUtilAction.getInstance().log(
						"测试数据是否完善,code=" + userInfoJson.getstate().getcode());
				SDKUtilAction.getInstance().log(
						"测试数据是否完善,msg=" + userInfoJson.getstate().getmsg());
				SDKUtilAction.getInstance().log(
						"测试数据是否完善,accountId="
								+ userInfoJson.getdata().getaccountId());
				SDKUtilAction.getInstance().log(
						"测试数据是否完善,creator="
								+ userInfoJson.getdata().getcreator());
				SDKUtilAction.getInstance().log(
						"测试数据是否完善,nickName="
								+ userInfoJson.getdata().getnickName());
				accountId = userInfoJson.getdata().getaccountId();
				nickName = userInfoJson.getdata().getnickName();
				// Strips the four-character default prefix, so "九游玩家123" becomes "123"; a name
				// that is exactly the prefix stays as it is.
				if (nickName.startsWith("九游玩家") && nickName.length() > 4) {
					nickName = nickName.substring(4);
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("accountId", accountId);
				SDKUtilAction.getInstance().log("向服务器发送唯一标识accountId");
				responseListener.onComplete(UCPlatform.this, curAction, params);
				clearResponseListener();
			} catch (Exception e) {
				e.printStackTrace();
				SDKUtilAction.getInstance().log(
						"用户数据转化失败，无法取出对应数据" + e.toString());
				if (responseListener != null) {
					responseListener.onError(UCPlatform.this, curAction,
							new Throwable(e.toString()));
					clearResponseListener();
				}
			}
		}
	};

	public UCPlatform(Context context) {

		super(context);
	}

	@Override
	public void initDevInfo(HashMap<String, Object> devInfo) {
		SDKUtilAction.getInstance().log("0001.UC---进入初始化准备工作");
		// Values arrive as strings; a missing or non-numeric CpId or GameId makes Integer.valueOf
		// throw and stops the rest of the setup.
		CpId = Integer.valueOf((String) devInfo.get("CpId"));
		GameId = Integer.valueOf((String) devInfo.get("GameId"));
		apiKey = (String) devInfo.get("apiKey");
		SDKUtilAction.getInstance().log(
				"0001.UC---C#传递来的相关参数为CpId:=" + CpId + " GameId=" + GameId);
		mRepeatCreate = UnityPlayerMainActiviy.getRepeatCreate();
		Intent intent = UnityPlayer.currentActivity.getIntent();
		pullupInfo = intent.getDataString();
		// The receiver is registered before the init message is posted, so the asynchronous init
		// callbacks have a subscriber.
		UCGameSdk.defaultSdk().registerSDKEventReceiver(sdkEventReceiver);
		mainLooperHandler.sendEmptyMessage(0);
	}

	/**
	 * Builds landscape game params with pay history and user switching enabled, then starts
	 * asynchronous init; the result arrives in the receiver. It is also re-entered from every
	 * not-initialised error path below and from the init-failed callback.
	 */
	private void initUCSDK() {
		GameParamInfo gpi = new GameParamInfo();
		gpi.setCpId(CpId); // CP ID
		gpi.setGameId(GameId); // 游戏ID
		gpi.setServerId(ServerId); // 选区Id
		gpi.setEnablePayHistory(true);// 是否开启记录交易记录的界面
		gpi.setEnableUserChange(true);// 是否开启切换用户功能
		gpi.setOrientation(UCOrientation.LANDSCAPE);// 横竖屏设置
		SDKParams sdkParams = new SDKParams();
		sdkParams.put("logLevel", UCLogLevel.ERROR);
		sdkParams.put("debugMode", false);
		sdkParams.put("gameParams", gpi);
		sdkParams.put("pullup_info", pullupInfo);
		// 根据配置的参数初始化SDK
		SDKUtilAction.getInstance().log("0002.UC---初始化开始");

		// Failures here are only logged and shown as a toast. No listener is notified, because
		// initDevInfo has already returned.
		try {
			UCGameSdk.defaultSdk().initSdk(UnityPlayer.currentActivity,
					sdkParams);
		} catch (AliLackActivityException e) {
			SDKUtilAction.getInstance().log("Activity对象为null:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现错误，请稍后再试或重启游戏",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			SDKUtilAction.getInstance().log("调用SDK接口的未知错误:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现未知错误，请稍后再试或重启游戏",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Opens the SDK login UI. Success or cancel arrives later through the receiver, so a normal
	 * return means nothing has been decided yet; each exception path reports a cancel at once.
	 */
	private void loginUCSDK() {
		try {
			UCGameSdk.defaultSdk().login(UnityPlayer.currentActivity, null);
		} catch (AliNotInitException e) {
			SDKUtilAction.getInstance().log("SDK初始化异常:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "资源尚未准备完毕，出现错误，请稍后再试",
					Toast.LENGTH_SHORT).show();
			responseListener.onCancel(UCPlatform.this, curAction);
			// Init is run again so that a later authorize call can find the SDK ready.
			initUCSDK();
		} catch (AliLackActivityException e) {
			SDKUtilAction.getInstance().log("Activity对象为null:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现错误，请稍后再试或重启游戏",
					Toast.LENGTH_SHORT).show();
			responseListener.onCancel(UCPlatform.this, curAction);
			clearResponseListener();
		} catch (Exception e) {
			SDKUtilAction.getInstance().log("调用SDK接口的未知错误:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现未知错误，请稍后再试或重启游戏",
					Toast.LENGTH_SHORT).show();
			responseListener.onCancel(UCPlatform.this, curAction);
			clearResponseListener();
		}
	}

	/**
	 * Logout failures only produce a toast; a successful logout is reported to the receiver, which
	 * resets hasLogined.
	 */
	private void ucSdkLogout() {
		try {
			UCGameSdk.defaultSdk().logout(UnityPlayer.currentActivity, null);
		} catch (AliNotInitException e) {
			SDKUtilAction.getInstance().log("SDK初始化异常:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "资源尚未准备完毕，出现错误，请稍后再试",
					Toast.LENGTH_SHORT).show();
			initUCSDK();
		} catch (AliLackActivityException e) {
			SDKUtilAction.getInstance().log("Activity对象为null:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现错误，请稍后再试或重启游戏",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			SDKUtilAction.getInstance().log("调用SDK接口的未知错误:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现未知错误，请稍后再试或重启游戏",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A successful exit ends in the receiver's exit callback, which finishes the activity; a
	 * cancelled exit is only logged.
	 */
	private void UCSDKExit() {
		try {
			UCGameSdk.defaultSdk().exit(UnityPlayer.currentActivity, null);
		} catch (AliNotInitException e) {
			SDKUtilAction.getInstance().log("SDK初始化异常:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "资源尚未准备完毕，出现错误，请稍后再试",
					Toast.LENGTH_SHORT).show();
			initUCSDK();
		} catch (AliLackActivityException e) {
			SDKUtilAction.getInstance().log("Activity对象为null:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现错误，请稍后再试或重启游戏",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			SDKUtilAction.getInstance().log("调用SDK接口的未知错误:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现未知错误，请稍后再试或重启游戏",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Runs on the main looper through handler message 2. It rebuilds the order from the bundle
	 * plus the cached accountId and hands it to the SDK together with the sign supplied by the
	 * caller.
	 */
	private void doPay(Bundle bundle) {
		try {
			SDKUtilAction.getInstance().log(
					"再次开始支付前数据准备工作:支付数据:" + bundle.toString());
			String order = bundle.getString("order");
			// The amount is expected as whole units, with ".00" appended, so "6" is sent as
			// "6.00".
			String amount = bundle.getString("amount")+".00";
			String callbackUrl = bundle.getString("callbackUrl");
			String sign = bundle.getString("sign");
			Map<String, String> orderParams = new HashMap<String, String>();
			orderParams.put("notifyUrl", callbackUrl);
			orderParams.put("amount", amount);
			orderParams.put("cpOrderId", order);
			orderParams.put("accountId", accountId);
			 // Keys are joined in alphabetical order with apiKey at the end, e.g. accountId A,
			 // amount 6.00, order O and notify N give
			 // "accountId=Aamount=6.00cpOrderId=OnotifyUrl=N" followed by apiKey.
			 String sourcesign = "accountId="+accountId+"amount="+amount+"cpOrderId="+order+"notifyUrl=" +
			 callbackUrl+apiKey;
			String localSign = MD5SignUtils.GetMD5Code(sourcesign);
			SDKParams params = new SDKParams();
			 params.putAll(orderParams);
			 params.put("signType", "MD5");
			 // The caller-supplied sign is what the SDK receives; localSign appears only in the
			 // log line below, where the two can be compared.
			 params.put("sign", sign);

			SDKUtilAction.getInstance().log(
					"最后检验支付前数据准备工作:支付数据:" + params.toString() + "本地签名结果:"
							+ localSign);
			// Returns once the pay UI is launched; order creation or the user leaving is reported
			// to the receiver.
			UCGameSdk.defaultSdk().pay(UnityPlayer.currentActivity, params);

		} catch (AliNotInitException e) {
			SDKUtilAction.getInstance().log("SDK初始化异常:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "资源尚未准备完毕，出现错误，请稍后再试",
					Toast.LENGTH_SHORT).show();
			initUCSDK();
		} catch (IllegalArgumentException e) {
			SDKUtilAction.getInstance().log("支付订单出错:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现错误，请稍后再试或重启游戏",
					Toast.LENGTH_SHORT).show();
		} catch (AliLackActivityException e) {
			SDKUtilAction.getInstance().log("Activity对象为null:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现错误，请稍后再试或重启游戏",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			SDKUtilAction.getInstance().log("调用SDK接口的未知错误:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现未知错误，请稍后再试或重启游戏",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Maps the game's keys to SDK role fields: gameID becomes roleId, nickName becomes roleName,
	 * channel becomes zoneName, and level is parsed to a long. The creation time is -1 and the
	 * zone id is a fixed string. Any cast, parse or SDK exception returns false.
	 */
	private boolean UCSDKSubmitExtendData(HashMap<String, Object> info) {
		boolean success = true;
		try {
			String roleId = (String) info.get("gameID");
			String roleName = (String) info.get("nickName");
			String zoneId = "不存在";
			String zoneName = (String) info.get("channel");
			long roleCTime = -1;
			// "12" becomes 12L; a null or non-numeric level throws NumberFormatException, which
			// the catch below handles.
			long roleLevel = Long.parseLong((String) info.get("level"));
			SDKParams params = new SDKParams();
			params.put("roleId", roleId);
			params.put("roleName", roleName);
			params.put("roleLevel", roleLevel);
			params.put("roleCTime", roleCTime);
			params.put("zoneId", zoneId);
			params.put("zoneName", zoneName);
			SDKUtilAction.getInstance().log(
					"UC---扩展数据拼接完毕:" + params.toString());
			UCGameSdk.defaultSdk().submitRoleData(
					UnityPlayer.currentActivity, params);
			SDKUtilAction.getInstance().log(
					"UC---上传UC扩展数据成功:" + params.toString());
		} catch (Exception e) {
			success = false;
			SDKUtilAction.getInstance().log("上传扩展数据错误" + e.getMessage());
		}

		return success;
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

	/**
	 * Login starts only when the base check accepts the request; the return value means the
	 * request was accepted, not that the user is logged in.
	 */
	@Override
	public boolean authorize(HashMap<String, Object> info,
			ISDKResponseListener listener) {
		SDKUtilAction.getInstance().log("UC---授权登录");
		boolean isSuccess = super.authorize(info, listener);
		if (isSuccess) {
			loginUCSDK();
		}
		return isSuccess;
	}

	/**
	 * Answers at once from the cached fields, which are null if no verification has completed; the
	 * profile fields are empty placeholders.
	 */
	@Override
	public boolean getUserInfor(String userId, ISDKResponseListener listener) {
		boolean isSuccess = super.getUserInfor(userId, listener);
		if (isSuccess) {
			// 扩展信息，留存备用
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("accountId", accountId);
			params.put("nickname", nickName);
			params.put("city", "");
			params.put("figureurl_1", "");
			params.put("figureurl_2", "");
			params.put("gender", "");
			responseListener.onComplete(UCPlatform.this, curAction, params);
			SDKUtilAction.getInstance().log("向服务器发送信息数据成功");
			clearResponseListener();
		}
		return isSuccess;
	}

	@Override
	public boolean purchase(HashMap<String, Object> info,
			ISDKResponseListener listener) {
		boolean isSuccess = super.purchase(info, listener);
		SDKUtilAction.getInstance().log("是否支付:" + isSuccess + "," + info.toString());
		if (isSuccess) {
			SDKUtilAction.getInstance().log(
					"开始支付前数据准备工作:支付数据:" + info.toString());
			Bundle bundle = new Bundle();
			bundle.putString("order", (String) info.get("order"));
			bundle.putString("amount", (String) info.get("amount"));
			// The caller's "notifyUrl" travels under the key "callbackUrl" in the bundle, and
			// doPay maps it back to notifyUrl.
			bundle.putString("callbackUrl", (String) info.get("notifyUrl"));
			bundle.putString("sign", (String) info.get("sign"));
			Message msg = mainLooperHandler.obtainMessage(2);
			msg.setData(bundle);
			mainLooperHandler.sendMessage(msg);
		}
		return isSuccess;
	}

	@Override
	protected boolean enterGame(HashMap<String, Object> info,
			ISDKResponseListener listener) {
		boolean isSuccess = super.enterGame(info, listener);
		if (isSuccess) {
			SDKUtilAction.getInstance().log(
					"UC---已从服务器获取相关数据,开始向UC传递扩展数据:" + info.toString());
			// The boolean result is ignored, so a failed role upload does not change what
			// enterGame returns.
			UCSDKSubmitExtendData(info);
		}
		return isSuccess;
	}

	@Override
	protected boolean leaveGame(HashMap<String, Object> info,
			ISDKResponseListener listener) {
		boolean isSuccess = super.leaveGame(info, listener);
		if (isSuccess) {
			// hasLogined is reset later, when the logout-success callback fires.
			ucSdkLogout();
		}
		return isSuccess;
	}

	@Override
	protected boolean useSDKExit(HashMap<String, Object> info,
			ISDKResponseListener listener) {
		boolean isSuccess = super.useSDKExit(info, listener);
		if (isSuccess) {
			UCSDKExit();
		}
		return isSuccess;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mRepeatCreate = UnityPlayerMainActiviy.getRepeatCreate();// 重复启动发生在初始化之后，销毁时再读
		// Only a destroy that is not a repeat creation unregisters the receiver and clears
		// hasLogined; a repeat leaves both in place.
		if (mRepeatCreate) {
			SDKUtilAction.getInstance().log("onDestroy is repeat activity!");
		} else {
			UCGameSdk.defaultSdk().unregisterSDKEventReceiver(sdkEventReceiver);
			sdkEventReceiver = null;
			hasLogined = false;
			SDKUtilAction.getInstance().log("游戏退出");
		}

	}

	SDKEventReceiver sdkEventReceiver = new SDKEventReceiver() {
		// Never reset, so the limit covers the receiver's whole lifetime: values 0, 1 and 2 pass,
		// and the fourth failure sees 3 and does not retry.
		private int initRetries = 0;

		// **************************初始化回调**************************//
		@Subscribe(event = 1)
		private void onInitSucc() {
			// 初始化是异步进行的,结果通过该回调通知
			SDKUtilAction.getInstance().log("0002.UC---初始化完毕");
		}

		@Subscribe(event = 2)
		private void onInitFailed(String data) {
			SDKUtilAction.getInstance().log("SDK初始化异常:" + data);
			Toast.makeText(UnityPlayer.currentActivity, "资源尚未准备完毕，出现错误，请稍后再试",
					Toast.LENGTH_SHORT).show();
			// 最多立即重试3次，之后由调用SDK接口时的未初始化异常再次初始化
			if (initRetries++ < 3) {
				initUCSDK();
			}
		}

		// **************************登录回调**************************//
		/**
		 * 处理登錄成功邏輯,登錄成功後，將返回一段sid字符串
		 * 
		 * @param sid
		 */
		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			SDKUtilAction.getInstance().log("0003.UC---登录成功,进行相关准备工作");
			String Sid = sid;
			SDKUtilAction.getInstance().log("---获取Sid:" + Sid);
			// An empty sid ends the flow here without setting hasLogined and without posting a
			// verification message.
			if (Sid == null || Sid.length() == 0) {
				SDKUtilAction.getInstance().log("---获取Sid:因Sid为空或空值，结束");
				return;
			}
			hasLogined = true;
			Bundle bundle = new Bundle();
			bundle.putString("Sid", Sid);
			// Verification is handed to the handler, which builds the body and starts the worker
			// thread.
			Message sidmsg = mainLooperHandler.obtainMessage(1);
			sidmsg.setData(bundle);
			mainLooperHandler.sendMessage(sidmsg);
		}

		// 尚未登录时收到失败回调,视为用户取消了登录
		@Subscribe(event = 5)
		private void onLoginFailed(String desc) {
			SDKUtilAction.getInstance().log("---登录界面关闭");
			// After a login, a failure callback does not touch the listener, which may already
			// belong to the verification step.
			if (!hasLogined) {
				Toast.makeText(context, "登录取消", Toast.LENGTH_SHORT).show();
				SDKUtilAction.getInstance().log("---登录界面取消");
				responseListener.onCancel(UCPlatform.this, curAction);
				clearResponseListener();
			}
		}

		// **************************注销回调**************************//
		/**
		 * sdk处理注销成功逻辑
		 */
		@Subscribe(event = 13)
		private void onLogoutSucc() {
			hasLogined = false;
			SDKUtilAction.getInstance().log("--注销成功:");
		}

		/**
		 * sdk处理注销失败逻辑
		 */
		@Subscribe(event = 14)
		private void onLogoutFailed() {
			SDKUtilAction.getInstance().log("--注销失败:");
		}

		// **************************退出回调**************************//
		/**
		 * sdk处理退出成功的逻辑,注销监听器并结束当前Activity.
		 * 
		 * @param desc
		 */
		@Subscribe(event = 15)
		private void onExit(String desc) {
			// The receiver is unregistered and dropped before the current Unity activity is
			// finished, so no later SDK events reach this instance.
			UCGameSdk.defaultSdk().unregisterSDKEventReceiver(
					sdkEventReceiver);
			sdkEventReceiver = null;
			SDKUtilAction.getInstance().log("---退出成功:" + desc);
			UnityPlayer.currentActivity.finish();
		}

		/**
		 * 取消退出
		 * 
		 * @param desc
		 */
		@Subscribe(event = 16)
		private void onExitCanceled(String desc) {
			SDKUtilAction.getInstance().log("---取消退出:" + desc);
		}

		// **************************支付回调**************************//
		/**
		 * 处理创建订单,参数如下
		 * 
		 * @param orderInfo
		 * <p>
		 *            orderInfo.getOrderId(); // 订单号 <br>
		 *            orderInfo.getOrderAmount(); // 订单金额 <br>
		 *            orderInfo.getPayWay(); // 支付方式 <br>
		 *            orderInfo.getPayWayName(); // 支付类型名称
		 */

		@Subscribe(event = 7)
		private void onCreateOrderSucc(OrderInfo orderInfo) {
			// A null order returns without notifying or clearing the listener.
			if (orderInfo == null) {
				return;
			}
			String orderId = orderInfo.getOrderId();
			float orderAmount = orderInfo.getOrderAmount();
			int payWay = orderInfo.getPayWay();
			String payWayName = orderInfo.getPayWayName();
			SDKUtilAction.getInstance().log(
					"UC返回用户订单创建成功回调，非充值成功" + orderId + ","
							+ orderAmount + "," + payWay + "," + payWayName);
			if (responseListener != null) {
				HashMap<String, Object> params = new HashMap<String, Object>();

				// Completes with an empty map as soon as the order is created; the logged message
				// says this is not a confirmed payment.
				responseListener.onComplete(UCPlatform.this, curAction, params);
			}
			// Cleared even when no listener was set, so only one pay outcome is ever reported.
			clearResponseListener();
		}

		/**
		 * 从支付界面退出后的回调
		 * 
		 * @param orderInfo
		 */

		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo orderInfo) {
			SDKUtilAction.getInstance().log("得到取消支付回调");
			if (responseListener != null) {
				responseListener.onCancel(UCPlatform.this, curAction);
			}
			// A user leaving the pay screen is reported as a cancel, and the listener is cleared
			// whether or not it was set.
			clearResponseListener();
		}
	};

	/**
	 * Builds {"id":millis,"data":{"sid":...},"game":{"gameId":...},"sign":md5}; it returns null
	 * only if a JSONObject put throws.
	 */
	private String getResponBody(String Sid) {
		long id = System.currentTimeMillis();
		// With sid "abc" the signed text is "sid=abc" followed by apiKey, and its MD5 goes into
		// "sign".
		String sign = "sid=" + Sid + apiKey;
		String MD5sing = MD5SignUtils.GetMD5Code(sign);
		JSONObject data = new JSONObject();
		JSONObject game = new JSONObject();
		JSONObject body = new JSONObject();
		try {
			data.put("sid", Sid);
			game.put("gameId", GameId);
			body.put("id", id);
			body.put("data", data);
			body.put("game", game);
			body.put("sign", MD5sing);
			SDKUtilAction.getInstance().log(
					"UC---post请求Body组装完毕" + body.toString());
			return body.toString();
		} catch (Exception e) {
			SDKUtilAction.getInstance().log("UC---post请求Body组装失败,返回null");
			return null;
		}

	}

	/**
	 * 
	 * 向服务器发送post请求
	 * 
	 * @param url 请求地址
	 * 
	 * @param param 请求体
	 * 
	 * @param isproxy 是否通过代理发送
	 * 
	 * @return 响应内容,出错时为已读取的部分
	 */

	public static String sendPost(String url, String param, boolean isproxy) {

		// Never throws. On any failure it returns the text read so far, often "". Lines are joined
		// without their breaks, because readLine strips them, so "{" then "}" give "{}".
		OutputStreamWriter out = null;

		BufferedReader in = null;

		String result = "";

		try {

			// A malformed url makes the URL constructor throw, and the catch below leaves result
			// as "".
			URL realUrl = new URL(url);

			HttpURLConnection conn = null;

			// 打开和URL之间的连接

			if (isproxy) {

				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						proxyHost, proxyPort));

				conn = (HttpURLConnection) realUrl.openConnection(proxy);

			} else {

				conn = (HttpURLConnection) realUrl.openConnection();

			}

			// 设置通用的请求属性

			conn.setDoOutput(true);

			conn.setDoInput(true);

			conn.setRequestMethod("POST");

			conn.setRequestProperty("accept", "*/*");

			conn.setRequestProperty("connection", "Keep-Alive");

			conn.setRequestProperty("user-agent",

			"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// 建立实际的连接

			conn.connect();

			// 获取URLConnection对象对应的输出流

			out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");

			// 发送请求参数

			out.write(param);

			// flush输出流的缓冲

			out.flush();

			// 定义BufferedReader输入流来读取URL的响应

			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String line;

			// Reads until the end of the stream; an error status makes getInputStream throw, so
			// nothing from the body is read.
			while ((line = in.readLine()) != null) {

				result += line;

			}

		} catch (Exception e) {

			SDKUtilAction.getInstance().log("UC---发送 POST 请求出现异常！" + e.toString());

		}

		// 使用finally块来关闭输出流、输入流

		finally {

			try {

				if (out != null) {

					out.close();

				}

				if (in != null) {

					in.close();

				}

			} catch (IOException ex) {

				SDKUtilAction.getInstance().log(
						"UC---发送 POST 关闭输入输出流失败" + ex.toString());

			}

		}

		return result;

	}
}
