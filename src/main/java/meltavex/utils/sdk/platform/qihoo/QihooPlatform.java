/*
 * Connects the game's generic SDK actions to the 360 game SDK (Matrix): login, user lookup,
 * payment, account switch, logout, quit and role-stat reporting. Work that touches SDK screens is
 * posted to mainLoopHandler, where message 0 initializes Matrix, 1 starts a payment and 2 runs the
 * role check, so it runs on the main looper. Login starts in authorize. Its callback parses
 * access_token, fetches a QihooUserInfo and reports ACTION_AUTHORIZING to Unity. getUserInfor,
 * doSdkPay and the role check then depend on the mQihooUserInfo and mAccessToken set along that
 * path. initDevInfo must run first, because it stores the keys used in payments and queues Matrix
 * initialization.
 */
package meltavex.utils.sdk.platform.qihoo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.MD5SignUtils;
import meltavex.utils.sdk.tools.NetClient;

public class QihooPlatform extends Platform
{

	public QihooPlatform(Context context) {
		super(context);
	}

	/**
	 * ==================================
	 * 奇虎360 的扩展属性
	 */

	private String appKey;
	private String privateKey;
	/**
	 * These flags are static, so all instances share them. mPayCallback sets them false on its
	 * invalid-token and invalid-QT codes. getUserInfo and the -2 pay result set them back to true.
	 * While either is false, doSdkPay returns without opening the payment screen.
	 */
	protected static boolean isAccessTokenValid = true;
	protected static boolean isQTValid = true;
	/**
	 * This is the value id() reports to the base framework to identify this platform.
	 */
	private static final int ID = 60;

