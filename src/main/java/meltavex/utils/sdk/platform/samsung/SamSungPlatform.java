/*
 * Connects a Unity game to the Samsung IAppPay SDK for init, login, user info and payment, all on
 * UnityPlayer.currentActivity. initDevInfo stores clientId and clientSecret and passes them to
 * IAppPay.init. authorize and purchase first defer to the Platform base check and only then start
 * the SDK login or pay flow. Login results, user info, purchase results, cancels and errors all go
 * back asynchronously through UnitySDKUtilAction.instance, and the only shared state is the retry
 * counter and the UID captured on login success.
 */
package meltavex.utils.sdk.platform.samsung;

import android.content.Context;
import android.widget.Toast;

import com.samsung.interfaces.callback.ILoginResultCallback;
import com.samsung.interfaces.callback.IPayResultCallback;
import com.samsung.sdk.main.IAppPay;
import com.samsung.sdk.main.IAppPayOrderUtils;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;

public class SamSungPlatform extends Platform {
	private static int ID = 78;
	private static int loginScreenType;
	private static final String appID = "YOUR_APP_ID";
	private static final String privateKey = "YOUR_PRIVATE_KEY";

	private static final String publicKey = "YOUR_PLATFORM_PUBLIC_KEY";


	private String UID;
	/**
	 * Static, so the values set by initDevInfo are shared by every instance and are read only by
	 * DoSDKInit.
	 */
	private static String clientId;
	private static String clientSecret;
	/**
	 * Counts login attempts across the recursive retries of DoSDKLogin, and is reset to 0 on
	 * success or when the retries are used up.
	 */
	private int loginCount = 0;


	public SamSungPlatform(Context context) {
		super(context);
	}

	@Override
	public void initDevInfo(HashMap<String, Object> devInfo) {
		SDKUtilAction.getInstance().log("进来咯:appID"+appID+"  ||  publicKey" + publicKey);
		// The casts require String values, so a non-String entry throws ClassCastException out of
		// initDevInfo, while a missing key simply leaves the field null.
		clientSecret = (String)devInfo.get("clientSecret");
		clientId = (String)devInfo.get("clientId");
		loginScreenType = 6;
		DoSDKInit();
	}

	@Override
	public boolean authorize(HashMap<String, Object> params, final ISDKResponseListener listener) {
		SDKUtilAction.getInstance().log("获取用户标志"+appID+listener);
		boolean isSuccess = super.authorize(params, listener);
		if (isSuccess) {
			DoSDKLogin();
		}
		SDKUtilAction.getInstance().log("获取用户标志结束"+appID+listener);
		return isSuccess;
	}


