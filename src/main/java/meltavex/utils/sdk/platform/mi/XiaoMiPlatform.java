/*
 * Connects a Unity game to the MiCommplatform SDK for login, user info and payment. initDevInfo
 * builds the static MiAppInfo from AppID and AppKEY and initialises the SDK, which must happen
 * before authorize or purchase. authorize calls Login, whose callback stores the session and
 * nickname and returns the account id to the listener. getUserInfor answers from that stored
 * nickname without calling the SDK. purchase turns the order map into a MiBuyInfo and relays the
 * SDK's result code to the inherited responseListener.
 */
package meltavex.utils.sdk.platform.mi;

import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;

/**
 * 小米
 */
public class XiaoMiPlatform extends Platform {

	public XiaoMiPlatform(Context context) {
		super(context);
	}

	@Override
	public void initDevInfo(HashMap<String, Object> infor) {

		// The keys are case-sensitive, and a missing key gives null. Init uses the constructor's
		// context rather than the current Unity activity.
		appId = (String) infor.get("AppID");
		appKey = (String) infor.get("AppKEY");
		miAppInfo = new MiAppInfo();
		miAppInfo.setAppId(appId);
		miAppInfo.setAppKey(appKey);
		MiCommplatform.Init(this.context, miAppInfo);
		SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---进入初始化了");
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
	public boolean authorize(HashMap<String, Object> infor,
			ISDKResponseListener responseListener) {
		// Login starts only when the base class accepts the request.
		boolean ok = super.authorize(infor, responseListener);
		if (ok) {
			Login();
		}
		return ok;
	}

	/**
	 * loginCount counts miLogin attempts and resets to 0 after a success or once the limit is hit.
	 * NickName starts empty, so getUserInfor before a login returns "".
	 */
	private int loginCount = 0;
	private String NickName = "";
	private String session = "";
	private String appId = "";
	private String appKey = "";

	public void Login() {

		// 最多重试 5 次登录
		loginCount++;
		// Worked example: the first Login makes loginCount 1, and each -102 result calls Login
		// again. The sixth call reaches 6 and reports the error through actionError instead of
		// calling miLogin, so miLogin runs at most five times in a row.
		if (loginCount >= 6) {
			Throwable t = new Throwable("登录重试次数大于5次，不再重试登录");
			UnitySDKUtilAction.instance.actionError(this, ACTION_AUTHORIZING, t);
			loginCount = 0;
		} else {
			MiCommplatform.getInstance().miLogin(UnityPlayer.currentActivity,
					new OnLoginProcessListener() {
						@Override
						public void finishLoginProcess(int code,
								MiAccountInfo miAccountInfo) {
							switch (code) {
							case 0:
								String defaultName = "默认账号";

								long XUID = miAccountInfo.getUid();
								session = miAccountInfo.getSessionId();
								SDKUtilAction.getInstance().log(
										"000000.XiaoMiPlatform---回调用戶名"
												+ session);
								NickName = miAccountInfo.getNikename();
								// An account whose nickname equals the default label is stored
								// with an empty nickname.
								if (NickName.equals(defaultName))
									NickName = "";
								SDKUtilAction.getInstance().log(
										"000000.XiaoMiPlatform---回调用戶名"
												+ NickName);

								HashMap<String, Object> params = new HashMap<String, Object>();
								// The uid is sent as its decimal string, so 12345 becomes "12345".
								params.put(ACCOUNT_ID, XUID + "");
								SDKUtilAction.getInstance().log(
										"000000.XiaoMiPlatform---回调用戶名"
												+ XUID);
								responseListener.onComplete(
										XiaoMiPlatform.this, curAction, params);
								loginCount = 0;

								break;
							case -102:
								SDKUtilAction.getInstance().log(
										"000000.XiaoMiPlatform---登录失败了");
								// Code -102 counts as a failed attempt and retries through Login,
								// which increments loginCount toward the limit.
								Login();
								break;
							case -20011:
								responseListener.onCancel(XiaoMiPlatform.this,
										curAction);
								SDKUtilAction.getInstance().log(
										"000000.XiaoMiPlatform---取消了");
								break;
							case -18006:
								SDKUtilAction.getInstance().log(
										"000000.XiaoMiPlatform---正在登录");// 另一次登录操作正在进行
								break;
							// Codes other than 0, -102, -20011 and -18006 send nothing to the
							// listener.
							default:
								break;
							}
						}
					});
		}
		
	}

	/**
	 * These keys name the entries in the maps passed to the listener's onComplete.
	 */
	protected static final String ACCOUNT_ID = "accountId";
	protected static final String NICKNAME = "nickname";
	protected static final String CITY = "city";
	protected static final String GENDER = "gender";
	protected static final String FIGUREURL_1 = "figureurl_1";
	protected static final String FIGUREURL_2 = "figureurl_2";

	@Override
	public boolean getUserInfor(String permissionGroup,
			ISDKResponseListener listener) {
		boolean ok = super.getUserInfor(permissionGroup, listener);
		if (ok) {
			// 获取用户信息
			SDKUtilAction.getInstance().log("获取用户信息");

			// Only the nickname carries a value; city, both figure URLs and gender are always
			// empty strings.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put(NICKNAME, NickName);
			params.put(CITY, "");
			params.put(FIGUREURL_1, "");
			params.put(FIGUREURL_2, "");
			params.put(GENDER, "");
			responseListener.onComplete(this, curAction, params);
			SDKUtilAction.getInstance().log(
					"000000.XiaoMiPlatform---获取用户信息成功了" + params.toString());
		}
		return ok;

	}

	@Override
	public boolean purchase(HashMap<String, Object> map,
			ISDKResponseListener listener) {
		boolean ok = super.purchase(map, listener);
		SDKUtilAction.getInstance().log("小米--进入支付了");
		if (ok) {
			// The JSONObject turns each map value into a String through optString. The amount must
			// be integer text: "600" parses to 600, while "6.00" or a missing ProductPrice throws
			// NumberFormatException, which is caught below.
			JSONObject json = new JSONObject();
			try {
				json.put("cpOrderId", map.get("tradeNo"));
				json.put("amount", map.get("ProductPrice"));
				json.put("cpUserInfo", map.get("cpUserInfo"));
				String cpOrderId = json.optString("cpOrderId");
				String cpUserInfo = json.optString("cpUserInfo");
				String amount = json.optString("amount");
				int money = Integer.parseInt(amount);
				MiBuyInfo miBuyInfo = new MiBuyInfo();
				miBuyInfo.setAmount(money);
				miBuyInfo.setCpOrderId(cpOrderId);
				miBuyInfo.setCpUserInfo(cpUserInfo); // 开发者信息
				MiCommplatform.getInstance().miUniPay(
						UnityPlayer.currentActivity, miBuyInfo,
						new OnPayProcessListener() {
					@Override
					public void finishPayProcess(int code) {
						// Codes 0, -18003 and -18004 notify the listener and then clear it. Code
						// -18006 and any unknown code only log, leaving the listener registered.
						switch (code) {
						case 0: // 购买成功
							if (responseListener != null) {
								HashMap<String, Object> params = new HashMap<String, Object>();
								responseListener.onComplete(
										XiaoMiPlatform.this, curAction,
										params);
							}
							clearResponseListener();
							SDKUtilAction.getInstance().log(
									"购买成功");
							break;
						case -18003: // 购买失败
							if (responseListener != null) {
								responseListener.onError(
										XiaoMiPlatform.this, curAction,
										new Exception("BaseResp.errorCode = 支付失败"));
							}
							clearResponseListener();
							SDKUtilAction.getInstance().log(
									"购买失败");
							break;
						case -18004: // 取消购买
							if (responseListener != null) {
								responseListener.onCancel(
										XiaoMiPlatform.this, curAction);
							}
							clearResponseListener();
							SDKUtilAction.getInstance().log(
									"购买取消");
							break;
						case -18006: // 处理中
							SDKUtilAction.getInstance().log(
									"购买操作正在进行");
							break;
						default:
							break;
						}

					};

				});
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
				if (responseListener != null) {
					responseListener.onError(XiaoMiPlatform.this, curAction, e);
				}
				clearResponseListener();
			}

		}
		return false;
	}

	/**
	 * miAppInfo is static, so all instances share it, and each initDevInfo call replaces it.
	 */
	public static MiAppInfo miAppInfo = null;
	/**
	 * 平台ID
	 */
	public static final int ID = 58;
}
