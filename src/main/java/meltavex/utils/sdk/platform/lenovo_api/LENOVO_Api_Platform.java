/*
 * Connects a Unity game to the IAppPay payment SDK. initDevInfo stores the app id, notify URL and
 * key pair, then posts message 0 so the main-thread handler initialises the SDK. purchase builds a
 * signed order string with getTransdata and posts message 1 to the same handler, which opens the
 * payment screen. Because both SDK calls go through one main-looper handler in posting order, an
 * init queued by initDevInfo runs before any later payment. mIPayResultCallback receives the
 * outcome, checks the signature against the stored public key, and reports cancel or error to the
 * inherited responseListener.
 */
package meltavex.utils.sdk.platform.lenovo_api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.iapppay.alpha.interfaces.callback.IPayResultCallback;
import com.iapppay.alpha.sdk.main.IAppPay;
import com.iapppay.alpha.sdk.main.IAppPayOrderUtils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;

public class LENOVO_Api_Platform extends Platform {
	final static private int ID = 66;

	/**
	 * AppId, NotifyUrl, PrivateKey and PublicKey are set only in initDevInfo and stay null until
	 * then. getTransdata and the pay callback read them, so initDevInfo must run before purchase.
	 */
	private String AppId;

	private String NotifyUrl;

	private String PrivateKey;

	private String PublicKey;

