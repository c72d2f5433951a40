/*
 * Bridges a Unity game's login, payment, role-data and exit requests to the UC game SDK, and
 * reports each outcome through the inherited responseListener and curAction. initDevInfo must run
 * first: it stores the key and game id, registers sdkEventReceiver and starts SDK initialisation.
 * A login runs authorize, then loginUCSDK, then the SDK's login-success event, then
 * mainLooperHandler message 1, then getResponBody, then runnable on a new thread, which posts with
 * sendPost and parses the account id. A purchase runs purchase, then message 2, then doPay, and
 * ends in the order-created or user-exit event. accountId, nickName, POSTbody and hasLogined are
 * the state these steps and the SDK callbacks share.
 */
package meltavex.utils.sdk.platform.wandoujia;

import android.content.Context;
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
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.platform.uc.UCUserInfoModel;
import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.MD5SignUtils;

public class WanDouJiaPlatform extends Platform{

	/**
	 * Returned unchanged by id().
	 */
	private static final int ID = 59;

	
	/*
	 * 由Unity层传入的Appkey，在U层传入相关数据构造对象时获取
	 * 用做调取验证接口的重要参数
	 */
	private String apiKey;
	
	/*
	 * 由Unity层获取的游戏ID
	 */
	private int GameId;
	
	/*
	 * CP ID，默认为0
	 */
	private int CpId = 0;
	
	/*
	 * 服务器ID
	 */
	private int ServerId = 0;
	
	/*
	 * 由UC返回的用户唯一标识
	 * 用于识别用户身份
	 */
	private String accountId;
	

	
	/*
	 * 由用户登录后获取的所需发送参数
	 * 用于post请求的body体
	 */
	private String POSTbody;
	
	/*
	 * 是否已登录
	 */
	private boolean hasLogined = false;
	
	//用户昵称，在用户登录后赋值
	private String nickName;
	
	


	public WanDouJiaPlatform(Context context) {
		super(context);
	}
	


	/**
	 * Expects devInfo to hold AppKey (read through toString), debug as a Boolean and GameId as an
	 * Integer. A missing key or another boxed type throws NullPointerException or
	 * ClassCastException before the receiver is registered. isDebug is only logged, and initUCSDK
	 * always sets debugMode to false.
	 */
	@Override
	public void initDevInfo(HashMap<String, Object> devInfo) {
		boolean isDebug;
		apiKey = devInfo.get("AppKey").toString();
		isDebug = (boolean) devInfo.get("debug");
		GameId = (Integer) devInfo.get("GameId");
		SDKUtilAction.getInstance().log("0001---isDebug:" + isDebug);
		// The receiver is registered before initSdk so that the init success or failure events
		// have a subscriber.
		UCGameSdk.defaultSdk().registerSDKEventReceiver(sdkEventReceiver);
		initUCSDK();
	}