	@Override
	public boolean getUserInfor(String args,  final ISDKResponseListener listener) {
		SDKUtilAction.getInstance().log("获取用户信息");
		// UID stays null until a login has succeeded, so calling this first reports a null
		// accountId; the remaining profile fields are always empty strings.
		boolean isSuccess = super.getUserInfor(args, listener);
		if (isSuccess) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("accountId",  UID);
			data.put("nickname",   "");
			data.put("city",       "");
			data.put("figureurl_1","");
			data.put("figureurl_2","");
			data.put("gender",     "");
			UnitySDKUtilAction.instance.actionForeignly(this, ACTION_USER_INFOR, data);
		}
		SDKUtilAction.getInstance().log("获取用户信息完成");
		return isSuccess;
	}

	@Override
	public boolean purchase(  HashMap<String, Object> params, ISDKResponseListener listener) {
		boolean isSuccess = super.purchase(params, listener);
		if (isSuccess) {
			DoSDKPay(params);//下单支付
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


	/**
	 * Any exception thrown by IAppPay.init is only logged, so a failed init is never reported to
	 * the listener or to Unity.
	 */
	private void  DoSDKInit() {
		try{
			SDKUtilAction.getInstance().log("准备开始初始化");
			IAppPay.init(UnityPlayer.currentActivity,
					loginScreenType,
					appID,
					"999",
					clientId,
					clientSecret);
			SDKUtilAction.getInstance().log("初始化完毕");
		} catch (Exception e){
			SDKUtilAction.getInstance().log("初始化失败:"+e.getMessage());
		}
	}

	/**
	 * Reads the stream in 128-byte chunks until read returns 0 or -1, decoding each chunk with the
	 * platform default charset, and closes the stream even if a read failed.
	 */
	private String inputToString(InputStream input) throws IOException {
		byte[] buffer = new byte[128];
		StringBuffer stb = new StringBuffer();
		try {
			while (true) {
				int len = input.read(buffer);
				if (len > 0) {
					stb.append(new String(buffer,0,len));
				}else{
					break;
				}
			}
		} catch (IOException e) {
			SDKUtilAction.getInstance().log(" SamSungPlatform-inputToString  数据读取异常");
			e.printStackTrace();
		}
		input.close();
		return stb.toString();
	}

	private void DoSDKLogin() {
		SDKUtilAction.getInstance().log("准备开始登录");
		try {
			SDKUtilAction.getInstance().log("登录失败:loginCount:" + loginCount);
			// The counter rises before the check, so calls 1 to 5 each start a login, and the
			// sixth call reports the error instead.
			loginCount++;
			// Give up after five retries
			if (loginCount >= 6) {
				SDKUtilAction.getInstance().log("取消登录:loginCount:" + loginCount);
				Throwable errorThrowable = new Throwable("登录重试次数大于5次，不再重试登录");
				UnitySDKUtilAction.instance.actionError(this, ACTION_AUTHORIZING, errorThrowable);
				// Resetting here lets a later authorize call start again with a fresh five-attempt
				// budget.
				loginCount = 0;
				return;
			}
			String packageStr = UnityPlayer.currentActivity.getPackageName();
			// The login parameters are signed with privateKey together with the app ID and the
			// running package name.
			String loginParams = IAppPayOrderUtils.getLoginParams(appID, packageStr, privateKey);
			IAppPay.login(UnityPlayer.currentActivity, loginParams, new ILoginResultCallback() {
				@Override
				public void onFaild(String errorCode, String errorMsg) {
					SDKUtilAction.getInstance().log("登录失败:errorCode:" + errorCode + "  ||  errorMsg:" + errorMsg);
					// Each SDK failure calls DoSDKLogin again, which is how the retry loop works;
					// only the counter limits it.
					DoSDKLogin();
				}

				@Override
				public void onCanceled() {
					SDKUtilAction.getInstance().log("登录取消");
					UnitySDKUtilAction.instance.actionCancel(SamSungPlatform.this, ACTION_AUTHORIZING);
				}

				@Override
				public void onSuccess(String transdata, Map<String, String> result) {
					SDKUtilAction.getInstance().log("登录成功;onSuccess11111:" + result);
					SDKUtilAction.getInstance().log("登录成功;onSuccess11111:" + transdata);
					// The transdata is checked against publicKey, and a null or empty map means
					// verification failed. That failure counts as one more retry rather than a
					// cancel.
					Map<String, String> resultMap = IAppPayOrderUtils.checkLoginResult(transdata, publicKey);
					SDKUtilAction.getInstance().log("登录成功;onSuccess11111:" + resultMap);
					if (resultMap == null || resultMap.isEmpty()){
						SDKUtilAction.getInstance().log("登录成功,验签失败: " + result);
						DoSDKLogin();
						return;
					}
					String iapppayUID = resultMap.get("iapppayUserid");
					String samUID = resultMap.get("samGlobalID");
					String samUserEmail = resultMap.get("samUserEmail");
					String tokenMSG = resultMap.get("tokenMsg");
					SDKUtilAction.getInstance().log("登录成功;samGlobalEmail:" + samUserEmail+"tokenMsg:"+tokenMSG+
							"  ||  iapppayUID:" + iapppayUID + "  ||  samUID:" + samUID + " || result:" + result);
					// Only samGlobalID becomes the account ID; the iapppay user ID, email and
					// token are only logged.
					UID = samUID;
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("accountId", UID);
					// The counter resets only here, on a verified success; a cancel leaves it
					// unchanged.
					loginCount = 0;
					UnitySDKUtilAction.instance.actionForeignly(SamSungPlatform.this, 1, data);
					SDKUtilAction.getInstance().log("登录流程完毕");
				}
				});
		} catch (Exception e) {
			SDKUtilAction.getInstance().log("登录失败:"+e.getMessage());
			// An exception thrown while setting up the login also consumes a retry, so repeated
			// exceptions still stop at the sixth call.
			DoSDKLogin();
		}
	}
	

	
	private void DoSDKPay(final HashMap<String, Object> payData) {
		SDKUtilAction.getInstance().log("准备开始支付:" + payData.toString());
		try {
			// Values are expected as Strings, for example "6.00" giving 6.0 and "1" giving 1. A
			// non-numeric or missing value throws, and the catch below reports it as an
			// ACTION_PURCHASE error.
			double price = Double.valueOf(((String) payData.get("price")));
			String cporderid = (String) payData.get("cporderid");
			int waresid = Integer.valueOf(((String) payData.get("waresid")));
			String notifyurl = (String) payData.get("notifyUrl");
			String appuserid = (String) payData.get("userID");
			IAppPayOrderUtils iapppayUtils = new IAppPayOrderUtils();
			iapppayUtils.setAppid(appID);
			iapppayUtils.setPrice(price);
			iapppayUtils.setCporderid(cporderid);
			iapppayUtils.setWaresid(waresid);
			iapppayUtils.setNotifyurl(notifyurl);
			iapppayUtils.setAppuserid(appuserid);
			// The order fields set above are signed with privateKey into the transdata string that
			// startPay consumes.
			String transdata = iapppayUtils.getTransdata(privateKey);
			SDKUtilAction.getInstance().log("支付数据组装完毕:" + transdata);
			IAppPay.startPay(UnityPlayer.currentActivity, transdata, new IPayResultCallback() {
				@Override
				public void onPayResult(int resultCode, String signvalue, String resultInfo) {
					SDKUtilAction.getInstance().log("收到支付回调了:" + resultCode + " ||  " + signvalue + "  ||  "+resultInfo+" || ");

					switch (resultCode) {
						case 0: // 支付成功
							// Result code 0 is trusted only after signvalue checks against
							// publicKey. On a mismatch the player sees a toast and Unity gets an
							// error under code 10, the same code used for success.
							boolean checkResult = IAppPayOrderUtils.checkPayResult(signvalue, publicKey);
							if (checkResult){
								SDKUtilAction.getInstance().log("支付验签成功,支付流程完毕:" + checkResult);
								HashMap<String, Object> data = new HashMap<String, Object>();
								UnitySDKUtilAction.instance.actionForeignly(SamSungPlatform.this, 10, data);
							}else{
								SDKUtilAction.getInstance().log("支付验签失败:" + checkResult);
								Throwable errorThrowable = new Throwable("支付验签失败:" + checkResult);
								Toast.makeText(context, "支付结果验证失败，请联系客服处理", Toast.LENGTH_LONG).show();
								UnitySDKUtilAction.instance.actionError(SamSungPlatform.this, 10, errorThrowable);
							}
							break;
						// Result code 4 is reported to Unity as a purchase success without any
						// local signature check, as the log message says the server does the
						// verification.
						case 4:
							SDKUtilAction.getInstance().log("支付完毕，下单成功，服务端验证");
							HashMap<String, Object> data = new HashMap<String, Object>();
							UnitySDKUtilAction.instance.actionForeignly(SamSungPlatform.this, ACTION_PURCHASE, data);
							break;
						case 2: // 支付取消
							SDKUtilAction.getInstance().log("支付取消");
							UnitySDKUtilAction.instance.actionCancel(SamSungPlatform.this, ACTION_PURCHASE);
							break;
						// Every code other than 0, 2 and 4 counts as a failure, and resultInfo
						// becomes the error message.
						default: // 支付失败
							SDKUtilAction.getInstance().log("支付失败:" + resultInfo);
							Throwable errorThrowable = new Throwable(resultInfo);
							UnitySDKUtilAction.instance.actionError(SamSungPlatform.this, ACTION_PURCHASE, errorThrowable);
							break;
					}
				}
			});
		}  catch (Exception e) {
			SDKUtilAction.getInstance().log("支付失败:" + e.getMessage());
			Throwable errorThrowable = new Throwable(e.getMessage());
			UnitySDKUtilAction.instance.actionError(SamSungPlatform.this, ACTION_PURCHASE, errorThrowable);
		}
	}
}