	public LENOVO_Api_Platform(Context context) {
		super(context);
	}
	/**
	 * The handler is bound to the main looper of the constructor's context. Both cases pass
	 * UnityPlayer.currentActivity, so a Unity activity must exist when the message is handled.
	 */
	private Handler mainLooperHandler = new Handler(context.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				IAppPay.init(UnityPlayer.currentActivity, IAppPay.LANDSCAPE, AppId);
				break;
			case 1:
				Bundle data = msg.getData();
				// The Bundle keys "param" and "payMethod" must match the ones written in purchase.
				IAppPay.startPay(UnityPlayer.currentActivity, data.getString("param"), data.getInt("payMethod"), mIPayResultCallback);
				break;
			}
		}
	};
	@Override
	public void initDevInfo(HashMap<String, Object> infor) {
		 // A missing key leaves the field null. A value that is not a String throws
		 // ClassCastException here.
		 AppId = (String) infor.get("AppId");
		 NotifyUrl = (String) infor.get("NotifyUrl");
		 PrivateKey = (String) infor.get("PrivateKey");
		 PublicKey = (String) infor.get("PublicKey");
		SDKUtilAction.getInstance().log("1.Lenovo_IPay---初始化开始");
		// The SDK init is posted rather than called directly, so it runs on the main thread
		// whichever thread calls initDevInfo.
		mainLooperHandler.sendEmptyMessage(0);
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
	public boolean purchase(HashMap<String, Object> infor,
			ISDKResponseListener responseListener) {

		// The order is built and sent only when the base class accepts the request. The same flag
		// is returned to the caller.
		boolean ok = super.purchase(infor, responseListener);
		if (ok) {
			SDKUtilAction.getInstance().log("Lenovo_IPay---联想爱呗进入支付了");
			// PayType, price and waresid arrive as Strings. If one is missing or not numeric,
			// NumberFormatException leaves purchase before anything is posted.
			int paymentType = Integer.parseInt((String) infor.get("PayType"));
			String appuserid = (String)infor.get("userId"); 
			String cpprivateinfo = (String)infor.get("productIntroduce");
			String cporderid = (String)infor.get("tradeNo");
			float price = Float.parseFloat((String)infor.get("price"));
			int waresid = Integer.parseInt((String)infor.get("waresid"));
			String TransdataString = getTransdata(appuserid,cpprivateinfo,waresid,price,cporderid);
			SDKUtilAction.getInstance().log("Lenovo_IPay---联想爱呗参数设置完毕了:"+TransdataString);
			// Maps the caller's PayType to the method code passed to startPay: 1 gives 401, 2
			// gives 403, 3 gives 4. Any other value, for example 7, falls back to 401.
			switch ( paymentType ) {
			case 1:paymentType=   401;
			 break;
			case 2:paymentType=   403;
			break;
			case 3:paymentType=   4;
			break;
			default:
				paymentType=   401;
				break;
			}
			Bundle b = new Bundle();  
			b.putString("param", TransdataString);
			b.putInt("payMethod", paymentType);
			Message msg = mainLooperHandler.obtainMessage(1);
			msg.setData(b);
			mainLooperHandler.sendMessage(msg);
			SDKUtilAction.getInstance().log("Lenovo_IPay---主线程进入支付");
		}
		return ok;
	}

	private String getTransdata(String appuserid,String cpprivateinfo ,int waresid,float price,String cporderid) {
		IAppPayOrderUtils iapppayOrderUtils = new IAppPayOrderUtils();
		
		iapppayOrderUtils.setAppid(AppId);
		
		iapppayOrderUtils.setWaresid(waresid);
		
		iapppayOrderUtils.setCporderid(cporderid);
		
		iapppayOrderUtils.setAppuserid(appuserid);
		
		iapppayOrderUtils.setPrice(price);
		
		// 支付时显示的商品名称
		iapppayOrderUtils.setWaresname("自定义名称");
		
		iapppayOrderUtils.setCpprivateinfo(cpprivateinfo);
		
		iapppayOrderUtils.setNotifyurl(NotifyUrl);
		
		// The order fields are combined with a fixed ware name and the notify URL from
		// initDevInfo, then signed with PrivateKey.
		return iapppayOrderUtils.getTransdata(PrivateKey);
		
	}
	IPayResultCallback mIPayResultCallback= new IPayResultCallback() {
		@Override
		public void onPayResult(int resultCode, String signvalue,
				String resultInfo) {
			SDKUtilAction.getInstance().log("Lenovo_IPay---进入支付回调 "+" resultCode："+resultCode+",signvalue"+signvalue+",resultInfo"+resultInfo);
			// Any code other than 0, 2 or 3 only shows a toast with the code and resultInfo, or a
			// placeholder when resultInfo is empty. In that case the listener stays registered.
			switch (resultCode) {
			default:
				Toast.makeText(
						UnityPlayer.currentActivity,
						"payfail:[resultCode:" + resultCode + ","
								+ (TextUtils.isEmpty(resultInfo) ? "unkown error" : resultInfo)
								+ "]", Toast.LENGTH_LONG).show();
				break;
			case 2:
				if (responseListener != null){
					responseListener.onCancel(LENOVO_Api_Platform.this, ACTION_PURCHASE);
				}
				clearResponseListener();

				break;
			case 0:
				// 用公钥校验支付结果的签名
				boolean payState = IAppPayOrderUtils.checkPayResult(signvalue,PublicKey);
				// A valid signature shows a toast and forwards action 10 with an empty map through
				// UnitySDKUtilAction. An invalid one only shows a toast and notifies no listener.
				if (payState) {
					Toast.makeText(UnityPlayer.currentActivity, "支付成功", Toast.LENGTH_LONG).show();          
					HashMap<String, Object> params2 = new HashMap<String, Object>();
					UnitySDKUtilAction.instance.actionForeignly(LENOVO_Api_Platform.this, 10, params2);
				} else {
					Toast.makeText(UnityPlayer.currentActivity, "支付成功但验证签失败", Toast.LENGTH_LONG).show();
				}
				break;
			// Code 3 reports an error carrying resultInfo and clears the listener, just as code 2
			// reports a cancel and clears it.
			case 3:
				if (responseListener != null){
					responseListener.onError(LENOVO_Api_Platform.this, ACTION_PURCHASE, new Exception("BaseResp.errorCode = " +resultInfo));
				}
				clearResponseListener();

				break;
			}
			// Every result code is logged after the switch, whichever branch ran.
			SDKUtilAction.getInstance().log("Lenovo_IPay---"+ "requestCode:" + resultCode
					+ ",signvalue:" + signvalue + ",resultInfo:"
					+ resultInfo);
		}
	};
}