	/**
	 * Registered with Matrix.setActivity in handler case 0, so the SDK calls it with its own
	 * function codes. 258, the account-switch code, reopens the switch screen in the current
	 * mIsLandscape orientation. Every other code is only logged.
	 */
	protected CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {

		@Override
		public void execute(Context context, int functionCode, String functionParams)
		{
			SDKUtilAction.getInstance().log("CB:"+functionCode);
			switch(functionCode) {
			// 切换账号
			case 258:
				doSdkSwitchAccount(mIsLandscape);
				break;
			case 2091:
				SDKUtilAction.getInstance().log("Qihoo------返回成功");
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void initDevInfo(HashMap<String, Object> devInfo)
	{
		SDKUtilAction.getInstance().log("进入了奇虎360的sdk平台");
		// Both values are cast to String. A missing key leaves the field null, and getQihooPayInfo
		// later passes it to payInfo unchanged.
		appKey = (String)devInfo.get("AppKey");
		privateKey = (String)devInfo.get("PrivateKey");
		// 只记录键名，避免私钥写入日志
		SDKUtilAction.getInstance().log("QiHoo---C#返回的信息:" + devInfo.keySet().toString());
		// Matrix initialization is deferred to the main looper through message 0, so this method
		// returns before the SDK is ready. UnityPlayer.currentActivity must already be set when
		// the message runs.
		mainLoopHandler.sendEmptyMessage(0);

	}

	/**
	 * 通过这个handler来处理接收信息
	 */
	private Handler mainLoopHandler = new Handler(context.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Dispatches on msg.what. 0 initializes Matrix, 1 starts a payment from the Bundle
			// that purchase attached, and 2 sends the role check request. Unknown codes are
			// ignored.
			switch (msg.what)
			{
			case 0:
				try
				{
					// The application-level init runs before setActivity binds the current
					// activity and mSDKCallback. Any exception is only logged and never reaches
					// the game.
					Matrix.initInApplication(UnityPlayer.currentActivity.getApplication());
					Matrix.setActivity(UnityPlayer.currentActivity, mSDKCallback,false);
					SDKUtilAction.getInstance().log("QiHoo---初始化了");
				}
				catch (Exception e)
				{
					 SDKUtilAction.getInstance().log("QiHoo---初始化失败了:" + e.getMessage());
				}
				break;
			case 1:
				SDKUtilAction.getInstance().log("调用支付了，欧耶！！！！！");
				Bundle bundle = msg.getData();
				// The null check only guards the order log. doSdkPay is called with the bundle
				// either way.
				if (bundle != null)
				{
					String cpOrderId = bundle.getString("cpOrderId");
					String productName = bundle.getString("productName");
					String productPrice = bundle.getString("amount");
					String notifyUrl = bundle.getString("notifyUrl");
					String nickName = bundle.getString("nickName");
					SDKUtilAction.getInstance().log("７.订单信息：订单ID："+cpOrderId
							+",产品名称："+productName
							+",价格："+productPrice
							+",回调地址："+notifyUrl
							+",昵称："+nickName
							);
				}
				else
				{
					SDKUtilAction.getInstance().log("bundle是空的，走不下去了");
				}

				// Landscape is always passed as true here, not mIsLandscape.
				doSdkPay(mQihooUserInfo, bundle, true);
				break;
			case 2:
				Check_UpLoadInfor();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int id()
	{
		return ID;
	}

	@Override
	public int version()
	{
		return 1;
	}

	@Override
	public boolean isInstalled()
	{
		return true;
	}

	@Override
	public boolean checkAuthorize(int action, Object ext)
	{
		return super.checkAuthorize(action, ext);
	}

	@Override
	public boolean authorize(HashMap<String, Object> params, ISDKResponseListener listenerParam)
	{
		// The login screen opens only when the base class accepts the request. The login result
		// reaches the game later through mLoginCallback and getUserInfo, not through this return
		// value.
		boolean isSuccess = super.authorize(params, listenerParam);
		if (isSuccess)
		{
			SDKUtilAction.getInstance().log("QiHoo-------授权登录");
			doSdkLogin(mIsLandscape);
		}
		return isSuccess;
    }

	@Override
	public boolean getUserInfor(String userId, ISDKResponseListener listenerParam)
	{
		boolean isSuccess = super.getUserInfor(userId, listenerParam);
		if (isSuccess)
		{
			SDKUtilAction.getInstance().log("QiHoo---获取用户信息");
			// A null mQihooUserInfo means no login has finished. The error is reported and the
			// listener is cleared so the action does not stay pending.
			if (null == mQihooUserInfo)
			{
				SDKUtilAction.getInstance().log("QiHoo---奇虎的用户信息为空");
				responseListener.onError(this, curAction, new Exception("QiHoo user info is null: not logged in"));
				clearResponseListener();
				return false;
			}
			//创建HasMap任意类型的容器类（键值对映射关系），有个HashMap<K,V>
			HashMap<String, Object> params = new HashMap<String, Object>();
			//HashMap.put()方法添加键值
			params.put("nickname",mQihooUserInfo.getNick()==null?"":mQihooUserInfo.getNick());
			// Null fields become empty strings, so the game always receives strings. The avatar
			// fills both figureurl_1 and figureurl_2.
			params.put("city",mQihooUserInfo.getArea()==null?"":mQihooUserInfo.getArea());
			params.put("figureurl_1",mQihooUserInfo.getAvatar()==null?"":mQihooUserInfo.getAvatar());
			params.put("figureurl_2",mQihooUserInfo.getAvatar()==null?"":mQihooUserInfo.getAvatar());
			params.put("gender",mQihooUserInfo.getSex()==null?"":mQihooUserInfo.getSex());
			// The token reaches the game inside authorizedExtra as a single access_token=<token>
			// pair. It is null when login parsing failed.
			params.put("authorizedExtra", "access_token="+mAccessToken);

			// The game gets the full map. logParams is a copy with the token removed, used only
			// for the log line.
			responseListener.onComplete(this, curAction, params);
			// 日志中不记录 access_token
			HashMap<String, Object> logParams = new HashMap<String, Object>(params);
			logParams.remove("authorizedExtra");
			SDKUtilAction.getInstance().log("QiHoo---已经获取了用户信息"+logParams.toString());

			clearResponseListener();
		}
		return isSuccess;
	}

	@Override
	public boolean purchase(HashMap<String, Object> params, ISDKResponseListener listenerParam)
	{
		boolean isSuccess = super.purchase(params, listenerParam);
		if (isSuccess)
		{
			SDKUtilAction.getInstance().log("支付数据:"+params);

			// Repacks the game's string map into a Bundle so it can travel in a Message to the
			// main looper; tradeNo becomes cpOrderId and productPrice becomes amount.
			// exchangeRate, roleGrade and roleBalance go through Integer.valueOf, so a missing or
			// non-numeric value throws out of purchase before any message is sent.
			Bundle bundle = new Bundle();
			bundle.putString("cpOrderId",(String)params.get("tradeNo"));
			bundle.putString("productName",(String)params.get("productName"));
			bundle.putString("amount",(String)params.get("productPrice"));
			bundle.putString("notifyUrl",(String)params.get("notifyUrl"));
			bundle.putString("nickName",(String)params.get("nickName"));
			bundle.putInt("exchangeRate",Integer.valueOf((String)params.get("exchangeRate")));
			bundle.putString("gameMoneyName",(String)params.get("gameMoneyName"));
			bundle.putString("roleID",(String)params.get("roleID"));
			bundle.putString("roleName",(String)params.get("roleName"));
			bundle.putInt("roleGrade",Integer.valueOf((String)params.get("roleGrade")));
			bundle.putInt("roleBalance",Integer.valueOf((String)params.get("roleBalance")));
			bundle.putString("roleVip",(String)params.get("roleVip"));
			bundle.putString("roleUserParty",(String)params.get("roleUserParty"));

			// obtainMessage takes a pooled Message with what = 1. Case 1 then calls doSdkPay on
			// the main thread, and the result comes back through mPayCallback.
			Message msg = mainLoopHandler.obtainMessage(1);
			msg.setData(bundle);
			mainLoopHandler.sendMessage(msg);
		}
		return isSuccess;
	}


	@Override
	protected boolean enterGame(HashMap<String, Object> params,
			ISDKResponseListener listenerParam) {
		boolean isSuccess = super.enterGame(params, listenerParam);
		if(isSuccess){
			// Entering a server sends both an enterServer and a createRole event built from the
			// same params, then queues the role check request as message 2.
			UpdateRoleInforToQiHoo(params,"enterServer");
			UpdateRoleInforToQiHoo(params,"createRole");
			mainLoopHandler.sendEmptyMessage(2);
		}
		return isSuccess;
	}

	@Override
	protected boolean leaveGame(HashMap<String, Object> params,
			ISDKResponseListener listenerParam) {
		boolean isSuccess = super.leaveGame(params, listenerParam);
		if(isSuccess){
			// Order: the exit event is sent, the role check is queued, then logout runs.
			// doSdkLogout does not clear mQihooUserInfo, so the queued check can still read the
			// user id.
			UpdateRoleInforToQiHoo(params,"exitServer");
			mainLoopHandler.sendEmptyMessage(2);
			doSdkLogout(mQihooUserInfo);
			/**
			 * 这里需要注销掉
			 */
		}
		return  isSuccess;
	}

	@Override
	protected boolean levelUp_Role(HashMap<String, Object> params,
			ISDKResponseListener listenerParam) {
		boolean isSuccess = super.levelUp_Role(params, listenerParam);
		if(isSuccess){
			UpdateRoleInforToQiHoo(params,"levelUp");
			mainLoopHandler.sendEmptyMessage(2);
		}
		return isSuccess;
	}

	@Override
	protected boolean useSDKExit(HashMap<String, Object> params,
			ISDKResponseListener listenerParam) {
		boolean isSuccess = super.useSDKExit(params, listenerParam);
		if(isSuccess){
			// Opens the SDK quit dialog. Whether the game actually finishes is decided in
			// mQuitCallback.
			doSdkQuit(mIsLandscape);
		}
		return isSuccess;
	}

	/**
	 * 以下代码将生命周期事件转发给360SDK
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each lifecycle hook runs the base class first, then forwards the same event to Matrix
		// with UnityPlayer.currentActivity instead of the stored context.
		Matrix.onNewIntent(UnityPlayer.currentActivity, intent);
	}
	@Override
	public void onResume() {
		super.onResume();
		Matrix.onResume(UnityPlayer.currentActivity);
	}
	@Override
	public void onPause() {
		super.onPause();
		Matrix.onPause(UnityPlayer.currentActivity);
	}
	@Override
	public void onStart() {
		super.onStart();
		Matrix.onStart(UnityPlayer.currentActivity);
	}
	@Override
	public void onStop() {
		super.onStop();
		Matrix.onStop(UnityPlayer.currentActivity);
	}
	@Override
	public void onReStart() {
		super.onReStart();
		Matrix.onRestart(UnityPlayer.currentActivity);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Matrix.onActivityResult(UnityPlayer.currentActivity, requestCode, resultCode, data);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Matrix.destroy(UnityPlayer.currentActivity);
	}


	/**
	 * ================================
	 * 奇虎360 的扩展属性
	 */

	protected boolean mIsLandscape = true;
	/**
	 * Set only by a successful getUserInfo. getUserInfor, doSdkPay, getQihooPayInfo, doSdkLogout
	 * and Check_UpLoadInfor all read it.
	 */
	protected QihooUserInfo mQihooUserInfo;
	/**
	 * Overwritten on every finished login, and null when the login result could not be parsed.
	 */
	protected String mAccessToken = null;
	/**
	 * When true, checkLoginInfo skips the user-info check. Each login and each login callback set
	 * it to false.
	 */
	private boolean mIsInOffline = false;
	/**
	 * Gates only the diagnostic toasts. The success, cancel and failure toasts in mPayCallback
	 * show regardless.
	 */
	private static boolean isOpenQiHooToast = false;


	// 登录回调，解析 access_token 后获取用户信息
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			SDKUtilAction.getInstance().log("QiHoo---进入登录回调");
			// Cancellation is tested first, so closing the login screen leaves the previous token
			// and user info untouched.
			if (isCancelLogin(data)) {
				SDKUtilAction.getInstance().log("QiHoo---登录取消了");
				// 用户关闭登录界面
				return ;
			}
			if (isOpenQiHooToast){
				Toast.makeText(context, data, Toast.LENGTH_LONG).show();
			}
			mIsInOffline = false;
			// The token is replaced even when parsing yields null, so a failed parse erases an
			// earlier token.
			mAccessToken = parseAccessTokenFromLoginResult(data);
			SDKUtilAction.getInstance().log("QiHoo---解析了accesstoken");
			if (!TextUtils.isEmpty(mAccessToken)) {
				SDKUtilAction.getInstance().log("accesstoken不为空");
				// Authorization reaches Unity only after getUserInfo succeeds. With an empty token
				// nothing is sent to Unity.
				getUserInfo();
			} else {
				if (isOpenQiHooToast){
					Toast.makeText(context, "get access_token failed!", Toast.LENGTH_LONG).show();
				}
			}

		}
	};

	/**
	 * 启动登录页面
	 */
	protected void doSdkLogin(boolean isLandscape) {
		SDKUtilAction.getInstance().log("QiHoo---sdk进行登录了");
		mIsInOffline = false;
		// The intent carries the orientation and 257, the login function code. Matrix.execute runs
		// it on UnityPlayer.currentActivity.
		Intent intent = getLoginIntent(isLandscape);
		IDispatcherCallback callback = mLoginCallback;
		SDKUtilAction.getInstance().log("QiHoo---sdk进行登录了------1");
		Matrix.execute(UnityPlayer.currentActivity, intent, callback);
		SDKUtilAction.getInstance().log("QiHoo---sdk进行登录了------2");
	}

	private Intent getLoginIntent(boolean isLandscape) {
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtra("screen_orientation", isLandscape);
		// 登录
		intent.putExtra("function_code", 257);
		return intent;
	}

	/**
	 * 注销当前用户信息
	 */
	protected void doSdkLogout(QihooUserInfo usrInfo) {
		// 用户没有登录，直接返回
		if (!checkLoginInfo(usrInfo)) {
			SDKUtilAction.getInstance().log("QiHoo---用户信息不存在");
			return;
		}
		// 构建注销登录 Intent
		Intent intent = getLogoutIntent();
		// 通过 Matrix 执行注销操作
		Matrix.execute(UnityPlayer.currentActivity, intent,
				new IDispatcherCallback() {

					@Override
					public void onFinished(String data) {
						if (isOpenQiHooToast){
							SDKUtilAction.getInstance().log("注销登录回调");
							Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 构建注销登录 Intent
	 */
	private Intent getLogoutIntent() {
		// Unlike the login and switch intents, this one names no target component and carries only
		// the function code.
		Intent intent = new Intent();
		// 注销
		intent.putExtra("function_code", 265);
		return intent;
	}

	/**
	 * 判断是否需要登录
	 */
	private boolean checkLoginInfo(QihooUserInfo info) {
		// 非离线状态下，如果用户信息无效（没有登录或者session无效)
		if (!mIsInOffline) {
			if (info == null || !info.isValid()) {
				if (isOpenQiHooToast){
					Toast.makeText(context, "需要登录才能执行此操作", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}
		return true;
	}

	// 切换账号回调，通知游戏切换账号
	private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			SDKUtilAction.getInstance().log("切换账号回调:" +data);
			// A cancelled switch is ignored. Any other result sends ACTION_BACKTOGAMEENTER with
			// empty params, and no new user info is fetched here.
			if (isCancelLogin(data)){
				// 用户关闭登录界面
			}else{
				HashMap<String, Object> params = new HashMap<String, Object>();
				UnitySDKUtilAction.instance.actionForeignly(QihooPlatform.this,
						ACTION_BACKTOGAMEENTER, params);
			}
		}
	};
	protected void doSdkSwitchAccount(boolean isLandscape) {
		Intent intent = getSwitchAccountIntent(isLandscape);
		// Uses Matrix.invokeActivity with the stored context, whereas login uses Matrix.execute
		// with UnityPlayer.currentActivity.
		Matrix.invokeActivity(context, intent, mAccountSwitchCallback);
	}
	private Intent getSwitchAccountIntent(boolean isLandscape) {
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtra("screen_orientation", isLandscape);
		// 切换账号
		intent.putExtra("function_code", 258);
		return intent;
	}

	/**
	 * 是否是取消登陆
	 */
	private boolean isCancelLogin(String data) {
		boolean isCancel = false;
		try {
			JSONObject json = new JSONObject(data);
			// A missing errno defaults to -1, so it counts as a cancel. Unparseable data is
			// swallowed and returns false, so the login callback goes on and gets a null token
			// from it.
			int errno = json.optInt("errno", -1);
			if (-1 == errno) {
				isCancel = true;
				if (isOpenQiHooToast){
					Toast.makeText(context, data, Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
		}
		return isCancel;
	}
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			try {
				JSONObject json = new JSONObject(data);
				// which == 0 keeps the game running. Any other value, including a missing one
				// (-1), finishes the Unity activity.
				int which = json.optInt("which", -1);
				String label = json.optString("label");
				if (isOpenQiHooToast){
					Toast.makeText(context, "按钮标识：" + which +"，按钮描述:" + label, Toast.LENGTH_LONG).show();
				}
				switch (which) {
				case 0:
					break;
				default:
					UnityPlayer.currentActivity.finish();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	protected void doSdkQuit(boolean isLandscape) {
		// The quit screen gets its orientation and function code through a Bundle passed with
		// putExtras. Its background picture name is left empty.
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandscape);
		bundle.putInt("function_code", 2050);
		bundle.putString("ui_background_pictrue", "");
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(context, intent, mQuitCallback);

	}

	/**
	 * 根据返回的token，获取用户信息
	 */
	private void getUserInfo() {
		// Both flags are reset before each user fetch, so a fresh login clears any invalidation
		// from earlier payment attempts.
		isAccessTokenValid = true;
		isQTValid = true;
		// The app key comes from Matrix.getAppKey, not from the appKey field set in initDevInfo.
		QihooUserInfoTask.newInstance().doRequest(context, mAccessToken,
				Matrix.getAppKey(context), new QihooUserInfoListener() {

					@Override
					public void onGotUserInfo(QihooUserInfo usrInfo) {
						// Only valid info is stored. On failure the previous mQihooUserInfo stays
						// in place and nothing is sent to Unity.
						if (usrInfo != null && usrInfo.isValid()) {
							mQihooUserInfo = usrInfo;
							if (isOpenQiHooToast){
								Toast.makeText(context, "从应用服务器获取用户信息成功", Toast.LENGTH_LONG)
								.show();
							}
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("accountId", mQihooUserInfo.getId());
							// This ACTION_AUTHORIZING call, carrying accountId, is how a
							// successful login reaches Unity.
							UnitySDKUtilAction.instance.actionForeignly(
									QihooPlatform.this, ACTION_AUTHORIZING, params);
						} else {
							if (isOpenQiHooToast){
								Toast.makeText(context, "从应用服务器获取用户信息失败",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
	}

	/**
	 * Returns null if the JSON is malformed or if data or access_token is missing, because
	 * getJSONObject and getString throw and the exception is caught.
	 */
	private String parseAccessTokenFromLoginResult(String loginRes) {
		String accessToken = null;
		try {
			JSONObject jsonRes = new JSONObject(loginRes);
			JSONObject dataJson = jsonRes.getJSONObject("data");
			accessToken = dataJson.getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accessToken;
	}

	/**
	 * Lower-case keys carry the core order fields; upper-case keys carry the extended server and
	 * role data. The function code 1025 (payment) is set here, and doSdkPay sets it again.
	 */
	protected Intent getPayIntent(boolean isLandscape, QihooPayInfo payInfo) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation",
				isLandscape);
		bundle.putString("qihoo_user_id",
				payInfo.getQihooUserId());
		bundle.putString("amount", payInfo.getMoneyAmount());
		bundle.putString("product_name",
				payInfo.getProductName());
		bundle.putString("product_id", payInfo.getProductId());
		bundle.putString("notify_uri", payInfo.getNotifyUri());
		bundle.putString("app_name", payInfo.getAppName());
		bundle.putString("app_user_name",
				payInfo.getAppUserName());
		bundle.putString("app_user_id", payInfo.getAppUserId());
		bundle.putString("app_ext_1", payInfo.getAppExt1());
		bundle.putString("app_ext_2", payInfo.getAppExt2());
		bundle.putString("app_order_id",payInfo.getAppOrderId());
		// 支付
		bundle.putInt("function_code",
				1025);

		/* 添加扩展数据 */
		bundle.putInt("PRODUCT_COUNT", payInfo.getProductCount());
		bundle.putString("SERVER_ID", payInfo.getServerID());
		bundle.putString("SERVER_NAME", payInfo.getServerName());
		bundle.putInt("EXCHANGE_RATE", payInfo.getExchangeRate());
		bundle.putString("GAMEMONEY_NAME", payInfo.getGameMoneyName());
		bundle.putString("ROLE_ID", payInfo.getRoleID());
		bundle.putString("ROLE_NAME", payInfo.getRoleName());
		bundle.putInt("ROLE_GRADE", payInfo.getRoleGrade());
		bundle.putInt("ROLE_BALANCE", payInfo.getRoleBalance());
		bundle.putString("ROLE_VIP", payInfo.getRoleVip());
		bundle.putString("ROLE_USERPARTY", payInfo.getRoleUserParty());

		final Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	protected void doSdkPay(QihooUserInfo usrinfo, Bundle bundle, boolean isLandscape) {

		// Three checks run in order: login, token validity, then QT validity. Each one returns
		// without notifying responseListener, so the pending purchase listener stays set.
		if(!checkLoginInfo(usrinfo)){
			// 用户没有登录游戏，提示去登录
			SDKUtilAction.getInstance().log("没有用户信息");
			return;
		}
		if(!isAccessTokenValid){
			SDKUtilAction.getInstance().log("QiHoo---AccessToken 无效（有效时长10小时）");
			return;
		}
		if(!isQTValid){
			// QT 失效
			return ;
		}
		// 构建支付所用信息
		QihooPayInfo payInfo = getQihooPayInfo(bundle);
		//在回调函数里，已经拿到了用户的信息，所以要从回调函数里面拿到用户的属性
		// 构建器支付 Intent
		Intent intent = getPayIntent(isLandscape, payInfo);
		// 通知 matrix 开始执行支付
		intent.putExtra("function_code",
				1025);
		SDKUtilAction.getInstance().log("QiHoo---启动支付接口:" + intent.toString());
		// 通过 Matrix 执行支付，并监听支付回调结果 mPayCallback
		Matrix.invokeActivity(context, intent, mPayCallback);
	}

	// 处理支付 ！！！ 关键
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			// Empty or null data is ignored completely, and the listener stays pending.
			if (!TextUtils.isEmpty(data)) {
				boolean success = true;
				int errorCode = -999;
				String errMsg = "";
				try {
					JSONObject jsonRes = new JSONObject(data);
					// optInt returns 0 when error_code is absent, so data such as {} takes the
					// success branch.
					errorCode = jsonRes.optInt("error_code");
					switch (errorCode) {
					// 支付成功
					case 0:
						Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
						if(responseListener != null){
							HashMap<String, Object> params = new HashMap<String, Object>();
							responseListener.onComplete(QihooPlatform.this, curAction, params);
						}
						clearResponseListener();
						break;
					// 支付取消
					case -1:
						Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show();
						if(responseListener != null){
							responseListener.onCancel(QihooPlatform.this, curAction);
						}
						clearResponseListener();
						break;
					// 支付进行中
					case -2:
						// 重置
						isAccessTokenValid = true;
						isQTValid = true;
						errMsg = jsonRes.optString("error_msg");
						SDKUtilAction.getInstance().log("QiHoo---QT 充值中 errorCode,errorMsg"+errorCode+","+errMsg);
					break;
					// Access Token 无效
					case 4010201:
						// 设置 Access token 无效
						isAccessTokenValid = false;
						SDKUtilAction.getInstance().log("QiHoo---AccessToken 无效4010201");
						break;
					// QT 无效
					case 4009911:
						// 需要重新获取 QT
						isQTValid = false;
						SDKUtilAction.getInstance().log("QiHoo---QT 无效4009911");
						break;
					// 支付失败
					case 1:
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT)
								.show();
						errMsg = jsonRes.optString("error_msg");
						SDKUtilAction.getInstance().log("支付失败！BaseResp.errorCode = " + errorCode + "errorMsg:" + errMsg);
						if(responseListener != null){
							responseListener.onError(QihooPlatform.this, curAction, new Exception("BaseResp.errorCode = " + errorCode + "errorMsg:" + errMsg));
						}
						clearResponseListener();
						break;
					// Unlisted codes are ignored, and the listener stays set.
					default:
						break;
					}

				} catch (JSONException e) {
					// success turns false only when the JSON fails to parse. Every error code that
					// parsed leaves it true.
					success = false;
					e.printStackTrace();
				}
				if (!success) {
					SDKUtilAction.getInstance().log("QiHoo---QT 数据格式异常");
				}
			}
		}

	};

	private QihooPayInfo getQihooPayInfo(Bundle bundle)
	{
		// Combines login state, the keys stored by initDevInfo, and the purchase bundle.
		String accessToken = mAccessToken;

		String qihooUserId = mQihooUserInfo != null?mQihooUserInfo.getId():null;

		QihooPayInfo payInfo = new QihooPayInfo();
		payInfo.setAccessToken(accessToken);
		payInfo.setQihooUserId(qihooUserId);
		// 游戏/应用在360OpenApi的AppKey
		payInfo.setAppKey(appKey);
		// 游戏/应用在360OpenApi的PrivateKey
		payInfo.setPrivateKey(privateKey);
		// 支付货币金额
		payInfo.setMoneyAmount(bundle.getString("amount"));

		// 支付信息
		payInfo.setProductName(bundle.getString("productName"));

		// cpOrderId serves as both the product id and the app order id.
		payInfo.setProductId(bundle.getString("cpOrderId"));
		// 异步通知地址
		payInfo.setNotifyUri(bundle.getString("notifyUrl"));
		// 游戏app名称
		payInfo.setAppName(bundle.getString("appName"));
		// 应用内用户名
		payInfo.setAppUserName(bundle.getString("nickName"));
		// 应用内用户id
		payInfo.setAppUserId(mQihooUserInfo.getId());
		// 订单号
		payInfo.setAppOrderId(bundle.getString("cpOrderId"));

		// 商品数量
		payInfo.setProductCount(1);

		// 区服ID
		payInfo.setServerID("28");
		// 区服名称
		payInfo.setServerName("满贯捕鱼");
		// 比例
		payInfo.setExchangeRate(bundle.getInt("exchangeRate",10));

		// purchase always writes exchangeRate, roleGrade and roleBalance, so the getInt defaults
		// (10, 1, 10000) apply only to bundles that lack those keys.
		payInfo.setGameMoneyName(bundle.getString("gameMoneyName"));
		payInfo.setRoleID(bundle.getString("roleID"));
		payInfo.setRoleName(bundle.getString("roleName"));
		payInfo.setRoleGrade(bundle.getInt("roleGrade",1));
		payInfo.setRoleBalance(bundle.getInt("roleBalance",10000));
		payInfo.setRoleVip(bundle.getString("roleVip"));
		payInfo.setRoleUserParty(bundle.getString("roleUserParty"));
		SDKUtilAction.getInstance().log("支付数据:" + payInfo.toString());
		return payInfo;
	}

	/**
	 * 更新奇虎的后台信息
	 */
	private void UpdateRoleInforToQiHoo(HashMap<String, Object> params, String type){
		// 这里我们还要将这些信息发送给360的服务器
		HashMap eventParams = new HashMap();// 放入自己的属性
		// type is the event name passed by the caller (enterServer, createRole, exitServer or
		// levelUp). zoneid is fixed at 1, and zonename appends 1区 to productName; for example,
		// productName "X" gives "X1区".
		eventParams.put("type", type);// 更新类型
		eventParams.put("zoneid", 1);
		eventParams.put("zonename", (String) params.get("productName") + "1区");
		// roleid comes from gameID and rolename from nickName. The profession and party fields are
		// fixed placeholders.
		eventParams.put("roleid", (String) params.get("gameID"));
		eventParams.put("rolename", (String) params.get("nickName"));
		eventParams.put("professionid", 0);
		eventParams.put("profession", "无");
		eventParams.put("gender", "无");
		// level and vip use Integer.parseInt. A missing or non-numeric value throws
		// NumberFormatException back to the calling enterGame, leaveGame or levelUp_Role before
		// message 2 is queued.
		eventParams.put("rolelevel", Integer.parseInt((String) params.get("level")));
		eventParams.put("power", 0);
		eventParams.put("vip", Integer.parseInt((String) params.get("vip")));
		// 帮派信息
		eventParams.put("partyid", 0);
		eventParams.put("partyname", "无");
		eventParams.put("partyroleid", 0);
		eventParams.put("partyrolename", "无");
		eventParams.put("friendlist", "无");
		Matrix.statEventInfo(context, eventParams);
	}

	/**
	 * Adds only a log line before delegating to BaseResponseHandler.
	 */
	private class UserInfoResponseHandler extends BaseResponseHandler {

		private UserInfoResponseHandler() {
			super();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			SDKUtilAction.getInstance().log("QiHoo---登录验证值:" + responseString);

			super.onSuccess(statusCode, headers, responseString);
		}

	}
	/**
	 * On failure the throwable is forwarded to responseListener when one is set, but the listener
	 * is not cleared. On success the fields are only logged.
	 */
	private class BaseResponseHandler extends TextHttpResponseHandler {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			SDKUtilAction.getInstance().log("QiHoo---onFailure返回信息:"
					+ "   arg2:" +responseString);
			if(responseListener != null){
				responseListener.onError(QihooPlatform.this, curAction, throwable);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			SDKUtilAction.getInstance().log("QiHoo---onSuccess返回信息:" + responseString);
			try {
				// 将返回数据解析为json
				JSONObject json = new JSONObject(responseString);
				// getString throws if errno, errmsg, time or data is absent, so such a response
				// only prints a stack trace.
				String errno = json.getString("errno").toString();
				String errmsg = json.getString("errmsg").toString();
				String time = json.getString("time").toString();
				String data = json.getString("data").toString();
				SDKUtilAction.getInstance().log("QiHoo-----errno:" + errno + "errmsg:" + errmsg + "time:" + time + "data:" + data);
				SDKUtilAction.getInstance().log("QiHoo-----" + json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 向360服务器校验当前用户的角色信息
	 */
	private void Check_UpLoadInfor(){
		try{
			// The query holds qid, package and lt (the current time in milliseconds). sign is the
			// MD5 of that query string without the sign itself, appended last. Any exception, for
			// example with no user info, is caught and logged.
			Long times = System.currentTimeMillis();
			String url = "http://next.gamebox.360.cn/7/role/rolecheck?";
			String parmStr = "qid=" + mQihooUserInfo.getId() + "&package=fish.meltavex.qihoo&lt=" + times.toString();
			String signStr = "&sign=" + MD5SignUtils.GetMD5Code(parmStr);
			String BaseStr = url + parmStr + signStr;

			SDKUtilAction.getInstance().log("QiHoo------请求地址："+BaseStr);

			NetClient client = new NetClient(NetClient.NetType.NetHttp, 10000);
			// The URL goes through CommonTool.serverUrl before the request. The reply arrives
			// asynchronously in UserInfoResponseHandler.
			client.get(CommonTool.serverUrl(BaseStr), new UserInfoResponseHandler());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SDKUtilAction.getInstance().log("QiHoo------Exception:" + e.getMessage());
		}
	}
}