	/**
	 * 初始化UC SDK
	 */
	private void initUCSDK() {
		// CpId and ServerId stay 0 because nothing in this class assigns them. GameId comes from
		// initDevInfo, so that method must have run before any init or retry.
		GameParamInfo gpi = new GameParamInfo();
		gpi.setCpId(CpId);
		gpi.setGameId(GameId);
		gpi.setServerId(ServerId);
		gpi.setEnablePayHistory(true);
		gpi.setEnableUserChange(true);
		gpi.setOrientation(UCOrientation.LANDSCAPE);
		SDKParams params = new SDKParams();
		params.put("logLevel", UCLogLevel.ERROR);
		params.put("debugMode", false);
		params.put("gameParams", gpi);
		SDKUtilAction.getInstance().log("初始化开始");
		// These failures only log and toast. Initialisation is retried from onInitFailed, or when
		// a later SDK call throws AliNotInitException.
		try {
			UCGameSdk.defaultSdk().initSdk(UnityPlayer.currentActivity, params);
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
	 * 登录,login接口初始化完成之后才可执行该方法
	 */
	private void loginUCSDK() {
		try {
			// The outcome arrives later as event 4 or 5 on sdkEventReceiver. The catches below
			// answer the pending request at once with onCancel, because no event follows a thrown
			// call.
			UCGameSdk.defaultSdk().login(UnityPlayer.currentActivity, null);
		} catch (AliNotInitException e) {
			SDKUtilAction.getInstance().log("SDK初始化异常:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "资源尚未准备完毕，出现错误，请稍后再试",
					Toast.LENGTH_SHORT).show();
			// Cancels the pending authorize and then restarts initialisation, so that a later
			// login attempt can succeed.
			this.responseListener.onCancel(this, curAction);
			initUCSDK();
		} catch (AliLackActivityException e) {
			SDKUtilAction.getInstance().log("Activity对象为null:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现错误，请稍后再试或重启游戏",
					Toast.LENGTH_SHORT).show();
			this.responseListener.onCancel(this, curAction);
			clearResponseListener();
		} catch(Exception e) {
			SDKUtilAction.getInstance().log("调用SDK接口的未知错误:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现未知错误，请稍后再试或重启游戏",
					Toast.LENGTH_SHORT).show();
			this.responseListener.onCancel(this, curAction);
			clearResponseListener();
		}
	}

	/**
	 * 退出登陆
	 */
	private void ucSdkLogout() {
		try {
			// The logout result arrives through events 13 or 14. When this call throws, no event
			// comes and no listener is answered.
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
	 * 退出SDK
	 */
	private void UCSDKExit() {
		try {
			// When the player confirms, the SDK sends event 15, whose handler finishes the
			// activity. Event 16 means the player stayed in the game.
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
	 * 支付接口。
	 */
	private void doPay(Bundle bundle) {
		try {
			SDKUtilAction.getInstance().log("再次开始支付前数据准备工作:支付数据:" + bundle.toString());
			String order = bundle.getString("order");
			// Two decimals are appended, so the caller must pass a whole-number string: "6"
			// becomes "6.00".
			String amount = bundle.getString("amount") + ".00";
			String callbackUrl = bundle.getString("callbackUrl");
			String sign = bundle.getString("sign");

			// 订单参数统一放入orderParams中
			Map<String, String>orderParams = new HashMap<String, String>();
			orderParams.put("notifyUrl", callbackUrl);
			orderParams.put("amount", amount);
			orderParams.put("cpOrderId", order);
			// accountId is set only after runnable finishes a login, and it is null before that.
			orderParams.put("accountId", accountId);
			// The signed text is the four fields in alphabetical key order, each written as
			// key=value with no separators, followed by apiKey. For example, accountId a1, amount
			// 6.00, order o1 and url u give accountId=a1amount=6.00cpOrderId=o1notifyUrl=u, then
			// the key.
			String signbody = "accountId=" + accountId + 
					"amount=" + amount +
					"cpOrderId=" + order +
					"notifyUrl=" + callbackUrl +
					apiKey; 
			String localSign = MD5SignUtils.GetMD5Code(signbody);
			SDKParams params = new SDKParams();
			params.putAll(orderParams);
			params.put("signType", "MD5");
			params.put("sign", sign);
			// localSign appears only in this log, next to the caller-supplied sign, which is the
			// value the SDK receives.
			SDKUtilAction.getInstance().log("最后检验支付前数据准备工作:支付数据:" + params.toString() +
					"本地签名结果:" + localSign);
			// The SDK answers with event 7 (order created) or event 8 (the user left the pay
			// screen), and both handlers answer the purchase listener.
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
		}catch (Exception e) {
			SDKUtilAction.getInstance().log("调用SDK接口的未知错误:" + e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现未知错误，请稍后再试或重启游戏",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 将游戏的角色数据传递给SDK
	 */

	private boolean UCSDKSubmitExtendData(HashMap<String, Object> info) {
		// Returns true only when submitRoleData returned without throwing. Any failure is logged
		// and yields false.
		boolean success = false;
		try {
			String roleId = (String) info.get("gameID"); 
			String roleName = (String) info.get("nickName"); 
			String zoneId = "不存在"; 
			String zoneName = (String) info.get("channel");
			long roleCTime = -1;
			// level must be a decimal string: "12" gives 12L, while a missing level or "12a"
			// throws, and the catch below handles it.
			long roleLevel = Long.parseLong((String) info.get("level"));
			SDKParams params = new SDKParams();
			params.put("roleId", roleId); // 角色Id
			params.put("roleName", roleName); // 角色name
			params.put("roleLevel", roleLevel); // 角色等级
			params.put("roleCTime", roleCTime); // 可选属性
													// 用户创建该角色的时刻 unix时间戳
			params.put("zoneId", zoneId); // 游戏区服Id
			params.put("zoneName", zoneName); // 游戏区服名
			SDKUtilAction.getInstance().log("UC---扩展数据拼接完毕:" + params.toString());
			UCGameSdk.defaultSdk().submitRoleData(UnityPlayer.currentActivity, params);
			SDKUtilAction.getInstance().log("UC---上传UC扩展数据成功:" + params.toString());
			success = true;
		} catch (Exception e) {
			SDKUtilAction.getInstance().log("上传扩展数据错误" + e.getMessage());
		}
		return success;
	}

	

	
	
	// UC SDK事件监听器
	SDKEventReceiver sdkEventReceiver = new SDKEventReceiver() {
		// Counts init failures across the receiver's life and is never reset.
		private int initRetries = 0;

		// 初始化成功回调
		@Subscribe(event = 1)
		private void onInitSucc() {
			SDKUtilAction.getInstance().log("0002.UC---初始化完毕");
		}

		// 初始化失败回调
		@Subscribe(event = 2)
		private void onInitFailed(String desc) {
			SDKUtilAction.getInstance().log("SDK初始化异常:" + desc);
			Toast.makeText(UnityPlayer.currentActivity, "资源尚未准备完毕，出现错误，请稍后再试",
					Toast.LENGTH_SHORT).show();
			// 最多立即重试3次，之后由调用SDK接口时的未初始化异常再次初始化
			if (initRetries++ < 3) {
				initUCSDK();
			}
		}

		// 登陆成功回调
		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			SDKUtilAction.getInstance().log("0003.UC---登录成功,进行相关准备工作");

			String Sid = sid;
			SDKUtilAction.getInstance().log("---获取Sid:" + Sid);
			// With a null or empty sid, nothing is posted and hasLogined keeps its earlier value.
			if (Sid != null && Sid.length() != 0) {
				hasLogined = true;
				Bundle bundle = new Bundle();
				bundle.putString("Sid", Sid);
				// Hands the sid to the main-looper handler, which builds the request body and
				// starts the network thread.
				Message sidmsg = mainLooperHandler.obtainMessage(1);
				sidmsg.setData(bundle);
				mainLooperHandler.sendMessage(sidmsg);
			}
			else {
				SDKUtilAction.getInstance().log("---获取Sid:因Sid为空或空值，结束");
			}

		}

		// 登陆失败回调
		@Subscribe(event = 5)
		private void onLoginFailed(String desc) {
			SDKUtilAction.getInstance().log("---登录界面关闭");
			// hasLogined stays true after the first success until logout or onDestroy, so closing
			// the login panel later cancels nothing.
			if (!hasLogined) {
				Toast.makeText(context, "登录取消", Toast.LENGTH_SHORT).show();
				SDKUtilAction.getInstance().log("---登录界面取消");
				
				responseListener.onCancel(WanDouJiaPlatform.this, curAction);
				clearResponseListener();
			}
		}

		// 帐号注销成功回调，通知游戏层
		@Subscribe(event = 13)
		private void onLogoutSucc() {
			// Resetting the flag makes the next close of the login panel count as a cancel again.
			// The game is then sent back to its entry screen through ACTION_BACKTOGAMEENTER with
			// an empty map.
			hasLogined = false;
			SDKUtilAction.getInstance().log("WanDouJia---账号注销成功");
			HashMap<String, Object> params = new HashMap<String, Object>();			
			UnitySDKUtilAction.instance.actionForeignly(WanDouJiaPlatform.this, ACTION_BACKTOGAMEENTER, params);
		}

		// 帐号注销失败回调
		@Subscribe(event = 14)
		private void onLogoutFailed() {
			SDKUtilAction.getInstance().log("--注销失败:");
		}

		// 退出完成回调
		@Subscribe(event = 15)
		private void onExit(String desc) {
			// The receiver unregisters itself and drops its reference before the activity
			// finishes. onDestroy later repeats the unregister with the field already null.
			UCGameSdk.defaultSdk().unregisterSDKEventReceiver(sdkEventReceiver);
			sdkEventReceiver = null;
			SDKUtilAction.getInstance().log("---退出成功:" + desc);
			
			UnityPlayer.currentActivity.finish();
		}

		// 退出取消回调
		@Subscribe(event = 16)
		private void onExitCanceled(String desc) {
			SDKUtilAction.getInstance().log("---取消退出:" + desc);
		}

		// 订单创建成功回调（非充值成功）
		@Subscribe(event = 7)
		private void onCreateOrderSucc(OrderInfo orderInfo) {
			if (orderInfo != null) {
				String orderId = orderInfo.getOrderId();
				float orderAmount = orderInfo.getOrderAmount();
				int payWay = orderInfo.getPayWay();
				String payWayName = orderInfo.getPayWayName();
				SDKUtilAction.getInstance().log("UC返回用户订单创建成功回调，非充值成功"
						+ orderId + "," + orderAmount + "," + payWay + "," + payWayName);
				// Completion is reported as soon as the order exists, with an empty result map.
				// The payment result itself is not awaited here.
				if (WanDouJiaPlatform.this.responseListener != null) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					WanDouJiaPlatform.this.responseListener.onComplete(WanDouJiaPlatform.this, WanDouJiaPlatform.this.curAction, params);
				}
				clearResponseListener();
				
			}
		}

		// 用户退出充值界面回调
		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo orderInfo) {
			SDKUtilAction.getInstance().log("得到取消支付回调");
			if (WanDouJiaPlatform.this.responseListener != null) {
				WanDouJiaPlatform.this.responseListener.onCancel(WanDouJiaPlatform.this, WanDouJiaPlatform.this.curAction);
			}
			// The listener is cleared even when it was already null, so a late event 7 for the
			// same order finds nothing to answer.
			clearResponseListener();
		}

		
	};
	
	/**
	 * Field initializers run after super(context), which is why the handler can be built from
	 * context here. It moves login and pay work onto the main thread: message 0 reinitialises, 1
	 * carries the sid and 2 carries the pay data.
	 */
	private Handler mainLooperHandler = new Handler(context.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initUCSDK();
				break;
			case 1:
				/*
				 * 开始进行Sid接收处理相关操作，此消息为接收sid成功的第一步
				 */

				Bundle bundle = msg.getData();
				if (bundle == null) {
					SDKUtilAction.getInstance().log("登录无法完成,bundle为空,无法向UC发送sid");
					  break;
				}
					String Sid = bundle.getString("Sid");
					// getResponBody returns null only when building the JSON threw.
					String body = getResponBody(Sid);
					if (body != null) {					
						SDKUtilAction.getInstance().log("POST请求数据准备完毕,body = " + body);
						// POSTbody is the hand-off to runnable, which reads it on its own thread.
						// A second sid arriving before that read would replace it.
						POSTbody = body;
						// Network I/O runs on a separate thread because Android forbids blocking
						// network calls on the main thread.
						new Thread(runnable).start();						
					} else {
						SDKUtilAction.getInstance().log("返回body为空，无法继续操作，停止");
					}
				break;
			case 2:
				/*
				 * 进行支付操作，此消息为接收需要进行支付操作的第一步
				 */
				Bundle paybundle = msg.getData();
				if (paybundle == null) {
					SDKUtilAction.getInstance().log("支付无法完成,bundle为空,已停止支付");
					return;
				}			
				// doPay runs here, on the main looper, because the SDK pay call is given the
				// current activity.
				doPay(paybundle);
			default:
				break;
			}
		}
	};
	
	// 设置代理服务器所需要的字段
    static boolean proxySet = false;
    /**
     * Used only when sendPost receives isProxy true, and runnable passes false.
     */
    static String proxyHost = "127.0.0.1";
    static int proxyPort = 8087;
    
    
    private static String trueUrl = "https://sdk.g.uc.cn/cp/account.verifySession";
    
    Runnable runnable = new Runnable() {
    	
    	@Override 
    	public void run() {
    		// CommonTool.serverUrl adjusts the fixed verify address before posting. sendPost
    		// returns an empty string on any failure.
    		String userInfo = sendPost(CommonTool.serverUrl(trueUrl), POSTbody, false);

    		// 处理收到的 userInfo 数据
    		SDKUtilAction.getInstance().log("从UC返回了用户信息，开始进行解析,userInfo=" + userInfo); 
    		Gson gson = new Gson();
    		try {
    			// An empty or malformed reply, or one lacking state or data, makes the parse or a
    			// getter chain throw. The catch below turns that into onError.
    			UCUserInfoModel userInfoJson = gson.fromJson(userInfo, UCUserInfoModel.class);
    			SDKUtilAction.getInstance().log("测试数据是否完善" + userInfoJson.toString());
    			SDKUtilAction.getInstance().log("测试数据是否完善,id=" + userInfoJson.getid());
    			SDKUtilAction.getInstance().log("测试数据是否完善,code=" + userInfoJson.getstate().getcode());
    			SDKUtilAction.getInstance().log("测试数据是否完善,msg=" + userInfoJson.getstate().getmsg());
    			SDKUtilAction.getInstance().log("测试数据是否完善,accountId=" + userInfoJson.getdata().getaccountId());
    			SDKUtilAction.getInstance().log("测试数据是否完善,creator=" + userInfoJson.getdata().getcreator());
    			SDKUtilAction.getInstance().log("测试数据是否完善,nickName=" + userInfoJson.getdata().getnickName());
    			accountId = userInfoJson.getdata().getaccountId();
    			nickName = userInfoJson.getdata().getnickName();
    			// Strips the four-character prefix when the nickname starts with it and has more
    			// after it. A name that is only the prefix is kept as is.
    			if (nickName.startsWith("九游玩家") && nickName.length() > 4) {
    				nickName = nickName.substring(4);
    			}
    			HashMap<String, Object> params = new HashMap<String, Object>();
    			params.put("accountId",accountId);
    			SDKUtilAction.getInstance().log("向服务器发送唯一标识accountId");
    			// Only accountId is returned to the login listener. nickName is kept for
    			// getUserInfor.
    			responseListener.onComplete(WanDouJiaPlatform.this, curAction, params); 
				clearResponseListener();
    		} catch (Exception e) {
    			e.printStackTrace();
    			SDKUtilAction.getInstance().log("用户数据转化失败，无法取出对应数据" + e.toString());
    			if (responseListener != null) {
    				responseListener.onError(WanDouJiaPlatform.this, curAction, new Throwable(e.toString()));
    				clearResponseListener();
    			}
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
			ISDKResponseListener responseListener) {
		SDKUtilAction.getInstance().log("授权登录");
		// Login starts only when the base class accepts the request. The answer comes later
		// through the receiver and runnable, not through this return value.
		boolean isSuccess = super.authorize(params, responseListener);
		if(isSuccess){
			loginUCSDK();
		}
		return isSuccess;
	}

	@Override
	public boolean getUserInfor(String args, ISDKResponseListener responseListener) {
		// Answers synchronously from the cached accountId and nickName, which are null until a
		// login's runnable has finished. The other profile fields are sent as empty strings.
		boolean isSuccess=super.getUserInfor(args, responseListener);
        if(isSuccess){
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("accountId", accountId);
    		params.put("nickname", nickName);

    		params.put("city", "");
    		params.put("figureurl_1", "");
    		params.put("figureurl_2", "");
    		params.put("gender", "");

    		this.responseListener.onComplete(this, curAction, params);
    		SDKUtilAction.getInstance().log("向服务器发送信息数据成功");
    		clearResponseListener();
        }
		return isSuccess;
	}

	@Override
	public boolean purchase(HashMap<String, Object> params,
			ISDKResponseListener responseListener) {
		// notifyUrl is carried as callbackUrl in the bundle, and each value must be a String or
		// the cast throws ClassCastException. The work is posted as message 2 so that doPay runs
		// on the main thread.
		boolean isSuccess=super.purchase(params, responseListener);
		SDKUtilAction.getInstance().log("是否支付:" + isSuccess+","+params.toString());
		if(isSuccess){
			SDKUtilAction.getInstance().log("开始支付前数据准备工作:支付数据:" + params.toString());
    		Bundle bundle = new Bundle();
    		bundle.putString("order", (String) params.get("order"));
    		bundle.putString("amount", (String) params.get("amount"));
    		bundle.putString("callbackUrl", (String) params.get("notifyUrl"));
    		bundle.putString("sign", (String)params.get("sign"));
    		Message msg = mainLooperHandler.obtainMessage(2);
    		msg.setData(bundle);
    		mainLooperHandler.sendMessage(msg);
		}
		return isSuccess;
	}
	@Override
	protected boolean enterGame(HashMap<String, Object> info, ISDKResponseListener listener) {
		// The result of the role-data submit is ignored, so isSuccess reflects only the base
		// class.
		boolean isSuccess = super.enterGame(info, listener);
		if (isSuccess) {
			SDKUtilAction.getInstance().log("已从服务器获取相关数据,开始向传递扩展数据:" + info.toString());
			UCSDKSubmitExtendData(info);
		}
		return isSuccess;
	}
	@Override
	protected boolean useSDKExit(HashMap<String, Object> info, ISDKResponseListener listener) {
		// When the base class accepts, the SDK exit dialog is shown. Shutdown then happens in the
		// event 15 handler.
		boolean isSuccess = super.useSDKExit(info, listener);
		if (isSuccess) {
			UCSDKExit();
		}
		return isSuccess;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver and clears the login flag, so a later instance starts logged
		// out.
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(sdkEventReceiver);
		sdkEventReceiver = null;
    	hasLogined = false;
        SDKUtilAction.getInstance().log("游戏退出");
	}


	

	private String getResponBody(String Sid) {
		// The current time in milliseconds serves as the request id.
		long id = System.currentTimeMillis();		
		// The signed text is sid= and the sid followed by apiKey, hashed with MD5. For example,
		// sid abc gives sid=abc, then the key.
		String sign = "sid=" + Sid
				+ apiKey;
		String MD5sing = MD5SignUtils.GetMD5Code(sign);
		JSONObject data = new JSONObject();
		JSONObject game = new JSONObject();
		// Builds the body as id, data holding sid, game holding gameId, and sign.
		JSONObject body = new JSONObject();
		try {
			data.put("sid", Sid);
			game.put("gameId", GameId);
			body.put("id", id);
			body.put("data", data);
			body.put("game", game);
			body.put("sign", MD5sing);
			SDKUtilAction.getInstance().log("UC---post请求Body组装完毕" + body.toString());
			return body.toString();
		} catch (Exception e) {
			SDKUtilAction.getInstance().log("UC---post请求Body组装失败,返回null");
			return null;
		}		
	}
	/**
	 * 向指定 URL 发送POST方法的请求
	 * 
	 * @param url 发送请求的 URL
	 * @param param 请求体内容
	 * @param isProxy 是否通过代理服务器发送
	 * @return 所代表远程资源的响应结果
	 */
	public static String sendPost(String url, String param, boolean isProxy) {
		OutputStreamWriter out = null;
		BufferedReader in = null;
		// result starts empty, so an exception returns either "" or whatever text was read before
		// it.
		String result = "";
		try {
			URL realUrl = new URL(url);
			HttpURLConnection conn;
			if (isProxy) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
				conn = (HttpURLConnection) realUrl.openConnection(proxy);
			} else
				conn = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");			
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive"); 
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// The body is written below through a UTF-8 writer.
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			// 连接数据
			conn.connect();
			// 获取URLConnection对象对应的输出流 
			out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
			// 发送请求参数
			out.write(param);
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(
					new InputStreamReader(conn.getInputStream()));
			String line;
			// readLine drops line breaks, so a reply of several lines is joined into one string.
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			SDKUtilAction.getInstance().log("UC---发送 POST 请求出现异常！" + e.toString());	
		}
		// 使用finally块来关闭输出流、输入流
		finally {
			// Both streams are closed whether or not the request succeeded.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				SDKUtilAction.getInstance().log("UC---发送 POST 关闭输入输出流失败" + ex.toString());
			}
		}
		return result;
	}
}
