/*
 * Connects the platform layer to the vivo single-payment SDK. initDevInfo stores the cpid, appkey
 * and appid values and posts message 0 to a main-looper handler, which creates mVivoUnionManager
 * and registers the payResult listener. purchase passes the order to DoSDKPay once the base class
 * accepts it, and the SDK later reports the outcome through payResult. payResult maps the result
 * code to a success, cancel or error call on UnitySDKUtilAction. leaveGame with isQuitGame "1" and
 * onDestroy unregister that listener and end the payment session, so initialization must finish
 * before purchase or leaveGame reach the manager.
 */
package meltavex.utils.sdk.platform.vivo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bbk.payment.payment.OnVivoSinglePayResultListener;
import com.unity3d.player.UnityPlayer;
import com.vivo.sdkplugin.aidl.VivoUnionManager;

import java.util.HashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;

public class VIVOPlatform extends Platform {
	private final static int ID = 77;

	private static String cpID;
	private static String appKey;
	private static String appID;

	/**
	 * Stays null until the handler processes message 0 on the main thread, and stays null if that
	 * step throws.
	 */
	private VivoUnionManager mVivoUnionManager;

	@Override
	public int id() {
		return ID;
	}

	@Override
	public int version() {
		return 1;
	}

	public VIVOPlatform(Context context) {
		super(context);
	}

	@Override
	public boolean isInstalled() {
		// Always true, without checking the device.
		return true;
	}

	@Override
	public void initDevInfo(HashMap<String, Object> data) {
		// This call sits outside the try, so a null map throws here straight to the caller.
		SDKUtilAction.getInstance().log("VIVO---C#返回的信息:" + data.values().toString());

		try {
			// A missing key just stores null, but a non-String value throws ClassCastException
			// into the catch. In that case message 0 is never sent and the manager is never
			// created.
			cpID = (String) data.get("cpid");
			appKey = (String) data.get("appkey");
			appID = (String) data.get("appid");
			// The handler runs later on the main looper, so the SDK is not yet initialized when
			// this method returns.
			mainLooperHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			SDKUtilAction.getInstance().log("VIVO---初始化失败:" + e.getMessage());
		}

    }

    @Override
    public boolean purchase(HashMap<String, Object> payData, ISDKResponseListener listener) {
        // The return value reports only whether the base class accepted the request. The payment
        // outcome arrives later through payResult.
        boolean isSuccess = super.purchase(payData, listener);
        if (isSuccess)
            DoSDKPay(payData);
        return isSuccess;
    }

    @Override
    protected boolean leaveGame(HashMap<String, Object> leaveData, ISDKResponseListener listener) {
        boolean isSuccess = super.leaveGame(leaveData, listener);
        if (isSuccess) {
            SDKUtilAction.getInstance().log("VIVO---调用退出相关:" + leaveData.toString());
            String isQutiGame = (String) leaveData.get("isQuitGame");
            // Only the exact string "1" ends the payment session. A non-String value throws
            // ClassCastException to the caller, since there is no try here.
            if (isQutiGame != null && isQutiGame.equals("1")) {
                SDKUtilAction.getInstance().log("VIVO---调用VIVO游戏时长统计及注销VIVO的支付监听");
                // Unregisters the same listener instance that was registered during init, before
                // exiting the session.
                mVivoUnionManager.cancelVivoSinglePayment(payResult);
                mVivoUnionManager.singlePaymentExit(UnityPlayer.currentActivity);
            }
        }
        return isSuccess;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		SDKUtilAction.getInstance().log("VIVO---调用VIVO游戏时长统计及注销VIVO的支付监听");
		// Skips the SDK calls when init never ran or failed, because the manager is then still
		// null.
		if (mVivoUnionManager != null) {
			mVivoUnionManager.cancelVivoSinglePayment(payResult);
			mVivoUnionManager.singlePaymentExit(UnityPlayer.currentActivity);
		}
	}

	/**
	 * The field initializer reads UnityPlayer.currentActivity while the constructor runs, so an
	 * activity must already exist when VIVOPlatform is created.
	 */
	private Handler mainLooperHandler = new Handler(UnityPlayer.currentActivity.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					mVivoUnionManager = new VivoUnionManager(UnityPlayer.currentActivity);
					mVivoUnionManager.initVivoSinglePayment(UnityPlayer.currentActivity, payResult);
					// The listener is registered before singlePaymentInit runs, so any results are
					// delivered to payResult.
					mVivoUnionManager.singlePaymentInit(UnityPlayer.currentActivity);
					SDKUtilAction.getInstance().log("VIVO---初始化完毕");
				} catch (Exception e) {
					SDKUtilAction.getInstance().log("VIVO---初始化失败:" + e.getMessage());
				}

				break;

			default:
				break;
			}
		}

	};

	
	// 数据解析
	private void DoSDKPay(HashMap<String, Object> data) {

		try {
			SDKUtilAction.getInstance().log("VIVO--开始进行支付数据解析:" + data.toString());
			// The fixed ".00" suffix expects a whole-number string: "6" becomes "6.00" and then
			// 6.0. "6.5" becomes "6.5.00", and a missing price becomes "null.00"; both fail in
			// Double.valueOf below and are reported as purchase errors.
			String price = (String) data.get("price") + ".00";
			Bundle info = new Bundle();
			info.putString("transNo", (String) data.get("transNo"));
			info.putString("signature", (String) data.get("signature"));
			info.putString("package", UnityPlayer.currentActivity.getPackageName());
			info.putBoolean("useWeixinPay", false);
			info.putString("useMode", "00");
			info.putString("productName", (String) data.get("productName"));
			// The input key productDesc is stored under the Bundle key productDes.
			info.putString("productDes", (String) data.get("productDesc"));
			info.putDouble("price", Double.valueOf(price));
			info.putString("userId", "test");
			// The value must be a numeric string. Null or text throws NumberFormatException, which
			// is caught below.
			info.putInt("mPaymentType", Integer.valueOf((String) data.get("mPaymentType")));
			SDKUtilAction.getInstance().log("VIVO--支付数据组装完毕:" + info.toString());

			// If init never completed, the null manager throws here, and the failure is reported
			// through the catch.
			mVivoUnionManager.singlePaymentDirectly(UnityPlayer.currentActivity, info);
		} catch (Exception e) {
			SDKUtilAction.getInstance().log("VIVO----VIVO支付失败:" + e.getMessage());
			// Failures while building the order go to Unity through the same error channel as
			// SDK-reported failures.
			UnitySDKUtilAction.instance.actionError(VIVOPlatform.this, ACTION_PURCHASE, new Throwable(e.getMessage()));
		}

	}

	private OnVivoSinglePayResultListener payResult = new OnVivoSinglePayResultListener() {


        @Override
		public void payResult(String orderID, boolean isSuccess, String code, String msg) {
			SDKUtilAction.getInstance().log("VIVO--收到了支付回调:" + orderID + " || " + isSuccess + " || " + code + " || " + msg);
            try {
                // The outcome depends only on code, and orderID and isSuccess are only logged. A
                // non-numeric code goes to the catch and is reported as an error, and so are numeric
                // codes not listed below.
                int result = Integer.parseInt(code);
                // Success is reported with an empty map, so no order details are passed on.
                HashMap<String, Object> tempInfo = new HashMap<String, Object>();

                switch (result) {
                    case 9000:
                        SDKUtilAction.getInstance().log("VIVO--支付成功");
                        UnitySDKUtilAction.instance.actionForeignly(VIVOPlatform.this, ACTION_PURCHASE, tempInfo);
                        break;
                    case 6001:
                        SDKUtilAction.getInstance().log("VIVO--支付取消");
                        UnitySDKUtilAction.instance.actionCancel(VIVOPlatform.this, ACTION_PURCHASE);
                        break;
                    case 4000:
                        SDKUtilAction.getInstance().log("VIVO--支付失败:支付系统异常");
                        UnitySDKUtilAction.instance.actionError(VIVOPlatform.this, ACTION_PURCHASE, new Throwable("支付系统异常"));
                        break;
                    case 6000:
                        SDKUtilAction.getInstance().log("VIVO--支付失败:支付服务正在进行升级操作");
                        UnitySDKUtilAction.instance.actionError(VIVOPlatform.this, ACTION_PURCHASE, new Throwable("支付服务正在进行升级操作"));
                        break;
                    case 1000:
                        SDKUtilAction.getInstance().log("VIVO--支付失败:请求参数错误");
                        UnitySDKUtilAction.instance.actionError(VIVOPlatform.this, ACTION_PURCHASE, new Throwable("请求参数错误"));
                        break;
                    case 4006:
                        SDKUtilAction.getInstance().log("VIVO--支付失败:支付失败4006");
                        UnitySDKUtilAction.instance.actionError(VIVOPlatform.this, ACTION_PURCHASE, new Throwable("支付失败4006"));
                        break;
                    case 4012:
                        SDKUtilAction.getInstance().log("VIVO--支付失败:订单信息无效");
                        UnitySDKUtilAction.instance.actionError(VIVOPlatform.this, ACTION_PURCHASE, new Throwable("订单信息无效"));
                        break;
                    default:
                        // Unlisted codes skip the log line and carry the raw code in the message,
                        // so 1234 gives "支付失败1234".
                        UnitySDKUtilAction.instance.actionError(VIVOPlatform.this, ACTION_PURCHASE, new Throwable("支付失败" + code));
                        break;
                }
            } catch (Exception e) {
                SDKUtilAction.getInstance().log("VIVO----VIVO支付失败:" + e.getMessage());
                Throwable throwable = new Throwable(e.getMessage());
                UnitySDKUtilAction.instance.actionError(VIVOPlatform.this, ACTION_PURCHASE, throwable);
            }
        }
	};
}
